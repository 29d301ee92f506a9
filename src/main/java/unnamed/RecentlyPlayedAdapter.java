/*
 * Fills recently played video cards from Video objects and forwards taps and long presses on a
 * card to the item listener by adapter position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.R;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.TimeUtility;
import com.squareup.picasso.Picasso;

public class RecentlyPlayedAdapter extends VideoListAdapter<RecentlyPlayedAdapter.RecentViewHolder> {

    public RecentlyPlayedAdapter(Context context, VideoItemListener listener) {
        super(context, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recently_played_card;
    }

    @Override
    public RecentViewHolder createViewHolder(View view) {
        return new RecentViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecentViewHolder vh, Video video) {
        // A null video leaves the recycled card showing whatever it was bound to before.
        if (video == null)
            return;

        //Title
        vh.titleView.setText(video.getTitle());

        //Video duration
        String time = video.isLiveVideo() ? context.getString(R.string.live) : TimeUtility.getTimeString(video.getDuration());
        // Live videos show the localized live label in place of a formatted duration.
        vh.durationView.setText(time);

        //Video description
        vh.descriptionView.setText(video.getDescription());

        //Video thumbnail
        Picasso.with(context).load(video.getThumbUrl()).into(vh.thumbView);
    }

    /**
     * Inner rather than static, so the click lambdas can read the adapter's itemListener field.
     */
    public final class RecentViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView durationView;
        public final TextView descriptionView;
        public final AppCompatImageView thumbView;

        public RecentViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.recent_title);
            thumbView = itemView.findViewById(R.id.recent_image);
            durationView = itemView.findViewById(R.id.recent_duration);
            descriptionView = itemView.findViewById(R.id.recent_description);

            itemView.setOnClickListener(view -> {
                if (itemListener != null) {
                    // The position is read at click time rather than at bind time, so a moved item
                    // reports where it is now; RecyclerView gives NO_POSITION (-1) when it has
                    // none.
                    itemListener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(view -> {
                if (itemListener != null) {
                    itemListener.onItemLongClick(getAdapterPosition());
                }
                // Returning true consumes the long press even with no listener set, so no ordinary
                // click follows it.
                return true;
            });
        }
    }
}
