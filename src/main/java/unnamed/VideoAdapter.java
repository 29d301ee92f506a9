/*
 * Adapts a list of Video objects to ListView rows and tracks which row positions are selected.
 * getView inflates a row or reuses one, fills in the title, duration and thumbnail, and paints the
 * background from selectedIds. toggleSelection and clearSelection change that set and call
 * notifyDataSetChanged, so every visible row is repainted. Selection is keyed by position, not by
 * video, so it stays on the same row positions whatever the list holds.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;

import java.util.List;

/**
 * Lists search results (videos, playlists or channels) as rows with thumbnail, title and
 * duration, and keeps the rows selected for the multi-select action mode, keyed by position.
 */
public class VideoAdapter extends BaseAdapter {

    private final Context context;
    private final List<Video> videos;
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public VideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, which are the same keys selectedIds uses.
        return position;
    }

    public Video getVideo(int position) {
        return videos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as it is, and every field is set below, so nothing from
        // its previous row stays.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
        }
        Video video = videos.get(position);
        ((TextView) view.findViewById(R.id.video_list_title)).setText(video.getTitle());
        // Playlist and channel rows have no duration.
        ((TextView) view.findViewById(R.id.video_list_duration)).setText(video.getDuration());
        Picasso.with(context).load(video.getThumbUrl()).into((ImageView) view.findViewById(R.id.video_list_thumb));
        // The transparent case is needed because a recycled row may still show the previous row's
        // highlight; with only position 2 selected, only row 2 gets selected_row.
        view.setBackgroundResource(selectedIds.get(position) ? R.color.selected_row : android.R.color.transparent);
        return view;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            // Deleting the entry instead of storing false keeps size() equal to the number of
            // chosen rows.
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // This returns the live array, not a copy.
        return selectedIds;
    }

    public void clearSelection() {
        // The array is replaced, so an array fetched earlier from getSelectedIds keeps its old
        // entries.
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
