/*
 * Walks the recently played screen from an empty history through three plays to replaying a row.
 * open clicks the drawer entry, runs the main looper and returns the content frame, which the test
 * fetches again after each change. playing needs both a playing PlayerService and a matching
 * now_playing title, so each wait ends only when the named video is on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.PlayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedFragmentTest {

    @Test
    public void drawerShowsThePlayedVideosLatestFirstAndATapPlaysOne() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install();
        // Chooses the "mediaplayer" engine over the default, and commit writes it before the
        // activity is built.
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer").commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View screen = open(activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adview)).getChildCount());

        // three plays, the player writing the history as each starts
        Video a = new Video("Rain on the Window", "rN7fW2kqP0a", "https://i.ytimg.com/vi/rN7fW2kqP0a/default.jpg", 253, "Rain");
        // The trailing true marks this video live, so its row shows Live where a time would be.
        Video live = new Video("Forest live", "dF5lS9tRc2y", "https://i.ytimg.com/vi/dF5lS9tRc2y/default.jpg", 0, "Birds", true);
        Video c = new Video("Café Rain Serenade", "cF3rS8eNd2e", "https://i.ytimg.com/vi/cF3rS8eNd2e/default.jpg", 222, "Café");
        activity.play(0, Arrays.asList(a, live, c));
        Host.until(() -> playing(activity, a));
        app.sendBroadcast(new Intent("com.velbeto.firetube.player.BaseService.NEXT_TRACK"));
        Host.until(() -> playing(activity, live));
        app.sendBroadcast(new Intent("com.velbeto.firetube.player.BaseService.NEXT_TRACK"));
        Host.until(() -> playing(activity, c));

        screen = open(activity);
        assertEquals(activity.getString(R.string.recently_played), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // Each row joins title, duration and description; 253 s reads 4:13 and 222 s reads 3:42,
        // with the newest play first.
        assertEquals(Arrays.asList("Café Rain Serenade 3:42 Café", "Forest live Live Birds", "Rain on the Window 4:13 Rain"), rows(screen));

        ((RecyclerView) screen.findViewById(R.id.recently_played_recycler_view))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 holds the first video played, so the tap must start a again.
        Host.until(() -> playing(activity, a));

        // premium is static, so finally restores it even if the assert fails, keeping later tests
        // in this process on the non-premium path.
        MainActivity.premium = true;
        try {
            assertEquals(0, ((ViewGroup) open(activity).findViewById(R.id.adview)).getChildCount());
        } finally {
            MainActivity.premium = false;
        }
    }

    private static boolean playing(MainActivity activity, Video video) {
        PlayerService service = (PlayerService) Host.service(PlayerService.class);
        // The null check comes first, so a missing service gives false instead of an error.
        return service != null && service.isPlaying()
                && ((TextView) activity.findViewById(R.id.now_playing)).getText().toString().equals(video.getTitle());
    }

    private static View open(MainActivity activity) {
        // The position clicked is one past the entry's index in drawerItems, and the same value is
        // passed as the row id.
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.recently_played)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.content_frame);
    }

    private static List<String> rows(View screen) {
        ViewGroup list = screen.findViewById(R.id.recently_played_recycler_view);
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children of the RecyclerView are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.recent_title) + " " + text(row, R.id.recent_duration) + " " + text(row, R.id.recent_description));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
