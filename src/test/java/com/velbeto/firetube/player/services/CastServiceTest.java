/*
 * Exercises casting: the @Before method starts a two-video queue locally, presses the media route
 * menu item, and waits until the player fragment is in cast mode with the receiver's
 * RemoteMediaClient playing. The tests then drive the receiver through the fragment's buttons, the
 * service's seek, looper time and direct play and pause calls. They check the queue index, the
 * now-playing title, the stream duration and the play button's drawable. The first test also
 * presses the route item again to return playback to a local PlayerService.
 */
package com.velbeto.firetube.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.VideoPlayerFragment;

@RunWith(RobolectricTestRunner.class)
public class CastServiceTest {

    private static final String THUMB = "https://i.ytimg.com/vi/rN7fW2kqP0a/hqdefault.jpg";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private VideoPlayerFragment screen;

    @Before
    public void castAQueuePlayingLocally() {
        Host.install();
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer").commit();
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        screen = MainActivity.player;
        activity.play(0, Arrays.asList(new Video("Rain on the Window", "rN7fW2kqP0a", THUMB, 253, ""),
                new Video("Rain", "sM4rL9uBy1c", null, 200, "")));
        Host.until(() -> VideoPlayerFragment.getCurrentService() instanceof PlayerService
                && VideoPlayerFragment.getCurrentService().isPlaying());

        castButton();
        Host.until(() -> screen.castMode && receiver() != null && receiver().isPlaying());
    }

    @Test
    public void theQueuePlaysOnTheReceiverUntilTheSessionEnds() {
        // Once casting, no PlayerService is found, though the fragment's current service still
        // reports quality 22.
        assertNull(Host.service(PlayerService.class));
        assertEquals(22, VideoPlayerFragment.getCurrentService().getQuality());
        assertEquals("Rain on the Window", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
        assertEquals(0, Queue.getInstance().getCurrentTrack());
        // The video's 253-second duration reaches the receiver in milliseconds.
        assertEquals(253000, receiver().getStreamDuration());

        screen.playPauseButton.performClick();
        Host.idle();
        assertFalse(receiver().isPlaying());
        assertEquals(R.drawable.btn_play, shadowDrawable());
        screen.playPauseButton.performClick();
        Host.idle();
        assertTrue(receiver().isPlaying());

        // The argument acts as a percentage: 50 percent of 253000 ms is 126500.
        VideoPlayerFragment.getCurrentService().seekToPosition(50);
        assertEquals(126500, receiver().getApproximateStreamPosition());

        // the track's end moves to the next; at the queue's end repeat-all starts it again
        ShadowLooper.idleMainLooper(127, TimeUnit.SECONDS);
        Host.until(() -> receiver().isPlaying() && Queue.getInstance().getCurrentTrack() == 1);
        assertEquals("Rain", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
        screen.repeatButton.performClick();
        screen.repeatButton.performClick();
        // After two repeat presses, 201 seconds pass the 200-second track's end, and the 253000
        // duration shows the queue wrapped to the first track.
        ShadowLooper.idleMainLooper(201, TimeUnit.SECONDS);
        Host.until(() -> receiver().isPlaying() && receiver().getStreamDuration() == 253000);

        screen.nextButton.performClick();
        Host.until(() -> receiver().isPlaying() && receiver().getStreamDuration() == 200000);

        // Pressing the route item again ends the session; playback returns to a PlayerService and
        // no CastService remains.
        castButton();
        Host.until(() -> !screen.castMode && VideoPlayerFragment.getCurrentService() instanceof PlayerService
                && VideoPlayerFragment.getCurrentService().isPlaying());
        assertNull(Host.service(CastService.class));
    }

    @Test
    public void receiverStatesMoveTheService() {
        CastService service = (CastService) VideoPlayerFragment.getCurrentService();
        MainActivity.setSleepTimer(1, 30);
        // 1 hour 30 minutes is (60 + 30) × 60 × 1000 = 5400000 ms, checked to within one second.
        assertEquals(5400000, MainActivity.getSleepTimerRemaining(), 1000);
        // Pausing and playing on the receiver itself, not through the fragment, still swaps the
        // button's drawable.
        receiver().pause();
        Host.idle();
        assertEquals(R.drawable.btn_play, shadowDrawable());
        receiver().play();
        Host.idle();
        assertEquals(R.drawable.btn_pause, shadowDrawable());

        // an end reported while the next load is under way is not the loaded track's end
        service.loading = true;
        // 254 seconds pass the 253-second first track, yet with loading set the index stays 0;
        // clearing the flag and calling updatePlaybackState lets that end advance to track 1.
        ShadowLooper.idleMainLooper(254, TimeUnit.SECONDS);
        assertEquals(0, Queue.getInstance().getCurrentTrack());
        service.loading = false;
        service.updatePlaybackState();
        Host.until(() -> receiver().isPlaying() && Queue.getInstance().getCurrentTrack() == 1);
    }

    private RemoteMediaClient receiver() {
        // Null while there is no cast session, so the conditions in setup can be checked before
        // casting starts.
        return activity.getCastSession() == null ? null : activity.getCastSession().getRemoteMediaClient();
    }

    private void castButton() {
        activity.toolbar.getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        Host.idle();
    }

    private int shadowDrawable() {
        // Returns the resource id the button's current drawable was created from, so btn_play and
        // btn_pause can be told apart.
        return org.robolectric.Shadows.shadowOf(screen.playPauseButton.getDrawable()).getCreatedFromResId();
    }
}
