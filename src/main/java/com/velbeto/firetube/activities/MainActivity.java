package com.velbeto.firetube.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbeto.firetube.R;
import com.velbeto.firetube.apis.youtube.model.PlusProfile;
import com.velbeto.firetube.fragments.QueueListFragment;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.services.CastService;
import com.velbeto.firetube.player.services.PlayerService;
import com.velbeto.firetube.utilities.GoogleAuth;
import com.velbeto.firetube.utilities.JSONParser;
import com.velbeto.firetube.utilities.NavigationDrawerUtility;
import com.velbeto.firetube.utilities.ProgressUtility;
import com.velbeto.firetube.utilities.php_apis.DeletePlaylistAndRetrievePlaylists;
import com.velbeto.firetube.utilities.php_apis.GetLatestAppVersion;
import com.velbeto.firetube.utilities.php_apis.StoreNameAndRetrievePlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeGetUserPlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeGetVideoData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.FormatCache;
import unnamed.ObjectSerializer;
import unnamed.PlaylistFragment;
import unnamed.PlaylistMenuListener;
import unnamed.RecentlyPlayedFragment;
import unnamed.VideoPlayerFragment;

/**
 * The app's hub: toolbar, navigation drawer (profile header, fixed items, the user's playlists), a
 * content frame for the screens the drawer opens, and the player in a sliding panel.
 */
