/*
 * Tests local playback through PlayerService: the @Before method starts a three-video queue and
 * keeps the service for the tests to read. The tests send the service's intent actions as
 * broadcasts, let the main looper's clock run to a track's end, and change repeat and shuffle
 * directly. They then check the queue's current index, the quality, the latest toast and the
 * loading overlay. The index is set and read through Queue.getInstance() on the same queue the
 * activity was given.
 */
package com.velbeto.firetube.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerService service;
    private MainActivity activity;

    @Before
    public void startThreeVideos() {
        Host.install();
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer").commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        activity.play(0, Arrays.asList(new Video("Rain on the Window", "rN7fW2kqP0a", null, 253, ""),
                new Video("Lost Tape Session", "lT5pS2eXm2S", null, 200, ""),
                new Video("Rain", "sM4rL9uBy1c", null, 200, "")));
        Host.until(() -> Host.service(PlayerService.class) != null);
        service = (PlayerService) Host.service(PlayerService.class);
        Host.until(this::playing);
    }

    @Test
    public void playsTheQueueFromTheWatchPagesWithTheNotificationsControls() {
        assertEquals(22, service.getQuality());
        assertEquals("Rain on the Window", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());

        broadcast("PLAY_PAUSE_TRACK");
        assertFalse(playing());
        broadcast("PLAY_PAUSE_TRACK");
        assertTrue(playing());

        // the next video's page has no stream: its error shows and the one after it plays
        broadcast("NEXT_TRACK");
        // The index lands on 2, not 1: the second video is passed over, and its error is the
        // latest toast.
        Host.until(() -> Queue.getInstance().getCurrentTrack() == 2 && playing());
        assertEquals(app.getString(R.string.video_getting_failed), ShadowToast.getTextOfLatestToast());

        // the last video ends: the queue stops there, without a loading screen
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Host.idle();
        // With no track after the third, the index stays at 2 and nothing plays.
        assertFalse(playing());
        assertEquals(2, Queue.getInstance().getCurrentTrack());
        assertEquals(View.INVISIBLE, MainActivity.player.getLoadingOverlay().getVisibility());
    }

    @Test
    public void repeatAndShuffleRules() {
        // With repeat state 1, the end of track 0 starts track 0 again instead of moving to 1.
        service.setRepeatState(1);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Host.until(this::playing);
        assertEquals(0, Queue.getInstance().getCurrentTrack());

        // Putting the index on the last track first makes the next end show what state 2 does
        // there: the index wraps to 0.
        Queue.getInstance().setCurrentTrack(2);
        service.setRepeatState(2);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Host.until(() -> playing() && Queue.getInstance().getCurrentTrack() == 0);

        Queue.getInstance().setCurrentTrack(2);
        Video current = service.getCurrentVideo();
        List<Video> before = new ArrayList<>(Queue.getInstance().getVideos());
        // Shuffling puts the current video first and sets the index to 0; the size and containsAll
        // checks confirm the same three videos remain.
        service.shuffle();
        assertEquals(current, Queue.getInstance().getVideos().get(0));
        assertEquals(0, Queue.getInstance().getCurrentTrack());
        assertTrue(Queue.getInstance().getVideos().containsAll(before));
        assertEquals(3, Queue.getInstance().getVideos().size());
    }

    @Test
    public void aStreamThatCannotBeOpenedIsTriedAgainInAnotherFormat() {
        // Opening the third video's stream at quality 22 throws, so after the skip it plays at
        // quality 18 instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://www.youtube.com/videoplayback?id=sM4rL9uBy1c&itag=22"),
                new IOException("unreachable"));
        // the second video's page has no stream; the third's first format can't be opened
        broadcast("NEXT_TRACK");
        Host.until(() -> Queue.getInstance().getCurrentTrack() == 2 && playing());
        assertEquals(18, service.getQuality());
    }

    private boolean playing() {
        return service.isPlaying();
    }

    private void broadcast(String action) {
        // Each action name is appended to the service's action prefix, and Host.idle is called
        // before the caller's next check.
        app.sendBroadcast(new Intent("com.velbeto.firetube.player.BaseService." + action));
        Host.idle();
    }
}
