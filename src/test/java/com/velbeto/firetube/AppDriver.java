package com.velbeto.firetube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.velbeto.firetube.activities.MainActivity;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the program from its start as a user does, for the tests.
 */
public final class AppDriver {

    /** Clears the stand-in server's state, readies the host's services and launches the app through its launcher intent. */
    public static MainActivity start() throws Exception {
        // Opening and closing the stream sends the GET; it comes before launch so no test sees
        // state from another.
        new URL("http://backend.example/stubs/reset").openStream().close();
        // Installed before the activity is built, so it is in place from the app's first lifecycle
        // calls.
        Host.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so the returned activity is on screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Taps the drawer's header and opens the sign-in screen it asks for. */
    public static Activity openSignIn(MainActivity activity) {
        // Row 0 is the header; a null convertView makes a fresh view to click.
        MainActivity.getDrawerList().getAdapter().getView(0, null, MainActivity.getDrawerList()).performClick();
        // peek leaves the request queued, so returnResult can still take it with get.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SignInHubActivity.class, intent).setup().get();
    }

    /** Hands the sign-in screen's result back to the hub, as Android does when it finishes. */
    public static void returnResult(MainActivity activity, Activity hub) {
        // get removes the request, so each returnResult consumes one.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** Signs in with the stand-in's first account, test.user@example.com, and waits for its playlists. */
    public static void signIn(MainActivity activity) throws Exception {
        Activity hub = openSignIn(activity);
        ListView accounts = (ListView) shadowOf(hub).getContentView();
        // The account list fills in asynchronously; await runs the looper while it waits.
        await(() -> accounts.getCount() > 0);
        accounts.performItemClick(null, 0, 0);
        returnResult(activity, hub);
        // A cover URL is the sign that sign-in has finished.
        await(() -> MainActivity.getCoverUrl() != null);
        drainAsyncTasks();
    }

    /** The text of the drawer's row at this position. */
    public static String drawerText(int position) {
        return ((TextView) MainActivity.getDrawerList().getAdapter().getView(position, null, MainActivity.getDrawerList())).getText().toString();
    }

    /** Runs what the main looper holds, then waits for every AsyncTask started so far (they run one after another) and what it posted. */
    public static void drainAsyncTasks() throws Exception {
        ShadowLooper.idleMainLooper();
        // An array, since the anonymous class can only capture effectively final locals.
        boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        await(() -> done[0]);
        // Runs what the finished tasks posted.
        ShadowLooper.idleMainLooper();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; a condition already true returns without running the
        // looper.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private AppDriver() {
    }
}
