/*
 * Supplies the shared machinery for playback services: track navigation over the Queue singleton,
 * stream URL resolution wrapped in an RxJava Single, a sleep timer that pauses playback on the
 * main thread, a foreground notification with playback controls, and a Wi-Fi lock held from
 * creation to destruction. Subclasses do the actual playback through the abstract methods. The UI
 * helpers touch playerPresenter only while bound is true; onBind and onRebind set that flag and
 * onUnbind clears it. Because onUnbind returns true, a returning client triggers onRebind, which
 * pushes the current video to the presenter and calls onServiceRebound.
 */
package com.velbeto.firetube.player.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.utilities.YtFile;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import unnamed.StreamUrlResolver;
import unnamed.VideoPlayerPresenter;

public abstract class BaseService extends Service {

    public static final String TAG = BaseService.class.getSimpleName();
    /**
     * Posts work onto the main thread; the sleep timer fires on a Timer thread and needs this to
     * reach playback and the UI.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed to binding clients, which call getService to reach this instance directly.
     */
    public final IBinder binder = new LocalBinder();
    public boolean bound = false;
    public VideoPlayerPresenter playerPresenter;
    /**
     * 0 is off, 1 repeats one track, 2 repeats all, matching updateRepeatButton.
     */
    public int repeatState = 0;
    /**
     * Wall-clock start and length of the running sleep timer, in milliseconds; both feed
     * getSleepRemaining and are reset to 0 on cancel.
     */
    public long sleepStartTime;
    public long sleepDuration;
    public boolean sleepTimerActive = false;
    /**
     * Logical types of the media.
     */
    public enum MediaType {VIDEO, AUDIO, BOTH}

    /**
     * Null whenever no sleep timer is scheduled; getSleepRemaining and cancelSleepTimer rely on
     * that.
     */
    public Timer sleepTimer;
    public WifiManager.WifiLock wifiLock;

    /**
     * Moves the queue to index and returns that video. When index is outside 0..size-1 it returns
     * null and leaves the queue untouched.
     */
    public Video playTrack(int index) {

        Video track = null;

        if (isValidTrack(index)) {
            Queue.getInstance().setCurrentTrack(index);
            track = getCurrentVideo();
        }

        return track;
    }

    /**
     * Resolution starts only when something subscribes; each subscription creates a new resolver
     * that is handed the emitter.
     */
    @SuppressLint("StaticFieldLeak")
    public Single<Uri> loadStreamUri(String yid, int quality, MediaType mediaType) {
        return Single.create((SingleOnSubscribe<Uri>) emitter ->
                new StreamUrlResolver(this, this, emitter, mediaType, quality).resolve(yid, true, true));
    }

    /**
     * Valid means 0 <= index < queue size, so an empty queue has no valid index.
     */
    public boolean isValidTrack(int index) {
        return index < Queue.getInstance().getVideos().size() && index >= 0;
    }

    /**
     * Returns null for an empty queue and the video at the current index when that index is valid.
     * Otherwise it falls back to the first video: with three videos and index 5 it returns video 0
     * without resetting the index.
     */
    public Video getCurrentVideo() {
        Video returnValue = null;
        List<Video> videos = Queue.getInstance().getVideos();
        int currentIndex = Queue.getInstance().getCurrentTrack();

        if (videos.isEmpty()) {
            returnValue = null;
        } else if (isValidTrack(currentIndex)) {
            returnValue = videos.get(currentIndex);
        } else {
            returnValue = videos.get(0);
        }

        return returnValue;
    }

    public void setPlayerPresenter(VideoPlayerPresenter playerPresenter) {
        this.playerPresenter = playerPresenter;
    }

    public abstract void clearDisplay();

    public abstract void selectTrack(int index);

    public abstract void setLoading(boolean status);

    /**
     * Only updates the button while a client is bound, because playerPresenter may be stale otherwise;
     * unknown states leave the icon as is.
     */
    public void updateRepeatButton(int state) {
        if (bound) {
            switch (state) {
                case 0: // Repeat off.
                    playerPresenter.getView().getRepeatButton().setImageResource(R.drawable.ic_repeat_white);
                    break;
                case 1: // Repeat one track.
                    playerPresenter.getView().getRepeatButton().setImageResource(R.drawable.ic_repeat_one_red);
                    break;
                case 2: // Repeat all tracks.
                    playerPresenter.getView().getRepeatButton().setImageResource(R.drawable.ic_repeat_red);
                    break;
            }
        }
    }