public class MainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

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
    /**
     * While true, queueView must be non-null, because refreshQueue and refreshNowPlaying use it.
     */
    public static boolean queueOpen;

    /**
     * The player screen in the sliding panel.
     */
    public static VideoPlayerFragment player;
    /**
     * "showing" while the player options' Add to playlist dialog shows.
     */
    public static String dialogState;
    /**
     * The video the latest related mix was built from.
     */
    public static String seedVideoId;
    public static boolean playlistLoaded;
    /**
     * An index into playlists, -1 for none. setPlaylists keeps it pointing at the same playlist by
     * id whenever the list is replaced.
     */
    private static int loadedPlaylistIndex = -1;
    /**
     * Set with the loaded index for the play that follows it, the playlist screen's own.
     */
    private static boolean playlistChosen;

    private static ArrayList<Playlist> playlists = new ArrayList<>();
    private static HashMap<String, Video> cachedVideos = new HashMap<>();
    /**
     * Consumed by takeStartRequest.
     */
    private static boolean startRequested;
    private static TextView nowPlaying;
    private static int currentPlaylistIndex = -1;

    private static ListView drawerList;
    private static String personName;
    private static String personEmail;
    private static String personPhotoUrl;
    private static String coverUrl;
    private static GoogleAuth googleAuth;
    /**
     * GoogleAuth's request code for the sign-in screen.
     */
    private static final int RC_SIGN_IN = 9001;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    /**
     * The player's options menu while it shows (PlaylistMenuListener).
     */
    public AlertDialog optionsDialog;
    private ActionBarDrawerToggle drawerToggle;
    private SystemBarTintManager statusBarController;
    /**
     * Switches only when the connected state disagrees with the player's current route. Repeated
     * states such as CONNECTING after NOT_CONNECTED therefore never switch twice. Needs player,
     * which onCreate sets before registering this.
     */
    private final CastStateListener castStateListener = state -> {
        if (player.castMode != (state == CastState.CONNECTED)) {
            switchPlayback();
        }
    };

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

    /**
     * The signed-in account's e-mail, which the app's server keeps the playlists under; null when
     * signed out.
     */
    public static String getSignedInAccount() {
        return personEmail;
    }

    /**
     * Signed out, starts the sign-in; signed in, offers to sign out.
     */
    public static void onProfileClicked(Context context) {
        // Signed-in means personEmail is non-null.
        if (getSignedInAccount() == null) {
            googleAuth.signIn();
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.sign_out).setMessage(getSignedInAccount())
                    .setPositiveButton(R.string.sign_out, (dialog, which) -> googleAuth.signOut())
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    public static ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public static void setPlaylists(ArrayList<Playlist> newPlaylists) {
        // -1 marks that no playlist is loaded. Example: if the loaded id 7 was at index 2 and sits
        // at index 0 in the new list, the index becomes 0; if id 7 is absent, it becomes -1. With
        // duplicate ids the last match wins.
        int loadedId = loadedPlaylistIndex < 0 ? -1 : playlists.get(loadedPlaylistIndex).getId();
        loadedPlaylistIndex = -1;
        for (int i = 0; i < newPlaylists.size(); i++) {
            if (newPlaylists.get(i).getId() == loadedId) {
                loadedPlaylistIndex = i;
            }
        }
        playlists = newPlaylists;
    }

    /**
     * The index in getPlaylists() of the playlist on screen, -1 when none is.
     */
    public static int getCurrentPlaylistIndex() {
        return currentPlaylistIndex;
    }

    /**
     * Shows the open playlist again after it was saved.
     */
    public static void refreshPlaylist() {
        // drawerList comes from this activity's layout, so its context is the activity. Requires
        // onCreate to have run.
        FragmentManager screens = ((MainActivity) drawerList.getContext()).getSupportFragmentManager();
        Fragment screen = screens.findFragmentById(R.id.content_frame);
        if (screen instanceof PlaylistFragment) {
            // Detach and attach rebuild the fragment's view on the same instance.
            screens.beginTransaction().detach(screen).attach(screen).commit();
        }
    }

    /**
     * Adds the videos at the end of the queue; with nothing queued they play.
     */
    public static void addToQueue(List<Video> videos, MainActivity controller) {
        // With an empty queue, play makes these videos the queue and starts at the first, instead
        // of appending to nothing.
        if (Queue.getInstance().getVideos().isEmpty()) {
            controller.play(0, videos);
            return;
        }
        // Appends to the live list, so the current track and its index stay as they are.
        Queue.getInstance().getVideos().addAll(videos);
        if (queueOpen) {
            refreshQueue();
        }
    }

    /**
     * Puts the videos right after the current one; with nothing queued they play.
     */
    public static void playNext(List<Video> videos, MainActivity controller) {
        if (Queue.getInstance().getVideos().isEmpty()) {
            controller.play(0, videos);
            return;
        }
        Queue.getInstance().addVideos(videos);
        if (queueOpen) {
            refreshQueue();
        }
    }

    /**
     * Rebuilds the open queue view from the queue, whose list may have been replaced.
     */
    public static void refreshQueue() {
        // Called only while queueOpen, when queueView is attached.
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
            // A missing "recent" entry reaches the deserializer as null. A null result starts an
            // empty list.
            ArrayList<Video> history = (ArrayList<Video>) ObjectSerializer.deserialize(preferences.getString("recent", null));
            if (history == null) {
                history = new ArrayList<>();
            }
            // Goes backwards so that removing at i does not skip the next entry. Every earlier
            // copy with the same yid goes.
            for (int i = history.size() - 1; i >= 0; i--) {
                if (history.get(i).getYid().equals(video.getYid())) {
                    history.remove(i);
                }
            }
            history.add(0, video);
            // Trims from the end, the oldest. Example: 50 stored plus the new one makes 51, and
            // the 51st is dropped.
            while (history.size() > HISTORY_SIZE) {
                history.remove(history.size() - 1);
            }
            // On an IOException the stored history stays as it was.
            preferences.edit().putString("recent", ObjectSerializer.serialize(history)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the videos from the one at position: they become the queue and the player starts.
     */
    public void play(int position, List<Video> videos) {
        // setLoadedPlaylistIndex sets playlistChosen just before its play. Any other play clears
        // the loaded index, and resetting the flag limits it to one play.
        if (!playlistChosen) {
            loadedPlaylistIndex = -1;
        }
        playlistChosen = false;
        // A copy, so later changes to the caller's list do not reach the queue.
        Queue.getInstance().setQueue(new ArrayList<>(videos), position);
        // Set before setupPlayer, so the service started next sees it through takeStartRequest.
        startRequested = true;
        player.setupPlayer();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public static void playVideos(List<Video> videos, Context context) {
        player.getMainActivity().play(0, videos);
    }

    /**
     * A related mix (YouTubeSearchRelated) plays from its seed video.
     */
    public static void loadRelatedVideos(ArrayList<Video> videos) {
        player.getMainActivity().play(0, videos);
    }

    /**
     * The player's options (PlaylistMenuListener), from the player panel's Options button while
     * something is queued.
     */
    public void showOptions() {
        if (Queue.getInstance().getVideos().isEmpty()) {
            return;
        }
        ListView options = new ListView(this);
        options.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, getResources().getStringArray(R.array.player_options)));
        options.setOnItemClickListener(new PlaylistMenuListener());
        optionsDialog = new AlertDialog.Builder(this).setView(options).show();
    }

    /**
     * The index in getPlaylists() of the playlist the queue was played from, -1 when none.
     */
    public static int getLoadedPlaylistIndex() {
        return loadedPlaylistIndex;
    }

    public static void setLoadedPlaylistIndex(int index) {
        loadedPlaylistIndex = index;
        playlistChosen = true;
    }

    /**
     * Milliseconds until the sleep timer stops playback, 0 when none is set.
     */
    public static long getSleepTimerRemaining() {
        // No service counts the same as no timer.
        BaseService service = VideoPlayerFragment.getCurrentService();
        return service == null ? 0 : service.getSleepRemaining();
    }

    public static void cancelSleepTimer() {
        BaseService service = VideoPlayerFragment.getCurrentService();
        if (service != null) {
            service.cancelSleepTimer();
        }
    }

    public static void setSleepTimer(int hours, int minutes) {
        BaseService service = VideoPlayerFragment.getCurrentService();
        if (service != null) {
            // Long arithmetic: 1 h 30 min gives 90 × 60000 = 5,400,000 ms. In int arithmetic,
            // totals past about 35,791 minutes (596 h) would overflow.
            service.startSleepTimer((hours * 60L + minutes) * 60000);
        }
    }

    /**
     * True once after a new queue was chosen or playback moved to or from the cast receiver, so
     * that the player service starting next plays the current video.
     */
    public static boolean takeStartRequest() {
        // Read and cleared, so only the first service start after a request plays. Later binds do
        // not restart the video.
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
            // Registered on each new session. It forwards status only while a CastService is the
            // current service.
            session.getRemoteMediaClient().registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    if (VideoPlayerFragment.getCurrentService() instanceof CastService) {
                        ((CastService) VideoPlayerFragment.getCurrentService()).updatePlaybackState();
                    }
                }
            });
        }
        // A service with bound clients keeps running after stopService, so the binding goes first.
        if (player.serviceBound) {
            unbindService(player.serviceConnection);
        }
        // Read before setupPlayer, castMode still names the route being left, so that route's
        // service stops.
        stopService(new Intent(this, player.castMode ? CastService.class : PlayerService.class));
        player.clearConnections();
        // With an empty queue there is nothing to resume. The new route's service starts on the
        // next play.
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
        // Created on first use, once per activity.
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
        // false leaves out the action bar, so the padding is the status bar's height alone.
        drawerLayout.setPadding(0, getStatusBarController().getConfig().getPixelInsetTop(false), 0, 0);
    }

    /**
     * Shows the current video's title in the player panel's header, and highlights it in the open
     * queue view.
     */
    public static void refreshNowPlaying() {
        List<Video> videos = Queue.getInstance().getVideos();
        int current = Queue.getInstance().getCurrentTrack();
        // current may be -1 or past the end after the queue changed. The header then keeps its old
        // text. nowPlaying is null before onCreate.
        if (nowPlaying != null && current >= 0 && current < videos.size()) {
            nowPlaying.setText(videos.get(current).getTitle());
        }
        if (queueOpen) {
            queueView.highlightTrack(current);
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
        // Keyed by yid, so caching a video again replaces its entry. The whole map is written each
        // time.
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
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // After adding the listener, so the toggle's icon matches the drawer's current state.
        drawerToggle.syncState();

        drawerList = findViewById(R.id.left_drawer);
        // Drawer positions are mapped through drawerItems.length, so it is read before the drawer
        // gets its items and listeners.
        drawerItems = getResources().getStringArray(R.array.drawer_items);
        NavigationDrawerUtility.resetAdapterPlaylists(this);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClicked(position);
            }
        });
        drawerList.setOnItemLongClickListener((parent, view, position, id) -> onDrawerItemLongClicked(position));

        slidingPanel = findViewById(R.id.sliding_layout);
        // Starts collapsed; play and onResume expand it.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        findViewById(R.id.player_options).setOnClickListener(view -> showOptions());

        nowPlaying = findViewById(R.id.now_playing);
        // After recreation the fragment manager restores the player. Reusing it avoids adding a
        // second one.
        player = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_panel);
        if (player == null) {
            player = new VideoPlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.player_panel, player).commit();
        }
        // Added after player is set, because the listener reads player.castMode. It is removed in
        // onDestroy.
        CastContext.getSharedInstance(this).addCastStateListener(castStateListener);
        try {
            // A missing "cached" entry or an IOException keeps the current map.
            Object cached = ObjectSerializer.deserialize(getSharedPreferences("ftPrefs", MODE_PRIVATE).getString("cached", null));
            if (cached != null) {
                cachedVideos = (HashMap<String, Video>) cached;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        googleAuth = new GoogleAuth(this);
        googleAuth.buildGoogleApiClient();
        // Only on a fresh launch, so a recreated activity does not replay the intent's lists into
        // the queue.
        if (savedInstanceState == null) {
            takeVideoLists(getIntent());
        }

        new GetLatestAppVersion(this).getLatest();
        playLinkedVideo(getIntent());
        readPurchases();
    }

    /**
     * A premium purchase that the store already holds for this user makes them premium again.
     */
    private void readPurchases() {
        // No-op listener: purchases are only queried here, never made.
        final BillingClient billingClient = BillingClient.newBuilder(this).setListener((responseCode, purchases) -> { }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (owned.getResponseCode() == BillingClient.BillingResponse.OK) {
                    for (Purchase purchase : owned.getPurchasesList()) {
                        // OR keeps premium once set, and any one matching SKU is enough. A failed
                        // query leaves it as it was.
                        premium |= UpgradeActivity.PREMIUM_SKU.equals(purchase.getSku());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects on every start. The callbacks are this activity.
        googleAuth.getClient().connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Dismissed whatever the outcome of the sign-in.
            ProgressUtility.dismissProgress();
            if (googleAuth.handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data))) {
                GoogleSignInAccount account = googleAuth.getAccount();
                personName = account.getDisplayName();
                personEmail = account.getEmail();
                // An account without a photo keeps a null URL.
                personPhotoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                // The account id selects the profile for the cover. The task then loads the
                // playlists for personEmail.
                new LoadAccountTask(this).execute(account.getId());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent, so onResume and later getIntent calls see the new extras, such as
        // SERVICE_RUNNING.
        setIntent(intent);
        takeVideoLists(intent);
        playLinkedVideo(intent);
    }

    /**
     * A YouTube video link shared with the app or opened with it (youtu.be/ID or
     * youtube.com/watch?v=ID) plays that video.
     */
    private void playLinkedVideo(Intent intent) {
        // A share carries the link in EXTRA_TEXT; a view intent carries it as its data. Neither
        // yields "", which matches nothing.
        String link = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getStringExtra(Intent.EXTRA_TEXT) : intent.getDataString();
        // Group 1 is the first 11 letters, digits, _ or - after the marker. v may follow other
        // parameters: "watch?t=5&v=abcdefghijk" gives abcdefghijk. find() allows text around the
        // link.
        Matcher id = Pattern.compile("(?:youtu\\.be/|youtube\\.com/watch\\?(?:.*&)?v=)([\\w-]{11})").matcher(link == null ? "" : link);
        if (id.find()) {
            new YouTubeGetVideoData(id.group(1), this).playVideo();
        }
    }

    /**
     * The search item (a query submitted in it opens SearchActivity) and the cast button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search_menu, menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_view).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Takes the lists SearchActivity sends into the queue: NEW_VIDEO_LIST replaces it and plays
     * from POSITION, ADD_VIDEO_LIST appends to it.
     */
    @SuppressWarnings("unchecked")
    private void takeVideoLists(Intent intent) {
        // NEW_VIDEO_LIST wins when both extras are present.
        if (intent.hasExtra("NEW_VIDEO_LIST")) {
            play(intent.getIntExtra("POSITION", 0), toQueueVideos((List<com.velbeto.firetube.Video>) intent.getSerializableExtra("NEW_VIDEO_LIST")));
        } else if (intent.hasExtra("ADD_VIDEO_LIST")) {
            addToQueue(toQueueVideos((List<com.velbeto.firetube.Video>) intent.getSerializableExtra("ADD_VIDEO_LIST")), this);
        }
    }

    /**
     * "signin", after signing out: the drawer's header asks to sign in again and the account's
     * playlists go.
     */
    public void showScreen(String screen) {
        if ("signin".equals(screen)) {
            // setPlaylists with an empty list also leaves the loaded index at -1.
            personName = personEmail = personPhotoUrl = coverUrl = null;
            loadedPlaylistIndex = -1;
            playlistTitles = new String[0];
            setPlaylists(new ArrayList<Playlist>());
            NavigationDrawerUtility.resetAdapterPlaylists(this);
        }
    }

    /**
     * Opened from the playback notification: the player joins the running service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().hasExtra("SERVICE_RUNNING")) {
            // Removed so later resumes do not set up the player again.
            getIntent().removeExtra("SERVICE_RUNNING");
            player.setupPlayer();
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLog.error("Google sign-in unavailable: %s", result);
    }

    /**
     * Search rows carry their duration as "m:ss" text (none for a failed lookup), the queue's
     * videos carry seconds.
     */
    private static List<Video> toQueueVideos(List<com.velbeto.firetube.Video> found) {
        List<Video> videos = new ArrayList<>();
        for (com.velbeto.firetube.Video video : found) {
            // "4:05" gives 4 × 60 + 5 = 245 seconds; no duration gives 0.
            String[] time = video.getDuration() == null ? new String[] {"0", "0"} : video.getDuration().split(":");
            int seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
            videos.add(new Video(video.getTitle(), video.getYid(), video.getThumbUrl(), seconds, video.getDescription()));
        }
        return videos;
    }

    @Override
    protected void onDestroy() {
        // Removed before super. The shared CastContext would otherwise keep holding this
        // activity's listener.
        CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        super.onDestroy();
    }

    /**
     * Position 0 is the profile header; the fixed items follow, then the "Playlists" header and
     * the playlists.
     */
    public void onDrawerItemClicked(int position) {
        // Fixed items are matched by label, so their order in drawer_items is free. With 3 items,
        // positions 1–3 are items, 4 is the "Playlists" header, and 5 is playlist 0 (5 − 3 − 2).
        // Other positions give "", which matches no label.
        String item = position >= 1 && position <= drawerItems.length ? drawerItems[position - 1] : "";
        if (item.equals(getString(R.string.queue))) {
            setTitle(R.string.queue);
            openScreen(new QueueListFragment());
        } else if (item.equals(getString(R.string.recently_played))) {
            openScreen(new RecentlyPlayedFragment());
        } else if (item.equals(getString(R.string.import_playlists))) {
            importPlaylists();
        } else if (position > drawerItems.length + 1) {
            openScreen(new PlaylistFragment());
            // Set after openScreen, which resets it to -1.
            currentPlaylistIndex = position - drawerItems.length - 2;
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Asks for a YouTube user name and offers that user's playlists to import into the account's
     * playlists, so it asks to sign in first.
     */
    private void importPlaylists() {
        // Playlists are stored under the account's e-mail, so importing needs a signed-in account.
        if (getSignedInAccount() == null) {
            onProfileClicked(this);
            Toast.makeText(this, R.string.sign_in_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText userName = new EditText(this);
        userName.setSingleLine();
        userName.setHint(R.string.youtube_user_name);
        new AlertDialog.Builder(this).setTitle(R.string.import_playlists).setView(userName)
                .setPositiveButton(R.string.okay, (dialog, which) -> new YouTubeGetUserPlaylists(this, userName.getText().toString(), null).getYouTubeChannelID())
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * A long press on one of the drawer's playlists offers to rename or delete it on the app's
     * server.
     */
    public boolean onDrawerItemLongClicked(int position) {
        // Same position arithmetic as clicks. The header and fixed items return false, so the long
        // press is not consumed.
        int index = position - drawerItems.length - 2;
        if (index < 0) {
            return false;
        }
        final Playlist playlist = playlists.get(index);
        final String id = String.valueOf(playlist.getId());
        new AlertDialog.Builder(this).setTitle(playlist.getTitle())
                .setItems(new CharSequence[] {getString(R.string.rename_playlist), getString(R.string.delete_playlist)}, (dialog, which) -> {
                    // Item 1 is delete, item 0 rename.
                    if (which == 1) {
                        new DeletePlaylistAndRetrievePlaylists(this, getSignedInAccount(), playlist.getTitle(), id).send();
                        return;
                    }
                    final EditText text = new EditText(this);
                    text.setSingleLine();
                    text.setText(playlist.getTitle());
                    new AlertDialog.Builder(this).setTitle(R.string.playlist_title).setView(text)
                            .setPositiveButton(R.string.okay, (d, w) -> new StoreNameAndRetrievePlaylists(this, getSignedInAccount(), text.getText().toString(), id).send())
                            .setNegativeButton(R.string.cancel, null).show();
                }).show();
        return true;
    }

    private void openScreen(Fragment screen) {
        // Any screen opened here clears the current playlist, and onDrawerItemClicked sets it
        // afterwards for a playlist.
        currentPlaylistIndex = -1;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
    }

    /**
     * Reads the signed-in account's cover (its Google+ profile) and its playlists on the app's
     * server, then shows them in the drawer.
     */
    private static class LoadAccountTask extends AsyncTask<String, Void, Void> {

        private static final String PLUS_PEOPLE = "https://www.googleapis.com/plus/v1/people/";
        private static final String GETPLAYLISTSPHP = "https://backend.example/firetube/androidPHP/get_playlists.php";

        private final Context context;

        LoadAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... accountId) {
            // Runs off the main thread. If the cover fails it is logged, coverUrl stays as it was,
            // and the playlists still load.
            try (Reader in = new InputStreamReader(new URL(PLUS_PEOPLE + accountId[0] + "?key=YOUR_YOUTUBE_API_KEY").openStream(), "UTF-8")) {
                coverUrl = new Gson().fromJson(in, PlusProfile.class).getCoverPhoto();
            } catch (IOException | RuntimeException e) {
                AppLog.error(e);
            }
            JSONObject json = new JSONParser().makeHttpRequest(GETPLAYLISTSPHP, "POST",
                    Collections.<NameValuePair>singletonList(new BasicNameValuePair("email", getSignedInAccount())));
            try {
                ArrayList<Playlist> playlists = new ArrayList<>();
                // A null response or no "playlist" array gives zero titles, so an empty list
                // replaces the playlists.
                JSONArray jsonArray = json == null ? null : json.optJSONArray("playlist");
                String[] titles = new String[jsonArray == null ? 0 : jsonArray.length()];
                for (int i = 0; i < titles.length; i++) {
                    JSONObject playlist = jsonArray.getJSONObject(i);
                    // Each playlist's tracks sit under the key "0".
                    JSONArray tracks = playlist.getJSONArray("0");
                    ArrayList<Video> videos = new ArrayList<>();
                    for (int j = 0; j < tracks.length(); j++) {
                        JSONObject track = tracks.getJSONObject(j);
                        videos.add(new Video(track.getInt("track"), track.getString("title"), track.getString("yid"), track.getInt("play_count")));
                    }
                    titles[i] = playlist.getString("title");
                    playlists.add(new Playlist(playlist.getInt("id"), titles[i], videos));
                }
                // Assigned only after every entry parsed. A JSONException leaves both titles and
                // playlists as they were.
                playlistTitles = titles;
                setPlaylists(playlists);
            } catch (JSONException e) {
                AppLog.error(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Rebuilds the drawer on the main thread after the background work.
            NavigationDrawerUtility.resetAdapterPlaylists(context);
        }
    }
}
