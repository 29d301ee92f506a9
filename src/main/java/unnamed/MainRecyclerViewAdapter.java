/*
 * Adapter for a reorderable list of videos. Each row shows a title; taps and long presses go to
 * the item listener, and touching the handle asks the drag listener to start a drag. The touch
 * helper then reports moves and swipes through ItemMoveListener, which changes the list given to
 * the constructor in place. It marks the row it holds through ItemTouchViewHolder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.R;
import com.velbeto.firetube.models.Video;

import java.util.Collections;
import java.util.List;

/**
 * The rows of a playlist: tapped to play, long-pressed to choose, dragged by the handle to
 * reorder and swiped away to remove (the list itself changes).
 */
public class MainRecyclerViewAdapter extends VideoListAdapter<MainRecyclerViewAdapter.ViewHolder> implements ItemMoveListener {

    public final VideoItemListener dragListener;

    public MainRecyclerViewAdapter(Context context, List<Video> videos, VideoItemListener itemListener, VideoItemListener dragListener) {
        super(context, itemListener);
        // The caller's list is kept by reference, so moves and removals here show in it.
        this.videos = videos;
        this.dragListener = dragListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.playlist_item;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Video video) {
        holder.titleView.setText(video.getTitle());
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two rows are exchanged: for from 1 and to 2, [A, B, C] becomes [A, C, B].
        Collections.swap(videos, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Every move is accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        videos.remove(position);
        notifyItemRemoved(position);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.playlist_item_title);
            // getAdapterPosition is read at click time, so the position reflects any moves and
            // removals made since binding.
            itemView.setOnClickListener(view -> itemListener.onItemClick(getAdapterPosition()));
            itemView.setOnLongClickListener(view -> {
                itemListener.onItemLongClick(getAdapterPosition());
                return true;
            });
            itemView.findViewById(R.id.playlist_item_handle).setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The drag starts on touch-down of the handle, with no long press needed.
                    dragListener.onStartDrag(this);
                }
                // Returning false leaves the event unconsumed.
                return false;
            });
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
