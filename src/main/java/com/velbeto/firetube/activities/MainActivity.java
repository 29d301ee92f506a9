package com.velbeto.firetube.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.R;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.CastService;
import com.velbeto.firetube.player.services.PlayerService;
import com.velbeto.firetube.utilities.NavigationDrawerUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FormatCache;
import unnamed.ObjectSerializer;
import unnamed.VideoPlayerFragment;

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
     * The player screen in the sliding panel.
     */
    public static VideoPlayerFragment player;
    /**
     * The queue view while it is open (the queue view's issue brings it).
     */
    public static boolean queueOpen;
    public static QueueView queueView;

    private static ArrayList<Playlist> playlists = new ArrayList<>();
    private static HashMap<String, Video> cachedVideos = new HashMap<>();
    private static boolean startRequested;
    private static TextView nowPlaying;
    private static int currentPlaylistIndex = -1;

    private static ListView drawerList;
    private static String personName;
    private static String personEmail;
    private static String personPhotoUrl;
    private static String coverUrl;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private SystemBarTintManager statusBarController;
    private final CastStateListener castStateListener = state -> {
        if (player.castMode != (state == CastState.CONNECTED)) {
            switchPlayback();
        }
    };

    public interface QueueView {
        void highlightTrack(int track);
    }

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

    /**
     * Plays the videos from the one at position: they become the queue and the player starts.
     */
    public void play(int position, List<Video> videos) {
        Queue.getInstance().setQueue(new ArrayList<>(videos), position);
        startRequested = true;
        player.setupPlayer();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public static void playVideos(List<Video> videos, Context context) {
        player.getMainActivity().play(0, videos);
    }

    /**
     * True once after a new queue was chosen or playback moved to or from the cast receiver, so
     * that the player service starting next plays the current video.
     */
    public static boolean isCastAvailable() {
        boolean requested = startRequested;
        startRequested = false;
        return requested;
    }

    /**
     * The session with the cast receiver, null while none is connected.
     */
    public CastSession getCastSession() {
        return CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
    }

    /**
     * Moves playback to the cast receiver when a session starts and back when it ends: the
     * service of the other route stops and the player starts the current video on the new one.
     */
    private void switchPlayback() {
        CastSession session = getCastSession();
        if (session != null) {
            session.getRemoteMediaClient().registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    if (VideoPlayerFragment.getCurrentService() instanceof CastService) {
                        ((CastService) VideoPlayerFragment.getCurrentService()).updatePlaybackState();
                    }
                }
            });
        }
        if (player.serviceBound) {
            unbindService(player.serviceConnection);
        }
        stopService(new Intent(this, player.castMode ? CastService.class : PlayerService.class));
        player.clearConnections();
        if (!Queue.getInstance().getVideos().isEmpty()) {
            // the video starts anew on the new route: no format of it counts as tried
            FormatCache.set(new ArrayList<>());
            startRequested = true;
            player.setupPlayer();
        }
    }

    /**
     * Fullscreen video leaves the screen to the player.
     */
    public void setFullscreen(boolean fullscreen) {
        toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    public SystemBarTintManager getStatusBarController() {
        if (statusBarController == null) {
            statusBarController = new SystemBarTintManager(this);
        }
        return statusBarController;
    }

    /**
     * The status bar is no longer translucent: the layout need not leave room under it.
     */
    public void onTranslucentStatusCleared() {
        drawerLayout.setPadding(0, 0, 0, 0);
    }

    public void onTranslucentStatusRestored() {
        drawerLayout.setPadding(0, getStatusBarController().getConfig().getPixelInsetTop(false), 0, 0);
    }

    /**
     * Shows the current video's title in the player panel's header.
     */
    public static void refreshNowPlaying() {
        List<Video> videos = Queue.getInstance().getVideos();
        int current = Queue.getInstance().getCurrentTrack();
        if (nowPlaying != null && current >= 0 && current < videos.size()) {
            nowPlaying.setText(videos.get(current).getTitle());
        }
    }

    /**
     * A video started on the cast receiver.
     */
    public static void onVideoStarted(Video video, Context context) {
        addToHistory(video, context);
        refreshNowPlaying();
    }

    /**
     * Records that the video is stored whole in the cache ("cached" in ftPrefs).
     */
    public static void markVideoCached(Video video, Context context) {
        cachedVideos.put(video.getYid(), video);
        try {
            context.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit()
                    .putString("cached", ObjectSerializer.serialize(cachedVideos)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Video> getCachedVideos() {
        return cachedVideos;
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

        nowPlaying = (TextView) findViewById(R.id.now_playing);
        player = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_panel);
        if (player == null) {
            player = new VideoPlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.player_panel, player).commit();
        }
        CastContext.getSharedInstance(this).addCastStateListener(castStateListener);
        try {
            Object cached = ObjectSerializer.deserialize(getSharedPreferences("ftPrefs", MODE_PRIVATE).getString("cached", null));
            if (cached != null) {
                cachedVideos = (HashMap<String, Video>) cached;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cast, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Opened from the playback notification: the player joins the running service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().hasExtra("SERVICE_RUNNING")) {
            getIntent().removeExtra("SERVICE_RUNNING");
            player.setupPlayer();
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    protected void onDestroy() {
        CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        super.onDestroy();
    }

    /**
     * Position 0 is the profile header; the fixed items follow, then the "Playlists" header and
     * the playlists.
     */
    public void onDrawerItemClicked(int position) {
        drawerLayout.closeDrawers();
    }
}
