/*
 * Plays a queue of videos from an Android service that is both started and bound, and shares one
 * static MediaPlayer with the player fragment. A start command carrying VIDEO_LIST installs the
 * queue. play() then runs a MediaPlayerStart task: in the background it picks a cached file or
 * extracts a stream URL, and back on the main thread it builds a new MediaPlayer, optionally
 * routed through an HTTP proxy cache, and calls prepareAsync. onPrepared seeks, starts playback
 * and records the video, while onError, onCompletion and tryAgainAfterError handle retries, repeat
 * modes and moving through the queue. The binder stub, notification buttons, media buttons, audio
 * focus and the sleep timer all feed into mpPlay, mpPause and mpStop, which keep the fragment
 * controls, lock-screen client and notification in step.
 */
package com.velbeto.firetube.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.danikula.videocache.Cache;
import com.danikula.videocache.FileCache;
import com.danikula.videocache.HttpProxyCache;
import com.danikula.videocache.HttpUrlSource;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.Playlist;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.cache.Utils;
import com.velbeto.firetube.exception.FireTubeException;
import com.velbeto.firetube.player.utilities.MediaButtonIntentReceiver;
import com.velbeto.firetube.player.utilities.MusicIntentReceiver;
import com.velbeto.firetube.player.utilities.QualityDetector;
import com.velbeto.firetube.player.utilities.RemoteControlClientCompat;
import com.velbeto.firetube.player.utilities.RemoteControlHelper;
import com.velbeto.firetube.player.utilities.YouTubeUriExtractor;
import com.velbeto.firetube.player.utilities.YouTubeVideoDecoder;
import com.velbeto.firetube.player.utilities.YtFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String LOG_TAG = PlayerService.class.getSimpleName();;

    /**
     * Notification id, used by startForeground when the notification is posted and by the
     * NotificationManager cancel in onDestroy, so both always refer to the same notification.
     */
    private static final int NID = 1;
    /**
     * File-count limit handed to the cache trimming helper, together with the byte limit that
     * MediaPlayerStart derives from cacheSize.
     */
    private static final int NUM_FILES = 1000;
    /**
     * Most recent stream-resolving task. play() replaces it and cancels the previous one while
     * isPreparing is set, mpStop cancels it, and onPrepared reads its startPosition, so it must be
     * assigned before any player can become prepared.
     */
    private static MediaPlayerStart mediaPlayerStart;
    /**
     * Set by the binder's setNotification and cleared by hideNotification. While it is true,
     * mpPlay, mpPause, mpStop and onPreExecute rebuild the foreground notification, so its buttons
     * follow the player state.
     */
    private static boolean notificationShowing = false;
    private static BroadcastReceiver onHeadPhoneDisconnect;
    public static final String INTENT_BASE_NAME = "com.velbeto.firetube.player.PlayerService";
    public static final String NEXT_TRACK = INTENT_BASE_NAME + ".NEXT_TRACK";
    public static final String PREV_TRACK = INTENT_BASE_NAME + ".PREV_TRACK";
    public static final String HIDE_PLAYER = INTENT_BASE_NAME + ".HIDE_PLAYER";
    public static final String PLAY_PAUSE_TRACK = INTENT_BASE_NAME + ".PLAY_PAUSE_TRACK";
    /**
     * Current player, shared statically. stop() releases it and sets it to null, and onPostExecute
     * creates a fresh one for every attempt, so almost every access first checks for null and
     * catches IllegalStateException.
     */
    public static MediaPlayer mp = null;
    /**
     * Proxy that streams the URL through a per-video cache file. stop() shuts it down before each
     * new attempt, so each proxy serves only one player.
     */
    private HttpProxyCache proxyCache;
    /**
     * Created and acquired in onCreate only on API 12 and above, and released in onDestroy if
     * still held.
     */
    WifiManager.WifiLock wifilock;
    private ComponentName mediaButtonComponent;
    ComponentName mMediaButtonReceiverComponent;

    // playlist stuff
    private ArrayList<Video> vPlaylist;
    /**
     * Position of the current video in vPlaylist. currentVideo falls back to the first entry
     * whenever this is out of range, so unchecked writes such as setVIndex do not throw there.
     */
    private int vIndex = 0;

    // preparing MediaPlayerStart
    protected int mCount = 0;
    /**
     * Set by onPrepared and cleared by stop, mpStop and onPreExecute. Position reads, seeks and
     * detaching the display go to mp only while it is true; otherwise cached values or pending
     * seeks are used.
     */
    private boolean isPrepared = false;
    /**
     * Set by onPreExecute and openBufferDialog, cleared by onPrepared, closeBufferDialog and
     * mpStop. onPrepared and onPostExecute do nothing while it is false, so clearing it in mpStop
     * makes a late result of an in-flight attempt be ignored.
     */
    private boolean isPreparing = false;

    // low- or hi-quality streaming
    private boolean highQuality = false;

    // set to true when the quality is chosen by the user instead of detected
    private boolean overrideQuality = false;

    /**
     * True while a client is bound. setRepeatButton and setSleepButton touch fragment views only
     * when it is set, and onPostExecute attaches the video surface only when bound and in video
     * mode.
     */
    private boolean mBind = false;
    /**
     * Album text for the lock screen. A single space means not yet computed: setLockScreen fills
     * it in on first use and setVideoList puts the marker back for each new queue.
     */
    private String currentAlbum = " ";

    /**
     * Last position read from a prepared player, in milliseconds. The binder returns it while the
     * player is missing or still preparing.
     */
    private int currentPosition = 0;
    /**
     * Resume point passed to play() when a player is rebuilt. It is set to the start position by
     * play, to the seek argument by seekTo, and to seek bar progress by tryAgainAfterError, so it
     * is a percentage of duration in the seek and retry paths.
     */
    private int timePosition = 0;
    /**
     * Pending seek as a percentage of duration, stored when a seek arrives before the player is
     * prepared. onPrepared applies it and then clears it: for example 25 on a 200000 ms video
     * seeks to 50000 ms.
     */
    private int seekPosition = 0;

    // OnAudioFocusChangeListener stuff
    private AudioManager mAudioManager = null;
    /**
     * Set only when a transient focus loss paused playback. On regaining focus, only such pauses
     * resume; a user pause or a permanent loss stays paused.
     */
    private boolean mPausedByTransientLossOfFocus = false;

    /**
     * Sleep timer. It is non-null while a sleep is scheduled, which getSleepTime and
     * killSleepTimer test before using the two times below.
     */
    private Timer timer;
    /**
     * Requested sleep delay in milliseconds, as passed to setSleepTimer.
     */
    private long sleepStartTime;
    /**
     * Wall-clock millisecond time at which the sleep timer was scheduled. getSleepTime subtracts
     * the time elapsed since then from the delay.
     */
    private long sleepStartTimeStamp;

    /**
     * Repeat mode read by onCompletion. 0 advances and stops at the end, 1 replays the current
     * video, and 2 wraps from the last video to the first. setRepeatButton maps each mode to an
     * icon.
     */
    protected int repeat = 0;
    /**
     * Mirrors whether a sleep timer is set, and drives the sleep indicator through setSleepButton.
     */
    protected boolean sleep = false;

    // set when a new, non-empty video list is received in onStartCommand
    private boolean newPlayer = false;

    /**
     * When true, the next setupBind call clears it and runs start(), so a bind triggers start at
     * most once per setting.
     */
    boolean onStart = false;

    // check if playing from cache
    boolean isFromCache = false;

    // lockscreen stuff - sets the lockscreen notification to play/pause/next etc..
    private RemoteControlClientCompat mRemoteControlClientCompat;

    /**
     * Whether the video surface is shown instead of artwork. It is loaded from preferences,
     * toggled by switchToVideo, and forced on when a startInVideoMode request is consumed.
     */
    private boolean videoMode;
    /**
     * Surface holder captured by play() while in video mode and handed to each MediaPlayerStart.
     */
    private SurfaceHolder videoSurfaceHolder = null;
    /**
     * Created when the service is constructed on the main thread. The sleep timer posts its pause
     * here, so that UI and player calls leave the Timer thread.
     */
    private Handler handler = new Handler();

    // when user clicks on video on youtube - it sets startInVideoMode to true
    private boolean startInVideoMode = false;

    // when user turns on the cache - the value is set to true
    private boolean cacheEnabled = false;

    private SharedPreferences preferences;

    // cache size
    private String cacheSize = "256";

    // if try Again was executed
    private boolean stopTryAgain = false;

    // try again count
    private int tryAgainCount = 0;

    private Timer prepareTimer;

    /**
     * Receiver for ACTION_MEDIA_BUTTON broadcasts, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mediaButtonReceiver;

    /**
     * Handles the four notification action broadcasts. onCreate registers it with a filter for
     * exactly those actions, and onDestroy unregisters it.
     */
    private PlayerServiceBroadcastReceiver playerServiceBroadcastReceiver = new PlayerServiceBroadcastReceiver();

    // boolean to see if there is no internet connection
    private boolean noInternetConnection = false;

    /**
     * Clears all three retry counters and the decoder's list of tried tags. A fresh video or user
     * action then starts again from the first-choice format, and the cached file becomes eligible
     * again.
     */
    private void resetRetries() {
        mCount = 0;
        YouTubeVideoDecoder.setTriedTags(new ArrayList<>());
        tryAgainCount = 0;
    }

    /**
     * Seeks to a percentage of the duration. With a prepared player the seek runs in a background
     * AsyncTask; without a player, or before preparation, the percentage is stored in seekPosition
     * for onPrepared to apply.
     */
    private void seekInBackground(final int seek) {
        if (PlayerService.mp != null) {
            if (isPrepared) {
                new AsyncTask<Integer[], Integer[], String>() {
                    @Override
                    protected String doInBackground(Integer[]... params) {
                        try {
                            if (PlayerService.mp != null) {
                                // Percent to milliseconds: seek 40 on a 300000 ms duration gives
                                // 0.4 × 300000 = 120000.
                                float f = PlayerService.mp.getDuration() * ((float) seek / (float) 100);
                                PlayerService.mp.seekTo((int) f);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute(new Integer[0]);
            } else {
                // Player exists but is still preparing: onPrepared picks the percentage up from
                // seekPosition.
                this.seekPosition = seek;
            }
        } else {
            this.seekPosition = seek;
        }
    }

    /**
     * Builds the compact notification, and on API 16 and above the expanded one, from the current
     * video and player state, then posts it through startForeground. Every call therefore also
     * keeps the service in the foreground. The artwork bitmap is taken from the fragment's header
     * image, so the fragment views must exist.
     */
    private void setNotificationService() {

        // clicking the notification opens the main activity
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.putExtra("SERVICE_RUNNING", "SERVICE_RUNNING");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                0
        );

        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_bar);

        final ImageView headerArtwork = PlayerFragment.headerArtwork;
        // The drawing cache taken below captures whatever the header image shows at this moment.
        UrlImageViewHelper.setUrlDrawable(headerArtwork, currentVideo().getThumbUrl());
        headerArtwork.buildDrawingCache();

        // set picture
        Bitmap bmap = headerArtwork.getDrawingCache();
        views.setImageViewBitmap(R.id.icon_small_notification, bmap);

        // Chooses the play, pause or stop icon and the spinner visibility from isPreparing and mp.
        setNotificationButtons(views);

        // set the title of the song
        views.setTextViewText(R.id.title1, currentVideo().getTitle());

        // broadcasts sent by the notification buttons
        Intent intent1 = new Intent(PLAY_PAUSE_TRACK);
        // All four broadcasts use request code 0 but different actions, so each yields its own
        // PendingIntent instead of replacing another.
        PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(this, 0, intent1, 0);

        Intent previousIntent = new Intent(PREV_TRACK);
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);

        Intent nextIntent = new Intent(NEXT_TRACK);
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);

        Intent hideIntent = new Intent(HIDE_PLAYER);
        PendingIntent pendingHideIntent = PendingIntent.getBroadcast(this, 0, hideIntent, 0);

        // The compact view wires pause, next and close only; previous is wired only on the
        // expanded view below.
        views.setOnClickPendingIntent(R.id.pause, pendingPauseIntent);
        views.setOnClickPendingIntent(R.id.next, pendingNextIntent);
        views.setOnClickPendingIntent(R.id.cancel, pendingHideIntent);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        // set gray logo in notification
        mBuilder.setSmallIcon(R.drawable.gray_logo);
        mBuilder.setOngoing(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // set compact content view
        mBuilder.setContent(views);
        mBuilder.setContentIntent(resultPendingIntent);
        // set visibility on lockscreen
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Notification notification = mBuilder.build();

        // The expanded layout is attached only on API 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_bar_big);
            bigViews.setImageViewBitmap(R.id.icon_notification, bmap);
            setNotificationButtons(bigViews);

            // set the title of the song
            bigViews.setTextViewText(R.id.title1, currentVideo().getTitle());

            // on click of pending intent perform action
            bigViews.setOnClickPendingIntent(R.id.pause, pendingPauseIntent);
            bigViews.setOnClickPendingIntent(R.id.prev, pendingPrevIntent);
            bigViews.setOnClickPendingIntent(R.id.next, pendingNextIntent);
            bigViews.setOnClickPendingIntent(R.id.cancel, pendingHideIntent);

            notification.bigContentView = bigViews;
        }

        // pass the notification to startForeground
        startForeground(PlayerService.NID, notification);
    }

    /**
     * While preparing, shows the spinner and a stop icon. Otherwise the spinner is hidden and the
     * icon is pause while playing, or play when paused or when no player exists. API 21 and above
     * get grey icons; older versions get white ones.
     */
    private void setNotificationButtons(RemoteViews view) {
        if (isPreparing) {
            view.setViewVisibility(R.id.progress, ProgressBar.VISIBLE);
            if (Build.VERSION.SDK_INT >= 21) {
                view.setImageViewResource(R.id.pause, R.drawable.ic_stop_grey);
            } else {
                view.setImageViewResource(R.id.pause, R.drawable.ic_stop_white);
            }
        } else {
            if (mp != null) {
                if (mp.isPlaying()) {
                    view.setViewVisibility(R.id.progress, ProgressBar.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setImageViewResource(R.id.pause, R.drawable.ic_pause_grey);
                    } else {
                        view.setImageViewResource(R.id.pause, R.drawable.ic_pause_white);
                    }
                } else {
                    view.setViewVisibility(R.id.progress, ProgressBar.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        view.setImageViewResource(R.id.pause, R.drawable.ic_play_grey);
                    } else {
                        view.setImageViewResource(R.id.pause, R.drawable.ic_play_white);
                    }
                }
            } else {
                view.setViewVisibility(R.id.progress, ProgressBar.INVISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    view.setImageViewResource(R.id.pause, R.drawable.ic_play_grey);
                } else {
                    view.setImageViewResource(R.id.pause, R.drawable.ic_play_white);
                }
            }
        }
    }

    /**
     * Binder returned by onBind. Each method maps a client request onto the service's fields or
     * onto its play, stop and queue methods.
     */
    private final MyBindService.Stub mMyBindService = new MyBindService.Stub() {

        // Replaces the queue with a one-item list holding only the current video, at index 0, so
        // playback of it continues.
        public void clearPlaylist() {
            ArrayList<Video> clearedPlaylist = new ArrayList<Video>();
            clearedPlaylist.add(currentVideo());
            vPlaylist = clearedPlaylist;
            vIndex = 0;

            Toast.makeText(getApplicationContext(), R.string.queue_cleared, Toast.LENGTH_SHORT).show();
        }

        // Reads the live position only when prepared, and caches it in currentPosition. A stopped
        // or preparing player therefore still reports the last known position in milliseconds.
        public int getCurrentPosition() {
            int num = 0;
            try {
                if (mp != null && isPrepared) {
                    num = mp.getCurrentPosition();
                    currentPosition = num;
                } else {
                    num = currentPosition;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return num;
        }

        public int getDuration() {
            return getMediaPlayerDuration();
        }

        public int getRepeatState() throws RemoteException {
            return repeat;
        }

        public long getSleepTime() {
            return PlayerService.this.getSleepTime();
        }

        public int getVIndex() {
            return vIndex;
        }

        public List<Video> getVPlaylist() throws RemoteException {
            return vPlaylist;
        }

        // Leaves the foreground state and removes the notification only if one was shown. It then
        // restarts the fragment's progress updates, since the in-app player becomes the visible
        // control.
        public void hideNotification() throws RemoteException {
            if (notificationShowing) {
                Log.i(LOG_TAG, "hideNotification: " + String.valueOf(PlayerService.NID));
                stopForeground(true);
            }
            notificationShowing = false;
            // start progress bar
            PlayerFragment.startProgressRunnable();
        }

        public boolean isPlaying() {
            boolean isPlaying = false;
            try {
                if (mp != null) {
                    isPlaying = mp.isPlaying();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPlaying = false;
            }
            return isPlaying;
        }

        public boolean isPreparing() {
            return isPreparing;
        }

        public boolean isSetStartInVideoMode() {
            return startInVideoMode;
        }

        // Consumes a one-shot startInVideoMode request: the first call after setStartInVideoMode
        // turns videoMode on and clears the request.
        public boolean isVideoMode() throws RemoteException {
            if (startInVideoMode) {
                videoMode = true;
                startInVideoMode = false;
            }
            Log.i(LOG_TAG, "Binded: isVideoMode mService: " + String.valueOf(videoMode));
            return videoMode;
        }

        public void killSleepTimer() {
            PlayerService.this.killSleepTimer();
        }

        // At the end of the queue nextVideo returns null and nothing happens.
        public void next() {
            Video video = PlayerService.this.nextVideo();
            if (video != null) PlayerService.this.play(video, 0);
        }

        // Pauses only a playing player, so a preparing or stopped one is left as it is.
        public void pause() {
            Log.i("pause", "1");
            try {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        PlayerService.this.mpPause();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Resets retry counters before a user play. An existing paused player is resumed; without
        // a player, the current video is rebuilt from timePosition.
        public void play() {
            PlayerService.this.resetRetries();
            try {
                if (mp != null) {
                    if (!mp.isPlaying()) {
                        PlayerService.this.mpPlay();
                    }
                } else {
                    PlayerService.this.play(PlayerService.this.currentVideo(), PlayerService.this.timePosition, true);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public void previous() {
            try {
                // More than 10 seconds in, the current video restarts. Otherwise playback moves to
                // the previous video, and at index 0 nothing happens.
                if (mp != null && mp.getCurrentPosition() > 10 * 1000) {
                    mp.seekTo(0);
                } else {
                    Video video = PlayerService.this.prevVideo();
                    if (video != null) PlayerService.this.play(video, 0);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Tracks outside the queue are ignored by queueSelectedVideo.
        public void queueSelect(int track) {
            Video video = PlayerService.this.queueSelectedVideo(track);
            if (video != null) PlayerService.this.play(video, 0);
        }

        public void stop() {
            Log.i("stop", "1");
            try {
                mpStop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // When the seek target is at or past the buffered part, the seek needs the network:
        // without a connection, and when not playing a cached file, playback stops with a message.
        // Seeks inside the buffered part always go ahead.
        public void seekTo(int seekInt) {
            PlayerService.this.timePosition = seekInt;
            if (PlayerFragment.seekBar.getProgress() >= PlayerFragment.seekBar.getSecondaryProgress()) {

                if (!isNetworkAvailable() && !isFromCache) {
                    Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                    noInternetConnection = false;
                    mpStop();
                } else {
                    seekInBackground(seekInt);
                }

            } else {
                seekInBackground(seekInt);
            }
        }

        public void setDisplay() throws RemoteException {
            PlayerService.this.resetDisplay();
        }

        // With a null player the call throws NullPointerException, which the catch absorbs.
        public void setDisplayNull() throws RemoteException {
            try {
                mp.setDisplay(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the notification and marks it as showing, so later state changes keep rebuilding
        // it.
        public void setNotification() throws RemoteException {
            Log.i("LOG_TAG", "Set Notification: " + notificationShowing);
            setNotificationService();
            notificationShowing = true;
        }

        public void setPreparing(boolean state) throws RemoteException {
            isPreparing = state;
        }

        // Stores the mode that onCompletion reads and updates the repeat icon if a client is
        // bound.
        public void setRepeatState(int state) throws RemoteException {
            repeat = state;
            PlayerService.this.setRepeatButton(repeat);
        }

        public void setShuffle() {
            PlayerService.this.shuffleVideoList();
        }

        public void setSleepTimer(int sleepTime) {
            PlayerService.this.setSleepTimer(sleepTime);
        }

        // The request is consumed by isVideoMode or start().
        public void setStartInVideoMode() {
            startInVideoMode = true;
        }

        // The index is stored unchecked. currentVideo falls back to the first entry if it is out
        // of range.
        public void setVIndex(int index) {
            vIndex = index;
        }

        public void setupBind() {
            setupService();
        }

        // Only flips the flag and its icon. The surface is attached or detached on the next
        // resetDisplay or new player.
        public void switchToVideo() throws RemoteException {
            if (!videoMode) {
                videoMode = true;
                PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_red);
            } else {
                videoMode = false;
                PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_gray);
            }
            Log.i("switchToVideo", String.valueOf(videoMode));
        }

        // Toggles quality and marks it as user-chosen, so connection detection no longer overrides
        // it. It then rebuilds the current video from timePosition without resetting retries.
        // While a cached file plays, it only shows a message.
        public void switchQuality() throws RemoteException {

            if (!isFromCache) {
                if (!highQuality) {
                    highQuality = true;
                    PlayerFragment.quality.setImageResource(R.drawable.quality_red);
                } else {
                    highQuality = false;
                    PlayerFragment.quality.setImageResource(R.drawable.quality_gray);
                }
                // change quality
                overrideQuality = true;
                PlayerService.this.play(PlayerService.this.currentVideo(), PlayerService.this.timePosition, true);
                Log.i("changeQuality", String.valueOf(highQuality));
            } else {
                Toast.makeText(getApplicationContext(), R.string.playing_from_cache, Toast.LENGTH_SHORT).show();
            }
        }

        public void videoSizeChange() {
            try {
                PlayerService.this.videoSizeChange();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    // declare what happens on audio focus change
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // A duckable loss lowers a playing player to 10% volume. Transient and permanent losses
        // both pause a playing player, but only the transient case is remembered. Regaining focus
        // restores full volume and resumes only a pause caused by a transient loss.
        public void onAudioFocusChange(int focusChange) {
            Log.i("onAudioFocusChange", "onAudioFocusChange");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i("AudioManager", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    try {
                        if (mp != null) {
                            if (mp.isPlaying()) mp.setVolume(0.1f, 0.1f);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i("AudioManager", "AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mPausedByTransientLossOfFocus = true;
                            mpPause();
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.i("AudioManager", "AUDIOFOCUS_LOSS");
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mPausedByTransientLossOfFocus = false;
                            mpPause();
                        }

                    }
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i("AudioManager", "AudioFocus_Gain");
                    try {
                        if (mp != null) {
                            mp.setVolume(1.0f, 1.0f);
                            if (!mp.isPlaying() && mPausedByTransientLossOfFocus) {
                                mPausedByTransientLossOfFocus = false;
                                mpPlay();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Log.e("player service", "Unknown audio focus change code");
            }
        }
    };

    /**
     * Stops the current player and starts a retry through tryAgainAfterError.
     */
    protected Runnable preparingRunnable = new Runnable() {
        public void run() {
            Log.i(LOG_TAG, "preparingRunnable");
            stop();
            tryAgainAfterError();
        }
    };

    /**
     * True only for an index from 0 to size minus 1. A null queue counts as not found, through the
     * caught NullPointerException.
     */
    private boolean videoExists(int index) {
        boolean found = true;
        try {
            int size = vPlaylist.size();
            if (index < size && index >= 0) {
                found = true;
            } else {
                found = false;
            }
        } catch (NullPointerException e) {
            found = false;
        }
        return found;
    }

    /**
     * Treats two lists as equal when both are non-null, have the same non-zero size and start with
     * the same yid; later entries are not compared. Two empty lists are unequal, and a null first
     * yid in the first list throws.
     */
    public boolean videoListEquals(ArrayList<Video> videos1, ArrayList<Video> videos2) {
        boolean result = false;
        if (videos1 != null && videos2 != null) {
            if (videos1.size() != videos2.size()) {
                result = false;
            } else {
                if (videos1.size() > 0 && videos2.size() > 0) {
                    String yid1 = videos1.get(0).getYid();
                    String yid2 = videos2.get(0).getYid();
                    if(yid1.equals(yid2)) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sizes the preview to the screen width, keeping the video's aspect ratio, and halves both
     * sides outside video mode. For a 640x360 video on a 1080-pixel-wide screen: 1080x607 in video
     * mode, 540x303 otherwise.
     */
    private void videoSizeChange() {
        Log.i("Changin Video Size", "start");
        try {
            if (mp != null) {
                int playerHeight = mp.getVideoHeight();
                int playerWidth = mp.getVideoWidth();

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(dm);


                int screenWidth = dm.widthPixels;
                Log.i("Screen Width", String.valueOf(screenWidth));

                ViewGroup.LayoutParams lp = PlayerFragment.mPreview.getLayoutParams();
                if (mp != null && PlayerFragment.mPreview != null) {
                    lp.width = screenWidth;
                    lp.height = (int) (((float) playerHeight / (float) playerWidth) * (float) screenWidth);
                    if (!videoMode) {
                        lp.width = lp.width / 2;
                        lp.height = lp.height / 2;
                    }
                    PlayerFragment.mPreview.setLayoutParams(lp);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.i("Changin Video Size", "end");
    }

    /**
     * Marks the service as bound, so fragment controls get updated, and hands out the binder stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Bind", "2");
        mBind = true;
        return mMyBindService;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i("Bind", "3");
        mBind = true;
    }

    /**
     * Returning true asks the system to call onRebind rather than onBind when clients bind again,
     * which is why onRebind also sets mBind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("unbind", "3");
        mBind = false;
        return true;
    }

    /**
     * Runs start() at most once for each time onStart is set.
     */
    private void setupService() {
        if (onStart) {
            onStart = false;
            // we call start method
            start();
        }
    }

    // when song completes perform following operations
    public void onCompletion(MediaPlayer mp) {
        // Also the give-up path of onError and onPostExecute, so a video that fails after its
        // retries is skipped the same way as one that finishes.
        Log.i("onCompletion called", "mp");

        // set track which is playing and is visible in listview
        MainActivity.setCurrentTrack(vIndex);
        // Updates the queue list highlight only while that list is shown.
        if (MainActivity.nowPlaylistListShowing)
            MainActivity.queueFragment.updateQueue(vIndex);

        try {
            PlayerFragment.playPauseButtonPlay();
        } catch (NullPointerException e) {
            // nothing
        }

        // Each next video starts with fresh retry counters and may use the cached file again.
        resetRetries();

        // if repeat is 1 - we repeat the same song
        if (repeat == 1) {
            play(currentVideo(), 0);
        }

        // if repeat is 2 - and it is last video - then we play the first video
        else if (repeat == 2 && !videoExists(vIndex + 1)) {
            // Repeat-all after the last video: index 0 is the first video of the queue.
            vIndex = 0;
            Video video = currentVideo();
            play(video, 0);
        }

        // else we play the next video
        else {
            // At the end of the queue with repeat 0, nextVideo returns null. The one-video play
            // overload still resets the fragment's time and icons, but starts nothing, so playback
            // simply ends.
            Video video = nextVideo();
            play(video, 0);
        }
    }

    /**
     * Returns true, so MediaPlayer treats every error as handled and does not also call
     * onCompletion. For the two what/extra pairs checked here, a lost network while streaming
     * stops playback, and otherwise up to three retries are counted in mCount before the video is
     * skipped. Any other error is reported and goes to tryAgainAfterError, which keeps its own
     * limit of three.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("PlayerService", "error");
        if ((what == 1 && extra == -1004) || (what == -38 && extra == 0)) {

            if (! isNetworkAvailable() && ! isFromCache) {
                Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                noInternetConnection = false;
                mpStop();
            } else {

                // Each retry raises mCount, which narrows what the next attempt may use. At 1 the
                // first-choice format is skipped; at 2 the second-choice format and the cached
                // file are skipped too.
                if (mCount < 3) {
                    mCount++;
                    Log.i("try again 2", String.valueOf(mCount));
                    this.tryAgainAfterError();
                } else {
                    Log.i("on error 1", "player service");
                    PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
                    Toast.makeText(getApplicationContext(), R.string.video_getting_failed, Toast.LENGTH_SHORT).show();
                    onCompletion(PlayerService.mp);
                    // thrown only so that Crittercism logs it as a handled exception
                    try {
                        throw new FireTubeException("on error 1");
                    } catch (FireTubeException e) {
                        Crittercism.logHandledException(e);
                    }
                }
            }
        } else {
            Log.i("on error 4", "player service");
            try {
                throw new FireTubeException("on error 4");
            } catch (FireTubeException e) {
                Crittercism.logHandledException(e);
                this.tryAgainAfterError();
            }
        }
        return true;
    }

    /**
     * Acts only while isPreparing is set, so a player stopped through mpStop before preparation
     * finished is never started.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i(LOG_TAG, "onPrepared");
        if (isPreparing) {
            PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
            try {
                if (!videoMode) {
                    ImageView songArtwork = PlayerFragment.songArtwork;
                    UrlImageViewHelper.setUrlDrawable(songArtwork, currentVideo().getThumbUrl());
                    songArtwork.setVisibility(ImageView.VISIBLE);

                    ImageView headerArtwork = PlayerFragment.headerArtwork;
                    UrlImageViewHelper.setUrlDrawable(headerArtwork, currentVideo().getThumbUrl());
                }

                // take the duration from the player if none is shown yet
                if (PlayerFragment.durationText.getText().equals("\u00a00:00")) {
                    int time = mediaPlayer.getDuration();
                    // For example 205000 ms gives 3 minutes and 25 seconds, shown as 3:25.
                    int minutes = time / 60 / 1000;
                    int seconds = (time / 1000) % 60;
                    String durationString = String.format("%d:%02d", minutes, seconds);
                    PlayerFragment.durationText.setText(durationString);
                }

                // A cached file is local, so the seek bar shows it as fully buffered.
                if (isFromCache) {
                    PlayerFragment.seekBar.setSecondaryProgress(100);
                }

                Log.i(LOG_TAG, "start position: " + this.mediaPlayerStart.startPosition);
                // The start position is a percentage, like seekPosition; a retry passes the seek
                // bar progress here. A seek that arrived during preparation takes precedence.
                if (mediaPlayerStart.startPosition > 0 && seekPosition == 0) {
                    seekPosition = mediaPlayerStart.startPosition;
                }

                if (seekPosition > 0) {
                    float f = mp.getDuration() * ((float) seekPosition / (float) 100);
                    mediaPlayer.seekTo((int) f);
                    this.openBufferDialog();

                    // set seekPosition to 0 - after it is used
                    seekPosition = 0;
                }

                // Both flags are set before mpPlay, so the notification built there shows pause
                // rather than the preparing stop icon. Clearing isPreparing also lets the
                // seek-complete listener close the spinner opened by openBufferDialog.
                isPrepared = true;
                isPreparing = false;

                mpPlay();

                // A video is recorded as recently played only once preparation has succeeded.
                MainActivity.saveToRecentlyPlayed(currentVideo(), getApplicationContext());

                // if notification is not running - then it is running in the app, so we refresh fragment in the background
                if (! notificationShowing) {
                    MainActivity.refreshRecentFragment();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One playback attempt. onPreExecute releases the old player and shows buffering.
     * doInBackground picks a cached file or extracts a stream URL. onPostExecute builds and
     * prepares a new MediaPlayer, or enters the retry paths. The task reads and writes the
     * service's fields directly.
     */
    class MediaPlayerStart extends AsyncTask<Video, Long, Uri> {
        Uri uri;
        /**
         * Start point as a percentage of duration. onPrepared reads it through the static task
         * reference.
         */
        int startPosition;

        SurfaceHolder holder = null;

        /**
         * Returned by the info listener as its handled flag.
         */
        boolean playStart;

        public MediaPlayerStart(SurfaceHolder holder, int position, boolean playStart) {
            super();
            this.holder = holder;
            this.startPosition = position;
            this.playStart = playStart;
        }

        /**
         * Runs on the main thread with the URI from doInBackground. Cancelled tasks never reach
         * it, and the isPreparing check also drops a result that arrives after mpStop.
         */
        @Override
        protected void onPostExecute(Uri streamingUrl) {
            super.onPostExecute(streamingUrl);
            Log.i("postexecute called", "postexecute called called");
            if (isPreparing) {
                if (streamingUrl != null) {
                    // Each attempt gets a new player; onPreExecute already released the previous
                    // one through stop().
                    mp = new MediaPlayer();
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // The surface is attached only when a client is bound and video mode is
                        // on; otherwise playback is audio with artwork.
                        if (mBind && videoMode) {
                            PlayerFragment.songArtwork.setVisibility(ImageView.GONE);
                            PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_red);
                            mp.setDisplay(PlayerFragment.holder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // if playing from cache - then quality is a grey exclamation mark
                    if (isFromCache) {
                        PlayerFragment.quality.setImageResource(R.drawable.quality_black);
                    } else {
                        if (highQuality) {
                            PlayerFragment.quality.setImageResource(R.drawable.quality_red);
                        } else {
                            PlayerFragment.quality.setImageResource(R.drawable.quality_gray);
                        }
                    }

                    try {
                        Uri proxyUri = streamingUrl;
                        Log.i("cacheSize", cacheSize);
                        // The proxy cache is used only on the first attempt and the first
                        // tryAgainAfterError retry, when not already playing a cached file, when
                        // the size setting is not 0, and when caching is enabled. Later retries
                        // stream the URL directly.
                        if (tryAgainCount <= 1 && !isFromCache && !"0".equals(cacheSize) && cacheEnabled) {
                            Cache cache = null;
                            try {
                                // The cache file is named after the video's yid inside the app
                                // cache directory. That is the same path doInBackground checks on
                                // the next play, so a completed file is played locally.
                                cache = new FileCache(new File(getCacheDir().getAbsolutePath(), currentVideo().getYid()));
                                HttpUrlSource source = new HttpUrlSource(streamingUrl.toString());
                                proxyCache = new HttpProxyCache(source, cache);
                                proxyUri = Uri.parse(proxyCache.getUrl());

                                // Megabytes to bytes: the default 256 gives 268435456. A
                                // non-numeric setting throws, and the catch falls back to the
                                // direct URL.
                                long maxsize = ((long) Integer.parseInt(cacheSize)) * 1024 * 1024;

                                // Hands the directory, the file-count limit and the byte limit to
                                // the cache trimming helper.
                                Utils.asynRemoveBufferFile(getCacheDir().getAbsolutePath(), NUM_FILES, maxsize);
                            } catch (Exception e) {
                                e.printStackTrace();
                                proxyUri = streamingUrl;
                            }
                        }
                        try {
                            Log.i("setdatasource", proxyUri.toString());
                            mp.setDataSource(getApplicationContext(), proxyUri);
                            // A failed setDataSource goes to tryAgainAfterError. Errors raised
                            // inside prepare() are caught there and only logged.
                            prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            tryAgainAfterError();
                        }

                    } catch (Exception e) {
                        // Errors while choosing the source: a cached file gets another attempt
                        // through tryAgainAfterError, while a stream reports failure and skips to
                        // the next video through onCompletion.
                        e.printStackTrace();
                        if (isFromCache) {
                            tryAgainAfterError();
                        } else {
                            PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
                            Toast.makeText(getApplicationContext(), R.string.video_getting_failed, Toast.LENGTH_SHORT).show();
                            Log.i("on error 2", "player service");
                            // thrown only so that Crittercism logs it as a handled exception
                            try {
                                throw new FireTubeException("on error 2");
                            } catch (FireTubeException e1) {
                                Crittercism.logHandledException(e1);
                                onCompletion(PlayerService.mp);
                            }
                        }
                    }
                } else {
                    // A null URI means there was no network, no listed format was found, or the
                    // extraction failed.
                    Log.i("on error 3", "player service");
                    try {
                        throw new FireTubeException("on error 3");
                    } catch (FireTubeException e) {
                        Crittercism.logHandledException(e);

                        // doInBackground sets this flag when there was no network, so playback
                        // stops with a message instead of retrying.
                        if (noInternetConnection && ! isFromCache) {
                            Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                            noInternetConnection = false;
                            mpStop();
                        } else {

                            if (mCount < 3) {
                                mCount++;
                                Log.i("try again", String.valueOf(mCount));
                                try {
                                    stop();
                                    try {
                                        // Restarts without resetRetries, so the raised mCount
                                        // steers the next format choice and the cached-file check.
                                        play(currentVideo(), timePosition, false);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                Log.i("on error 3 end", "player service");
                                PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
                                Toast.makeText(getApplicationContext(), R.string.video_getting_failed, Toast.LENGTH_SHORT).show();
                                onCompletion(PlayerService.mp);
                            }
                        }
                    }

                }
            }
        }

        /**
         * Runs on the main thread before extraction. It marks the attempt as preparing, releases
         * the old player, shows buffering, and on API 14 and above puts loading metadata and a
         * buffering state on the lock screen. A shown notification is then rebuilt with the stop
         * icon.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isPreparing = true;
            isPrepared = false;
            PlayerFragment.playPauseButtonStop();
            Log.i(LOG_TAG, "PreExecute called");

            stop();
            PlayerFragment.headerProgress.setVisibility(ProgressBar.VISIBLE);
            if (Build.VERSION.SDK_INT >= 14) {
                setLockScreen(true);
                if (mRemoteControlClientCompat != null) mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
            }
            // set notification if notification showing
            if (notificationShowing) {
                setNotificationService();
            }
        }

        /**
         * Runs off the main thread and returns the URI to play. While the cached file exists and
         * mCount is below 2, that file is used. Otherwise a stream URL is requested, with up to
         * four tries, or one more try after an exception. The result is null when everything fails
         * or there is no network.
         */
        @Override
        protected Uri doInBackground(Video... params) {
            String url = params[0].getYid();
            String retVidUrl = null;

            Uri uri = null;
            Log.i("doInBackground", "get streaming uris for " + currentVideo().getTitle() + String.valueOf(tryAgainCount));

            String cachePath =  getApplicationContext().getCacheDir() + "/" + currentVideo().getYid();

            // Reset on every attempt, so the quality icon and the error paths reflect this
            // attempt's source.
            isFromCache = false;
            if (new File(cachePath).exists() && mCount < 2) {
                // use the cached file on the first attempts
                Log.i("doInBackground", "file exists");
                isFromCache = true;
                uri = Uri.parse(cachePath);
            } else {
                if (isNetworkAvailable()) {
                    try {
                        retVidUrl = getStreamingUrisFromYouTubePage(url);
                        for (int retry = 0; (retVidUrl == null) && (retry < 3); retry++) {
                            retVidUrl = getStreamingUrisFromYouTubePage(url);
                            Log.i("Retry number:", String.valueOf(retry));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            retVidUrl = getStreamingUrisFromYouTubePage(url);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        if (retVidUrl != null) {
                            uri = Uri.parse(retVidUrl);
                        } else {
                            Log.i("No videos found", "no videos found");
                            uri = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w(LOG_TAG, "Couldn't get stream URI for " + url);
                        uri = null;
                    }
                } else {
                    uri = null;
                    // Lets onPostExecute show the no-internet message instead of retrying.
                    noInternetConnection = true;
                }
            }
            return uri;
        }

        /**
         * Unless the user fixed the quality, picks high quality on wifi or on a fast connection.
         * It then looks up three format tags from the extracted map in order of preference. mCount
         * limits how far up that list it may start: with high quality and mCount 1, the first tag
         * is skipped even if present, and the second is used if available, else the third. Returns
         * null when none of the allowed tags exist.
         */
        public String getStreamingUrisFromYouTubePage(String idUrl) throws IOException, JSONException {
            if (!overrideQuality) {
                if (!QualityDetector.isConnectedWifi(getApplicationContext()) && !QualityDetector.isConnectedFast(getApplicationContext())) {
                    highQuality = false;
                } else {
                    highQuality = true;
                }
            }

            Log.i("decoder test ", String.valueOf(mCount));

            String url = null;

            YouTubeUriExtractor ytEx = new YouTubeUriExtractor(getApplicationContext());
            SparseArray<YtFile> ytFiles = ytEx.getVideosUrls(idUrl);
            // A null map means extraction failed, and null is returned.
            if (ytFiles != null) {

                // YouTube format tags, tried in this order depending on the retry count
                int firstTry;
                int secondTry;
                int thirdTry;

                if (highQuality) {
                    firstTry = 43;
                    secondTry = 22;
                    thirdTry = 18;
                } else {
                    firstTry = 5;
                    secondTry = 18;
                    thirdTry = 36;
                }

                // The first choice is allowed only before any retry, and the second only before
                // the second retry.
                if (ytFiles.get(firstTry)!=null && mCount<1) {
                    url = ytFiles.get(firstTry).getUrl();
                }
                else if (ytFiles.get(secondTry)!=null && mCount<2) {
                    url = ytFiles.get(secondTry).getUrl();
                }
                else if (ytFiles.get(thirdTry)!=null) {
                    url = ytFiles.get(thirdTry).getUrl();
                }
            }
            return url;
        }

        /**
         * Attaches the service's listeners to the new player and starts asynchronous preparation.
         * From there, onPrepared or onError carries on. Exceptions are only logged.
         */
        public void prepare() {
            try {
                mp.setOnVideoSizeChangedListener(PlayerService.this);

                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // The buffered percentage becomes the seek bar's secondary progress.
                        // seekTo compares against it to decide whether a seek needs the network.
                        PlayerFragment.seekBar.setSecondaryProgress(percent);
                        // With caching on, a stream that is fully buffered is recorded as a cached
                        // video.
                        if (percent == 100) {
                            if (cacheEnabled && currentVideo() != null && currentVideo().getYid() != null) {
                                    MainActivity.saveToCacheVideos(currentVideo(), getApplicationContext());
                            }
                        }
                    }
                });

                mp.setOnCompletionListener(PlayerService.this);

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.d("VideoService", "onSeekComplete");
                        try {
                            // Waits half a second, then closes the spinner unless buffering or
                            // preparation has started again meanwhile.
                            Thread.sleep(500);
                            if (! isPreparing) {
                                closeBufferDialog();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    public boolean onInfo(MediaPlayer mp, int what, int extra ) {
                        try {
                            // When buffering starts with no network on a stream that is not a
                            // cached file, playback stops. Otherwise the spinner shows and
                            // isPreparing is set until buffering ends.
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                if (!isNetworkAvailable() && !isFromCache) {
                                    Toast.makeText(getApplicationContext(), R.string.no_internet_message, Toast.LENGTH_SHORT).show();
                                    noInternetConnection = false;
                                    mpStop();
                                } else {
                                    PlayerService.this.openBufferDialog();
                                }
                            }
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                if (isPrepared) {
                                    Log.i("close buffer dialog", " buffering end");
                                    PlayerService.this.closeBufferDialog();
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Reports the attempt's playStart flag as whether the info event was
                        // handled.
                        return MediaPlayerStart.this.playStart;
                    }
                });
                mp.setOnErrorListener(PlayerService.this);
                mp.setOnPreparedListener(PlayerService.this);
                mp.prepareAsync();
                Log.i("Preparing", "preparing");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads all preferences. Registers receivers for the notification buttons, media buttons and
     * audio becoming noisy, registers the media button component with AudioManager, and holds a
     * wifi lock so streaming survives the screen turning off. onDestroy undoes these
     * registrations.
     */
    @Override
    public void onCreate() {
        Log.i("PlayerService", "OnCreate");
        super.onCreate();

        // get preferences
        getPreferences(true);

        // register receiver for the notification buttons
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NEXT_TRACK);
        intentFilter.addAction(PREV_TRACK);
        intentFilter.addAction(PLAY_PAUSE_TRACK);
        intentFilter.addAction(HIDE_PLAYER);
        registerReceiver(playerServiceBroadcastReceiver, intentFilter);

        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(this, MediaButtonIntentReceiver.class);

        // register this component as the media button receiver
        mAudioManager.registerMediaButtonEventReceiver(mediaButtonComponent);

        // receive media button broadcasts
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonReceiver = new MediaButtonIntentReceiver();
        registerReceiver(mediaButtonReceiver, filter);

        // keep wifi on while streaming
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The wifi lock is created and acquired only on API 12 and above.
        if (Build.VERSION.SDK_INT >= 12) {
            //Create wifi lock
            wifilock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");

            //Acquire wifilock before activating the service
            if (!wifilock.isHeld()) {
                wifilock.acquire();
                Log.i("VideoService", "Wifilock acquired.");
            }
        }

        // Audio becoming noisy, such as headphones being unplugged, pauses a playing player.
        onHeadPhoneDisconnect = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mpPause();
                        }
                    }
                }
            }
        };
        IntentFilter filter1 = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(onHeadPhoneDisconnect, filter1);

    }

    /**
     * Acts only on intents carrying VIDEO_LIST. It syncs the play button, takes vIndex from the
     * fragment, and installs a non-empty list as the queue. Playback starts here only when the
     * fragment reports a new song. START_STICKY lets the system recreate the service with a null
     * intent, which this method skips.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onstartcommand 1");
        if (intent != null) {
            if (intent.hasExtra("VIDEO_LIST")) {
                Log.i(LOG_TAG, "onstartcommand 2");
                newPlayer = false;

                // update the play/pause button for the current player state
                try {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            PlayerFragment.playPauseButtonPause();
                        } else if (isPreparing) {
                            PlayerFragment.playPauseButtonStop();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // set vIndex to getCurrentTrack() from player
                vIndex = PlayerFragment.getCurrentTrack();

                // set video list to current list received
                ArrayList<Video> videoList = (ArrayList<Video>)intent.getSerializableExtra("VIDEO_LIST");

                if (videoList.size() > 0) {
                    newPlayer = true;
                    Log.i("newPlayer", "in start command: NEW PLAYER");
                    intent.removeExtra("VIDEO_LIST");
                    setVideoList(videoList);

                    if (PlayerFragment.isNewSong()) {
                        Log.i(LOG_TAG, "in start command: NEW PLAYLIST TRUE");
                        this.start();
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Always refreshes the cache settings. With getAll it also reloads video mode and quality:
     * auto leaves the choice to connection detection, low fixes low quality, and any other value
     * fixes high. play() passes false, so a quality chosen in the player is kept across videos.
     */
    private void getPreferences(boolean getAll) {
        preferences = getSharedPreferences("ftPrefs", 0);
        cacheEnabled = preferences.getBoolean("enable_cache", false);
        cacheSize = preferences.getString("cache_size", "256");

        if (getAll) {
            videoMode = preferences.getBoolean("video_mode", false);
            String quality = preferences.getString("quality", "auto");

            if (! "auto".equals(quality)) {
                overrideQuality = true;
                if ("low".equals(quality)) {
                    highQuality = false;
                } else {
                    highQuality = true;
                }
            } else {
                overrideQuality = false;
            }
        }
    }

    /**
     * Full user-visible stop. It resets the seek bar and time text, cancels a pending
     * MediaPlayerStart, and releases the player. It clears both preparation flags, so late
     * callbacks are ignored, and reports stopped to the lock screen and to a shown notification.
     */
    public void mpStop() {
        Log.i("mpStop", "1");
        PlayerFragment.stopProgressRunnable();

        PlayerFragment.seekBar.setSecondaryProgress(0);
        PlayerFragment.seekBar.setProgress(0);
        PlayerFragment.currentPositionText.setText(R.string.time);

        PlayerFragment.playPauseButtonPlay();

        // cancel(false) lets a running extraction finish, but its onPostExecute is then not
        // called.
        if (mediaPlayerStart != null) mediaPlayerStart.cancel(false);
        stop();

        PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
        isPrepared = false;
        isPreparing = false;
        if (mRemoteControlClientCompat != null) mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

        if (notificationShowing) {
            setNotificationService();
        }
    }

    /**
     * Starts the player and switches the fragment, lock screen and notification to playing. An
     * IllegalStateException from start is caught, and the UI still switches. Audio focus is
     * requested on each start, so the focus listener receives later changes.
     */
    public void mpPlay() {
        try {
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // start progress bar
        PlayerFragment.startProgressRunnable();

        PlayerFragment.playPauseButtonPause();
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (Build.VERSION.SDK_INT >= 14) {
            setLockScreen(false);
        }
        if (mRemoteControlClientCompat != null) mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        if (notificationShowing) {
            setNotificationService();
        }
    }

    /**
     * Expects a non-null player; every caller checks mp first.
     */
    public void mpPause() {
        Log.i("pause", "2");
        mp.pause();
        PlayerFragment.stopProgressRunnable();
        PlayerFragment.playPauseButtonPlay();
        if (mRemoteControlClientCompat != null) mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

        if (notificationShowing) {
            setNotificationService();
        }
    }

    /**
     * Creates and registers the remote control client on first use, then publishes the transport
     * controls and metadata. The title is split into artist and track when " - " appears after the
     * first character and before position 30. With loading true, a placeholder image and zero
     * duration are shown; otherwise the song artwork and current duration are shown.
     */
    @SuppressLint("NewApi")
    private void setLockScreen(boolean loading) {
        if (mRemoteControlClientCompat == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonComponent);
            mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, intent, 0));
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }

        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP|
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

        String title = currentVideo().getTitle();

        String track = getString(R.string.blank);
        String artist = getString(R.string.blank);
        String album = getString(R.string.blank);

        int hyphen;
        if(title!=null){
            hyphen = title.indexOf(" - ");
            // For "Artist - Song" the separator starts at index 6, so artist becomes "Artist" and
            // track the trimmed rest, "Song".
            if (hyphen>0 && hyphen < 30 && title.length() > (hyphen + 2)) {
                track = title.substring((hyphen) + 2, title.length()).trim();
                artist = title.substring(0, hyphen).trim();
            } else {
                track = title;
            }
        }

        // A single space means the album is not computed yet. A selected playlist supplies its
        // title; otherwise the album is the part of the first queue title after its first hyphen,
        // plus the mix suffix string.
        if (" ".equals(currentAlbum)) {
            if (MainActivity.getPlaylistIdInPlayer() != -1 && MainActivity.getPlaylists().size() > 0) {
                currentAlbum = ((Playlist) MainActivity.getPlaylists().get(MainActivity.getPlaylistIdInPlayer())).getTitle();
            } else {
                if (vPlaylist.size() > 0) {
                    String tempAlbum = vPlaylist.get(0).getTitle();
                    hyphen = tempAlbum.indexOf("-");
                    // For a first title of "Band-Live Set" the hyphen is at index 4, and the album
                    // text is "Live Set".
                    if (hyphen>0 && hyphen < 30 && tempAlbum.length() > (hyphen + 2)) {
                        album = tempAlbum.substring((hyphen) + 1, tempAlbum.length()).trim();
                    } else {
                        album = tempAlbum;
                    }
                } else {
                    album = "";
                }
                currentAlbum = album + getString(R.string.mix);
            }
        }

        if (loading) {
            Bitmap black = BitmapFactory.decodeResource(this.getResources(), R.drawable.music_mode);
            mRemoteControlClientCompat
                    .editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentAlbum)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0)
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, black)
                    .apply();
        } else {

            // add artwork to lockscreen controls
            ImageView songArtwork = PlayerFragment.songArtwork;
            songArtwork.buildDrawingCache();
            try {
                Bitmap bmap = songArtwork.getDrawingCache();

                // A null drawing cache makes this throw, and the catch skips the metadata update.
                bmap = Bitmap.createBitmap(bmap);

                mRemoteControlClientCompat
                        .editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artist)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentAlbum)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track)
                        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getMediaPlayerDuration())
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bmap)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shuffles a copy of the queue, then swaps the current video to the front and sets vIndex to
     * 0, so the playing video stays current in the new order.
     */
    private void shuffleVideoList() {
        Log.i("set shuffle button", "Player Service");
        if (vPlaylist != null) {
            ArrayList<Video> videos = new ArrayList<Video>(vPlaylist);
            Collections.shuffle(videos);
            Collections.swap(videos, 0, videos.indexOf(currentVideo()));
            vIndex = 0;
            vPlaylist = videos;
            Toast.makeText(getApplicationContext(), R.string.songs_shuffled, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns the video at vIndex, or the first one when vIndex is out of range, and null for a
     * null queue. A non-null queue must be non-empty, since the first entry is always read.
     */
    private Video currentVideo() {
        Video video = null;
        if (null != vPlaylist) {
            video = vPlaylist.get(0);
            if (videoExists(this.vIndex)) {
                video = vPlaylist.get(vIndex);
            }
        }
        return video;
    }

    /**
     * Prefers the player's duration. With no player, or a reported duration of 0, it parses the
     * video's duration text. An IllegalStateException gives 0.
     */
    private int getMediaPlayerDuration() {
        int d = 0;
        try {
            if (mp != null && mp.getDuration() != 0) {
                d = mp.getDuration();
            } else {
                d = this.getVideoDuration();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            d = 0;
        }
        return d;
    }

    private int getVideoDuration() {
        int totalMillis = 0;
        if (currentVideo().getDuration() != null) {
            String duration = currentVideo().getDuration();
            // For example "3:25" gives (3*60+25)*1000 = 205000 ms, and "1:02:05" gives 62 minutes
            // and 5 seconds. Any other shape throws NumberFormatException.
            String sMin = duration.substring(0, duration.lastIndexOf(":"));
            String sSeconds = duration.substring(duration.lastIndexOf(":") + 1, duration.length());

            int iMin = 0;
            // Each colon-separated part multiplies the running total by 60 before adding, so hour
            // and minute fields fold together into minutes.
            for (String part : sMin.split(":")) {
                iMin = iMin * 60 + Integer.parseInt(part);
            }
            int iSeconds = Integer.parseInt(sSeconds);

            totalMillis = ((iMin * 60) + iSeconds) * 1000;
        }
        return totalMillis;
    }

    /**
     * With a new queue and a resuming fragment, only the display is refreshed, applying a pending
     * video-mode request. With a new song, preferences reload and the current video plays from the
     * start. Without a new queue, the current video is rebuilt without resetting retries.
     */
    private void start() {
        Log.i("start method called", "in service");

        // newPlayer is set when a new video list was received
        if (newPlayer) {
            // if it is notification (fragment already exists)
            if (PlayerFragment.isResuming()) {
                Log.i("start method called", "notification");
                if (startInVideoMode) {
                    videoMode = true;
                    startInVideoMode = false;
                }
                resetDisplay();

                // if there is a new fragment
            } else if (PlayerFragment.isNewSong()) {
                getPreferences(true);
                Log.i("start method called", "new playlist");
                timePosition = 0;
                currentPosition = 0;
                play(this.currentVideo(), 0);
            }
        } else {
            Log.i(LOG_TAG, "Start 2");
            play(this.currentVideo(), 0, false);
        }
    }

    /**
     * Releases the proxy and player and clears the buffered bar. mpStop builds the user-visible
     * stop on top of it, and onPreExecute uses it alone. Afterwards mp is null.
     */
    private void stop() {
        Log.i("stop", "2");
        if(proxyCache!=null) proxyCache.shutdown();
        try {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                mp.release();
                mp = null;
                isPrepared = false;
            }
            PlayerFragment.seekBar.setSecondaryProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves forward only if the next index exists; null signals the end of the queue.
     */
    private Video nextVideo() {
        Video video = null;
        if (videoExists(this.vIndex + 1)) {
            vIndex++;
            video = currentVideo();
        }
        return video;
    }

    private Video prevVideo() {
        Video video = null;
        if (videoExists(this.vIndex - 1)) {
            vIndex--;
            video = currentVideo();
        }
        return video;
    }

    private Video queueSelectedVideo(int track) {
        Video video = null;
        if (videoExists(track)) {
            vIndex = track;
            video = currentVideo();
        }
        return video;
    }

    /**
     * Entry point for a fresh video. It resets retries and the fragment's bar, time and icons,
     * then plays with playStart true and the current videoMode.
     */
    private void play(Video video, int position) {
        resetRetries();
        try {
            PlayerFragment.seekBar.setSecondaryProgress(0);
            PlayerFragment.seekBar.setProgress(0);
            // Uses the duration text of the current video, since the player's duration is unknown
            // until preparation.
            PlayerFragment.durationTime = getVideoDuration();
            timePosition = position;
            PlayerFragment.currentPositionText.setText(R.string.time);
            PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_gray);
            PlayerFragment.quality.setImageResource(R.drawable.quality_gray);
        } catch (NullPointerException e) {
            // player views may not exist yet
        }
        play(video, position, true, videoMode);
    }

    /**
     * Retry entry point: keeps the retry counters so fallbacks advance.
     */
    private void play(Video video, int position, boolean isPlaying) {
        play(video, position, isPlaying, videoMode);
    }

    /**
     * Common path. It cancels a still-preparing task and refreshes the title info and cache
     * settings. It updates the repeat and sleep icons and takes the fragment's surface in video
     * mode, then runs a new MediaPlayerStart for the video.
     */
    private void play(Video video, int position, boolean isPlaying, boolean isVideoMode) {
        if (video != null) {
            PlayerFragment.stopProgressRunnable();
            // Cancelling keeps the superseded task's result from reaching onPostExecute.
            if (isPreparing) {
                mediaPlayerStart.cancel(false);
            }
            if (currentVideo() != null && currentVideo().getTitle() != null) {
                setVideoInfo();
            }
            getPreferences(false);
            setRepeatButton(repeat);
            setSleepButton(sleep);
            if (videoMode) {
                videoSurfaceHolder = PlayerFragment.holder;
            }
            // position becomes the task's startPosition, a percentage used by onPrepared.
            mediaPlayerStart = new MediaPlayerStart(videoSurfaceHolder, position, isPlaying);
            mediaPlayerStart.execute(video);
        }
    }

    public ArrayList<Video> getVideoList() {
        return vPlaylist;
    }

    /**
     * Remaining milliseconds: a 600000 ms timer set 150000 ms ago reports 600000 − 150000 =
     * 450000. Returns 0 when no timer is set.
     */
    public long getSleepTime() {
        long sleepTime = 0;
        if (timer != null) {
            sleepTime = this.sleepStartTime - (System.currentTimeMillis() - this.sleepStartTimeStamp);
        }
        return sleepTime;
    }

    /**
     * Clears all sleep state and hides the indicator, but only if a timer exists.
     */
    public void killSleepTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            sleepStartTimeStamp = 0;
            sleepStartTime = 0;
            sleep = false;
            setSleepButton(sleep);
        }
    }

    /**
     * Replaces any existing timer. The task runs on the Timer thread and posts to handler, so the
     * pause and the toast happen on the main thread. It pauses only a player that is playing.
     */
    public void setSleepTimer(long sleepTime) {
        killSleepTimer();
        this.timer = new Timer();
        TimerTask sleepTimer = new TimerTask() {

            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        killSleepTimer();
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mpPause();
                                Toast.makeText(getApplicationContext(), R.string.good_night, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
            }
        };
        this.timer.schedule(sleepTimer, sleepTime);
        this.sleepStartTimeStamp = System.currentTimeMillis();
        this.sleepStartTime = sleepTime;
        sleep = true;
        setSleepButton(sleep);
    }

    /**
     * Maps the three repeat modes to icons. Other values, or no bound client, leave the icon
     * unchanged.
     */
    private void setRepeatButton(int state) {
        Log.i("set repeat button", String.valueOf(state));
        if (this.mBind) {
            switch (state) {
                case 0:
                    Log.i("set repeate button", "state 0");
                    PlayerFragment.repeatButton.setImageResource(R.drawable.ic_repeat_white);
                    break;
                case 1:
                    Log.i("set repeate button", "state 1");
                    PlayerFragment.repeatButton.setImageResource(R.drawable.ic_repeat_one_red);
                    break;
                case 2:
                    Log.i("set repeate button", "state 2");
                    PlayerFragment.repeatButton.setImageResource(R.drawable.ic_repeat_red);
                    break;
            }
        }
    }

    private void setSleepButton(boolean state) {
        if (this.mBind) {
            if (state) {
                PlayerFragment.sleepButton.setVisibility(ImageView.VISIBLE);
            } else {
                PlayerFragment.sleepButton.setVisibility(ImageView.GONE);
            }
        }
    }

    /**
     * Reapplies title, quality and mode icons, artwork and preview size to the fragment. In video
     * mode it attaches the surface; otherwise a prepared player is detached from it and the
     * artwork is shown.
     */
    public void resetDisplay() {
        Log.i(LOG_TAG, "resetDisplay");
        this.updateInfo();
        try {
            ImageView songArtwork = PlayerFragment.songArtwork;

            UrlImageViewHelper.setUrlDrawable(songArtwork, currentVideo().getThumbUrl());

            videoSizeChange();

            if (videoMode) {
                // don't show artwork during video
                songArtwork.setVisibility(ImageView.GONE);
                try {
                    if (mp != null) mp.setDisplay(PlayerFragment.holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (mp != null && isPrepared) {
                    mp.setDisplay(null);
                    // show artwork since video mode is not on
                    songArtwork.setVisibility(ImageView.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quality icon: black for a cached file, red for high quality, grey for low.
     */
    private void updateInfo() {

        try{
            this.setVideoInfo();

            if (isFromCache) {
                PlayerFragment.quality.setImageResource(R.drawable.quality_black);
            } else {
                if (highQuality) {
                    PlayerFragment.quality.setImageResource(R.drawable.quality_red);
                } else {
                    PlayerFragment.quality.setImageResource(R.drawable.quality_gray);
                }
            }
            if (videoMode) {
                PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_red);
            } else {
                PlayerFragment.videoMode.setImageResource(R.drawable.video_mode_gray);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles longer than 60 characters are cut at the last space within the first 60 and get
     * "...". A title with no such space is cut to 57 characters plus "...", 60 in all.
     */
    private void setVideoInfo() {

        if (currentVideo().getTitle().length() <= 60) {
            MainActivity.songNameTextView.setText(currentVideo().getTitle());
        } else {
            int dividingWord = currentVideo().getTitle().substring(0, 60).lastIndexOf(' ');
            String songNameText;
            if (dividingWord != -1) {
                songNameText = currentVideo().getTitle().substring(0, dividingWord) + "..."; 
            } else {
                songNameText = currentVideo().getTitle().substring(0, 57) + "...";
            }
            MainActivity.songNameTextView.setText(songNameText);
        }

        String duration = currentVideo().getDuration();
        if(duration!=null){
            PlayerFragment.durationText.setText(duration);
        }

        PlayerFragment.songArtwork.setImageResource(R.drawable.music_mode);

        ImageView headerArtwork = PlayerFragment.headerArtwork;
        UrlImageViewHelper.setUrlDrawable(headerArtwork, currentVideo().getThumbUrl());
    }

    /**
     * Marks buffering: shows the spinner, sets isPreparing and shows the stop icon. A notification
     * play/pause press during buffering therefore stops playback.
     */
    protected void openBufferDialog() {
        Log.i("openBufferDialog", " player service");
        if (PlayerFragment.headerProgress.getVisibility() == ProgressBar.INVISIBLE) {
            PlayerFragment.headerProgress.setVisibility(ProgressBar.VISIBLE);
        }
        isPreparing = true;
        PlayerFragment.playPauseButtonStop();
    }

    /**
     * Clears buffering and shows pause or play according to the player's real state.
     */
    protected void closeBufferDialog() {
        Log.i(LOG_TAG, "closeBufferDialog");
        // dismiss downloading dialog
        if (PlayerFragment.headerProgress.getVisibility() == ProgressBar.VISIBLE) {
            PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
        }
        isPreparing = false;
        if (mp != null) {
            if (mp.isPlaying()) {
                PlayerFragment.playPauseButtonPause();
            } else {
                PlayerFragment.playPauseButtonPlay();
            }
        }
    }

    /**
     * Allows up to three retries per video. Each rebuilds the current video at the seek bar's
     * progress, deleting the cached file first when that was the source. The fourth call reports
     * failure and stops playback.
     */
    public void tryAgainAfterError () {
        if (tryAgainCount < 3) {
            tryAgainCount++;

            int seekTime =  PlayerFragment.seekBar.getProgress();
            Log.i("tryAgainAfterError", String.valueOf(tryAgainCount));
            // Progress 0 keeps the previous timePosition.
            if (seekTime > 0) timePosition = seekTime;

            if (isFromCache) {
                // the cached file may be corrupted, so delete it
                String cachePath =  getApplicationContext().getCacheDir() + "/" + currentVideo().getYid();
                // With the file gone, the next doInBackground requests a stream instead of reusing
                // the cached file.
                boolean fieDeleted = new File(cachePath).delete();
                Log.i("cache fieDeleted for " + currentVideo().getTitle(), String.valueOf(fieDeleted));
            }
            try {
                play(currentVideo(), timePosition, false);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    play(currentVideo(), timePosition, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // showToast
            Log.i("on error 5", "player service");
            try {
                throw new FireTubeException("on error 5");
            } catch (FireTubeException e) {
                Crittercism.logHandledException(e);
                PlayerFragment.headerProgress.setVisibility(ProgressBar.INVISIBLE);
                Toast.makeText(getApplicationContext(), R.string.video_getting_failed, Toast.LENGTH_SHORT).show();
                mpStop();
            }
        }
    }

    /**
     * Resizes the preview whenever the stream reports new dimensions.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.i("onVideoSizeChanged", "onVideoSizeChanged");

        //change video size
        videoSizeChange();
    }

    /**
     * Releases the player in a background task, then clears the queue and removes the
     * notification. It releases the wifi lock and undoes the receiver, focus and media-button
     * registrations, along with the remote control client and the sleep timer.
     */
    @Override
    public void onDestroy() {

        new AsyncTask<String[], String[], String>() {
            @Override
            protected String doInBackground(String[]... params) {
                PlayerService.this.stop();
                return null;
            }
        }.execute(new String[0]);

        vPlaylist = null;
        vIndex = 0;

        // remove notification
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NID);

        //Release wifi lock if it is still acquired
        if (wifilock.isHeld()) {
            wifilock.release();
            Log.d("VideoService", "Wifilock released.");
        }

        unregisterReceiver(mediaButtonReceiver);
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        unregisterReceiver(onHeadPhoneDisconnect);
        unregisterReceiver(playerServiceBroadcastReceiver);
        killSleepTimer();
        if (mRemoteControlClientCompat != null) RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        if (mp != null) {
            try {
                mp.setDisplay(null);
            } catch (IllegalStateException | NullPointerException e) {
                // The background stop above may have released and nulled mp meanwhile.
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Installs the queue. When caching is on, each entry whose yid is in the cached-videos map is
     * replaced with the stored entry, and the album is marked for recomputation. The given list is
     * kept and changed in place.
     */
    public void setVideoList(ArrayList<Video> videos) {
        this.vPlaylist = videos;
        if (cacheEnabled) {
            for (int i = 0; i < vPlaylist.size(); i++) {
                String yid = vPlaylist.get(i).getYid();
                if (MainActivity.getCachedVideos().containsKey(yid)) {
                    vPlaylist.set(i, MainActivity.getCachedVideos().get(yid));
                }
            }
        }
        this.currentAlbum = " ";
    }

    /**
     * Handles the notification buttons. Play/pause stops playback during preparation, toggles an
     * existing player, or rebuilds the current video when there is no player; the notification is
     * then rebuilt. Hide stops playback and removes the notification. Errors are only logged.
     */
    private class PlayerServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if(NEXT_TRACK.equals(action)) {
                    Video video = nextVideo();
                    if (video != null) play(video, 0);
                } else if(PREV_TRACK.equals(action)) {
                    Video video = prevVideo();
                    if (video != null) play(video, 0);
                } else if(PLAY_PAUSE_TRACK.equals(action)) {
                    if (isPreparing) {
                        mpStop();
                    } else {
                        if (mp != null) {
                            if (PlayerService.mp.isPlaying()) {
                                mpPause();
                            } else {
                                PlayerService.this.mpPlay();
                            }
                        } else {
                            play(currentVideo(), timePosition, true);
                        }

                    }
                    setNotificationService();
                } else if(HIDE_PLAYER.equals(action)) {
                    mpStop();
                    stopForeground(true);
                } else {
                    Log.i("Action not recognized: ", action);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses only the active network; having no active network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
