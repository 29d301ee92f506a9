package unnamed;

import android.content.Context;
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

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(holder, videos.get(position));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
