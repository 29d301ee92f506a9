/*
 * Shows the videos of the playlist currently selected in MainActivity as a vertical list that can
 * be reordered by dragging and shortened by swiping, offering afterwards to save the changes.
 * createRecyclerView binds the adapter and attaches a touch helper whose SwipeCallback reports
 * moves and removals to that adapter; each finished drag or swipe shows a snackbar whose action
 * calls savePlaylist. Clicks either toggle selection or start playback at the clicked position,
 * while queue and play-next actions filter videos on an io thread before handing them to
 * MainActivity on the main thread. The empty view and the list swap visibility whenever the list
 * may have emptied.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.MoPubView;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.SnackBarUtility;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlaylistFragment extends BaseVideoListFragment implements VideoItemListener {

    public View emptyView;
    public ItemTouchHelper itemTouchHelper;

    @Override
    public int getLayoutId() {
        return R.layout.playlist_view;
    }

    @Override
    public String getTitle() {
        int currentPlaylist = MainActivity.getCurrentPlaylistIndex();

        // An index of -1 or one past the titles array gives an empty title instead of an
        // out-of-range access.
        if (currentPlaylist != -1 && currentPlaylist < MainActivity.playlistTitles.length) {
            return MainActivity.playlistTitles[currentPlaylist];
        } else {
            return "";
        }
    }

    @Override
    public MoPubView getAdView(View rootView) {
        return null;
    }

    @Override
    public RecyclerView createRecyclerView(View rootView) {
        // Kept in a field because setEmptyViewVisibility toggles it later.
        emptyView = rootView.findViewById(R.id.empty_view);

        List<Video> videoList = new ArrayList<>();
        int currentPlaylist = MainActivity.getCurrentPlaylistIndex();
        // With no current playlist (-1) the adapter starts with an empty list.
        if(currentPlaylist != -1) { videoList = MainActivity.getPlaylists().get(currentPlaylist).getVideos(); }

        RecyclerView recyclerView = rootView.findViewById(R.id.list_playlist);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        MainRecyclerViewAdapter adapter = new MainRecyclerViewAdapter(getActivity(), videoList, this, this);
        recyclerView.setAdapter(adapter);
        // The adapter is also the move listener that receives the callback's moves and dismissals.
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Sets the first visibility from the adapter's videos once the activity exists.
        setEmptyViewVisibility(getAdapter().getVideos());
    }

    @Override
    public void onItemClick(int position) {
        // In selection mode a click only toggles the item; otherwise the current playlist is
        // marked as loaded and playback starts at the clicked position of the adapter's list.
        if (selectionMode) {
            toggleSelection(position);
        } else {
            MainActivity.setLoadedPlaylistIndex(MainActivity.getCurrentPlaylistIndex());
            getPlaybackController().play(position, getAdapter().getVideos());
        }
    }

    public final void setEmptyViewVisibility(List<Video> videoList) {
        if (videoList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddToQueue(List<Video> videoList) {
        // VideoFilter.filter runs on the io scheduler, the filtered list reaches
        // MainActivity.addToQueue on the main thread, and errors are logged; the subscription is
        // registered through addDisposable.
        addDisposable(VideoFilter.filter(videoList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(filteredList -> MainActivity.addToQueue(filteredList, getPlaybackController()), AppLog::error));
    }

    @Override
    public void onPlayNext(List<Video> videoList) {
        // Same pipeline as onAddToQueue, but the filtered videos go to playNext.
        addDisposable(VideoFilter.filter(videoList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(filteredList -> MainActivity.playNext(filteredList, getPlaybackController()), AppLog::error));
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Manual drags start only while no action mode is active.
        if (actionMode == null) {
            itemTouchHelper.startDrag(viewHolder);
        }
    }

    public final void savePlaylist() {
        // Sends the current playlist's id and title together with the adapter's present order of
        // videos.
        int playlistId = MainActivity.getPlaylists().get(MainActivity.getCurrentPlaylistIndex()).getId();
        String playlistTitle = MainActivity.getPlaylists().get(MainActivity.getCurrentPlaylistIndex()).getTitle();
        List<Video> videos = getAdapter().getVideos();
        // The playlist id, as a string, is what gets passed in the playlistID argument.
        String id = String.valueOf(playlistId);
        new StorePlaylistsAndRetrievePlaylists(getActivity(), MainActivity.getSignedInAccount(), playlistTitle, id, videos).send();
    }

    /**
     * Turns touch gestures into adapter moves and removals; fromPosition and toPosition record the
     * first origin and latest target of a drag so clearView can tell whether anything moved.
     */
    public class SwipeCallback extends ItemTouchHelper.Callback {

        public final ItemMoveListener listener;
        public Integer fromPosition = null;
        public Integer toPosition = null;

        public SwipeCallback(ItemMoveListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grid layouts allow dragging in four directions and no swiping; other layouts allow
            // vertical dragging and swiping toward start or end.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Viewholders are of different types
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            // Only the first move of a drag sets fromPosition, later ones only toPosition;
            // dragging item 2 past 3 to 4 leaves from=2 and to=4.
            if (fromPosition == null) {
                fromPosition = viewHolder.getAdapterPosition();
            }
            toPosition = target.getAdapterPosition();
            // The adapter's answer tells the helper whether the move took place.
            return listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Outside action mode the item is removed, a save prompt is shown and the empty view
            // refreshed; inside action mode the item is rebound, so the swipe is undone.
            if (actionMode == null) {
                listener.onItemDismiss(viewHolder.getAdapterPosition());
                SnackBarUtility.showConfirmation(PlaylistFragment.this.getActivity().findViewById(R.id.top_layout), PlaylistFragment.this.getString(R.string.save_message), PlaylistFragment.this.getString(R.string.save), view -> savePlaylist(), Snackbar.LENGTH_LONG);

                setEmptyViewVisibility(getAdapter().getVideos());
            } else {
                getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores full opacity after the swipe fade drawn in onChildDraw.
            viewHolder.itemView.setAlpha(1.0f);
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemClear();
            }

            // Both positions set means at least one move happened in this drag, so the save prompt
            // is shown and the list redrawn; resetting both afterwards readies the callback for
            // the next drag.
            if(fromPosition != null && toPosition != null) {
                SnackBarUtility.showConfirmation(PlaylistFragment.this.getActivity().findViewById(R.id.top_layout), PlaylistFragment.this.getString(R.string.save_message), PlaylistFragment.this.getString(R.string.save), view -> savePlaylist(), Snackbar.LENGTH_LONG);

                getAdapter().notifyDataSetChanged();
            }

            fromPosition = null;
            toPosition = null;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Tell the view holder that it has been picked up
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchViewHolder) {
                    ((ItemTouchViewHolder) viewHolder).onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                // A 400-pixel-wide row swiped 100 pixels gets alpha 1 - 100/400 = 0.75, and
                // reaches 0 at full width.
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                // Drags keep the default drawing.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

    }

}
