/*
 * Drives the player fragment that MainActivity keeps in its sliding panel against a real
 * PlayerService running the "mediaplayer" engine. After play, the test draws frames so the panel
 * opens, then waits for the service. It then works each control in turn and checks the effect on
 * the service or the views: play and pause, seeking, repeat, quality, video mode across
 * orientation changes, the sleep timer and next. The second test checks formatTime on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.PlayerService;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theScreenInThePanelShowsAndDrivesThePlayingService() {
        Host.install();
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity activity = controller.get();
        // player is a static field on MainActivity, filled once setup has run.
        VideoPlayerFragment screen = MainActivity.player;
        // before any service the quality button does nothing
        screen.qualityButton.performClick();
        activity.play(0, Arrays.asList(new Video("Rain on the Window", "rN7fW2kqP0a", null, 253, ""),
                new Video("Rain", "sM4rL9uBy1c", null, 200, "")));
        // the host draws frames, which carry the panel's slide
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        // Ten rounds of 50 ms give the panel 500 ms of looper time to finish expanding.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, MainActivity.slidingPanel.getPanelState());
        Host.until(() -> VideoPlayerFragment.getCurrentService() != null && playing());
        PlayerService service = (PlayerService) VideoPlayerFragment.getCurrentService();
        // 253 s shows as 4:13; a single-digit minute is padded to two places with a no-break
        // space.
        assertEquals("\u00a04:13", screen.durationText.getText().toString());

        // the elapsed time and the bar follow playback (the stand-in's medium lasts 30 s)
        ShadowLooper.idleMainLooper(15500, TimeUnit.MILLISECONDS);
        assertEquals("\u00a00:15", screen.positionText.getText().toString());
        // The bar runs from 0 to 100 over the medium's length, so 50 is half of the 30 s.
        assertEquals(50, screen.seekBar.getProgress());

        screen.playPauseButton.performClick();
        assertFalse(playing());
        screen.playPauseButton.performClick();
        assertTrue(playing());

        // The listener gets the same start, change and stop sequence as a drag, and Host.idle then
        // lets the service apply the seek.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(screen.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(screen.seekBar);
        screen.seekBar.setProgress(80);
        seek.onStopTrackingTouch(screen.seekBar);
        Host.idle();
        // 80 out of 100 over a 30000 ms medium gives 24000 ms.
        assertEquals(24000, service.getCurrentPosition());

        screen.repeatButton.performClick();
        assertEquals(1, service.getRepeatState());

        // the quality dialog lists the stream's formats; a choice reloads with it
        screen.qualityButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MP4 128kbit/s", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("MP4 96kbit/s", dialog.getListView().getAdapter().getItem(1).toString());
        // The second entry, MP4 96kbit/s, maps to itag 18, so choosing it reloads the stream at
        // quality 18.
        dialog.getListView().performItemClick(null, 1, 1);
        Host.until(() -> playing() && service.getQuality() == 18);

        // video mode: landscape gives fullscreen video, portrait brings the controls back
        screen.modeButton.performClick();
        assertTrue(service.videoMode);
        // configurationChange hands the new orientation to the running activity; in video mode,
        // landscape hides the header and the controller.
        controller.configurationChange(orientation(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, screen.rootView.findViewById(R.id.video_controller).getVisibility());
        controller.configurationChange(orientation(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(View.VISIBLE, screen.rootView.findViewById(R.id.video_controller).getVisibility());

        service.startSleepTimer(60000);
        // A running sleep timer shows the sleep icon in the activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_icon).getVisibility());

        screen.nextButton.performClick();
        // Next moves the two-item queue, started at track 0, on to track 1.
        assertEquals(1, Queue.getInstance().getCurrentTrack());
    }

    @Test
    public void timesShowMinutesAndSecondsPaddedToTwoPlaces() {
        // Milliseconds are cut to whole seconds, so 125999 gives 125 s, shown as 2:05. 3725000
        // gives 62:05: minutes go past 59, and there is no padding once they have two digits.
        assertEquals("\u00a00:00", VideoPlayerPresenter.formatTime(0));
        assertEquals("\u00a02:05", VideoPlayerPresenter.formatTime(125999));
        assertEquals("62:05", VideoPlayerPresenter.formatTime(3725000));
    }

    private static boolean playing() {
        // Needs a current service; the wait above checks that one exists before calling this.
        return VideoPlayerFragment.getCurrentService().isPlaying();
    }

    private Configuration orientation(int orientation) {
        // Copies the current configuration so that only the orientation differs.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.orientation = orientation;
        return configuration;
    }
}
