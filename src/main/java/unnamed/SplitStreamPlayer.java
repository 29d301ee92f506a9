/*
 * Wraps one ExoPlayer instance behind the BasePlayer contract and relays its events to the shared
 * listener. prepare builds the player and its sources. startPreparing then has setVideoMode merge
 * them and hand them to the player, registers this object for events and starts a buffering poll
 * on the handler. filterFormats builds the track lists callers choose from, and
 * onPlayerStateChanged turns state changes into listener calls.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.utilities.YtFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays one HLS manifest, or a video source plus a separate audio source merged together.
 * prepare creates the player and release clears it. Most methods use player without a null
 * check, so they must run between those two calls.
 */
public class SplitStreamPlayer extends BasePlayer implements BandwidthMeter.EventListener, Player.EventListener, VideoListener {
    /**
     * Created in prepare and nulled in release; isReady reports whether it exists.
     */
    public SimpleExoPlayer player;

    /**
     * On the HLS path audioSource holds the manifest source and videoSource stays null.
     */
    public MediaSource audioSource;
    public MediaSource videoSource;
    public MediaSource mergedSource;

    /**
     * Last AUDIO choice from selectFormat, returned by getSelectedStream; null until a choice is
     * made.
     */
    public YtFile audioTrack;

    /**
     * Zero until the first onVideoSizeChanged callback, then the last size reported.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * True after prepare took the HLS manifest path, false after the progressive path.
     */
    public boolean hlsEnabled = false;

    /**
     * Null until filterFormats runs for a type other than VIDEO.
     */
    public List<YtFile> trackList;

    public SplitStreamPlayer(Context context) {
        super(context);
    }

    @Override
    public List<YtFile> filterFormats(SparseArray<YtFile> metaTracks, BaseService.MediaType trackType, boolean getVideo) {
        List<YtFile> tracks = new ArrayList<>();
        // Walks by position and looks each entry up by its key, so gaps between keys do not
        // matter.
        for (int i = 0; i < metaTracks.size(); i++) {
            YtFile track = metaTracks.get(metaTracks.keyAt(i));
            if (track == null)
                continue;
            // With getVideo set, any video format is taken whatever trackType is; formats failing
            // this test still go on to the DASH checks.
            if (getVideo && track.getFormat().isVideo()) {
                tracks.add(track);
            } else if (track.getFormat().isDash()) {
                // Example: for AUDIO a DASH track with audio bitrate 128 is kept; for VIDEO only a
                // DASH track with audio bitrate exactly -1 is kept; a DASH track at 0 is kept by
                // neither.
                if (trackType == BaseService.MediaType.AUDIO && track.getFormat().getAudioBitrate() > 0) {
                    tracks.add(track);
                } else if (trackType == BaseService.MediaType.VIDEO && track.getFormat().getAudioBitrate() == -1) {
                    tracks.add(track);
                }
            }
        }

        // Only lists for non-VIDEO types replace trackList. getFormats therefore keeps returning
        // the last audio list after a VIDEO query.
        if (trackType != BaseService.MediaType.VIDEO) {
            // highest audio bitrate first
            Collections.sort(tracks, (a, b) -> Integer.compare(b.getFormat().getAudioBitrate(), a.getFormat().getAudioBitrate()));
            trackList = tracks;
        }

        return tracks;
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        AppLog.debug("onPositionDiscontinuity: %s", reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The size is stored before notifying, so getVideoWidth and getVideoHeight already return
        // it inside the listener callback.
        videoWidth = width;
        videoHeight = height;
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onBandwidthSample(int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        AppLog.debug("onBandwidthSample");
    }

    @Override
    public void prepare(Context c, Uri videoUrl, Uri audioUrl) {
        // The same meter goes to the player and to the data source factory, so bandwidth measured
        // while loading can feed the player's adaptive track selection.
        DefaultBandwidthMeter mBandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        player = new SimpleExoPlayer.Builder(c).setTrackSelector(new DefaultTrackSelector(c, trackSelectionFactory))
                .setBandwidthMeter(mBandwidthMeter).build();

        DefaultDataSourceFactory
                dataSourceFactory = new DefaultDataSourceFactory(c, Util.getUserAgent(c, "FireTubeExoPlayer"), mBandwidthMeter);

        // HLS manifests carry their own picture, so no separate video source
        if (audioUrl.toString().startsWith("https://manifest")) {
            // The HLS path is chosen only by this prefix on the audio URL; any other URL is
            // treated as one of two progressive URLs.
            hlsEnabled = true;
            // videoUrl is ignored on this path. With videoSource null, setVideoMode plays the
            // manifest alone even when video is requested.
            videoSource = null;
            // Chunkless preparation lets the source prepare from the manifest where it can, and
            // the error policy retries a failed load at least 5 times before reporting it.
            audioSource = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(5)).createMediaSource(audioUrl);
        } else {
            hlsEnabled = false;
            // Audio and video stay two separate sources until setVideoMode merges them.
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUrl);
            audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(audioUrl);
        }
    }

