/*
 * Base for screens that list videos inside MainActivity. A subclass supplies the layout, title,
 * list and optional banner slot, and onCreateView builds them. Taps go through the list's
 * VideoListAdapter to MainActivity for playback. A long press opens an action mode whose rows are
 * chosen on the adapter; its two actions hand the chosen videos to MainActivity's queue, and
 * leaving the mode clears the choice. Work registered with addDisposable lives until the screen is
 * destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A screen of MainActivity's content frame that lists videos: its title goes to the toolbar, its
 * banner shows to users who are not premium, and a tapped video plays from the list.
 */
public abstract class BaseVideoListFragment extends Fragment implements VideoItemListener {

    public RecyclerView listView;
    /**
     * While selectionMode is on, taps choose rows for the action mode's Add to queue / Play next.
     */
    public boolean selectionMode;
    public ActionMode actionMode;
    private final CompositeDisposable disposables = new CompositeDisposable();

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
        // The banner loads only when the screen has a slot and the user is not ad-free.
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
        // The cast holds only if createRecyclerView set a VideoListAdapter on the list; any other
        // adapter throws ClassCastException.
        return (VideoListAdapter<?>) listView.getAdapter();
    }

    public MainActivity getPlaybackController() {
        // The fragment must be hosted by MainActivity, or this cast throws.
        return (MainActivity) getActivity();
    }

    @Override
    public void onItemClick(int position) {
        // Passes the adapter's whole list together with the tapped position.
        getPlaybackController().play(position, getAdapter().getVideos());
    }

    /**
     * A long press starts choosing rows to add to the queue or play next.
     */
    @Override
    public void onItemLongClick(int position) {
        // Only the first long press opens the action mode; later long presses only toggle the
        // pressed row.
        if (!selectionMode) {
            selectionMode = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The string resource ids double as item ids, which is how onActionItemClicked
                    // tells the two actions apart.
                    menu.add(Menu.NONE, R.string.add_to_queue, Menu.NONE, R.string.add_to_queue);
                    menu.add(Menu.NONE, R.string.play_next, Menu.NONE, R.string.play_next);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returns false because the menu built in onCreateActionMode never changes.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.string.add_to_queue) {
                        onAddToQueue(getAdapter().getSelectedVideos());
                    } else {
                        onPlayNext(getAdapter().getSelectedVideos());
                    }
                    // Finishing leads to onDestroyActionMode, which clears the adapter's
                    // selections, so the selected videos are read before this call.
                    mode.finish();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Reset here whether the mode ended by an action or because the user backed
                    // out, so the next long press starts a new mode.
                    selectionMode = false;
                    actionMode = null;
                    getAdapter().clearSelections();
                }
            });
        }
        toggleSelection(position);
    }

    public void toggleSelection(int position) {
        getAdapter().toggleSelection(position);
    }

    @Override
    public void onAddToQueue(List<Video> videos) {
        MainActivity.addToQueue(videos, getPlaybackController());
    }

    @Override
    public void onPlayNext(List<Video> videos) {
        MainActivity.playNext(videos, getPlaybackController());
    }

    /**
     * Rows have no drag handle on a plain list.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * The work is disposed of with the screen.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending task so none calls back into a destroyed screen, while the
        // container stays usable.
        disposables.clear();
        super.onDestroy();
    }
}
