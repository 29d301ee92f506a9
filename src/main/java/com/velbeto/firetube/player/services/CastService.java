/*
 * Plays the current queue video on a remote Cast receiver, using the Cast session held by the
 * player presenter's view. playVideo resets the view and shows loading, then loadStreamUrl
 * resolves a stream URL on an IO thread. startPlayback builds the media description and loads it
 * on the remote client with autoplay and any pending seek. updatePlaybackState reads the remote
 * player state and idle reason and maps them onto presenter and notification state; a finished
 * video goes to onCompletion, which picks the next video by repeat mode. The methods share the
 * loading, playbackState, pendingSeek, lastPosition and disposable fields. Notification buttons
 * arrive as broadcasts handled by ControlReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.velbeto.firetube.player.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.utilities.YtFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.AppLog;
import unnamed.VideoPlayerFragment;

/**
 * Service variant whose playback happens on the Cast receiver, so the local video display hooks
 * below are left empty and split streams are never played.
 */
public class CastService extends BaseService {
    public static final String TAG = CastService.class.getSimpleName();
    /**
     * Seek request as a percentage from 0 to 100, stored by seekToPosition while there is no
     * remote media session; startPlayback turns it into milliseconds and sets it back to 0.
     */
    public int pendingSeek = 0;
    /**
     * Last player state read from the remote client; 2 means playing, which isPlaying and
     * updateRemoteViews rely on.
     */
    public int playbackState;
    /**
     * True from showLoading until the remote reports playing or reset runs; while set, idle
     * reports don't advance the queue and remote position and duration aren't read.
     */
    public boolean loading = false;
    /**
     * Position in milliseconds, returned by getCurrentPosition when the remote position can't be
     * read.
     */
    public int lastPosition;
    public ControlReceiver receiver = new ControlReceiver();
    public List<YtFile> streamList;
    public YtFile currentStream;
    /**
     * Passed to loadStreamUri on every lookup; stays -1 until setQuality is called.
     */
    public int quality = -1;
    /**
     * Subscription of the current stream URL lookup, kept so that reset, onDestroy and a new
     * playVideo can cancel it.
     */
    public Disposable disposable;

    /**
     * Builds one track per queued video, with the queue index as the track id and the video's yid
     * as content id; a queue of three videos gives ids 0, 1 and 2.
     */
    public final List<MediaTrack> buildTracks() {
        final List<MediaTrack> tracks = new ArrayList<>();
        for (int i = 0; i < Queue.getInstance().getVideos().size(); i++) {
            MediaTrack.Builder builder = new MediaTrack.Builder(i, 2);
            builder.setContentId(Queue.getInstance().getVideos().get(i).getYid());
            tracks.add(builder.build());
        }
        return tracks;
    }

    /**
     * An existing remote session is simply resumed; without one the current video is loaded again
     * from the start.
     */
    public void resumePlayback() {
        if (playerPresenter.getView().getCastSession().getRemoteMediaClient().hasMediaSession()) {
            playerPresenter.getView().getCastSession().getRemoteMediaClient().play();
        } else {
            playVideo(getCurrentVideo());
        }
    }

    /**
     * Stops remote media, cancels any lookup and returns the view to a paused, zeroed state.
     * Loading is cleared before showNotification, so the notification no longer shows the stop
     * icon and progress.
     */
    public void reset() {
        playerPresenter.getView().getCastSession().getRemoteMediaClient().stop();
        if (disposable != null) disposable.dispose();
        playerPresenter.setPausedState();
        playerPresenter.getView().setSeekProgress(0);
        playerPresenter.getView().setBufferProgress(0);
        playerPresenter.getView().setTimeText(getString(R.string.time));
        playerPresenter.stopProgressUpdates();
        playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
        loading = false;
        showNotification();
    }

    @Override
    public void updateVideoSize() {

    }

    @Override
    public void toggleVideoMode() {

    }

    @Override
    public void resetDisplay() {

    }

    @Override
    public void shuffle() {

    }

    @Override
    public void suspendVideoMode() {

    }

    @Override
    public void stop() {
        // Stopping only resets remote and view state through reset.
        reset();
    }

