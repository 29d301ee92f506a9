package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.BaseService;

import java.util.Locale;

/**
 * Keeps the player screen in step with the service that plays: the play/pause states, the
 * video's artwork and length, and, each second while it plays, the seek bar (percent) and the
 * elapsed time.
 */
public class VideoPlayerPresenter {

    private static final int UPDATE_INTERVAL = 1000;

    private final VideoPlayerView view;
    /**
     * The main looper, so updates touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            // Rescheduled only while playing; after a pause, startProgressUpdates must be called
            // again.
            if (showProgress()) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public VideoPlayerPresenter(VideoPlayerView view) {
        this.view = view;
    }

    public VideoPlayerView getView() {
        return view;
    }

    /**
     * A service still bound from an earlier screen takes this one as its view.
     */
    public void attach(boolean bound, BaseService service) {
        // Unbound or without a service, nothing is set and no updates start.
        if (bound && service != null) {
            service.setPlayerPresenter(this);
            setVideo(service.getCurrentVideo());
            startProgressUpdates();
        }
    }

    public void setVideo(Video video) {
        // Refreshed even when there is no video.
        MainActivity.refreshNowPlaying();
        if (video == null) {
            return;
        }
        if (video.getThumbUrl() != null) {
            view.getPicasso().load(video.getThumbUrl()).into(view.getThumbnail());
            view.getPicasso().load(video.getThumbUrl()).into(view.getThumbnailView());
        }
        setDuration(video.getDuration());
    }

    /**
     * The length in seconds; 0, not known yet, shows no time until the player knows it.
     */
    public void setDuration(int seconds) {
        // 1000L keeps the product in long, so a large seconds value cannot overflow int.
        view.setDurationText(formatTime(seconds * 1000L));
    }

    /**
     * Fits the picture to the screen's width.
     */
    public void setVideoSize(int width, int height) {
        // A zero width would divide by zero below; either zero leaves the size as it was.
        if (width == 0 || height == 0) {
            return;
        }
        SurfaceView surface = view.getVideoSurface();
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        params.width = view.getDisplayMetrics().widthPixels;
        // Integer math: a 1280x720 video on a 1080-pixel screen gets 1080 * 720 / 1280 = 607
        // pixels.
        params.height = params.width * height / width;
        surface.setLayoutParams(params);
    }

    public void setPlayingState() {
        view.getPlayPauseButton().setImageResource(R.drawable.btn_pause);
    }

    public void setPausedState() {
        view.getPlayPauseButton().setImageResource(R.drawable.btn_play);
    }

    public void setLoadingState() {
        view.getPlayPauseButton().setImageResource(R.drawable.btn_stop);
    }

    public void startProgressUpdates() {
        // Removed first, so repeated starts leave one chain rather than two updates each second.
        handler.removeCallbacks(update);
        handler.postDelayed(update, UPDATE_INTERVAL);
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(update);
    }

    /**
     * The seek bar moved (by the user or by an update): the elapsed time shows its place.
     */
    public void updateProgress(int progress) {
        BaseService service = view.getPlayerService();
        if (service != null) {
            // The long cast comes before the multiply: 200000 ms at 50 percent gives 100000 ms, "
            // 1:40".
            view.setTimeText(formatTime(service.getDuration() * (long) progress / 100));
        }
    }

    /**
     * A seek is under way until the service plays again.
     */
    public void onSeek() {
        setLoadingState();
    }

    /**
     * Shows the service's position; true while it plays, so that updates go on.
     */
    private boolean showProgress() {
        BaseService service = view.getPlayerService();
        if (service == null) {
            return false;
        }
        int position = service.getCurrentPosition();
        int duration = service.getDuration();
        if (duration > 0) {
            // 100L keeps position * 100 from overflowing int; the duration check above avoids
            // dividing by zero.
            int percent = (int) (position * 100L / duration);
            // the bar reaches its end with the video's completion, not from an update
            if (percent < 100) {
                view.setSeekProgress(percent);
            }
        }
        view.setTimeText(formatTime(position));
        return service.isPlaying();
    }

    /**
     * "m:ss", the minutes padded to two places with a no-break space: 125000 ms gives " 2:05".
     */
    static String formatTime(long milliseconds) {
        // Truncates: 1999 ms shows as 0:01.
        long seconds = milliseconds / 1000;
        String time = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        // From 600 s on there are two digits of minutes and no padding: 754000 ms gives "12:34",
        // an hour "60:00".
        return seconds < 600 ? "\u00a0" + time : time;
    }
}
