/*
 * Tests playlists stored on the server for a signed-in account through
 * StorePlaylistsAndRetrievePlaylists. Saving fills the drawer, a long press renames or deletes a
 * playlist, and a server error is toasted while the drawer is left as it was. A free account's
 * fourth playlist leads to the premium upgrade. Each test signs in first. The teardown resets the
 * static billing and premium flags, signs out, and then asks the backend how many requests carried
 * the account's e-mail over plain HTTP, failing unless the answer is none.
 */
package com.velbeto.firetube.utilities.php_apis;

import static com.velbeto.firetube.AppDriver.drainAsyncTasks;
import static com.velbeto.firetube.AppDriver.drawerText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.activities.UpgradeActivity;
import com.velbeto.firetube.models.Video;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsOnServerTest {

    /**
     * Both songs, as tracks 1 and 2, are sent with every save.
     */
    private static final List<Video> SONGS = Arrays.asList(new Video(1, "rN7fW2kqP0a", "Rain on the Window"),
            new Video(2, "sM4rL9uBy1c", "Summer Rain"));

    private MainActivity activity;
    /**
     * The drawer position of the first playlist row, set once the activity has started.
     */
    private int first;

    @Before
    public void signIn() throws Exception {
        activity = AppDriver.start();
        AppDriver.signIn(activity);
        first = MainActivity.drawerItems.length + 2;
    }

    @After
    public void signOut() throws Exception {
        // Both flags are static and would carry over into the next test, so they are reset here.
        BillingClient.setPurchasesPaidForTest(false);
        MainActivity.premium = false;
        activity.showScreen("signin");
        try (Scanner reply = new Scanner(new URL("http://backend.example/stubs/cleartext-emails").openStream())) {
            assertEquals("the account's e-mail crossed plain HTTP", "{\"count\":0}", reply.nextLine());
        }
    }

    @Test
    public void aSavedPlaylistShowsInTheDrawerAndIsRenamedAndDeletedFromIt() throws Exception {
        // An id of "0" stores a new playlist; a non-zero id names an existing one, as the error
        // test shows.
        save("Road trip", "0");
        assertEquals("Road trip", drawerText(first));
        assertEquals(2, MainActivity.getPlaylists().get(0).getVideos().size());
        assertEquals("rN7fW2kqP0a", MainActivity.getPlaylists().get(0).getVideos().get(0).getYid());

        // Item 0 of the long-press menu renames the playlist and item 1 deletes it.
        longPressAndChoose(first, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Long drive");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename goes to the server as an async task, which must finish before the drawer
        // shows the new title.
        drainAsyncTasks();
        assertEquals("Long drive", drawerText(first));

        longPressAndChoose(first, 1);
        drainAsyncTasks();
        assertEquals(0, MainActivity.playlistTitles.length);
        // After the deletion the adapter count equals first, so no playlist rows remain.
        assertEquals(first, MainActivity.getDrawerList().getAdapter().getCount());
    }

    @Test
    public void aServerErrorIsShownAndTheDrawerKept() throws Exception {
        save("Road trip", "0");
        save("Elsewhere", "99");
        // The toast joins the server's message and the try-again string with no separator.
        assertEquals("Playlist 99 was not found" + activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        // The failed save leaves only the one playlist saved earlier.
        assertEquals(1, MainActivity.playlistTitles.length);
    }

    @Test
    public void aFreeAccountsFourthPlaylistOffersPremiumWhichOnlyAPaidPurchaseGives() throws Exception {
        save("One", "0");
        save("Two", "0");
        save("Three", "0");
        // The fourth save on a free account is refused and the premium dialog is shown instead;
        // the later save of "Four" is what brings the count to four.
        save("Four", "0");
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.over_3_playlists), shadowOf(premium).getMessage().toString());
        premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Builds the upgrade screen from the intent that the dialog's positive button started.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        upgrade.findViewById(R.id.buy).performClick();
        // While purchases are not marked paid, buying only gives a toast, and the ad stays, both
        // now and after a restart.
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isAdFree(activity));
        assertEquals(1, recentlyPlayedBanner().getChildCount());
        // The restart shows that the unpaid state holds for a new launch as well.
        restart();
        assertEquals(1, recentlyPlayedBanner().getChildCount());

        BillingClient.setPurchasesPaidForTest(true);
        upgrade.findViewById(R.id.buy).performClick();
        drainAsyncTasks();
        // After the paid purchase the account is ad-free and the banner slot is empty.
        assertTrue(MainActivity.isAdFree(activity));
        assertEquals(0, recentlyPlayedBanner().getChildCount());
        save("Four", "0");
        // Premium lets the fourth playlist through: the three earlier ones plus this one.
        assertEquals(4, MainActivity.playlistTitles.length);
        restart();
        // The banner stays empty after a restart even though the static premium flag is false, so
        // being ad-free does not rest on that flag alone.
        assertEquals(0, recentlyPlayedBanner().getChildCount());
    }

    /** A new start through the launcher intent, with premium back at false as in a new process. */
    private void restart() {
        MainActivity.premium = false;
        activity = Robolectric.buildActivity(MainActivity.class, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())).setup().get();
    }

    /** Opens Recently played from the drawer: its banner slot. */
    private ViewGroup recentlyPlayedBanner() {
        // The fixed item's index plus 1 for the header row gives its drawer position.
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.recently_played)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        // The adview slot holds one child while an ad is shown and none when the account is
        // ad-free.
        return activity.findViewById(R.id.adview);
    }

    private void save(String name, String id) throws Exception {
        // Sending and then draining makes the save and the reload finish before any assertion.
        new StorePlaylistsAndRetrievePlaylists(activity, MainActivity.getSignedInAccount(), name, id, SONGS).send();
        drainAsyncTasks();
    }

    private void longPressAndChoose(int position, int item) {
        // Calls the listener directly with a null view and an id equal to the position.
        MainActivity.getDrawerList().getOnItemLongClickListener().onItemLongClick(MainActivity.getDrawerList(), null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
}
