package com.velbeto.firetube.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.adapters.QueueAdapter;

/**
 * Shows the now-playing queue. Reordering or removing rows keeps the shared current-track index
 * and the video index in step, and tapping a row tells the bound playback service to jump to it.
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
        track = MainActivity.getCurrentTrack();

        lv.setDropListener(onDrop);
        // Scrolls so the current track sits about three rows below the top. For track 1 the value
        // is -2, which the list treats as the top.
        lv.setSelection(track-3);
        lv.setRemoveListener(onRemove);
        lv.setDragScrollProfile(ssProfile);
        lv.setOnItemClickListener(this);

    }

    private void moveTrack(int from, int to) {
        Log.i("from", String.valueOf(from));
        Log.i("to", String.valueOf(to));
        Log.i("track", String.valueOf(track));
        int tempTrack = track;
        // Same index bookkeeping as the playlist screen, with to == -1 meaning removal. It always
        // writes back both the current track and the video index.
        if (to == -1){
            if (from < track) {
                tempTrack--;
            }
        } else{
            if (from > track && to <= track) {
                tempTrack++;
            } else if (from < track && to >= track) {
                tempTrack--;
            }
            if (from == track) {
                tempTrack = to;
            }
        }
        track = tempTrack;
        MainActivity.setCurrentTrack(track);
        MainActivity.setVIndex(track);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long vid) {
        try{
            // The local index is updated first. The service is only told if it is bound, and any
            // failure here is only logged.
            updateQueue(position);
            if (MainActivity.playerFragment.getBindService() != null)
                MainActivity.playerFragment.getBindService().queueSelect(position);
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
                if (MainActivity.getNowPlayingSongs().size() != 1){
                    adapter.remove(which);
                    // The removed row was playing. Its index now names the next song, so the
                    // service is asked to play that position.
                    if (track == which ) {
                        //Adjust the track # so that we start playing the next song in line
                        try {
                            Log.i("same", String.valueOf(track));
                            MainActivity.playerFragment.getBindService().queueSelect(which);
                            ((TextView) adapter.getView(
                                    MainActivity.getCurrentTrack(), null, null)
                                    .findViewById(R.id.video_row_item_title))
                                    .setTextColor(Color.WHITE);
                            ((TextView) view.findViewById(R.id.video_row_item_title))
                                    .setTextColor(Color.RED);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } //Reduce the track number if the deleted song came before the current one
                    else if (which < track) {
                        track--;
                        Log.i("set track", String.valueOf(track));
                    }
                    MainActivity.setCurrentTrack(track);
                    MainActivity.setVIndex(track);
                    adapter.notifyDataSetChanged();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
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
    public void updateQueue(int position){
        track = position;
        MainActivity.setCurrentTrack(track);

        adapter.notifyDataSetChanged();
    }


}