    public abstract void seekToPosition(int percent);

    public abstract void setRepeatState(int state);

    public abstract void setQuality(int quality);

    /**
     * Shows or hides the sleep timer indicator, and does nothing while unbound.
     */
    public void setSleepViewVisibility(boolean status) {
        if (bound) {
            playerPresenter.getView().getSleepTimerView().setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    public abstract boolean playsSplitStreams();

    public abstract boolean isLoading();

    public abstract boolean isVideoModePending();

    public abstract boolean isVideoMode();

    public abstract List<YtFile> getFormats();

    public abstract List<YtFile> selectStreams(SparseArray<YtFile> streams, MediaType mediaType, boolean all);

    public abstract void setStream(YtFile item, MediaType mediaType);

    public abstract int getQuality();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getRepeatState();

    public abstract void clearQueue();

    public abstract void pausePlayback();

    public abstract void next();

    public abstract void resetDisplay();

    public abstract void pause();

    /**
     * Advances only when a next video exists, so reaching the end returns null with the index
     * unchanged; for example, with 3 videos and current 2 the result is null.
     */
    public Video playNext() {
        Video nextTrack = null;
        int currentIndex = Queue.getInstance().getCurrentTrack();

        if (isValidTrack(currentIndex + 1)) {
            currentIndex = currentIndex + 1;
            Queue.getInstance().setCurrentTrack(currentIndex);
            nextTrack = getCurrentVideo();
        }

        return nextTrack;
    }

    /**
     * Mirrors playNext: at index 0 it returns null and keeps the index.
     */
    public Video playPrevious() {
        Video returnValue = null;
        int currentIndex = Queue.getInstance().getCurrentTrack();

        if (isValidTrack(currentIndex - 1)) {
            currentIndex = currentIndex - 1;
            Queue.getInstance().setCurrentTrack(currentIndex);
            returnValue = getCurrentVideo();
        }

        return returnValue;
    }

    public abstract void previous();

    public abstract void shuffle();

    public abstract void stop();

    public abstract void toggleVideoMode();

    public abstract void updateVideoSize();

    public abstract void suspendVideoMode();

    public abstract void onServiceRebound();

    public abstract void play();

    /**
     * Any running timer is cancelled first, so a restart replaces the old countdown instead of
     * adding a second one; the new task fires once after duration milliseconds.
     */
    public void startSleepTimer(long duration) {

        cancelSleepTimer();

        sleepTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the pause, the Toast and the view
                // update are posted to the main looper.
                mainHandler.post(() -> {
                    // Cancelling here clears the sleep fields and hides the sleep view before any
                    // pause happens.
                    cancelSleepTimer();

                    // Only playback that is still going is paused.
                    if (isPlaying()) {
                        pausePlayback();
                        Toast.makeText(getApplicationContext(), R.string.good_night, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        sleepTimer.schedule(task, duration);
        // Recorded so getSleepRemaining can subtract the elapsed time from duration.
        sleepStartTime = System.currentTimeMillis();
        sleepDuration = duration;

        sleepTimerActive = true;
        setSleepViewVisibility(sleepTimerActive);
    }

    /**
     * Does nothing when no timer exists; otherwise it stops the Timer thread and resets every
     * sleep field to its idle value.
     */
    public void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            sleepStartTime = 0;
            sleepDuration = 0;
            sleepTimerActive = false;
            setSleepViewVisibility(sleepTimerActive);
        }
    }

    /**
     * Milliseconds left: a duration of 600000 started 150000 ms ago gives 450000. The result is 0
     * when no timer is set.
     */
    public long getSleepRemaining() {
        return sleepTimer != null ? sleepDuration - (System.currentTimeMillis() - sleepStartTime) : 0;
    }

    public abstract boolean isPlaying();

    /**
     * Builds the ongoing notification from two RemoteViews layouts and promotes the service to the
     * foreground with id 1, so calling it again replaces the same notification.
     */
    public void showNotification() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Marks the launch as coming from the running service; SINGLE_TOP with CLEAR_TOP brings
        // back an existing MainActivity instead of stacking a new one.
        intent.putExtra("SERVICE_RUNNING", "SERVICE_RUNNING");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_bar);
        Video video = getCurrentVideo();
        Bitmap thumbnail = null;
        if (playerPresenter != null) {
            ImageView thumbnailView = playerPresenter.getView().getThumbnailView();
            if (video != null && video.getThumbUrl() != null && thumbnailView != null) {
                // Picasso loads asynchronously, so the drawing cache read just below may still
                // hold the previous thumbnail.
                Picasso.with(this).load(video.getThumbUrl()).into(thumbnailView);
            }
            if (thumbnailView != null) {
                // reuse the player's thumbnail as the notification icon
                thumbnailView.buildDrawingCache();
                thumbnail = thumbnailView.getDrawingCache();
                contentView.setImageViewBitmap(R.id.icon_small_notification, thumbnail);
            }
        }
        // Lets the subclass adjust the layout before the title and click targets are set.
        updateRemoteViews(contentView);
        if (video != null) {
            contentView.setTextViewText(R.id.title1, video.getTitle());
        }
        // All four broadcasts share request code 0 but differ in action, so each one gets its own
        // PendingIntent.
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.velbeto.firetube.player.BaseService.PLAY_PAUSE_TRACK"), 0);
        PendingIntent prevIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.velbeto.firetube.player.BaseService.PREV_TRACK"), 0);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.velbeto.firetube.player.BaseService.NEXT_TRACK"), 0);
        PendingIntent hideIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.velbeto.firetube.player.BaseService.HIDE_PLAYER"), 0);
        // The compact layout wires no previous button; only the big layout below does.
        contentView.setOnClickPendingIntent(R.id.pause, playPauseIntent);
        contentView.setOnClickPendingIntent(R.id.next, nextIntent);
        contentView.setOnClickPendingIntent(R.id.cancel, hideIntent);
        // Channels exist only from API 26 on; creating a channel that already exists again changes
        // nothing apart from its name.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
        // This channel id must match the one created in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.velbeto.firetube.channelid");
        builder.setSmallIcon(R.drawable.gray_logo);
        builder.setOngoing(true);
        builder.setContent(contentView);
        builder.setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        Notification notification = builder.build();
        // The expanded view is attached after build() by assigning bigContentView directly, and it
        // reuses the compact view's thumbnail bitmap.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_bar_big);
            if (thumbnail != null) {
                bigContentView.setImageViewBitmap(R.id.icon_notification, thumbnail);
            }
            updateRemoteViews(bigContentView);
            if (video != null) {
                bigContentView.setTextViewText(R.id.title1, video.getTitle());
            }
            bigContentView.setOnClickPendingIntent(R.id.pause, playPauseIntent);
            bigContentView.setOnClickPendingIntent(R.id.prev, prevIntent);
            bigContentView.setOnClickPendingIntent(R.id.next, nextIntent);
            bigContentView.setOnClickPendingIntent(R.id.cancel, hideIntent);
            notification.bigContentView = bigContentView;
        }
        startForeground(1, notification);
    }

    public abstract void updateRemoteViews(RemoteViews contentView);

    @Override
    public IBinder onBind(Intent intent) {
        // The bound flag gates every UI update on playerPresenter.
        bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Held from creation until onDestroy so Wi-Fi stays active while the device sleeps.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the sleep timer so it does not fire after the service is gone.
        cancelSleepTimer();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        super.onDestroy();
    }

    /**
     * Needs playerPresenter to have been set by an earlier client, because it is used here without
     * a check.
     */
    @Override
    public void onRebind(Intent intent) {
        bound = true;

        // update the player view widget
        playerPresenter.setVideo(getCurrentVideo());

        // call any extra rebind tasks
        onServiceRebound();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind, not onBind, when a client binds again.
        bound = false;

        return true;
    }

    /**
     * Local-only binder: clients in the same process cast the IBinder to LocalBinder and call
     * getService.
     */
    public class LocalBinder extends Binder {
        public BaseService getService() {
            return BaseService.this;
        }
    }

    /**
     * Only showNotification calls this, behind an API 26 check, because NotificationChannel does
     * not exist on older releases.
     */
    public final void createNotificationChannel() {
        // The id of the channel.
        String id = "com.velbeto.firetube.channelid";
        // The user-visible name of the channel.
        CharSequence name = getString(R.string.notification_playback_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(id, name,  importance);
        // Configure the notification channel.
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);
        // Playback notifications stay silent, with no vibration and no sound.
        mChannel.enableVibration(false);
        mChannel.setSound(null, null);
        mChannel.setShowBadge(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);
    }
}
