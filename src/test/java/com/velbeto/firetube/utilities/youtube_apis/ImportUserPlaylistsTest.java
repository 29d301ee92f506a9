/*
 * Tests importing a YouTube user's playlists into the signed-in account. The drawer's import item
 * asks for a user name. For a known user, a multi-choice dialog lists that user's playlists, and
 * the checked ones are fetched with all their songs and added to the drawer. An unknown name gives
 * a toast. A direct YouTubeImportUserPlaylists run checks that track numbers keep counting across
 * result pages.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import static com.velbeto.firetube.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Video;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportUserPlaylistsTest {

    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        activity = AppDriver.start();
        AppDriver.signIn(activity);
    }

    @After
    public void signOut() {
        // Signs out after each test so the next one starts signed out.
        activity.showScreen("signin");
    }

    @Test
    public void theChosenPlaylistsOfAYouTubeUserComeIntoTheDrawerWithAllTheirSongs() throws Exception {
        askForUser("meadowlarkmusic");
        // The choice dialog appears once the user's playlists have been fetched; before that, the
        // latest dialog is the name prompt, which has no list view.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rainy Day Favourites", shadowOf(choice).getItems()[0].toString());
        assertEquals("Acoustic Mornings", shadowOf(choice).getItems()[1].toString());
        // Clicking both items checks them, so both playlists are imported.
        shadowOf(choice).clickOnItem(0);
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> MainActivity.playlistTitles.length == 2);

        List<Video> rainy = playlist("Rainy Day Favourites").getVideos();
        // Checking the first, second and last ids of the 12 songs shows the order is kept.
        assertEquals(12, rainy.size());
        assertEquals("rN7fW2kqP0a", rainy.get(0).getYid());
        assertEquals("sM4rL9uBy1c", rainy.get(1).getYid());
        assertEquals("fW3lZ7tYk0O", rainy.get(11).getYid());
        assertEquals(4, playlist("Acoustic Mornings").getVideos().size());
    }

    @Test
    public void anUnknownUserNameGivesItsMessage() throws Exception {
        askForUser("nosuchuser");
        await(() -> activity.getString(R.string.no_youtube_user).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void songsAreNumberedOnAcrossPages() throws Exception {
        // Imports a single playlist by title and id, without the name prompt or the choice dialog.
        YouTubeImportUserPlaylists megamix = new YouTubeImportUserPlaylists("Arcade Megamix", "PLretroArcadeMegamix0000008", activity);
        megamix.importPlaylists();
        // 22 songs span more than one result page; the test waits until all of them are in.
        await(() -> megamix.songs.size() == 22);
        for (int i = 0; i < 22; i++) {
            // Tracks run from 1 to 22 without starting again at a page boundary.
            assertEquals(i + 1, megamix.songs.get(i).getTrack());
        }
        assertEquals("fW3lZ7tYk0O", megamix.songs.get(21).getYid());
    }

    private static Playlist playlist(String title) {
        // findFirst().get() throws when no playlist has that title, which fails the test.
        return MainActivity.getPlaylists().stream().filter(p -> p.getTitle().equals(title)).findFirst().get();
    }

    private void askForUser(String userName) {
        // Adds 1 for the header row to get the import item's drawer position.
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.import_playlists)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(userName);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the lookup of the user name starts.
        ShadowLooper.idleMainLooper();
    }
}
