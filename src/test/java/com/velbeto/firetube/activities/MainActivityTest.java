/*
 * Launches MainActivity from the package's launcher intent and checks its first state. The
 * drawer's header row offers sign-in, the playlists heading follows the fixed drawer items, and
 * the player panel starts collapsed.
 */
package com.velbeto.firetube.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensTheHubWithItsDrawer() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        ListAdapter drawer = MainActivity.getDrawerList().getAdapter();
        TextView name = (TextView) drawer.getView(0, null, MainActivity.getDrawerList()).findViewById(R.id.txtName);
        assertEquals(activity.getString(R.string.sign_in), name.getText().toString());
        // Row 0 is the profile header and rows 1 to drawerItems.length are the fixed items, so the
        // heading comes next; with 5 items it would be row 6.
        int playlistsHeader = MainActivity.drawerItems.length + 1;
        assertEquals(activity.getString(R.string.playlists),
                ((TextView) drawer.getView(playlistsHeader, null, MainActivity.getDrawerList())).getText().toString());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, MainActivity.slidingPanel.getPanelState());
    }
}
