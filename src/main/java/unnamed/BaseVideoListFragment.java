package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.activities.MainActivity;

/**
 * A screen of MainActivity's content frame that lists videos: its title goes to the toolbar, its
 * banner shows to users who are not premium, and a tapped video plays from the list.
 */
public abstract class BaseVideoListFragment extends Fragment implements VideoItemListener {

    public RecyclerView listView;

    public abstract int getLayoutId();

    public abstract String getTitle();

    /**
     * The screen's banner slot, or null for none.
     */
    public abstract MoPubView getAdView(View rootView);

    public abstract RecyclerView createRecyclerView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        listView = createRecyclerView(rootView);
        MoPubView adView = getAdView(rootView);
        if (adView != null && !MainActivity.isAdFree(getContext())) {
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.loadAd();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getTitle());
    }

    public VideoListAdapter<?> getAdapter() {
        return (VideoListAdapter<?>) listView.getAdapter();
    }

    public MainActivity getPlaybackController() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onItemClick(int position) {
        getPlaybackController().play(position, getAdapter().getVideos());
    }

    /**
     * A long press does nothing on a plain list.
     */
    @Override
    public void onItemLongClick(int position) {
    }
}
