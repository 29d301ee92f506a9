package com.velbeto.firetube.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.R;
import com.velbeto.firetube.utilities.NavigationDrawerUtility;

/**
 * The app's hub: toolbar, navigation drawer (profile header, fixed items, the user's playlists), a
 * content frame for the screens the drawer opens, and the player in a sliding panel.
 */
public class MainActivity extends BaseActivity {

    /**
     * The drawer's fixed items, in the first section under the profile header.
     */
    public static String[] drawerItems = new String[0];
    /**
     * Titles of the user's playlists, in the drawer's "Playlists" section.
     */
    public static String[] playlistTitles = new String[0];
    public static SlidingUpPanelLayout slidingPanel;

    private static ListView drawerList;
    private static String personName;
    private static String personEmail;
    private static String personPhotoUrl;
    private static String coverUrl;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    public static ListView getDrawerList() {
        return drawerList;
    }

    public static String getPersonName() {
        return personName;
    }

    public static String getPersonEmail() {
        return personEmail;
    }

    public static String getPersonPhotoUrl() {
        return personPhotoUrl;
    }

    public static String getCoverUrl() {
        return coverUrl;
    }

    public static void onProfileClicked(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerItems = getResources().getStringArray(R.array.drawer_items);
        NavigationDrawerUtility.resetAdapterPlaylists(this);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClicked(position);
            }
        });

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Position 0 is the profile header; the fixed items follow, then the "Playlists" header and
     * the playlists.
     */
    public void onDrawerItemClicked(int position) {
        drawerLayout.closeDrawers();
    }
}