    /**
     * Quality and video-mode buttons are hidden while casting; nothing happens when no presenter
     * is attached.
     */
    public final void hideControls() {
        if (playerPresenter != null) {
            playerPresenter.getView().getQualityButton().setVisibility(View.INVISIBLE);
            playerPresenter.getView().getVideoModeButton().setVisibility(View.INVISIBLE);
        }
    }

    public final void showLoading() {
        if (playerPresenter != null) {
            playerPresenter.setLoadingState();
            playerPresenter.getView().getProgressBar().setVisibility(View.VISIBLE);
        }
        // Set before showNotification so updateRemoteViews draws the loading variant.
        loading = true;
        showNotification();
    }

    public final void playCurrent() {
        Video video = getCurrentVideo();
        playVideo(video);
    }

    @Override
    public void clearDisplay() {

    }

    public void updatePlaybackState() {
        playbackState = playerPresenter.getView().getCastSession().getRemoteMediaClient().getPlayerState();
        // The idle reason is read together with the state so that a finished video can be told
        // apart from other idle cases.
        int idleReason = playerPresenter.getView().getCastSession().getRemoteMediaClient().getIdleReason();
        switch (playbackState) {
            case 1: // idle
                // idle reason 1: playback finished
                if (idleReason == 1 && !loading) {
                    // The loading check keeps an idle report that arrives while the next video is
                    // being fetched from advancing the queue a second time.
                    onCompletion();
                }
                break;
            case 2: // playing
                // Clearing loading lets getCurrentPosition and getDuration read remote values
                // again.
                loading = false;
                if (playerPresenter != null) {
                    playerPresenter.startProgressUpdates();
                    playerPresenter.setPlayingState();
                    playerPresenter.getView().getProgressBar().setVisibility(View.INVISIBLE);
                    playerPresenter.getView().getLoadingOverlay().setVisibility(View.INVISIBLE);
                    playerPresenter.getView().getPlayPauseButton().setVisibility(View.VISIBLE);
                }
                showNotification();
                break;
            case 3: // paused
                if (playerPresenter != null) {
                    playerPresenter.setPausedState();
                    playerPresenter.stopProgressUpdates();
                }
                showNotification();
                break;
            case 4: // buffering
            case 5: // loading
                // Buffering and loading share this branch; unlike the others it doesn't refresh
                // the notification.
                loading = true;
                if (playerPresenter != null) playerPresenter.setLoadingState();
                break;
        }
    }

    @Override
    public void selectTrack(int index) {
        Video video = playTrack(index);
        // A null result from playTrack leaves playback unchanged.
        if (video != null) playVideo(video);
    }

    @Override
    public List<YtFile> selectStreams(final SparseArray<YtFile> streams, MediaType mediaType, boolean all) {
        // Only non-DASH formats are kept, sorted from highest to lowest quality. The result is
        // also saved as streamList, which getFormats returns.
        final List<YtFile> videoStreams = new ArrayList<>();
        for (int i = 0; i < streams.size(); i++) {
            // Walks entries by position with keyAt, so gaps between keys don't matter.
            final YtFile stream = streams.get(streams.keyAt(i));
            if (!stream.getFormat().isDash()) {
                videoStreams.add(stream);
            }
        }
        // Comparing rhs to lhs sorts heights in descending order; streams of height 360, 1080 and
        // 720 come out as 1080, 720, 360.
        Collections.sort(videoStreams, (YtFile lhs, YtFile rhs) -> Integer.compare(
                rhs.getFormat().getHeight(), lhs.getFormat().getHeight()));

        streamList = videoStreams;
        return videoStreams;
    }

    public final Single<String> getStreamUrl(String yid) {
        // Builds the watch page URL from the video id, which loadStreamUri resolves to a playable
        // stream URI.
        final String url = String.format("https://www.youtube.com/watch?v=%s", yid);
        // quality is the value last passed to setQuality; it starts at -1.
        return loadStreamUri(url, quality, MediaType.BOTH).map(Uri::toString);
    }

