package unnamed;

import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.cast.framework.CastSession;
import com.squareup.picasso.Picasso;
import com.velbeto.firetube.player.services.BaseService;

/**
 * The player screen as its presenter and the services see it.
 */
public interface VideoPlayerView {

    View getAdView();

    void setDurationText(String duration);

    CharSequence getDurationText();

    void setTimeText(String position);

    /**
     * The seek bar, in percent.
     */
    int getProgress();

    /**
     * presenter's showProgress passes 0 to 99.
     */
    void setSeekProgress(int progress);

    int getBufferProgress();

    void setBufferProgress(int progress);

    ProgressBar getProgressBar();

    ImageView getPlayPauseButton();

    ImageView getQualityButton();

    ImageView getVideoModeButton();

    ImageView getRepeatButton();

    ImageView getSleepTimerView();

    ImageView getLoadingOverlay();

    /**
     * setVideoSize sets its width to the screen's and its height to keep the video's ratio.
     */
    SurfaceView getVideoSurface();

    /**
     * The artwork in the panel's header.
     */
    ImageView getThumbnailView();

    /**
     * The artwork on the player screen.
     */
    ImageView getThumbnail();

    /**
     * widthPixels gives the video surface its width.
     */
    DisplayMetrics getDisplayMetrics();

    boolean isBound();

    /**
     * May be null; the presenter then skips its progress and time updates.
     */
    BaseService getPlayerService();

    boolean isCastMode();

    boolean isAdFree();

    /**
     * Loads the artwork into both thumbnail views.
     */
    Picasso getPicasso();

    CastSession getCastSession();
}
