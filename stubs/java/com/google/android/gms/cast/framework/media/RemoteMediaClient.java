// Stand-in for Google Play services' cast framework (play-services-cast-framework), which loads its code from
// the Play services app that no machine here has; the members the program calls, under their real names.
// The receiver is a stand-in too: it plays what it is loaded on the host's clock (player state,
// position moving with time, idle with reason FINISHED at the end) and reports each change to the
// registered callbacks, as a Chromecast's status messages do.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    // MediaStatus player states and idle reasons
    private static final int IDLE = 1, PLAYING = 2, PAUSED = 3;
    private static final int FINISHED = 1, CANCELED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final Runnable finish = () -> {
        position = getStreamDuration();
        playerState = IDLE;
        idleReason = FINISHED;
        statusUpdated();
    };

    private MediaInfo mediaInfo;
    private int playerState = IDLE;
    private int idleReason;
    private long position;
    private long playingSince;

    /**
     * Always completes with success on a later main-loop turn; a listener added after that is
     * never called, where Play services calls it at once.
     */
    public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
        handler.removeCallbacks(finish);
        mediaInfo = info;
        position = options.getPlayPosition();
        idleReason = 0;
        playerState = PAUSED;
        List<PendingResult.StatusListener> listeners = new ArrayList<>();
        handler.post(() -> {
            if (mediaInfo == info) {
                if (options.getAutoplay()) {
                    play();
                } else {
                    statusUpdated();
                }
            }
            for (PendingResult.StatusListener listener : listeners) {
                listener.onComplete(new Status(0));
            }
        });
        return new PendingResult<MediaChannelResult>() {
            @Override
            public void addStatusListener(StatusListener listener) {
                listeners.add(listener);
            }
        };
    }

    /**
     * Returns nothing here, unlike the real client's PendingResult.
     */
    public void play() {
        if (playerState == PAUSED) {
            playerState = PLAYING;
            playingSince = SystemClock.elapsedRealtime();
            handler.postDelayed(finish, Math.max(0, getStreamDuration() - position));
            statusUpdated();
        }
    }

    public void pause() {
        if (playerState == PLAYING) {
            position = getApproximateStreamPosition();
            playerState = PAUSED;
            handler.removeCallbacks(finish);
            statusUpdated();
        }
    }

    public void stop() {
        handler.removeCallbacks(finish);
        if (playerState != IDLE) {
            playerState = IDLE;
            idleReason = CANCELED;
            statusUpdated();
        }
    }

    public void seek(MediaSeekOptions options) {
        if (playerState != IDLE) {
            position = Math.min(Math.max(0, options.getPosition()), getStreamDuration());
            if (playerState == PLAYING) {
                playingSince = SystemClock.elapsedRealtime();
                handler.removeCallbacks(finish);
                handler.postDelayed(finish, getStreamDuration() - position);
            }
            statusUpdated();
        }
    }

    public boolean hasMediaSession() {
        return playerState != IDLE;
    }

    public boolean isPlaying() {
        return playerState == PLAYING;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    /**
     * In milliseconds.
     */
    public long getApproximateStreamPosition() {
        if (playerState == PLAYING) {
            return Math.min(getStreamDuration(), position + SystemClock.elapsedRealtime() - playingSince);
        }
        return position;
    }

    /**
     * In milliseconds: the duration the loaded media was described with.
     */
    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Status messages reach the sender after the command that caused them.
     */
    private void statusUpdated() {
        handler.post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onStatusUpdated();
            }
        });
    }

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
