package com.velbeto.firetube.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        new URL("http://backend.example/stubs/reset").openStream().close();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void signInShowsTheProfileAndPlaylistsAndSignOutClearsThem() throws Exception {
        post("http://backend.example/firetube/androidPHP/save_playlist.php", "email=test.user%40example.com&name=Kept"
                + "&playlistID=0&playlist=" + URLEncoder.encode("[{\"track\":1,\"title\":\"Rain on the Window\",\"yid\":\"rN7fW2kqP0a\"}]", "UTF-8"));

        Activity hub = openSignIn();
        ListView accounts = (ListView) shadowOf(hub).getContentView();
        await(() -> accounts.getCount() == 2);
        accounts.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = returnResult(hub);
        await(() -> MainActivity.playlistTitles.length == 1);

        View header = header();
        assertEquals("Test User", ((TextView) header.findViewById(R.id.txtName)).getText().toString());
        assertEquals("test.user@example.com", ((TextView) header.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("test.user@example.com", MainActivity.getSignedInAccount());
        await(() -> ((ImageView) header.findViewById(R.id.imgProfilePic)).getDrawable() != null && header.getBackground() != null);
        assertEquals("https://lh3.googleusercontent.com/a/test-user/cover.jpg", MainActivity.getCoverUrl());
        assertEquals("Kept", text(MainActivity.drawerItems.length + 2));
        assertEquals(1, MainActivity.getPlaylists().get(0).getVideos().size());

        header.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sign_in), ((TextView) header().findViewById(R.id.txtName)).getText().toString());
        assertNull(MainActivity.getSignedInAccount());
        assertEquals(0, MainActivity.getPlaylists().size());
        assertEquals(MainActivity.drawerItems.length + 2, MainActivity.getDrawerList().getAdapter().getCount());
    }

    @Test
    public void aCancelledSignInLeavesTheUserSignedOut() throws Exception {
        Activity hub = openSignIn();
        hub.onBackPressed();
        returnResult(hub);

        assertNull(MainActivity.getSignedInAccount());
        assertFalse(ProgressUtility.isProgressShown());
        assertEquals(activity.getString(R.string.sign_in), ((TextView) header().findViewById(R.id.txtName)).getText().toString());
    }

    /** Taps the drawer's header and opens the sign-in screen it asks for. */
    private Activity openSignIn() {
        header().performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull(request);
        return Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
    }

    /** Hands the sign-in screen's result back to the hub, as Android does when it finishes. */
    private ShadowActivity.IntentForResult returnResult(Activity hub) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return request;
    }

    private View header() {
        return MainActivity.getDrawerList().getAdapter().getView(0, null, MainActivity.getDrawerList());
    }

    private String text(int position) {
        return ((TextView) MainActivity.getDrawerList().getAdapter().getView(position, null, MainActivity.getDrawerList())).getText().toString();
    }

    static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        connection.getInputStream().close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
