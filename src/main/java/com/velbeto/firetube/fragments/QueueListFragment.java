package com.velbeto.firetube.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.mobeta.android.dslv.DragSortListView;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.adapters.QueueAdapter;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

import unnamed.VideoPlayerFragment;

/**
 * Shows the now-playing queue. Reordering or removing rows keeps the shared current-track index
 * in step, and tapping a row tells the bound playback service to jump to it.
 */
public class QueueListFragment extends ListFragment implements AdapterView.OnItemClickListener{


    private QueueAdapter adapter;
    private View view;

    private int track;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.queue_list_view, container, false);
        adapter = new QueueAdapter(getActivity());
        setListAdapter(adapter);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        DragSortListView lv = (DragSortListView) getListView();
        // Taken from the shared state on every start, so the local index matches playback.
        track = Queue.getInstance().getCurrentTrack();
        MainActivity.queueView = this;
        MainActivity.queueOpen = true;

        lv.setDropListener(onDrop);
        // Scrolls so the current track sits about three rows below the top. For track 1 the value
        // is -2, which the list treats as the top.
        lv.setSelection(track-3);
        lv.setRemoveListener(onRemove);
        lv.setDragScrollProfile(scrollProfile);
        lv.setOnItemClickListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.queueOpen = false;
    }

    private void moveTrack(int from, int to) {
        Log.i("from", String.valueOf(from));
        Log.i("to", String.valueOf(to));
        Log.i("track", String.valueOf(track));
        // The queue keeps its current index on the same video, with to == -1 meaning removal.
        if (to == -1){
            Queue.getInstance().updateDismissedTrack(from);
        } else{
            Queue.getInstance().updateMovedTrack(from, to);
        }
        track = Queue.getInstance().getCurrentTrack();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        try{
            // The local index is updated first. The service is only told if it is bound, and any
            // failure here is only logged.
            highlightTrack(position);
            if (VideoPlayerFragment.getCurrentService() != null)
                VideoPlayerFragment.getCurrentService().selectTrack(position);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {

            Video item = adapter.getItem(from);

            adapter.remove(from);
            adapter.insert(item, to);

            moveTrack(from, to);
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {

            try {
                // The last remaining song is never removed; the call does nothing when the queue
                // holds one item.
                if (Queue.getInstance().getVideos().size() != 1){
                    adapter.remove(which);
                    // The removed row was playing. Its index now names the next song, so the
                    // service is asked to play that position; past the last row, the first.
                    if (track == which ) {
                        //Adjust the track # so that we start playing the next song in line
                        Log.i("same", String.valueOf(track));
                        VideoPlayerFragment.getCurrentService().selectTrack(which < adapter.getCount() ? which : 0);
                    } //Reduce the track number if the deleted song came before the current one
                    Queue.getInstance().updateDismissedTrack(which);
                    track = Queue.getInstance().getCurrentTrack();
                    Log.i("set track", String.valueOf(track));
                    // Rebinding colours the rows, the current one red.
                    adapter.notifyDataSetChanged();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.9f) {
                // Close to the list edge (above 0.9) the scroll speed grows with list length: 30
                // rows give 3.
                return adapter.getCount()/10f;
            } else {
                return 1.0f * w;
            }
        }
    };

    public MainActivity getMainActivity() {
        Activity fragmentActivity = getActivity();

        if (fragmentActivity instanceof MainActivity) {
            fragmentActivity = (MainActivity) fragmentActivity;
        } else {
            fragmentActivity = null;
        }

        return (MainActivity) fragmentActivity;
    }

    /**
     * Makes the tapped position the current track in both this list and the shared state.
     */
    public void highlightTrack(int position){
        track = position;
        Queue.getInstance().setCurrentTrack(track);

        adapter.notifyDataSetChanged();
    }


}
