/*
 * Runs a two-video queue on the engine chosen when no media_player preference is set, and checks
 * the history it leaves. The wait loop advances the main looper 100 ms per check until the queue
 * is on its second track and the SplitStreamPlayer's ExoPlayer reports STATE_ENDED. The history is
 * then read back from the serialized "recent" preference, newest first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.velbeto.firetube.Host;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.PlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplitStreamPlayerTest {

    /**
     * The default engine setting is "exoplayer". Robolectric's AudioTrack takes every frame as
     * played at once, so each track runs to its end straight away: the queue goes through to its
     * last track, which ends.
     */
    @Test
    public void theDefaultEnginePlaysTheQueueThroughToItsEnd() {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        activity.play(0, Arrays.asList(new Video("Rain on the Window", "rN7fW2kqP0a", null, 253, ""),
                new Video("Summer Rain Lullaby", "sM4rL9uBy1c", null, 187, "")));

        Host.until(() -> {
            // Advancing looper time lets the service's and the player's posted work run between
            // checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            PlayerService service = (PlayerService) Host.service(PlayerService.class);
            // The cast expects the default engine to be SplitStreamPlayer; any other engine fails
            // the test with a ClassCastException.
            SplitStreamPlayer engine = service == null ? null : (SplitStreamPlayer) service.getMediaPlayer();
            return Queue.getInstance().getCurrentTrack() == 1 && engine != null && engine.player != null
                    && engine.player.getPlaybackState() == Player.STATE_ENDED;
        });
        // The second video ended last, so its id comes first.
        assertEquals(Arrays.asList("sM4rL9uBy1c", "rN7fW2kqP0a"), Arrays.asList(history().get(0).getYid(), history().get(1).getYid()));
    }

    @SuppressWarnings("unchecked")
    private static List<Video> history() {
        try {
            Object recent = ObjectSerializer.deserialize(RuntimeEnvironment.getApplication()
                    .getSharedPreferences("ftPrefs", 0).getString("recent", null));
            // No stored value gives an empty list, so a missing history fails at the index lookups
            // in the assert, not here.
            return recent == null ? new ArrayList<Video>() : (List<Video>) recent;
        } catch (IOException e) {
            // A history that cannot be read fails the test with its cause kept.
            throw new AssertionError(e);
        }
    }
}