    @Override
    public void setDisplay(SurfaceView surfaceView, boolean attach) {
        // Does nothing before prepare or after release.
        if (player == null)
            return;

        // When attach is set, video goes to the view's current surface; when it is cleared, the
        // player's video output is detached.
        if (attach) {
            player.setVideoSurface(surfaceView.getHolder().getSurface());
        } else {
            player.setVideoSurface(null);
        }
    }

    /**
     * Only the AUDIO choice is recorded, for getSelectedStream. Other types are ignored, and
     * nothing is passed to the player here.
     */
    @Override
    public void selectFormat(YtFile track, BaseService.MediaType trackType) {
        if (trackType == BaseService.MediaType.AUDIO) {
            audioTrack = track;
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        AppLog.debug("onShuffleModeEnabledChanged: %s", shuffleModeEnabled);
    }

    @Override
    public void clearDisplay() {
        // Unlike setDisplay, this has no null check and must run while a player exists.
        player.setVideoSurface(null);
    }

    /**
     * Clamps to [0, duration]. With a duration of 60000, seekTo(-5) seeks to 0 and seekTo(90000)
     * seeks to 60000. While the duration is unset (not yet known, or live) only 0 bounds it.
     */
    @Override
    public void seekTo(int time) {
        long position = player.getDuration() == C.TIME_UNSET ? Math.max(0, time) : Math.min(Math.max(0, time), getDuration());
        player.seekTo(position);
    }

    @Override
    public void startPreparing(boolean videoEnabled) {
        AppLog.debug("preparing");

        // The source is handed to the player before this object is registered as a listener.
        setVideoMode(videoEnabled);

        player.addListener(this);
        player.addVideoListener(this);

        // report the buffered percentage every two seconds until fully buffered
        Runnable bufferingRunnable = new Runnable() {
            @Override
            public void run() {
                // A run after release finds player null and ends the poll without posting again.
                if (player == null)
                    return;

                int bufferedPercent = player.getBufferedPercentage();
                AppLog.debug("Buffering: " + bufferedPercent + "%");
                listener.onBufferingUpdate(bufferedPercent);
                // Example: readings of 40, 75 and 100 percent give three listener updates and then
                // the poll stops; a buffer that never reaches 100 keeps it running.
                if (bufferedPercent != 100) {
                    handler.postDelayed(this, 2000);
                }
            }
        };

        handler.post(bufferingRunnable);
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    /**
     * The separate video source is merged only when the caller wants video and one exists. An HLS
     * source is always played alone.
     */
    @Override
    public void setVideoMode(boolean videoEnabled) {
        if (videoEnabled && videoSource != null) {
            // A merging source plays its children together as one, so the audio and video streams
            // share one timeline.
            mergedSource = new MergingMediaSource(audioSource, videoSource);
        } else {
            // Audio-only and HLS playback still wrap the audio source, so the player always gets a
            // merging source.
            mergedSource = new MergingMediaSource(audioSource);
        }
        // Both reset flags are false, so switching video on or off keeps the current position and
        // state instead of starting over.
        player.prepare(mergedSource, false, false);
    }

    @Override
    public YtFile getSelectedStream() {
        return audioTrack;
    }

    @Override
    public void onRepeatModeChanged(int repeatModeExternal) {
        AppLog.debug("onRepeatModeChanged: %s", repeatModeExternal);
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    public List<YtFile> getFormats() {
        return trackList;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void onSeekProcessed() {
        AppLog.debug("onSeekProcessed");
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready flag, so it stays true while the player buffers and after
        // playback ends, until pause is called.
        return player.getPlayWhenReady();
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isReady() {
        // Only checks that a player exists, so it is already true before startPreparing and before
        // the player reaches STATE_READY.
        return player != null;
    }

    /**
     * Nulling player makes isReady false, turns setDisplay into a no-op and ends the
     * buffering poll.
     */
    @Override
    public void release() {
        player.release();
        player = null;
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AppLog.debug("onLoadingChanged: %s", isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        AppLog.debug("onPlaybackParametersChanged: %s", playbackParameters.speed);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only the fact that an error happened is forwarded, not the exception.
        listener.onError();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_IDLE is ignored. Each callback that reports STATE_READY, including after a
        // rebuffer or a change of playWhenReady, calls onPrepared and then onReady, so onPrepared
        // can arrive many times for one source.
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                listener.onBuffering();
                break;
            case Player.STATE_READY:
                listener.onPrepared();
                listener.onReady();
                break;
            case Player.STATE_ENDED:
                listener.onCompletion();
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        AppLog.debug("onTimelineChanged: timeline %s manifest %s reason %s", timeline, manifest, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        AppLog.debug("onTracksChanged: trackGroups %s trackSelections %s", trackGroups, trackSelections);
    }

    public boolean isHlsEnabled() {
        return hlsEnabled;
    }

    public void retry() {
        // Has ExoPlayer prepare again with the source it already holds, which applies once the
        // player has gone idle after an error.
        player.retry();
    }
}
