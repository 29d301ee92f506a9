/*
 * Adapts the platform MediaPlayer to the inherited player API using a single stream URL. Calls
 * must follow the order prepare, startPreparing, start. prepare creates the player and sets its
 * source, and startPreparing wires every MediaPlayer callback to the inherited listener and begins
 * asynchronous preparation. onPrepared then signals that start may be called. The player field is
 * the shared state; release nulls it, after which isReady is false and size queries return 0.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.utilities.YtFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays non-DASH streams through the platform MediaPlayer, reporting events to the inherited
 * listener.
 */
public class MediaPlayerImpl extends BasePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static final String TAG = MediaPlayerImpl.class.getSimpleName();

    public MediaPlayer player;
    public YtFile selectedStream;
    public List<YtFile> videoTracks;

    public MediaPlayerImpl(Context context) {
        super(context);
    }

    @Override
    public void setVolume(float volume) {
        // The same level goes to the left and right channels.
        player.setVolume(volume, volume);
    }

    @Override
    public void prepare(Context context, Uri videoUrl, Uri audioUrl) {
        // Only videoUrl becomes the data source; audioUrl is not read, as the one stream carries
        // sound too.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(context, videoUrl);
        } catch (IOException e) {
            e.printStackTrace();
            // The caller's catch around prepare reports it as a playback error.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setDisplay(SurfaceView surfaceView, boolean attach) {
        // Passing false detaches the surface with a null holder, the same as clearDisplay.
        if (attach) {
            player.setDisplay(surfaceView.getHolder());
        } else {
            player.setDisplay(null);
        }
    }

    @Override
    public void selectFormat(YtFile stream, BaseService.MediaType mediaType) {
        // Only records the stream for getSelectedStream; the running player is untouched.
        selectedStream = stream;
    }

    @Override
    public void clearDisplay() {
        player.setDisplay(null);
    }

    @Override
    public void seekTo(int timestamp) {
        // The timestamp is in milliseconds, as MediaPlayer expects; completion reaches the
        // listener as onReady through the seek-complete callback.
        player.seekTo(timestamp);
    }

    @Override
    public void startPreparing(boolean videoEnabled) {
        try {
            // Size changes, buffering percentages and completion are forwarded straight to the
            // listener.
            player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(width, height));
            player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(percent));
            player.setOnCompletionListener(mp -> listener.onCompletion());
            // A finished seek is reported as ready, the same signal sent when buffering ends.
            player.setOnSeekCompleteListener(mp -> listener.onReady());
            // Only buffering start and end info codes are forwarded; returning true marks every
            // info event handled.
            player.setOnInfoListener((mp, what, extra) -> {
                try {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        listener.onBuffering();
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        listener.onReady();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return true;
            });
            // Error and prepared events come back to this object's onError and onPrepared, which
            // forward them to the listener.
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            // prepareAsync returns at once; onPrepared or onError fires later.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * The one stream carries the picture either way, so calls have no effect.
     */
    @Override
    public void setVideoMode(boolean videoEnabled) {

    }

    @Override
    public YtFile getSelectedStream() {
        return selectedStream;
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public List<YtFile> getFormats() {
        return videoTracks;
    }

    @Override
    public int getVideoHeight() {
        // Before prepare or after release the player is null, and 0 is reported instead of
        // throwing.
        if (player == null) {
            return 0;
        } else {
            return player.getVideoHeight();
        }
    }

    @Override
    public int getVideoWidth() {
        if (player == null) {
            return 0;
        } else {
            return player.getVideoWidth();
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public boolean isReady() {
        // Ready means a player object exists, not that preparation has finished.
        return player != null;
    }

    @Override
    public void release() {
        // Reset before release so the player leaves any playing or prepared state first; null
        // afterwards makes isReady return false.
        player.reset();
        player.release();
        player = null;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError();
        // Returning true tells MediaPlayer the error was handled, so its completion callback is
        // not fired as well.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onPrepared();
    }

    @Override
    public List<YtFile> filterFormats(SparseArray<YtFile> streams, BaseService.MediaType mediaType, boolean all) {
        // Example: non-DASH tracks of heights 360, 720 and 144 come back as 720, 360, 144; the
        // comparator puts o2 first to sort descending.
        List<YtFile> tempList = new ArrayList<>();
        // Iterates by index; keyAt followed by get fetches each stored track whatever gaps the
        // keys have.
        for (int i = 0; i < streams.size(); i++) {
            YtFile track = streams.get(streams.keyAt(i));
            // DASH tracks are dropped because prepare plays from one URL.
            if (!track.getFormat().isDash()) {
                tempList.add(track);
            }
        }
        // highest first
        Collections.sort(tempList, (o1, o2) -> Integer.compare(o2.getFormat().getHeight(), o1.getFormat().getHeight()));
        // Stored so getFormats returns the same list; empty if every track is DASH.
        videoTracks = tempList;
        return tempList;
    }

}
