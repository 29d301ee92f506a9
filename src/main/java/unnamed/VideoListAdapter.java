/*
 * Base RecyclerView adapter for video lists. Subclasses supply the row layout, the view holder and
 * how a Video fills it, while this class inflates rows, marks each one activated from
 * selectedItems, and keeps the list and the selection. setItems replaces the list whole, and
 * selection keys are row positions in whatever list is current.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.models.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of videos, one row of getLayoutId() each; taps go to itemListener.
 */
public abstract class VideoListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final Context context;
    public final VideoItemListener itemListener;
    public List<Video> videos = new ArrayList<>();
    /**
     * The rows chosen in selection mode, shown activated.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideoListAdapter(Context context, VideoItemListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
    }

    public abstract int getLayoutId();

    public abstract VH createViewHolder(View view);

    public abstract void bindViewHolder(VH holder, Video video);

    public void setItems(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Only this row is rebound, and onBindViewHolder applies its activated state again.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        // The array is final, so it is emptied in place instead of being replaced.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The chosen videos, in list order.
     */
    public List<Video> getSelectedVideos() {
        List<Video> selected = new ArrayList<>();
        // SparseBooleanArray keeps its keys ascending, so choosing row 5 and then row 2 gives
        // video 2 and then video 5.
        for (int i = 0; i < selectedItems.size(); i++) {
            selected.add(videos.get(selectedItems.keyAt(i)));
        }
        return selected;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent to get its layout params but is not attached;
        // RecyclerView attaches it.
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // This is set before the subclass binds, so a bindViewHolder override has the last word on
        // the activated state.
        holder.itemView.setActivated(selectedItems.get(position));
        bindViewHolder(holder, videos.get(position));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
