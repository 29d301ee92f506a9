/*
 * Plays the current queue video in the background through one BasePlayer at a time, and mirrors
 * its state in the player view, the notification and a RemoteControlClient. preparePlayer releases
 * the old player and builds a SplitStreamPlayer or a MediaPlayerImpl from the app setting. It then
 * marks loading with beginPreparing and calls loadVideoAsync, which finds cached files or stream
 * URIs on a background scheduler and passes them to onUrisLoaded on the main thread. The player
 * reports back through the BasePlayer.Listener methods: onPrepared applies any pending seek and
 * starts playback, and onError retries preparation up to three times before handing over to
 * onCompletion. The prepared, buffering, usingCache and retryCount fields are shared by these
 * steps, and they decide whether a late or repeated callback still acts.
 */
package com.velbeto.firetube.player.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.danikula.videocache.FileCache;
import com.danikula.videocache.HttpProxyCache;
import com.danikula.videocache.HttpUrlSource;
import com.velbeto.firetube.MainApp;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.utilities.MediaButtonIntentReceiver;
import com.velbeto.firetube.player.utilities.YtFile;
import com.velbeto.firetube.utilities.CacheFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.AppLog;
import unnamed.BasePlayer;
import unnamed.FormatCache;
import unnamed.MediaPlayerImpl;
import unnamed.SplitStreamPlayer;
import unnamed.VideoPlayerFragment;

/**
 * Background playback service that owns one BasePlayer at a time, resolves stream or cache URIs
 * for the current queue video, and mirrors player state into the player view, the notification and
 * the media session.
 */
public class PlayerService extends BaseService implements BasePlayer.Listener {
    /**
     * The class's simple name, available as a log tag.
     */
    public static final String TAG = PlayerService.class.getSimpleName();

    /*Number of load attempts made for the current video*/
    public int retryCount = 0;

    /*Tracks if the MediaPlayer is in a prepared state and ready for play()*/
    public boolean prepared = false;

    /*Tracks if loading or buffering is happening*/
    public boolean buffering = false;

    /*Notification and media controls cache*/
    public String albumTitle = " ";

    /*Initial position of the video*/
    public int resumePosition = 0;

    /**
     * Seek target as a percent of the duration, not milliseconds. It is held while there is no
     * ready, prepared player, and onPrepared applies it only when it is above 0 and then resets it
     * to 0, so 0 means start from the beginning.
     */
    public int pendingSeek = 0;

    /*Audio Focus*/
    public AudioManager audioManager = null;

    /*Keeps track of if the playback was paused by the system, not by the user*/
    public boolean pausedByFocus = false;

    /*Checks if playback is using the cache now*/
    public boolean usingCache = false;

    /*Set when video mode was switched off, cleared once read*/
    public boolean pendingVideoSwitch = false;

    /*Data for communicating across activities and services through broadcasts*/
    public ControlReceiver controlReceiver = new ControlReceiver();
    /**
     * Runtime receiver for ACTION_MEDIA_BUTTON, created in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver mediaButtonReceiver;
    /**
     * Registered with AudioManager as the media button receiver, and used as the target of the
     * PendingIntent that updateMediaSession gives to the RemoteControlClient.
     */
    public ComponentName mediaButtonComponent;
    /**
     * Static, so it is shared by all instances; onCreate replaces it with a receiver that pauses
     * playback when audio becomes noisy, and onDestroy unregisters it.
     */
    public static BroadcastReceiver noisyReceiver = null;
    /**
     * Built lazily by updateMediaSession and null until then, which is why every state update here
     * checks it for null first.
     */
    public RemoteControlClient mediaSession;

    /**
     * The single active player, replaced on each preparePlayer call after releasePlayers, and null
     * before the first preparation. setStream, selectStreams, getFormats and clearDisplay call it
     * directly, so they need a player to exist.
     */
    public BasePlayer mediaPlayer;


