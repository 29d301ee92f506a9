package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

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
        Host.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View screen = open(activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adview)).getChildCount());

        // what the player calls as each video starts
        MainActivity.addToHistory(new Video("Rain on the Window", "rN7fW2kqP0a", "https://i.ytimg.com/vi/rN7fW2kqP0a/default.jpg", 253, "Rain"), activity);
        MainActivity.addToHistory(new Video("Forest live", "dF5lS9tRc2y", "https://i.ytimg.com/vi/dF5lS9tRc2y/default.jpg", 0, "Birds", true), activity);
        MainActivity.addToHistory(new Video("Rain on the Window", "rN7fW2kqP0a", "https://i.ytimg.com/vi/rN7fW2kqP0a/default.jpg", 253, "Rain"), activity);
        screen = open(activity);
        assertEquals(activity.getString(R.string.recently_played), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        assertEquals(Arrays.asList("Rain on the Window 4:13 Rain", "Forest live Live Birds"), rows(screen));

        ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recently_played_recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("dF5lS9tRc2y", Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack()).getYid());
        assertEquals(2, Queue.getInstance().getVideos().size());

        MainActivity.premium = true;
        try {
            assertEquals(0, ((ViewGroup) open(activity).findViewById(R.id.adview)).getChildCount());
        } finally {
            MainActivity.premium = false;
        }
    }

    private static View open(MainActivity activity) {
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.recently_played)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.content_frame);
    }

    private static List<String> rows(View screen) {
        ViewGroup list = screen.findViewById(R.id.recently_played_recycler_view);
        List<String> rows = new ArrayList<>();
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
