package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.models.Video;

import java.util.List;

/**
 * Taps on the rows of a video list, by adapter position, and what is done with the rows chosen.
 */
public interface VideoItemListener {

    /**
     * Positions index the adapter's current list.
     */
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onAddToQueue(List<Video> videos);

    void onPlayNext(List<Video> videos);

    /**
     * A row's drag handle was touched.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
