/*
 * Checks the update prompt that appears at start when the server reports a newer version than the
 * installed one. With the default installed version, the prompt's positive button opens a list of
 * two sources. Each source starts an ACTION_VIEW intent: one to an app-store link, one to a
 * download link. With versionCode set to 2, no dialog appears.
 */
package com.velbeto.firetube.utilities.php_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.velbeto.firetube.AppDriver;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetLatestAppVersionTest {

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateFromEitherSource() throws Exception {
        MainActivity activity = AppDriver.start();
        // The version check runs as an async task, which must finish before the test looks for the
        // dialog.
        AppDriver.drainAsyncTasks();

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_available), shadowOf(update).getTitle().toString());
        assertEquals("amzn://apps/android?asin=YOUR_ASIN", choose(activity, update, 0).getDataString());
        assertEquals("https://drive.google.com/file/d/YOUR_FILE_ID/view?usp=sharing", choose(activity, update, 1).getDataString());
    }

    @Test
    public void theLatestVersionInstalledGetsNoDialog() throws Exception {
        // Sets the installed versionCode to 2 before start; the server's version is then no newer,
        // so no prompt appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        AppDriver.start();
        AppDriver.drainAsyncTasks();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent choose(MainActivity activity, AlertDialog update, int source) {
        // choose runs twice on the same prompt, and each time the positive button opens a fresh
        // source list, which becomes the latest dialog.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // getNextStartedActivity takes the intent off the started list, so each call sees only the
        // intent from its own click.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened;
    }
}
