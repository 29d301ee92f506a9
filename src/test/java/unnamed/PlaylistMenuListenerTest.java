/*
 * Tests the options list in the player panel, opened from player_options, while two videos play
 * from the second. Option 0 builds a related mix, option 1 adds the playing song to a playlist,
 * and option 6 saves the queue as a playlist. Signed in, option 6 saves under a typed name and
 * option 1 appends to a chosen playlist. A queue that did not come from a saved playlist, or whose
 * playlist was deleted, asks for a new name. Signed out, option 1 asks the user to sign in. Two
 * tests check that the related mix fills the queue, even when a later page fails.
 */
package unnamed;

import static com.velbeto.firetube.AppDriver.await;
import static com.velbeto.firetube.AppDriver.drainAsyncTasks;
import static com.velbeto.firetube.AppDriver.drawerText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeSearchRelated;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistMenuListenerTest {

    private MainActivity activity;

    @Before
    public void playTwoVideos() throws Exception {
        activity = AppDriver.start();
        // Starting at index 1 makes Summer Rain the playing video: it is the song added to a
        // playlist and the seed of the related mix.
        activity.play(1, Arrays.asList(new Video("Rain on the Window", "rN7fW2kqP0a", null, 253, ""),
                new Video("Summer Rain", "sM4rL9uBy1c", null, 200, "")));
    }

    @After
    public void signOut() {
        activity.showScreen("signin");
    }

    @Test
    public void theQueueIsSavedAsAPlaylistAndThePlayingSongAddedToIt() throws Exception {
        AppDriver.signIn(activity);
        choose(6);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Queue mix");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drainAsyncTasks();
        assertEquals("Queue mix", drawerText(MainActivity.drawerItems.length + 2));
        assertEquals(2, MainActivity.getPlaylists().get(0).getVideos().size());

        Playlist saved = MainActivity.getPlaylists().get(0);
        // Item 3 of the list that opens picks the playlist just saved.
        choose(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The song is added to the local playlist at once as track 3, before the server round trip
        // completes.
        assertEquals(3, saved.getVideos().get(2).getTrack());
        drainAsyncTasks();
        // After draining, the reloaded playlist from the server also has Summer Rain third.
        assertEquals("sM4rL9uBy1c", MainActivity.getPlaylists().get(0).getVideos().get(2).getYid());
    }

    @Test
    public void aQueueFromElsewhereOrADeletedPlaylistIsSavedUnderANewName() throws Exception {
        AppDriver.signIn(activity);
        new StorePlaylistsAndRetrievePlaylists(activity, MainActivity.getSignedInAccount(), "Rainy", "0", Arrays.asList(
                new Video(1, "rN7fW2kqP0a", "Rain on the Window"), new Video(2, "sM4rL9uBy1c", "Summer Rain"))).send();
        drainAsyncTasks();
        // Plays the saved playlist, then replaces the queue with a song from elsewhere, so the
        // queue no longer matches Rainy.
        playFirstPlaylist();
        MainActivity.playVideos(Arrays.asList(new Video("Café in the Rain", "cF3rS8eNd2e", null, 180, "")), activity);

        choose(6);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Café");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drainAsyncTasks();
        // Saving that queue makes a second playlist instead of overwriting Rainy, which keeps its
        // first song.
        assertEquals(Arrays.asList("Rainy", "Café"), Arrays.asList(MainActivity.playlistTitles));
        assertEquals("rN7fW2kqP0a", MainActivity.getPlaylists().get(0).getVideos().get(0).getYid());

        playFirstPlaylist();
        int first = MainActivity.drawerItems.length + 2;
        // A long press on the playing playlist, then item 1, deletes it on the server.
        MainActivity.getDrawerList().getOnItemLongClickListener().onItemLongClick(MainActivity.getDrawerList(), null, first, first);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        drainAsyncTasks();
        choose(6);
        // With its playlist gone, saving the queue again asks for a name through an EditText.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
    }

    @Test
    public void signedOutAddingAsksToSignIn() {
        choose(1);
        assertEquals(activity.getString(R.string.sign_in_to_save), ShadowToast.getTextOfLatestToast());
        // Besides the toast, an activity is started for a result so the user can sign in.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theRelatedMixFillsTheQueueFromThePlayingVideo() throws Exception {
        choose(0);
        // The mix is built asynchronously; the test waits for it to fill the queue with 12 videos.
        await(() -> Queue.getInstance().getVideos().size() == 12);
        // The playing video is the seed, and it leads the new queue.
        assertEquals("sM4rL9uBy1c", MainActivity.seedVideoId);
        assertEquals("sM4rL9uBy1c", Queue.getInstance().getVideos().get(0).getYid());
    }

    @Test
    public void aRelatedMixPageThatFailsAfterTheFirstStillQueuesWhatWasFound() throws Exception {
        // Builds the related search by hand as if page 1 had already found two videos, with page 2
        // next and a token that makes that request fail.
        YouTubeSearchRelated related = new YouTubeSearchRelated(activity, new Video("Summer Rain", "sM4rL9uBy1c", null, 200, ""));
        related.videos.add(related.paramVideo);
        related.videos.add(new Video("Rain on the Window", "rN7fW2kqP0a", null, 253, ""));
        related.resultsPage = 2;
        related.nextPageToken = "not-a-token";
        related.new GetYouTubeRelatedVideosTask().execute();
        drainAsyncTasks();
        // The two videos found before the failure are still queued, in order.
        assertEquals(Arrays.asList("sM4rL9uBy1c", "rN7fW2kqP0a"),
                Queue.getInstance().getVideos().stream().map(Video::getYid).collect(Collectors.toList()));
    }

    /** Opens the drawer's first playlist and plays it from its first song. */
    private void playFirstPlaylist() {
        int first = MainActivity.drawerItems.length + 2;
        MainActivity.getDrawerList().performItemClick(null, first, first);
        ShadowLooper.idleMainLooper();
        ((PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onItemClick(0);
    }

    /** Opens the player panel's options and picks one. */
    private void choose(int option) {
        activity.findViewById(R.id.player_options).performClick();
        ListView options = (ListView) shadowOf(activity.optionsDialog).getView();
        // The view that the adapter builds for that position is passed as the clicked view, with
        // the id equal to the position.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        ShadowLooper.idleMainLooper();
    }
}
