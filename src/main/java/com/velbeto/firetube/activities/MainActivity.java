package com.velbeto.firetube.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.R;
import com.velbeto.firetube.fragments.QueueListFragment;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.NavigationDrawerUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ObjectSerializer;
import unnamed.RecentlyPlayedFragment;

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
    /**
     * Set once the server has recorded the user's purchase; premium users see no ads.
     */
    public static boolean premium;
    /**
     * The recently played list keeps at most this many videos, the latest first.
     */
    public static final int HISTORY_SIZE = 50;
    /**
     * The queue view, opened from the drawer; queueOpen while it is on screen.
     */
    public static QueueListFragment queueView;
    public static boolean queueOpen;

    private static ArrayList<Playlist> playlists = new ArrayList<>();
    private static int currentPlaylistIndex = -1;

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

    public static ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public static void setPlaylists(ArrayList<Playlist> newPlaylists) {
        playlists = newPlaylists;
    }

    /**
     * The index in getPlaylists() of the playlist on screen, -1 when none is.
     */
    public static int getCurrentPlaylistIndex() {
        return currentPlaylistIndex;
    }

    /**
     * Rebuilds the open queue view from the queue, whose list may have been replaced.
     */
    public static void refreshQueue() {
        queueView.getFragmentManager().beginTransaction().detach(queueView).attach(queueView).commit();
    }

    public static boolean isAdFree(Context context) {
        return premium;
    }

    /**
     * Puts the video first in the recently played list ("recent" in ftPrefs), dropping its earlier
     * entry and the oldest beyond HISTORY_SIZE.
     */
    @SuppressWarnings("unchecked")
    public static void addToHistory(Video video, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE);
        try {
            ArrayList<Video> history = (ArrayList<Video>) ObjectSerializer.deserialize(preferences.getString("recent", null));
            if (history == null) {
                history = new ArrayList<>();
            }
            for (int i = history.size() - 1; i >= 0; i--) {
                if (history.get(i).getYid().equals(video.getYid())) {
                    history.remove(i);
                }
            }
            history.add(0, video);
            while (history.size() > HISTORY_SIZE) {
                history.remove(history.size() - 1);
            }
            preferences.edit().putString("recent", ObjectSerializer.serialize(history)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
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
        String item = position >= 1 && position <= drawerItems.length ? drawerItems[position - 1] : "";
        if (item.equals(getString(R.string.queue))) {
            setTitle(R.string.queue);
            openScreen(new QueueListFragment());
        } else if (item.equals(getString(R.string.recently_played))) {
            openScreen(new RecentlyPlayedFragment());
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Plays the videos from the given position on: they become the queue.
     */
    public void play(int position, List<Video> videos) {
        Queue.getInstance().setQueue(new ArrayList<>(videos), position);
    }

    private void openScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
    }
}
