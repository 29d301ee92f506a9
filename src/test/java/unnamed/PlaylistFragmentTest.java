/*
 * Walks through a server playlist opened in PlaylistFragment. After a three-song playlist is saved
 * and opened from the drawer, tapping a row plays the playlist from that row. A drag and release
 * reorders the playlist and a swipe removes a row; each change is saved to the server through the
 * snackbar's action. A long press enters selection mode, whose add-to-queue action appends the
 * song to the queue. The fragment is read again from content_frame after each save, so each step
 * works on the screen shown at that time.
 */
package unnamed;

import static com.velbeto.firetube.AppDriver.await;
import static com.velbeto.firetube.AppDriver.drainAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.SnackBarUtility;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    private MainActivity activity;

    @After
    public void signOut() {
        activity.showScreen("signin");
    }

    @Test
    public void anOpenedPlaylistPlaysIsReorderedAndTrimmedOnTheServerAndFeedsTheQueue() throws Exception {
        activity = AppDriver.start();
        AppDriver.signIn(activity);
        new StorePlaylistsAndRetrievePlaylists(activity, MainActivity.getSignedInAccount(), "Rainy", "0", Arrays.asList(
                new Video(1, "rN7fW2kqP0a", "Rain on the Window"), new Video(2, "sM4rL9uBy1c", "Summer Rain"),
                new Video(3, "cF3rS8eNd2e", "Café in the Rain"))).send();
        drainAsyncTasks();

        // Position of the first playlist row, after the header and the fixed items.
        int first = MainActivity.drawerItems.length + 2;
        MainActivity.getDrawerList().performItemClick(null, first, first);
        ShadowLooper.idleMainLooper();
        PlaylistFragment screen = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Rainy", activity.getTitle().toString());
        assertEquals(Arrays.asList("rN7fW2kqP0a", "sM4rL9uBy1c", "cF3rS8eNd2e"), yids(screen.getAdapter().getVideos()));

        row(screen, 1).itemView.performClick();
        // The tapped row, position 1, becomes the current track, and the queue takes the whole
        // playlist in the order shown.
        assertEquals(1, Queue.getInstance().getCurrentTrack());
        assertEquals(yids(screen.getAdapter().getVideos()), yids(Queue.getInstance().getVideos()));

        // The gesture callback is built by hand on the fragment, with the adapter cast to
        // ItemMoveListener, so the drag can be driven without touch events.
        PlaylistFragment.SwipeCallback gestures = screen.new SwipeCallback((ItemMoveListener) screen.getAdapter());
        // Moving row 0 onto row 1 swaps the first two songs; clearView ends the drag, and the
        // snackbar's action then saves it.
        gestures.onMove(screen.listView, row(screen, 0), row(screen, 1));
        gestures.clearView(screen.listView, row(screen, 1));
        tapSave();
        assertEquals(Arrays.asList("sM4rL9uBy1c", "rN7fW2kqP0a", "cF3rS8eNd2e"), yids(MainActivity.getPlaylists().get(0).getVideos()));

        screen = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Swiping the third row toward END removes that song from the playlist.
        screen.new SwipeCallback((ItemMoveListener) screen.getAdapter()).onSwiped(row(screen, 2), ItemTouchHelper.END);
        tapSave();
        assertEquals(Arrays.asList("sM4rL9uBy1c", "rN7fW2kqP0a"), yids(MainActivity.getPlaylists().get(0).getVideos()));

        screen = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        row(screen, 0).itemView.performLongClick();
        // The long press selects row 0 and starts the action mode, whose add-to-queue item is run
        // directly.
        screen.actionMode.getMenu().performIdentifierAction(R.string.add_to_queue, 0);
        // The queue still holds the three songs from the earlier tap, so the added song makes
        // four, at index 3.
        await(() -> Queue.getInstance().getVideos().size() == 4);
        assertEquals("sM4rL9uBy1c", Queue.getInstance().getVideos().get(3).getYid());
        // Selection mode has ended after the action.
        assertFalse(screen.selectionMode);
    }

    private static RecyclerView.ViewHolder row(PlaylistFragment screen, int position) {
        // Lays out pending changes first, because findViewHolderForAdapterPosition returns null
        // for rows that are not laid out.
        ShadowLooper.idleMainLooper();
        return screen.listView.findViewHolderForAdapterPosition(position);
    }

    private static void tapSave() throws Exception {
        // Clicks the action on the static snackbar, then drains the async save.
        SnackBarUtility.mSnackBar.getView().findViewById(R.id.snackbar_action).performClick();
        drainAsyncTasks();
    }

    private static List<String> yids(List<Video> videos) {
        List<String> yids = new ArrayList<>();
        for (Video video : videos) {
            yids.add(video.getYid());
        }
        return yids;
    }
}
