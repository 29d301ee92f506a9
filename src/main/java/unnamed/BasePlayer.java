package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.utilities.YtFile;

import java.util.List;

/**
 * A playback engine. PlayerService drives one at a time and hears its events through the
 * listener; events are delivered on the main thread.
 */
public abstract class BasePlayer {

    /**
     * In SplitStreamPlayer onPrepared and onReady come together, and again whenever the player
     * becomes ready once more.
     */
    public interface Listener {
        void onPrepared();

        /**
         * Playback can go on: buffering ended or a seek is done.
         */
        void onReady();

        void onBuffering();

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);

        void onCompletion();

        void onError();
    }

    /**
     * Runnables posted here run on the main thread, whatever thread posts them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Engines call the listener without a null check, so it must be set before startPreparing.
     */
    public Listener listener;

    /**
     * The context is not kept; engines receive one again in prepare.
     */
    public BasePlayer(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * True between prepare and release.
     */
    public abstract boolean isReady();

    /**
     * Sets the sources up; the audio URI is used by engines that play sound and picture apart.
     */
    public abstract void prepare(Context context, Uri videoUri, Uri audioUri);

    /**
     * Starts preparing the sources, with the picture or without it.
     */
    public abstract void startPreparing(boolean videoEnabled);

    /**
     * Video mode was switched on or off while prepared.
     */
    public abstract void setVideoMode(boolean videoEnabled);

    /**
     * Detaches the picture from the screen.
     */
    public abstract void clearDisplay();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void seekTo(int position);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVolume(float volume);

    public abstract void setDisplay(SurfaceView surfaceView, boolean attach);

    /**
     * The streams this engine can play, best first; getFormats returns them afterwards.
     */
    public abstract List<YtFile> filterFormats(SparseArray<YtFile> streams, BaseService.MediaType mediaType, boolean all);

    public abstract List<YtFile> getFormats();

    public abstract void selectFormat(YtFile stream, BaseService.MediaType mediaType);

    public abstract YtFile getSelectedStream();
}