    @Override
    public void play() {

        // Resets the attempt counter and empties FormatCache, so a start requested by the user
        // gets a full set of retries.
        resetRetryCount();

        try {
            // With no player, or one not ready, a full preparation runs, and resumePosition is
            // passed as its percent argument. A ready but paused player just resumes, and a ready
            // player that is already playing is left alone.
            if (mediaPlayer == null || !mediaPlayer.isReady()) {
                preparePlayer(getCurrentVideo(), resumePosition);
            } else if(!mediaPlayer.isPlaying()){
                resumePlayback();
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    @Override
    public void setRepeatState(int state) {
        // Stores the mode that onCompletion reads, then redraws the repeat button to match.
        repeatState = state;
        updateRepeatButton(repeatState);
    }

    @Override
    public void clearQueue() {
        ArrayList<Video> items = new ArrayList<Video>();

        // The new queue is a one-item list holding the current video and installed at index 0, so
        // the current video is the only entry left.
        items.add(getCurrentVideo());
        Queue.getInstance().setQueue(items, 0);
        Toast.makeText(getApplicationContext(),R.string.queue_cleared,Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean isVideoModePending() {
        // This reads the flag and clears it, so only the first call after suspendVideoMode
        // returns true.
        boolean pendingSwitch = pendingVideoSwitch;
        pendingVideoSwitch = false;
        return pendingSwitch;
    }

    @Override
    public void setQuality(int streamQuality) {
        //Break and reset all data when changed
        if (mediaPlayer instanceof MediaPlayerImpl && streamQuality != this.streamQuality) {
            // Only the field that belongs to the active player type changes: streamQuality for
            // MediaPlayerImpl, audioQuality for SplitStreamPlayer. A value equal to the stored one
            // changes nothing, but the player is re-prepared anyway.
            this.streamQuality = streamQuality;
        } else if (mediaPlayer instanceof SplitStreamPlayer && streamQuality != this.audioQuality) {
            this.audioQuality = streamQuality;
        }
        // Keeps the position across re-preparation as a percent. Example: lastPosition 90000 of a
        // 180000 ms duration gives 0.5 × 100 = 50, and onPrepared seeks back to the halfway point.
        // If both values are 0 the division is NaN and Math.round returns 0.
        int percent = Math.round(lastPosition / (float) getDuration() * 100);
        preparePlayer(getCurrentVideo(),percent);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Cache playback pins the buffer bar at full. For a stream, reaching 100 resets the
        // secondary bar to 0 and, when caching is on and the video has an id, records the video as
        // cached through MainActivity.
        if(usingCache){
            playerPresenter.getView().setBufferProgress(100);
        } else {
            if (percent == 100) {
                playerPresenter.getView().setBufferProgress(0);
                if(cacheEnabled && getCurrentVideo()!=null && getCurrentVideo().getYid()!=null) {
                    MainActivity.markVideoCached(getCurrentVideo(), getApplicationContext());
                }
            } else {
                playerPresenter.getView().setBufferProgress(percent);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        playerPresenter.setVideoSize(width, height);
    }

    public final void updateQualityIcon() {
        // Returns early when no presenter is attached. Outside cache playback, the code below
        // needs mediaPlayer and its selected stream to be non-null.
        if(playerPresenter==null){
            return;
        }
        // The icon shows the source: black for cache playback, red when the selected format's
        // audio bitrate is at least 128, and gray otherwise.
        if(usingCache){
            playerPresenter.getView().getQualityButton().setImageResource(R.drawable.quality_black);
            return;
        }
        if(mediaPlayer.getSelectedStream().getFormat().getAudioBitrate() >= 128){
            playerPresenter.getView().getQualityButton().setImageResource(R.drawable.quality_red);
        } else {
            playerPresenter.getView().getQualityButton().setImageResource(R.drawable.quality_gray);
        }
    }

    @Override
    public boolean playsSplitStreams() {
        return mediaPlayer instanceof SplitStreamPlayer;
    }
    
    @Override
    public void updateRemoteViews(RemoteViews views) {

        // Picks the notification's spinner and pause-button icon from three cases, checked in
        // order. Buffering shows the spinner with a stop icon, a ready player shows pause or play
        // depending on isPlaying, and anything else shows play. API 21 and above use grey icons,
        // older releases white ones.
        if(buffering) {
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                views.setImageViewResource(R.id.pause, R.drawable.ic_stop_grey);
            } else {
                views.setImageViewResource(R.id.pause, R.drawable.ic_stop_white);
            }
        } else if(mediaPlayer!=null && mediaPlayer.isReady()){
            if (mediaPlayer.isPlaying()) {
                views.setViewVisibility(R.id.progress, View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    views.setImageViewResource(R.id.pause, R.drawable.ic_pause_grey);
                } else {
                    views.setImageViewResource(R.id.pause, R.drawable.ic_pause_white);
                }
            } else {
                views.setViewVisibility(R.id.progress, View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    views.setImageViewResource(R.id.pause, R.drawable.ic_play_grey);
                } else {
                    views.setImageViewResource(R.id.pause, R.drawable.ic_play_white);
                }
            }
        } else {
            views.setViewVisibility(R.id.progress, View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                views.setImageViewResource(R.id.pause, R.drawable.ic_play_grey);
            } else {
                views.setImageViewResource(R.id.pause, R.drawable.ic_play_white);
            }
        }

    }


    /**
     * Handle for the current loadVideoAsync chain. stopPlayback disposes it, and so does
     * preparePlayer while buffering, so that a superseded load never reaches onUrisLoaded.
     */
    public Disposable loadSubscription;

    @Override
    public void setStream(YtFile formatStream, BaseService.MediaType mediaType) {
        // Passes the format choice to the current player.
        mediaPlayer.selectFormat(formatStream, mediaType);
    }

    @Override
    public List<YtFile> selectStreams(SparseArray<YtFile> streams, BaseService.MediaType type, boolean all) {
        return mediaPlayer.filterFormats(streams, type, all);
    }

    @Override
    public void setLoading(boolean buffering) {
        // Changes only the flag. Unlike showBuffering and hideBuffering, it does not touch the
        // progress bar, the presenter or the notification.
        this.buffering = buffering;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // First brings a newly attached presenter in line with an existing ready player: playing
        // gives the playing state, and otherwise buffering gives the loading state.
        if (mediaPlayer != null && mediaPlayer.isReady()) {
            if (mediaPlayer.isPlaying()) {
                playerPresenter.setPlayingState();
            } else if (buffering) {
                playerPresenter.setLoadingState();
            }
        }

        //If any downloaded videos have finished downloading, replace them in the queue with cached versions
        replaceCachedVideos();

        //Get video quality setting
        streamQuality = Integer.parseInt(prefs.getString("stream_quality", "43"));
        // Quality settings are stored as strings and parsed on every start command; a non-numeric
        // stored value makes Integer.parseInt throw NumberFormatException.
        audioQuality = Integer.parseInt(prefs.getString("audio_quality", "251"));
        videoQuality = Integer.parseInt(prefs.getString("video_quality", "133"));

        // When VideoPlayerFragment.takeStartRequest returns true, the current video restarts from
        // position 0. Otherwise the presenter is only pointed at the current video and the player
        // is left untouched.
        if (VideoPlayerFragment.takeStartRequest()) {
            resumePosition = lastPosition = 0;
            playVideo(getCurrentVideo());
        } else {
            if (playerPresenter != null) {
                playerPresenter.setVideo(getCurrentVideo());
            }
        }

        showNotification();

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void seekToPosition(int progress) {
        // Saved so that later preparePlayer calls from play or the play/pause action start from
        // this point; seekToPercent treats the value as a percent.
        resumePosition = progress;
        // Seeking at or beyond the buffered point needs new data, so while streaming with no
        // network, playback stops with a toast instead of seeking.
        if(playerPresenter.getView().getProgress()>=playerPresenter.getView().getBufferProgress()){
            if (!isNetworkAvailable() && !usingCache) {
                Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                stopPlayback();
                return;
            }
        }
        seekToPercent(progress);
    }

    @Override
    public void onReady() {
        // Acts only after onPrepared has set prepared; before that the loading state and the
        // buffering flag stay as they are.
        if (prepared) {
            hideBuffering();
        }
    }

    @Override
    public void clearDisplay() {
        mediaPlayer.clearDisplay();
    }

    public void resumePlayback() {
        // An IllegalStateException from start is only logged, so the UI still switches to playing
        // and the progress updates begin.
        try {
            mediaPlayer.start();
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
        playerPresenter.startProgressUpdates();
        playerPresenter.setPlayingState();

        // Request audio focus for playback
        audioManager.requestAudioFocus(audioFocusListener,
        // Use the music stream.
        AudioManager.STREAM_MUSIC,
        // Request permanent focus.
        AudioManager.AUDIOFOCUS_GAIN);

        // The RemoteControlClient used by updateMediaSession exists from API 14. Passing false
        // takes the artwork from the thumbnail and the duration from the player.
        if (Build.VERSION.SDK_INT >= 14) {
            updateMediaSession(false);
        }
        if(mediaSession!=null) {
            mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        showNotification();
    }

    @Override
    public void onServiceRebound() {
        try {
            // Rebuilds view state for a newly bound view: the spinner if still loading, the
            // quality icon, and the video mode button. In video mode the thumbnail is hidden;
            // otherwise the surface is taken out of video display and the thumbnail is shown only
            // for a ready, prepared player. A NullPointerException from a missing view or player
            // is caught and logged.
            if (buffering) {
                playerPresenter.getView().getProgressBar().setVisibility(View.VISIBLE);
            }
            updateQualityIcon();
            if (videoMode) {
                playerPresenter.getView().getThumbnail().setVisibility(View.GONE);
                playerPresenter.getView().getVideoModeButton().setImageResource(R.drawable.video_mode_red);
            } else {
                playerPresenter.getView().getVideoModeButton().setImageResource(R.drawable.video_mode_gray);
                mediaPlayer.setDisplay(playerPresenter.getView().getVideoSurface(), false);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isReady()) {
                        if (prepared) {
                            playerPresenter.getView().getThumbnail().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    public BasePlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public boolean isVideoMode() {
        return videoMode;
    }

    @Override
    public boolean isPlaying() {
        // Reports false when there is no ready player or when the query throws
        // IllegalStateException.
        boolean playing = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isReady()) {
                playing = mediaPlayer.isPlaying();
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
        return playing;
    }

    public final int getMediaPlayerDuration() {
        try {
            // Prefers the player's duration in milliseconds when the player is ready and the value
            // is non-zero. Otherwise it falls back to the queue video's stored duration, and to 0
            // when there is no current video.
            if(mediaPlayer!=null && mediaPlayer.isReady() && mediaPlayer.getDuration() != 0){
                return mediaPlayer.getDuration();
            }
                Video video = getCurrentVideo();
                if(video!=null)
                    return video.getDuration();
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void selectTrack(int index) {
        // playTrack turns the queue index into a video; a null result leaves playback as it is.
        Video video = playTrack(index);
        if(video!=null) {
            playVideo(video);
        }
    }

    @Override
    public int getCurrentPosition() {
        int progress = 0;
        try {
            // Reads the live position only from a ready, prepared player and saves it in
            // lastPosition. While loading or released, the saved value is returned, and setQuality
            // relies on it to restore the position.
            if (mediaPlayer != null && mediaPlayer.isReady() && prepared) {
                progress = mediaPlayer.getCurrentPosition();
                lastPosition = progress;
            } else {
                progress = lastPosition;
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
        return progress;
    }

    @Override
    public boolean isLoading() {
        return buffering;
    }

    @Override
    public int getDuration() {
        return getMediaPlayerDuration();
    }

    @Override
    public int getQuality() {
        // Returns -1 for cache playback and -2 when no stream is selected; otherwise it returns
        // the selected format's getItag value. Outside cache playback, mediaPlayer must be
        // non-null.
        if(usingCache){
            return -1;
        }
        if(mediaPlayer.getSelectedStream()==null) {
            return -2;
        }
        return mediaPlayer.getSelectedStream().getFormat().getItag();
    }

    @Override
    public void pausePlayback() {
        // Does not check the player state itself; every caller in this file checks isReady and
        // isPlaying before calling it.
        mediaPlayer.pause();
        playerPresenter.stopProgressUpdates();
        playerPresenter.setPausedState();
        if(mediaSession!=null) {
            mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        showNotification();
    }

    public void stopPlayback() {
        // Disposing the load first stops a pending result from reaching onUrisLoaded and building
        // a player after the stop.
        if(loadSubscription!=null) {
            loadSubscription.dispose();
        }
        if (playerPresenter != null) {
            playerPresenter.stopProgressUpdates();
            playerPresenter.getView().setSeekProgress(0);
            playerPresenter.getView().setBufferProgress(0);
            playerPresenter.getView().setTimeText(getString(R.string.time));
            playerPresenter.setPausedState();
            playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
        }
        // Releases the proxies and the player, then clears both flags. Because buffering is now
        // false, onUrisLoaded also ignores any result that still arrives.
        releasePlayers();
        prepared = false;
        buffering = false;
        if(mediaSession!=null) {
            mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        showNotification();
    }

    public final void seekToPercent(int percent) {
        if(mediaPlayer == null || !mediaPlayer.isReady()) {
            // With no ready player, the percent is kept in pendingSeek for onPrepared to apply;
            // the same happens below for a ready player that is not yet prepared.
            pendingSeek = percent;
        } else {
            if (prepared) {
                if (mediaPlayer != null && mediaPlayer.isReady()) {
                    // Converts the percent to milliseconds. Example: 25 of a 200000 ms duration
                    // gives 0.25 × 200000 = 50000.
                    float percentFloat = (float) percent / 100;
                    float seek = mediaPlayer.getDuration() * percentFloat;
                    mediaPlayer.seekTo((int) seek);
                }
            } else {
                pendingSeek = percent;
            }
        }
    }

    @Override
    public void onBuffering() {

        // A stall while streaming with no network stops playback with a toast, and the spinner is
        // not shown.
        if (!isNetworkAvailable() && !usingCache) {
            Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            stopPlayback();
            return;
        }

        showBuffering();
    }

    public void showBuffering() {
        // Changes only an INVISIBLE bar, so a bar set to GONE stays GONE. Setting buffering to
        // true also keeps onUrisLoaded accepting results.
        if(playerPresenter.getView().getProgressBar().getVisibility()==View.INVISIBLE) {
            playerPresenter.getView().getProgressBar().setVisibility(View.VISIBLE);
        }
        buffering = true;
        showNotification();
        playerPresenter.setLoadingState();
    }

    @Override
    public int getRepeatState() {
        return repeatState;
    }

    @Override
    public List<YtFile> getFormats() {
        return mediaPlayer.getFormats();
    }


    public final void resetRetryCount() {
        // Resets the attempt counter and gives FormatCache a new empty list. It runs before
        // user-started playback and after completion, so each new video gets the full set of
        // retries.
        retryCount = 0;
        FormatCache.set(new ArrayList<>());
    }

    public final void beginPreparing() {
        // Enters loading before the async load starts. onUrisLoaded drops results while buffering
        // is false, and prepared set to false keeps onReady and seekToPercent away from the new
        // player until onPrepared runs.
        buffering = true;
        prepared = false;
        if (playerPresenter != null) {
            playerPresenter.setLoadingState();
            playerPresenter.getView().getProgressBar().setVisibility(View.VISIBLE);
        }
        // On API 14 and above, the media session gets placeholder metadata through
        // updateMediaSession(true) and the BUFFERING state.
        if (Build.VERSION.SDK_INT >= 14) {
            updateMediaSession(true);
            if(mediaSession!=null) {
                mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
            }
        }
        showNotification();
    }

    /**
     * Pair of URIs carried through the load chain. Either may be null after loadCachedUris, and
     * the resolve methods replace a null with a cached URI, a stream URI or Uri.EMPTY.
     */
    public class MediaUris {
        public Uri videoUri;
        public Uri audioUri;

        public MediaUris(Uri videoUri, Uri audioUri) {
            this.videoUri = videoUri;
            this.audioUri = audioUri;
        }
    }


    public final void loadVideoAsync(Video video) {
        // loadCachedUris runs right away on the calling thread, checks the disk and sets
        // usingCache. The flatMap then combines the video and audio resolutions with Single.zip on
        // the io scheduler, and the resulting MediaUris is delivered to onUrisLoaded on the main
        // thread.
        final String id = video.getYid();

        //Load from cache if video has started being saved for this users settings
        loadSubscription = loadCachedUris(id)
                .observeOn(Schedulers.io())
                .flatMap(urisLoaded -> Single.zip(resolveVideoUri(id, urisLoaded), resolveAudioUri(id, urisLoaded),
                        (videoUri, audioUri) -> new MediaUris(videoUri,audioUri)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onUrisLoaded,
                        error -> {
                            // Any error in the chain, including the no-internet error from
                            // loadCachedUris, is logged and passed to onError, which may retry.
                            AppLog.error(error);
                            onError();
                        }
                );
    }

    public final void onUrisLoaded(MediaUris uris){
        // When buffering has been cleared (for example by stopPlayback or hideBuffering), the
        // load is treated as abandoned and its late result is ignored.
        if(!buffering){
            return;
        }
        // Only a null MediaUris or a null video URI goes to onError. Uri.EMPTY is not null, so it
        // is passed on to the player.
        if(uris!=null && uris.videoUri!=null) {
            updateQualityIcon();
            try {
                Uri videoUri = null;
                Uri audioUri = null;
                // The caching proxy is used only on the first two attempts (retryCount 0 or 1),
                // and only when not already playing from cache, when caching is on with a
                // cache_size other than "0", and when the audio URI lacks the manifest prefix
                // tested here. audioUri must be non-null here, and the resolve methods give
                // Uri.EMPTY rather than null.
                if (retryCount <= 1 && !usingCache && !"0".equals(cacheSize) && cacheEnabled && !uris.audioUri.toString().startsWith("https://manifest")) {
                    try {
                        // Each proxy reads the remote URL and writes to <id>-video or <id>-audio
                        // in the cache directory, the same names loadCachedUris looks for on a
                        // later load; the player is given the proxy's local URL instead of the
                        // remote one.
                        videoProxy = new HttpProxyCache(new HttpUrlSource(uris.videoUri.toString()),
                                new FileCache(new File(getCacheDir().getAbsolutePath(), getCurrentVideo().getYid() + "-video")));
                        videoUri = Uri.parse(videoProxy.getUrl());
                        if (mediaPlayer instanceof SplitStreamPlayer) {
                            audioProxy = new HttpProxyCache(new HttpUrlSource(uris.audioUri.toString()),
                                    new FileCache(new File(getCacheDir().getAbsolutePath(), getCurrentVideo().getYid() + "-audio")));
                            audioUri = Uri.parse(audioProxy.getUrl());
                        }
                        // cache_size is in megabytes: "256" gives 256 × 1024 × 1024 = 268435456
                        // bytes. Multiplying by 1024L keeps the product in long arithmetic, and
                        // the byte limit is passed with the cache directory to
                        // asynRemoveBufferFile.
                        long cacheSizeLong = Integer.parseInt(cacheSize) * 1024L * 1024L;
                        CacheFileUtils.asynRemoveBufferFile(getCacheDir().getAbsolutePath(), 1000, cacheSizeLong);
                    } catch (Exception e) {
                        // Any failure while setting up the proxies falls back to the direct URIs,
                        // so preparation still goes ahead without caching.
                        e.printStackTrace();
                        videoUri = uris.videoUri;
                        audioUri = uris.audioUri;
                    }
            } else {
                // Without the proxy, MediaPlayerImpl gets only the video URI, which was requested
                // as MediaType.BOTH, and its audioUri stays null; other players also get the audio
                // URI.
                if(!(mediaPlayer instanceof MediaPlayerImpl)) {
                    audioUri = uris.audioUri;
                }
                videoUri = uris.videoUri;
            }
            try {
                // Gives the URIs to the player and starts preparation with the current video mode;
                // the player reports back through the Listener methods such as onPrepared and
                // onError.
                mediaPlayer.prepare(getApplicationContext(), videoUri, audioUri);
                mediaPlayer.startPreparing(videoMode);

            } catch(Exception e){
                e.printStackTrace();
                onError();
            }
            }catch(Exception e){
                e.printStackTrace();
                onError();
            }
        }else{
            onError();
        }
    }
    public final void preparePlayer(final Video video, final int percent) {
        // A null video does nothing at all: the current player, loading state and view stay as
        // they are.
        if (video != null) {

            if(playerPresenter != null) {
                playerPresenter.stopProgressUpdates();
                playerPresenter.setVideo(getCurrentVideo());
            }

            //On manual quality or video format, switching will cause the existing load operation to be stopped as well as the current player to be released
            if(buffering) {
                if (loadSubscription != null) {
                    loadSubscription.dispose();
                }
            }

            // Cache settings are read again on every preparation, so a changed setting takes
            // effect on the next load.
            cacheEnabled = prefs.getBoolean("enable_cache", false);
            cacheSize = prefs.getString("cache_size", "256");

            // Releases the old player and proxies before building the new one, so only one player
            // exists at a time.
            releasePlayers();
            // The app-wide media player setting picks the implementation: "exoplayer" builds a
            // SplitStreamPlayer that gets both video and audio URIs, and any other value builds a
            // MediaPlayerImpl.
            if (MainApp.getInstance().getMediaPlayer().equals("exoplayer")) {
                mediaPlayer = new SplitStreamPlayer(this);
            } else {
                mediaPlayer = new MediaPlayerImpl(this);
            }
            mediaPlayer.setListener(this);

            updateRepeatButton(repeatState);

            setSleepViewVisibility(sleepTimerActive);

            // Stored for onPrepared to apply; 0 starts from the beginning.
            pendingSeek = percent;

            // Must run before loadVideoAsync, because it sets buffering to true and onUrisLoaded
            // ignores results while buffering is false.
            beginPreparing();

            loadVideoAsync(video);
        }
    }
    public final void playVideo(Video video) {

        // Used for switching videos. It resets retries, shows the loading overlay, hides the
        // thumbnail, clears the seek and buffer bars, resets the time text and the quality icon,
        // and then prepares at percent 0.
        resetRetryCount();

        if(playerPresenter != null) {
            playerPresenter.getView().getLoadingOverlay().setVisibility(View.VISIBLE);
            playerPresenter.getView().getThumbnail().setVisibility(View.GONE);
            playerPresenter.getView().setSeekProgress(0);
            playerPresenter.getView().setBufferProgress(0);
            if(getCurrentVideo()!=null)
                playerPresenter.setDuration(getCurrentVideo().getDuration());
            playerPresenter.getView().setTimeText(getString(R.string.time));
            playerPresenter.getView().getQualityButton().setImageResource(R.drawable.quality_gray);
        }


        preparePlayer(video, 0);
    }



    /**
     * Checks what's cached already and returns the URIs that can be played back now, video then audio in that order.
     * Missing media is left null; after more than one retry both are null, and without network and cache it fails.
     */
    public final Single<MediaUris> loadCachedUris(final String id) {
        Uri video = null;
        Uri audio = null;

        // Reset on every load and set again only when a cached file exists, so each load decides
        // cache use afresh.
        usingCache = false;

        // From the second retry on (retryCount 2 or 3), cached files are ignored and both URIs are
        // null, so the resolve methods fetch streams and usingCache stays false.
        if(retryCount > 1) {
            return Single.just(new MediaUris(null, null));
        }
        //Checks if a video is available and ready for play back
        String filePart = getApplicationContext().getCacheDir() + "/" + id + "-video";
        File file = new File(filePart);
        // Only the file's existence is checked, so a partly written proxy file also counts as
        // cached.
        if(file.exists()){
            usingCache = true;
            video = Uri.parse(filePart);
        }
        //Checks if audio is available and ready for play back
        filePart = getApplicationContext().getCacheDir() + "/" + id + "-audio";
        file = new File(filePart);
        if(file.exists()){
            usingCache = true;
            audio = Uri.parse(filePart);
        }
        // Fails only when offline and neither file exists. One cached file while offline still
        // goes ahead, and the other URI is left to the resolve methods.
        if(!isNetworkAvailable() && (video==null && audio==null)) {
            return Single.error(new Throwable("No internet."));
        }
        return Single.just(new MediaUris(video, audio));
    }


    public final Single<Uri> resolveAudioUri(final String videoId, final MediaUris uris){
        AppLog.debug("get audio uris for " + videoId);
        // A cached audio file comes first. MediaPlayerImpl needs no separate audio and gets
        // Uri.EMPTY; otherwise the audio stream is looked up at audioQuality with MediaType.AUDIO.
        if(uris.audioUri != null){
            return Single.just(uris.audioUri);
        } else {
            if (mediaPlayer instanceof MediaPlayerImpl) {
                return Single.just(Uri.EMPTY);
            }
            return loadStreamUri(String.format("https://www.youtube.com/watch?v=%s", videoId), audioQuality, BaseService.MediaType.AUDIO);
        }
    }

    public final Single<Uri> resolveVideoUri(final String videoId, final MediaUris uris){
        AppLog.debug("get video uris for " + videoId);
        // A cached video file comes first. MediaPlayerImpl loads one stream at streamQuality with
        // MediaType.BOTH without checking the network, while split playback loads video at
        // videoQuality only when online and otherwise gets Uri.EMPTY.
        if(uris.videoUri != null) {
            return Single.just(uris.videoUri);
        } else {
            if (mediaPlayer instanceof MediaPlayerImpl) {
                return loadStreamUri(String.format("https://www.youtube.com/watch?v=%s", videoId), streamQuality, BaseService.MediaType.BOTH);
            }
            if (isNetworkAvailable())
                return loadStreamUri(String.format("https://www.youtube.com/watch?v=%s", videoId), videoQuality, BaseService.MediaType.VIDEO);
        }
        return Single.just(Uri.EMPTY);
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onError() {

        //Make sure we have something to fall back on
        if (!isNetworkAvailable() && !usingCache) {
            Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
            stopPlayback();
            return;
        }

        // retryCount values 0, 1 and 2 each allow one more preparePlayer call, so there are at
        // most three retries before giving up; onPrepared and resetRetryCount set it back to 0.
        if (retryCount < 3) {

            //Keep track of how many tries we've done
            retryCount++;

            // The view's seek progress becomes the resume target only when it is above 0, so a
            // failure at the very start keeps the earlier resumePosition.
            int progress = playerPresenter.getView().getProgress();
            if (progress > 0) {
                resumePosition = progress;
            }

            //Ensure broken cache files are wiped before try again
            if (usingCache) {
                // Deleting both files makes the next loadCachedUris miss them and fetch streams
                // instead; a failed delete is ignored.
                String filename = getApplicationContext().getCacheDir() + "/" + getCurrentVideo().getYid();
                File file = new File(filename + "-video");
                file.delete();
                file = new File(filename + "-audio");
                file.delete();
            }
            try {
                preparePlayer(getCurrentVideo(), resumePosition);
            } catch(Exception e){
                e.printStackTrace();
            }

        } else {
            // Once the retries are used up, the video is dropped with a toast, and onCompletion
            // moves on according to the repeat state.
            playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), R.string.video_getting_failed, Toast.LENGTH_SHORT).show();
            onCompletion();
        }
    }

    @Override
    public void onPrepared() {
        // Guarded by prepared, so a second prepared report for the same player does nothing.
        if (!prepared) {
            playerPresenter.getView().getLoadingOverlay().setVisibility(View.INVISIBLE);
            playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
            if (videoMode) {
                try {
                    // In video mode the surface is attached for display; an
                    // IllegalArgumentException here is logged and preparation goes on.
                    mediaPlayer.setDisplay(playerPresenter.getView().getVideoSurface(), true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                playerPresenter.getView().getThumbnail().setVisibility(View.VISIBLE);
            }
            int duration = mediaPlayer.getDuration();
            //Fill in the duration text if it still shows the placeholder
            if (playerPresenter.getView().getDurationText().equals("\u00a00:00")) {
                // Example: a duration of 185000 ms gives 185000 / 60000 = 3 minutes and 185000 /
                // 1000 % 60 = 5 seconds, shown as "3:05".
                int minutes = duration / 60000;
                int seconds = duration / 1000 % 60;
                String durationText = String.format("%d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
                playerPresenter.getView().setDurationText(durationText);
            }
            if (usingCache) {
                playerPresenter.getView().setBufferProgress(100);
            }
            // prepared is set before the pending seek so that seekToPercent and onReady act on
            // this player from now on; retryCount returns to 0 because the load worked.
            prepared = true;
            buffering = false;
            retryCount = 0;
            // pendingSeek is a percent: 50 on a 240000 ms video seeks to 240000 × 0.5 = 120000 ms.
            // showBuffering puts the UI back into loading, and onReady clears it later.
            if (pendingSeek > 0) {
                float seek = mediaPlayer.getDuration() * (pendingSeek / 100.0F);
                mediaPlayer.seekTo((int) seek);
                showBuffering();
                pendingSeek = 0;
            }
            // Playback starts right after preparation, then the video is added to history and the
            // now-playing display is refreshed.
            resumePlayback();
            MainActivity.addToHistory(getCurrentVideo(), getApplicationContext());
            MainActivity.refreshNowPlaying();
        }
    }

    @Override
    public void next() {
        // A null result from playNext leaves the current playback as it is.
        Video video = playNext();
        if (video != null) {
            playVideo(video);
        }
    }

    @Override
    public void onDestroy() {
        // Shuts down the player and proxies before anything else.
        releasePlayers();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        // Undoes the registrations made in onCreate and updateMediaSession: the media button
        // receiver and component, audio focus, the noisy and control receivers, and the
        // RemoteControlClient if one was created.
        unregisterReceiver(mediaButtonReceiver);
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        unregisterReceiver(noisyReceiver);

        unregisterReceiver(controlReceiver);
        if (mediaSession != null) audioManager.unregisterRemoteControlClient(mediaSession);

        // When the player still reports ready, the surface is taken out of video display, and an
        // IllegalStateException is logged.
        if(mediaPlayer!=null && mediaPlayer.isReady()) {
            //Reset view to regular mode
            try {
                mediaPlayer.setDisplay(playerPresenter.getView().getVideoSurface(), false);
            } catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
        super.onDestroy();

    }

    @Override
    public void pause() {
        try {
            // Pauses only a ready player that is playing; otherwise does nothing. An
            // IllegalStateException is logged.
            if(mediaPlayer!=null && mediaPlayer.isReady()){
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                }
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Reads the private ftPrefs file, which onStartCommand and preparePlayer use later for
        // quality and cache settings.
        prefs = super.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE);

        // Register broadcast receivers for actions defined in the action queue
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones ControlReceiver compares against and the ones
        // senders broadcast.
        filter.addAction("com.velbeto.firetube.player.BaseService.NEXT_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.PREV_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.PLAY_PAUSE_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.HIDE_PLAYER");
        registerReceiver(controlReceiver, filter);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Media buttons arrive two ways: through the component registered with AudioManager, and
        // through a runtime receiver for ACTION_MEDIA_BUTTON.
        mediaButtonComponent = new ComponentName(this, MediaButtonIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        IntentFilter filterMb = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiver = new MediaButtonIntentReceiver();
        registerReceiver(mediaButtonReceiver,filterMb);

        // Pauses when the system reports audio becoming noisy, such as when output moves away from
        // headphones; only a ready player that is playing is paused.
        noisyReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){

                    if (mediaPlayer != null && mediaPlayer.isReady()) {
                        if (mediaPlayer.isPlaying()) {
                            pausePlayback();
                        }
                    }
                }

            }
        };
        IntentFilter filter2 = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter2);
    }

    /**
     * Maps focus changes to playback. A transient loss pauses and sets pausedByFocus, a permanent
     * loss pauses and clears it, and ducking lowers the volume to 0.1. Regaining focus restores
     * full volume and resumes only after a pause caused by transient loss.
     */
    public AudioManager.OnAudioFocusChangeListener
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    try {
                        //Only resume play back if the service is actually playing
                        if (mediaPlayer != null && mediaPlayer.isReady()){
                            // Volume returns to 1.0 on every gain, which undoes an earlier duck.
                            mediaPlayer.setVolume(1.0f);
                            // If we were playing when we lost focus, we need to resume playing.
                            if (!mediaPlayer.isPlaying() && pausedByFocus) {
                                pausedByFocus = false;

                                resumePlayback();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time
                    //Only stop play back if the service is playing
                    if (mediaPlayer != null && mediaPlayer.isReady() && mediaPlayer.isPlaying()) {
                        // Clearing the flag means a later gain does not restart playback after a
                        // permanent loss.
                        pausedByFocus = false;

                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because playback
                    // is likely to resume
                    //Only save play back state if the service is playing
                    if (mediaPlayer != null && mediaPlayer.isReady() && mediaPlayer.isPlaying()) {
                        pausedByFocus = true;

                        pausePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    try {
                        if (mediaPlayer != null && mediaPlayer.isReady() && mediaPlayer.isPlaying()) {
                            // The player keeps playing at 0.1 volume until focus returns.
                            mediaPlayer.setVolume(.1f);
                        }
                    } catch(IllegalStateException e){
                        e.printStackTrace();

                    }
                    break;
            }
        }
    };

    public final void updateMediaSession(boolean loading) {

        // The RemoteControlClient is created only once, with a media button PendingIntent aimed at
        // mediaButtonComponent, and registered with AudioManager; later calls reuse it.
        if (mediaSession == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonComponent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

            mediaSession = new RemoteControlClient(pendingIntent);

            audioManager.registerRemoteControlClient(mediaSession);

        }

        // Playing state and the supported transport control flags
        mediaSession.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mediaSession.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        String fullTitle = null;
        Bitmap artwork = null;

        if(getCurrentVideo()!=null) {
            fullTitle = getCurrentVideo().getTitle();
        }


        String artistText = getString(R.string.blank);
        String trackText = getString(R.string.blank);

        if(fullTitle != null) {
            int index = fullTitle.indexOf(" - ");
            // Splits "artist - track" when the separator starts between index 1 and 29. Example:
            // "Band - Song" has index 4, so the artist is "Band", and substring from 6 gives "
            // Song", which trim turns into "Song". A separator at 0 or from 30 on leaves the whole
            // title as the track and the artist blank.
            if (index > 0 && index < 30) {
                if(fullTitle.length() > index+2) {
                    trackText = fullTitle.substring(index + 2, fullTitle.length()).trim();
                    artistText = fullTitle.substring(0, index).trim();
                } else {
                    trackText = fullTitle;
                }
            } else {
                trackText = fullTitle;
            }


        }

        // A single space in albumTitle means "not computed yet". replaceCachedVideos resets
        // it to that value so the title is rebuilt.
        if(" ".equals(albumTitle)) {
            // With no selected playlist (index -1) or no playlists at all, the album is the first
            // queue video's title plus the mix string, or just the mix string for an empty queue;
            // otherwise it is the selected playlist's title.
            if (MainActivity.getCurrentPlaylistIndex() == -1 || MainActivity.getPlaylists().size()==0) {
                if (Queue.getInstance().getVideos().size() > 0) {
                    albumTitle = Queue.getInstance().getVideos().get(0).getTitle();
                    // This split looks for a bare "-" instead of " - ", and keeps what follows it,
                    // trimmed.
                    int index = albumTitle.indexOf("-");
                    // Example: "Band-Song" has "-" at 4 and length 9 > 6, so the album becomes
                    // "Song" before the mix suffix is added.
                    if (index > 0 && index < 30) {
                        if (albumTitle.length() > index + 2)
                            albumTitle = albumTitle.substring(index + 1, albumTitle.length()).trim();
                    }
                } else {
                    albumTitle = "";
                }
                albumTitle += getString(R.string.mix);
            } else {
                albumTitle = MainActivity.getPlaylists().get(MainActivity.getCurrentPlaylistIndex()).getTitle();
            }
        }
            // While loading, the metadata uses the music_mode drawable as artwork and a duration
            // of 0.
            if(loading){
                artwork = BitmapFactory.decodeResource(getResources(), R.drawable.music_mode);
                // editMetadata(true) starts from empty metadata, so every field is written fresh
                // on each update.
                RemoteControlClient.MetadataEditor metadata = mediaSession.editMetadata(true);
                metadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artistText);
                metadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artistText);
                metadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, albumTitle);

                metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackText);
                metadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0L);
                metadata.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
                metadata.apply();
            } else {
                // Once playing, the artwork is copied from the thumbnail view's drawing cache and
                // the duration comes from getMediaPlayerDuration. If the cache bitmap is null,
                // createBitmap throws, the metadata update is skipped and the exception is logged.
                ImageView imageView = playerPresenter.getView().getThumbnail();
                imageView.buildDrawingCache();
                try {
                    artwork = Bitmap.createBitmap(imageView.getDrawingCache());
                    RemoteControlClient.MetadataEditor metadata = mediaSession.editMetadata(true);

                    metadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artistText);
                    metadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artistText);
                    metadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, albumTitle);

                    metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackText);
                    metadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getMediaPlayerDuration());
                    metadata.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);

                    metadata.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }


    @Override
    public void onCompletion() {
        if(MainActivity.queueOpen){
            // When the queue view is open, the current track is highlighted there.
            MainActivity.queueView.highlightTrack(Queue.getInstance().getCurrentTrack());
        }
        try {
            playerPresenter.setPausedState();
        } catch(NullPointerException e){
            //Do nothing, it's okay
        }
        resetRetryCount();
        // Repeat state: 1 repeats the current video, 2 repeats the whole queue
        if (repeatState == 1) {
            playVideo(getCurrentVideo());
        } else if (repeatState == 2 && !isValidTrack(Queue.getInstance().getCurrentTrack()+1)) {
            // Repeat-all wraps to track 0 only when currentTrack + 1 is not a valid index, that
            // is, at the end of the queue.
            Queue.getInstance().setCurrentTrack(0);
            playVideo(getCurrentVideo());
        } else {
            // All other cases, including repeat-all in the middle of the queue, advance through
            // playNext; a null result stops advancing.
            Video video = playNext();
            if (video != null) {
                playVideo(video);
            }
        }
    }

    @Override
    public void shuffle(){
        shuffleQueue();
    }
    @Override
    public void toggleVideoMode(){
        // Switches videoMode and the button color at once, but changes the player and thumbnail
        // only for a ready, prepared player; otherwise onPrepared applies the mode when
        // preparation ends.
        if(!videoMode) {
            videoMode = true;
            playerPresenter.getView().getVideoModeButton().setImageResource(R.drawable.video_mode_red);
             if (mediaPlayer != null) {
                if (mediaPlayer.isReady()) {
                    if (prepared) {

                        playerPresenter.getView().getThumbnail().setVisibility(View.GONE);
                        mediaPlayer.setVideoMode(true);
                    }
                }
            }
        } else {
            videoMode = false;
            playerPresenter.getView().getVideoModeButton().setImageResource(R.drawable.video_mode_gray);
            if (mediaPlayer != null) {
                if (mediaPlayer.isReady()) {
                    if (prepared) {
                        playerPresenter.getView().getThumbnail().setVisibility(View.VISIBLE);
                        mediaPlayer.setVideoMode(false);
                    }
                }
            }
        }
    }
    @Override
    public void suspendVideoMode() {
        // Setting pendingVideoSwitch lets isVideoModePending report the switch exactly once.
        videoMode = false;
        pendingVideoSwitch = true;
    }
    @Override
    public void stop() {
        try{
        // Runs stopPlayback and logs any IllegalStateException it throws.
        stopPlayback();
        } catch(IllegalStateException e){
            e.printStackTrace();

        }
    }
    @Override
    public void updateVideoSize() {
        if(mediaPlayer!=null) {
            // Sends the player's current size to the presenter; does nothing before the first
            // player exists.
            playerPresenter.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }
    public void hideBuffering(){
        // Leaves loading: hides a visible spinner, clears buffering and, for a ready player,
        // restores the playing or paused state. With buffering cleared, onUrisLoaded also drops
        // any result still on its way.
        if(playerPresenter.getView().getProgressBar().getVisibility()==View.VISIBLE){
            playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
        }
        buffering = false;
        if (mediaPlayer != null && mediaPlayer.isReady()) {
            if (mediaPlayer.isPlaying()) {
                playerPresenter.setPlayingState();
            } else {
                playerPresenter.setPausedState();
            }
        }


        showNotification();
    }
    @Override
    public void resetDisplay() {
        try {
            if(mediaPlayer!=null && mediaPlayer.isReady()){
                // Reattaches the surface using the current videoMode; any exception is logged.
                mediaPlayer.setDisplay(playerPresenter.getView().getVideoSurface(),videoMode);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void previous(){
        try {
            // More than 10000 ms into a ready video, previous restarts it. Otherwise playPrevious
            // picks the earlier video, and a null result does nothing.
            if(mediaPlayer!=null && mediaPlayer.isReady() && mediaPlayer.getCurrentPosition() > 10000){
                mediaPlayer.seekTo(0);

            } else {
                Video video = playPrevious();
                if(video!=null) {
                    playVideo(video);
                }
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
    public final void shuffleQueue(){
        if (Queue.getInstance().getVideos() != null) {
            // Shuffles a copy of the queue, swaps the current video into slot 0 and installs the
            // copy at index 0, so the playing video stays current and the rest come in random
            // order. If the current video is not in the list, indexOf returns -1 and
            // Collections.swap throws IndexOutOfBoundsException.
            ArrayList<Video> videos = new ArrayList<>(Queue.getInstance().getVideos());
            Collections.shuffle(videos);
            Collections.swap(videos, 0, videos.indexOf(getCurrentVideo()));
            Queue.getInstance().setQueue(videos, 0);
            Toast.makeText(getApplicationContext(),R.string.songs_shuffled,Toast.LENGTH_SHORT).show();
        }
    }

    public final void releasePlayers(){
        // Shuts down both caching proxies first, then stops a player that is playing and releases
        // it; the release and the reset of prepared happen only when isReady is true.
        if(videoProxy!=null){
            videoProxy.shutdown();
        }
        if(audioProxy!=null){
            audioProxy.shutdown();
        }
        if (mediaPlayer != null && mediaPlayer.isReady()) {
            //Only stop play back if the service is playing
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            prepared = false;
        }
        if(playerPresenter != null) {
            playerPresenter.getView().setBufferProgress(0);
        }
    }

    public void replaceCachedVideos(){
        // When caching is on, each queue entry whose id appears in MainActivity's cached videos
        // map is replaced, at the same position, by that map's Video.
        if(cacheEnabled){
            for(int i = 0; i < Queue.getInstance().getVideos().size(); i++){
                Video video = Queue.getInstance().getVideos().get(i);
                String id = video.getYid();
                if(MainActivity.getCachedVideos().containsKey(id)){
                    Video newVideo = MainActivity.getCachedVideos().get(id);
                    Queue.getInstance().getVideos().set(i,newVideo);
                }
            }
        }
        albumTitle = " ";

    }

    /**
     * True when the player draws video to the surface; when false the thumbnail is shown instead.
     */
    public boolean videoMode;

    /**
     * Quality values read from preferences: streamQuality for MediaPlayerImpl's single combined
     * stream, audioQuality and videoQuality for SplitStreamPlayer's separate tracks.
     */
    public int streamQuality;
    public int audioQuality;
    public int videoQuality;
    /**
     * Last live position in milliseconds, saved by getCurrentPosition and set to 0 when a start
     * request restarts the video.
     */
    public int lastPosition = 0;
    /**
     * Size in megabytes as a string, read from cache_size; "0" turns the proxy off in
     * onUrisLoaded.
     */
    public String cacheSize = "256";
    public boolean cacheEnabled = false;
    /**
     * Proxies for the current video, created in onUrisLoaded and shut down in releasePlayers.
     */
    public HttpProxyCache videoProxy, audioProxy;
    public SharedPreferences prefs;


    /*Handles external system control of the media player, like pause, play and skip*/
    public class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();

                if ("com.velbeto.firetube.player.BaseService.NEXT_TRACK".equals(action)) {

                    // Next and previous act only when the queue gives back a video.
                    Video video = playNext();
                    if(video!=null) {
                        playVideo(video);
                    }


                } else if ("com.velbeto.firetube.player.BaseService.PREV_TRACK".equals(action)) {

                    Video video = playPrevious();
                    if(video!=null) {
                        playVideo(video);
                    }

                } else if ("com.velbeto.firetube.player.BaseService.PLAY_PAUSE_TRACK".equals(action)) {

                    // Play/pause while loading cancels the load and stops. With a ready player it
                    // toggles, and with no ready player it prepares the current video from
                    // resumePosition.
                    if (buffering) {
                        stopPlayback();
                    } else if (mediaPlayer != null && mediaPlayer.isReady()) {
                        if (mediaPlayer.isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }
                    } else {
                        preparePlayer(getCurrentVideo(), resumePosition);
                    }

                    showNotification();

                } else if ("com.velbeto.firetube.player.BaseService.HIDE_PLAYER".equals(action)) {

                    // Hiding the player stops playback and leaves the foreground, and passing true
                    // removes the notification too.
                    stopPlayback();
                    stopForeground(true);
                }
            } catch (Exception e){
                // Any exception from a handler is caught and logged, so it never leaves onReceive.
                e.printStackTrace();
            }
        }
    }

}