    @Override
    public void updateRemoteViews(RemoteViews remoteViews) {
        // Loading takes precedence over playbackState, so a buffering video shows the progress bar
        // and stop icon. Each branch picks the grey icon on Lollipop and above and the white one
        // below.
        if (loading) {
            remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_stop_grey);
            } else {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_stop_white);
            }
        } else if (playbackState == 2) { // playing
            remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_pause_grey);
            } else {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_pause_white);
            }
        } else {
            remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_play_grey);
            } else {
                remoteViews.setImageViewResource(R.id.pause, R.drawable.ic_play_white);
            }
        }
    }

    public final void loadStreamUrl(Video video) {
        // A null video ends in the same reset and toast as a failed lookup.
        if (video == null) {
            showError(new Throwable("Something went wrong. Please try again"));
            return;
        }
        AppLog.info("get streaming uris for " + video.getTitle());
        // The lookup runs on an IO thread and delivers on the main thread, since startPlayback and
        // showError both touch views.
        disposable = getStreamUrl(video.getYid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(CastService.this::startPlayback
                        , e -> {
                            AppLog.error(e);
                            showError(e);
                        });
    }

    @Override
    public void setStream(YtFile currentStream, MediaType mediaType) {
        // mediaType is ignored; only the stream is kept for getQuality.
        this.currentStream = currentStream;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void playVideo(Video video) {
        // A lookup still running for an earlier video is cancelled so its URL can't start playback
        // after this request.
        if (loading && disposable != null) {
            disposable.dispose();
        }
        if (playerPresenter != null) {
            playerPresenter.setPausedState();
            playerPresenter.getView().getLoadingOverlay().setVisibility(View.VISIBLE);
            playerPresenter.getView().getPlayPauseButton().setVisibility(View.GONE);
            playerPresenter.getView().setSeekProgress(0);
            playerPresenter.getView().setBufferProgress(0);
            // The view is filled from getCurrentVideo, while the stream is looked up for the
            // passed video.
            playerPresenter.setDuration(getCurrentVideo().getDuration());
            playerPresenter.getView().setTimeText(getString(R.string.time));
            if (getCurrentVideo() != null && getCurrentVideo().getTitle() != null) {
                playerPresenter.setVideo(getCurrentVideo());
            }
        }
        // A seek left from the previous video is dropped here; a seek made during the lookup that
        // follows is still applied by startPlayback.
        pendingSeek = 0;
        updateRepeatButton(repeatState);
        // showLoading sets loading before the lookup starts, so a playVideo call during the lookup
        // cancels it.
        showLoading();
        loadStreamUrl(video);
    }

    public final void startPlayback(final String streamingUrl) {
        AppLog.info("found Link, loading video");
        // Metadata carries the current video's title and, when present, its thumbnail as a web
        // image.
        MediaMetadata metadata = new MediaMetadata(3);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", getCurrentVideo().getTitle());
        if (getCurrentVideo().getThumbUrl() != null)
            metadata.addImage(new WebImage(Uri.parse(getCurrentVideo().getThumbUrl())));
        // A JSON conversion failure is only printed and doesn't stop the load.
        try {
            Gson converter = new Gson();
            JSONObject jsonObj = new JSONObject(converter.toJson(getCurrentVideo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The stream URL is the content id; the duration is kept in seconds, so 200 s becomes
        // 200000 ms.
        MediaInfo.Builder builder = new MediaInfo.Builder(streamingUrl);
        MediaInfo mediaInfo = builder.setContentType("video/mp4")
                .setMediaTracks(buildTracks())
                .setStreamType(1)
                .setStreamDuration(getCurrentVideo().getDuration() * 1000L)
                .setMetadata(metadata)
                .build();
        // Without a connected session nothing is loaded and pendingSeek keeps its value.
        if (playerPresenter.getView().getCastSession().isConnected()) {
            if (pendingSeek > 0) {
                // pendingSeek holds a percentage of the duration, 0 to 100, until here; it becomes
                // a position in milliseconds. Example: duration 200 s and pendingSeek 25 give
                // 200000 * 0.25 = 50000.
                pendingSeek = (int) (getCurrentVideo().getDuration() * 1000 * (pendingSeek / 100f));
            }
            final MediaLoadOptions.Builder loadOptions = new MediaLoadOptions.Builder();
            loadOptions.setAutoplay(true);
            // A pendingSeek of 0 starts the video from the beginning.
            loadOptions.setPlayPosition(pendingSeek);
            // The status listener only logs the result code.
            playerPresenter.getView().getCastSession().getRemoteMediaClient().load(mediaInfo, loadOptions.build()).addStatusListener(new PendingResult.StatusListener() {
                @Override
                public void onComplete(Status status) {
                    AppLog.debug("status %s", status.getStatusCode());
                }
            });

            // Cleared after the load so a later load starts at 0 unless a new seek arrives.
            pendingSeek = 0;
            MainActivity.onVideoStarted(getCurrentVideo(), getApplicationContext());
        }
    }

    public final void showError(Throwable throwable) {
        // reset runs before the toast so the view leaves the loading state; the toast shows the
        // throwable's message, such as the one for a null video.
        reset();
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServiceRebound() {
        // A view that reattaches during a load gets the loading overlay and progress bar back and
        // no play button.
        if (loading) {
            playerPresenter.getView().getProgressBar().setVisibility(View.VISIBLE);
            playerPresenter.getView().getPlayPauseButton().setVisibility(View.INVISIBLE);
            playerPresenter.getView().getLoadingOverlay().setVisibility(View.VISIBLE);
        }
        hideControls();
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void play() {
        resumePlayback();
    }

    @Override
    public void previous() {
        Video video = playPrevious();
        if (video != null) playVideo(video);
    }

    @Override
    public void clearQueue() {
        // Clearing keeps only the current video, placed at index 0 so it stays the current track.
        ArrayList<Video> list = new ArrayList<>();
        list.add(getCurrentVideo());
        Queue.getInstance().setQueue(list, 0);
        Toast.makeText(getApplicationContext(), R.string.queue_cleared, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void seekToPosition(int progress) {
        if (playerPresenter.getView().getCastSession().getRemoteMediaClient().hasMediaSession()) {
            // progress is a percentage of the current video's duration. Example: duration 300 s
            // and progress 10 give position 30000 ms.
            lastPosition = (int) (getCurrentVideo().getDuration() * 1000 * (progress / 100f));
            playerPresenter.getView().getCastSession().getRemoteMediaClient().seek(new MediaSeekOptions.Builder()
                    .setPosition(lastPosition)
                    .build());
        } else {
            // Without a media session the percentage is kept for startPlayback, which applies it
            // as the start position.
            pendingSeek = progress;
        }
    }

    @Override
    public void setRepeatState(int state) {
        repeatState = state;
        updateRepeatButton(repeatState);
    }

    @Override
    public int getCurrentPosition() {
        // lastPosition also covers the disconnected case.
        int pos = lastPosition;
        if (playerPresenter.getView().getCastSession().isConnected()) {
            // The remote position is read only when no load is in progress; during a load the
            // last known position is returned.
            if (!isLoading()) {
                // The remote position is approximate and in milliseconds; it is rounded to an int
                // and cached in lastPosition.
                pos = Math.round(playerPresenter.getView().getCastSession().getRemoteMediaClient().getApproximateStreamPosition());
                lastPosition = pos;
            }
        }
        return pos;
    }

    @Override
    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public int getDuration() {
        // The video's own duration is used while disconnected or loading; otherwise the remote
        // stream duration is returned.
        int duration = getCurrentVideo().getDuration();
        return playerPresenter.getView().getCastSession().isConnected() && !isLoading() ?
                (int) (playerPresenter.getView().getCastSession().getRemoteMediaClient().getStreamDuration()) : duration;
    }

    @Override
    public int getQuality() {
        // Reports the itag of the stream passed to setStream.
        return currentStream.getFormat().getItag();
    }

    @Override
    public boolean playsSplitStreams() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void next() {
        Video video = playNext();
        if (video != null) {
            playVideo(video);
        }
    }

    @Override
    public void pausePlayback() {
        if (playerPresenter.getView().getCastSession().getRemoteMediaClient().hasMediaSession())
            playerPresenter.getView().getCastSession().getRemoteMediaClient().pause();
    }

    /**
     * Called when the remote goes idle with reason 1 outside a load. Repeat mode 1 replays the
     * current video; mode 2 wraps to track 0 at the end of the queue; in other cases playNext
     * decides, and a null result leaves playback stopped. Example: a queue of 5 at track 4 in mode
     * 2 fails isValidTrack(5), so track 0 plays.
     */
    public final void onCompletion() {
        if (MainActivity.queueOpen) {
            MainActivity.queueView.highlightTrack(Queue.getInstance().getCurrentTrack());
        }
        // A missing presenter surfaces here as a NullPointerException, which is caught so the
        // queue still advances.
        try {
            playerPresenter.stopProgressUpdates();
        } catch (NullPointerException e) {
        }
        if (repeatState == 1) {
            playVideo(getCurrentVideo());
        } else {
            if (repeatState == 2 && !isValidTrack((Queue.getInstance().getCurrentTrack() + 1))) {
                Queue.getInstance().setCurrentTrack(0);
                playVideo(getCurrentVideo());
            } else {
                Video video = playNext();
                if (video != null) {
                    playVideo(video);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These actions are the same strings ControlReceiver compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velbeto.firetube.player.BaseService.NEXT_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.PREV_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.PLAY_PAUSE_TRACK");
        filter.addAction("com.velbeto.firetube.player.BaseService.HIDE_PLAYER");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted with id 1.
        nm.cancel(1);
        if (disposable != null) disposable.dispose();
        // Unregistered here to balance the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Syncs an attached view with the remote client before deciding whether to start playback.
        hideControls();
        if (playerPresenter != null) {
            if (playerPresenter.getView().getCastSession().getRemoteMediaClient().isPlaying())
                playerPresenter.setPlayingState();
            else
                playerPresenter.setLoadingState();
        }
        // If a start was requested, the current video is loaded. If not, only the video info is shown
        // and the view is synced with the receiver's state.
        if (VideoPlayerFragment.takeStartRequest()) {
            playCurrent();
        } else {
            if (playerPresenter != null) {
                playerPresenter.setVideo(getCurrentVideo());
                updatePlaybackState();
            }
        }
        showNotification();
        // START_NOT_STICKY keeps the system from recreating the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public boolean isVideoModePending() {
        return false;
    }

    @Override
    public boolean isVideoMode() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Answers from the cached state of the last updatePlaybackState, not from the remote
        // client.
        return playbackState == 2;
    }

    @Override
    public void cancelSleepTimer() {
        super.cancelSleepTimer();
    }

    @Override
    public long getSleepRemaining() {
        return super.getSleepRemaining();
    }

    @Override
    public int getRepeatState() {
        return repeatState;
    }

    @Override
    public List<YtFile> getFormats() {
        // Null until selectStreams has run.
        return streamList;
    }

    public class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if ("com.velbeto.firetube.player.BaseService.NEXT_TRACK".equals(action)) {
                    final Video video = playNext();
                    if (video != null) playVideo(video);
                } else if ("com.velbeto.firetube.player.BaseService.PREV_TRACK".equals(action)) {
                    final Video video = playPrevious();
                    if (video != null) playVideo(video);
                } else if ("com.velbeto.firetube.player.BaseService.PLAY_PAUSE_TRACK".equals(action)) {
                    // During a load, play/pause acts as stop, matching the stop icon in the
                    // notification; with no remote session it loads the current video.
                    if (loading) reset();
                    else if (playerPresenter.getView().getCastSession().getRemoteMediaClient().hasMediaSession()) {
                        if (playerPresenter.getView().getCastSession().getRemoteMediaClient().isPlaying()) pausePlayback();
                        else resumePlayback();
                    } else playVideo(getCurrentVideo());
                    showNotification();
                } else if ("com.velbeto.firetube.player.BaseService.HIDE_PLAYER".equals(action)) {
                    reset();
                    // Hiding the player resets playback and removes the foreground notification.
                    stopForeground(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
