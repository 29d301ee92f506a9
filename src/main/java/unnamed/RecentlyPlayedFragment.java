/*
 * Shows the recently played videos as a list, with an ad banner and an empty-state view. On every
 * resume it reads the serialized list from shared preferences, hands it to the adapter and
 * switches between the list and the empty view. createRecyclerView must run before
 * updateEmptyState, because it is where emptyView is looked up.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.R;
import com.velbeto.firetube.models.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayedFragment extends BaseVideoListFragment {

    public View emptyView;

    @Override
    public String getTitle() {
        return getString(R.string.recently_played);
    }

    public final List<Video> loadRecentVideos() {
        // The file name and the "recent" key must match wherever this list is stored.
        SharedPreferences preferences = getContext().getSharedPreferences("ftPrefs", Context.MODE_PRIVATE);
        List<Video> videos = new ArrayList<>();
        try {
            // With no "recent" entry the default is a serialized empty ArrayList. The stored value
            // must deserialize to an ArrayList for this cast, and an IOException leaves the
            // initial empty list to be returned.
            videos = (ArrayList<Video>)ObjectSerializer.deserialize(preferences.getString("recent", ObjectSerializer.serialize(new ArrayList<Video>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videos;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recently_played_fragment;
    }

    @Override
    public MoPubView getAdView(View view) {
        return view.findViewById(R.id.adview);
    }

    @Override
    public RecyclerView createRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recently_played_recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        // Nested scrolling is off so the list does not join a parent's nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new RecentlyPlayedAdapter(getContext(), this));
        return recyclerView;
    }

    public final void updateEmptyState(List<Video> videos) {
        // Null and empty are handled alike: the empty view replaces the list.
        if (videos == null || videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes saved to preferences since the last visit; the
        // same list drives both the adapter and the empty state.
        List<Video> videos = loadRecentVideos();
        getAdapter().setItems(videos);
        updateEmptyState(videos);
    }
}
