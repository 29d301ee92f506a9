/*
 * Drives Google sign-in and sign-out through MainActivity with the AppDriver helpers. The first
 * test stores a playlist for the test account on the backend with a direct POST, then signs in
 * through the account chooser. It checks that the drawer header shows the name, e-mail, picture
 * and cover, and that the stored playlist is loaded into the drawer. Signing out through the
 * header's confirm dialog then clears the account, the playlists and the playlist rows. The second
 * test backs out of the chooser and expects nobody signed in and no progress showing.
 */
package com.velbeto.firetube.utilities;

import static com.velbeto.firetube.AppDriver.await;
import static com.velbeto.firetube.AppDriver.drawerText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppDriver.start();
    }

    @Test
    public void signInShowsTheProfileAndPlaylistsAndSignOutClearsThem() throws Exception {
        // Seeds the server before signing in, so the playlist fetch that follows sign-in has one
        // playlist to return.
        HttpURLConnection save = (HttpURLConnection) new URL("http://backend.example/firetube/androidPHP/save_playlist.php").openConnection();
        save.setDoOutput(true);
        try (OutputStream out = save.getOutputStream()) {
            // Form fields are URL-encoded: the @ is written as %40, and the playlist JSON goes
            // through URLEncoder.
            out.write(("email=test.user%40example.com&name=Kept&playlistID=0&playlist="
                    + URLEncoder.encode("[{\"track\":1,\"title\":\"Rain on the Window\",\"yid\":\"rN7fW2kqP0a\"}]", "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response makes the request complete before sign-in starts.
        save.getInputStream().close();

        Activity hub = AppDriver.openSignIn(activity);
        ListView accounts = (ListView) shadowOf(hub).getContentView();
        // The chooser's accounts load asynchronously; the test waits for both and picks the first.
        await(() -> accounts.getCount() == 2);
        accounts.performItemClick(null, 0, 0);
        AppDriver.returnResult(activity, hub);
        // Sign-in is treated as finished once the titles hold the one seeded playlist.
        await(() -> MainActivity.playlistTitles.length == 1);

        View header = header();
        assertEquals("Test User", ((TextView) header.findViewById(R.id.txtName)).getText().toString());
        assertEquals("test.user@example.com", ((TextView) header.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("test.user@example.com", MainActivity.getSignedInAccount());
        // The profile picture and the cover background load asynchronously, so the test waits for
        // both drawables.
        await(() -> ((ImageView) header.findViewById(R.id.imgProfilePic)).getDrawable() != null && header.getBackground() != null);
        assertEquals("https://lh3.googleusercontent.com/a/test-user/cover.jpg", MainActivity.getCoverUrl());
        // Position drawerItems.length + 2 is the first playlist row.
        assertEquals("Kept", drawerText(MainActivity.drawerItems.length + 2));
        assertEquals(1, MainActivity.getPlaylists().get(0).getVideos().size());

        header.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the sign-out work posted to the main looper before the header is checked.
        ShadowLooper.idleMainLooper();
        // header() builds the row again, so this reads the refreshed header rather than the old
        // view.
        assertEquals(activity.getString(R.string.sign_in), ((TextView) header().findViewById(R.id.txtName)).getText().toString());
        assertNull(MainActivity.getSignedInAccount());
        assertEquals(0, MainActivity.getPlaylists().size());
        // With no playlists, the adapter holds only the rows before the first playlist row.
        assertEquals(MainActivity.drawerItems.length + 2, MainActivity.getDrawerList().getAdapter().getCount());
    }

    @Test
    public void aCancelledSignInLeavesTheUserSignedOut() throws Exception {
        Activity hub = AppDriver.openSignIn(activity);
        // Backing out of the chooser is the cancel path; its result is still handed back to the
        // main activity.
        hub.onBackPressed();
        AppDriver.returnResult(activity, hub);

        assertNull(MainActivity.getSignedInAccount());
        assertFalse(ProgressUtility.isProgressShown());
        assertEquals(activity.getString(R.string.sign_in), ((TextView) header().findViewById(R.id.txtName)).getText().toString());
    }

    private View header() {
        // Position 0 of the drawer list is the header; passing a null convertView builds a fresh
        // view on each call.
        return MainActivity.getDrawerList().getAdapter().getView(0, null, MainActivity.getDrawerList());
    }
}
