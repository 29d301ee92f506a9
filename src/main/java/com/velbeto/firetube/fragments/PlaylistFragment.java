/*
 * Shows the playlist that MainActivity has in focus as a drag-sortable list, and lets the user
 * reorder, remove, play or queue its videos. Drops and swipe removals change the adapter first and
 * then call moveTrack, which shifts the local current-track index, mirrors it into MainActivity
 * and shows a save bar. The save bar's onSave uploads the adapter's current order under the
 * focused playlist's id and title. Long presses, or taps while an action mode is open, toggle row
 * selection. The contextual menu then appends the selected videos to the now-playing list or
 * replaces it, and builds a YouTube playlist from it. State is shared through static MainActivity
 * fields: mActionMode, toolbar, tintManager, the current track and the focused playlist index.
 */
package com.velbeto.firetube.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;
import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.Playlist;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.adapters.PlaylistAdapter;
import com.velbeto.firetube.utilities.SaveBarController;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeGeneratePlaylist;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener, SaveBarController.SaveListener {

    private PlaylistAdapter adapter;

    /**
     * Index of the current track within this list. Only moveTrack assigns it, so it starts at 0,
     * and each change is copied to MainActivity.setCurrentTrack.
     */
    private int track;

    /**
     * Rebuilt by addToLocalVideoList before each menu action, holding only the selected videos.
     */
    private ArrayList<Video> videoListIntent;

    private SaveBarController mSaveBarController;

    /**
     * Kept from onCreateView because onActivityCreated runs later and looks up the list and save
     * bar inside it.
     */
    private View view;
    @Override
    public int getTitleResourceId() {
        return R.string.playlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.playlist_view, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the save bar around, if there is one.
        if (mSaveBarController != null) {
            mSaveBarController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 means no playlist is in focus; the adapter, listeners and save bar are then never
        // created and the list stays empty.
        if (MainActivity.getPlaylistIdInFocus() != -1) {
            DragSortListView lv = (DragSortListView) view.findViewById(R.id.list_playlist);

            lv.setDropListener(onDrop);
            lv.setRemoveListener(onRemove);
            lv.setDragScrollProfile(ssProfile);
            lv.setOnItemClickListener(this);
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemSelect(position);
                    return true;
                }
            });
            Log.i("track", String.valueOf(track));
            adapter = new PlaylistAdapter(getActivity().getApplicationContext(), MainActivity.getPlaylistIdInFocus());
            lv.setAdapter(adapter);
            // Passing this as the SaveListener routes the save bar's action to onSave.
            mSaveBarController = new SaveBarController(view.findViewById(R.id.savebar), this);
        }
    }

    /**
     * Runs after the adapter has already moved or removed the row, and keeps track on the same
     * video. Example with track 3: drag 5 to 2 gives 4, drag 1 to 4 gives 2, drag 3 to 0 gives 0,
     * and removing row 1 gives 2. When from equals to, nothing changes and no save bar appears.
     */
    private void moveTrack(int from, int to) {
        Log.i("from", String.valueOf(from));
        Log.i("to", String.valueOf(to));
        Log.i("track", String.valueOf(track));
        int tempTrack = track;
        if (from != to) {
            mSaveBarController.showSaveBar(false, getString(R.string.savebar_sample_message), null);
            // to == -1 means removal. Removing the current row itself leaves the index unchanged,
            // so it then names the row that slid up into its place.
            if (to == -1) {
                if (from < track) {
                    tempTrack--;
                }
            } else{
                if (from > track && to <= track) {
                    tempTrack++;
                } else if (from < track && to >= track) {
                    tempTrack--;
                }
                // Neither branch above matches when from equals track, so here the index simply
                // follows the moved row to its new position.
                if (from == track) {
                    tempTrack = to;
                }
            }
        }
        track = tempTrack;
        MainActivity.setCurrentTrack(track);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long vid) {
        // While a contextual action mode is open, taps extend or shrink the selection instead of
        // starting playback.
        if (MainActivity.mActionMode != null) {
            onListItemSelect(position);
        }else{
            getMainActivity().playlistSongClicked(position, adapter.getVideos());
        }
    }

    /**
     * Toggles one row. The first selection starts the action mode on the shared toolbar, and
     * dropping to zero selections finishes it and restores the red status bar. The title shows the
     * count, e.g. two rows give "2 selected".
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        Log.i(String.valueOf(adapter.getSelectedCount()), "onlistitemselected");
        if (hasCheckedItems && MainActivity.mActionMode == null) {
            // there are some selected items, start the actionMode
            MainActivity.mActionMode = MainActivity.toolbar
                    .startActionMode(new ActionModeCallback());
        } else if (!hasCheckedItems && MainActivity.mActionMode != null) {
            // there no selected items, finish the actionMode
            MainActivity.mActionMode.finish();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getMainActivity().getWindow().setStatusBarColor(
                        getResources().getColor(R.color.dark_red));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MainActivity.tintManager.setStatusBarTintColor(getResources().getColor(R.color.red));
            }
            Log.i("actionmode finish", "onlistitemselected");
        }

        if (MainActivity.mActionMode != null) {
            MainActivity.mActionMode
                    .setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
        }
    }

    @Override
    public void onSave(Parcelable token) {

        // The focus value is used as a position in MainActivity's playlist list; the stored id and
        // title are read from the entry at that position.
        int id = ((Playlist) MainActivity.getPlaylists().get(MainActivity.getPlaylistIdInFocus())).getId();
        String value = ((Playlist) MainActivity.getPlaylists().get(MainActivity.getPlaylistIdInFocus())).getTitle();
        savePlaylist(getActivity(), value, id);
    }
    /**
     * Sends the whole list in its current on-screen order, together with the user's email, the
     * title and the id as a string.
     */
    private void savePlaylist(Context mContext, String value, int playlistID){
        ArrayList<Video> videos = (ArrayList<Video>) adapter.getVideos();

        String id = String.valueOf(playlistID);

        StorePlaylistsAndRetrievePlaylists storePlaylistsAndRetrievePlaylist = new StorePlaylistsAndRetrievePlaylists(mContext, MainActivity.getEmail(), value, id, videos);
        storePlaylistsAndRetrievePlaylist.send();

    }

    /**
     * While the mode is open, the status bar turns dark gray on Lollipop and later, or dark blue
     * through the tint manager on KitKat. onDestroyActionMode turns it back to red.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MainActivity.mActionMode = mode;
            mode.getMenuInflater().inflate(R.menu.search_add_playlist, menu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getMainActivity().getWindow().setStatusBarColor(
                        getResources().getColor(R.color.dark_gray));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MainActivity.tintManager.setStatusBarTintColor(getResources().getColor(R.color.dark_blue));
            }
            return true;
        }

        /**
         * The menu is never changed after creation, so false reports that nothing was updated.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // return false if nothing is done
            return false;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_add:
                    addSelected(mode);
                    break;
                case R.id.menu_play:

                    playSelected(mode);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Appends the selection to the now-playing list. It then seeds the related-video search
         * with the first now-playing song and generates a playlist starting from the current
         * track. Finishing the mode triggers onDestroyActionMode, which clears the selection.
         */
        private void addSelected(ActionMode mode){
            addToLocalVideoList();

            MainActivity.addToVideoList(videoListIntent, getMainActivity());
            MainActivity.currentTrackIDSearchingRelated = MainActivity.getNowPlayingSongs().get(0).getYid();
            YouTubeGeneratePlaylist ytAPI = new YouTubeGeneratePlaylist(getMainActivity(), MainActivity.getNowPlayingSongs(), MainActivity.getCurrentTrack());
            ytAPI.createPlaylist();

            mode.finish();
        }

        /**
         * Same as addSelected, except that the now-playing list is replaced with the selection and
         * the action bar title is reset from mCurrentTitle.
         */
        private void playSelected(ActionMode mode){
            addToLocalVideoList();

            MainActivity.createNewVideoList(videoListIntent, getMainActivity());
            getMainActivity().getSupportActionBar().setTitle(getString(MainActivity.mCurrentTitle));

            MainActivity.currentTrackIDSearchingRelated = MainActivity.getNowPlayingSongs().get(0).getYid();
            YouTubeGeneratePlaylist ytAPI = new YouTubeGeneratePlaylist(getMainActivity(), MainActivity.getNowPlayingSongs(), MainActivity.getCurrentTrack());
            ytAPI.createPlaylist();
            mode.finish();
        }

        /**
         * The sparse array may hold false entries for rows that were toggled off, so only true
         * values are kept. Its keys are stored in ascending order, so the videos come out in list
         * order, not in the order they were tapped.
         */
        private void addToLocalVideoList(){
            SparseBooleanArray selected = adapter.getSelectedIds();
            videoListIntent = new ArrayList<Video>();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.valueAt(i)) {
                    Video selectedVideo = adapter.getItem(selected.keyAt(i));
                    videoListIntent.add(selectedVideo);
                }
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.removeSelection();
            MainActivity.mActionMode = null;
            // getResources throws IllegalStateException once the fragment is detached, and the
            // mode can be destroyed after that. The catch keeps this from crashing.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getMainActivity() != null) {
                    if (getMainActivity().getWindow() != null){
                        getMainActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.dark_red));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MainActivity.tintManager.setStatusBarTintColor(getResources().getColor(R.color.red));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Moves the item in the adapter before moveTrack runs, so that the index adjustment matches
     * the new order.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Video item = adapter.getItem(from);

            adapter.remove(from);
            adapter.insert(item, to);
            moveTrack(from, to);
        }
    };

    /**
     * Removes the swiped row, then treats it as a move to -1 so the current-track index shifts
     * down when an earlier row is removed.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.notifyDataSetChanged();
            adapter.remove(which);
            moveTrack(which, -1);
        }
    };

    /**
     * Near the edge (w above 0.9), the scroll speed grows with list size, e.g. 50 items scroll at
     * 5. Otherwise the speed is proportional to w.
     */
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.9f) {
                return adapter.getCount() / 10f;
            } else {
                return 1.0f * w;
            }
        }
    };

    /**
     * Returns null when the fragment is detached or hosted by an activity other than MainActivity.
     */
    public MainActivity getMainActivity() {
        Activity fragmentActivity = getActivity();

        if (fragmentActivity instanceof MainActivity) {
            fragmentActivity = (MainActivity) fragmentActivity;
        } else {
            fragmentActivity = null;
        }

        return (MainActivity) fragmentActivity;
    }


}
