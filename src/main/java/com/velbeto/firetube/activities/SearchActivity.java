/*
 * Runs a paged YouTube Data API search in one of six modes and shows the rows in a list. The user
 * can drill from a playlist or channel result into its contents and hand chosen videos to
 * MainActivity. Every change of query or mode goes through reloadResults, which resets the page
 * state and the list, then starts one background task; the scroll listener starts the next task
 * when the last row shows and no load is running. Each task reads the shared query, ids, mode and
 * page token, collects rows into newVideos on its worker thread and writes the next token. Its
 * onResult, on the UI thread, appends the batch or shows a dialog.
 */
package com.velbeto.firetube.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.providers.SuggestionProvider;
import com.velbeto.firetube.utilities.ProgressUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.VideoAdapter;

/**
 * Searches YouTube for videos, playlists and channels and lists the results.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Adapter over videos, replaced together with the list on every reload; it also keeps the row
     * selection that the action mode reads and clears.
     */
    private VideoAdapter adapter;
    /**
     * Non-null only while the selection action mode is open; onItemClick then turns taps into
     * selection toggles, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Search text taken from the current intent by handleIntent; the Song, Playlist and Channel
     * requests URL-encode it, so it has to be set before those modes load.
     */
    private String query = null;
    /**
     * Playlist id copied from the tapped row's yid in Playlist or ChannelToPlaylist mode;
     * VideoSearchTask reads it in the two playlist-item modes.
     */
    private String playlistId = null;
    /**
     * Channel id copied from the tapped row's yid in Channel mode and read by
     * ChannelToPlaylistTask.
     */
    private String channelId = null;
    /**
     * Set in a task's onPreExecute and cleared when its onResult gets load_more, or when the last
     * link of a load_all chain appends; while it is set, the scroll listener starts no new page.
     */
    private boolean loading = false;
    // The task of the page loading now. A reload cancels it, and a cancelled task stops before it
    // touches the new list's rows or page token.
    private AsyncTask task;
    /**
     * Page token sent with each request. Empty means first page, which also makes onPreExecute
     * show the progress dialog instead of the footer; "end" means there is no further page and
     * stops the scroll listener; any other value is the token read from the last response.
     */
    private String nextPageToken = "";
    /**
     * Count of pages fetched for the current list, used in the totalResults check (songPage * 5 <
     * total) and, in the playlist-item modes, as the counter of chained fetches.
     */
    private int songPage = 1;
    /**
     * Number of screens loaded in the playlist-item modes; a load_all chain keeps fetching until
     * songPage * 5 passes playlistPage * 50.
     */
    private int playlistPage = 1;
    /**
     * Rows gathered by the running task on its worker thread; appendNewVideos moves them into
     * videos on the UI thread and starts a fresh list for the next page.
     */
    private ArrayList<Video> newVideos;
    /**
     * List handed to the adapter's constructor; reloadResults replaces it and appendNewVideos adds
     * to it.
     */
    private ArrayList<Video> videos;
    //Selected videos for action mode
    private ArrayList<Video> selectedVideos;
    private ListView listView;
    /**
     * Current view of the search; see onBackPressed for how the drill-down levels lead back to
     * Song.
     */
    private SearchMode mode = SearchMode.Song;
    /**
     * Progress row shown under the list while a later page loads; each task adds it in
     * onPreExecute and removes it in onResult.
     */
    private View footerView;
    /**
     * Created only on KitKat before Lollipop and null on other versions; each use of it sits in a
     * KitKat-only branch.
     */
    private SystemBarTintManager tintManager;
    private final static String TAG = SearchActivity.class.getSimpleName();

    //Initial method ran by Android
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);

        // Lollipop and later colour the status bar directly; KitKat makes it translucent and puts
        // a red tint view under it, which is why applyStatusBarPadding pads the layout on that
        // version only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.red));
        }

        listView = (ListView) findViewById(R.id.videosListView);
        listView.setOnItemClickListener(this);
        // A long click selects a row instead of opening it, and returning true consumes the click
        // so the short-click handler does not also run.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            // Called when the user long-clicks on someView
            public boolean onItemLongClick(AdapterView<?> view, View child, int position, long id) {
                updateSelection(position);
                return true;
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run after setContentView, because it looks up the layout it pads.
        applyStatusBarPadding();
        // The first load runs from here in Song mode, so the query comes from the intent that
        // launched the activity.
        reloadResults();
    }

    /**
     * Back undoes one level of drill-down and reloads that level's list: PlaylistToSong goes to
     * Playlist, ChannelPlaylistToSong to ChannelToPlaylist, ChannelToPlaylist to Channel, and
     * Playlist or Channel to Song. Only Song mode leaves the activity. The ids of the level left
     * behind stay in their fields, so returning to ChannelToPlaylist reruns the request for the
     * same channel.
     */
    @Override
    public void onBackPressed() {
        //Test to see if we have gone more than one layer deep in playlists
        if (mode == SearchMode.Playlist) {
            mode = SearchMode.Song;
            reloadResults();
        } else if (mode == SearchMode.Channel) {
            mode = SearchMode.Song;
            reloadResults();
        } else if (mode == SearchMode.PlaylistToSong) {
            mode = SearchMode.Playlist;
            reloadResults();
        } else if (mode == SearchMode.ChannelToPlaylist) {
            mode = SearchMode.Channel;
            reloadResults();
        } else if (mode == SearchMode.ChannelPlaylistToSong) {
            mode = SearchMode.ChannelToPlaylist;
            reloadResults();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies padding to the top layout element based on the status bar height
     */
    public void applyStatusBarPadding() {
        // Only KitKat needs this, since its translucent status bar overlaps the layout; on other
        // versions the padding is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = readStatusBarHeight();
            LinearLayout layout = (LinearLayout) findViewById(R.id.search_layout);
            layout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Toggles one row and keeps the action mode in step with the count. The first selected row
     * starts it, deselecting the last one finishes it and restores the normal status bar colour,
     * and any other change only retitles it. Example: selecting rows 2 and 5 gives the title "2
     * selected"; deselecting both ends the mode.
     */
    private void updateSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        Log.i(String.valueOf(adapter.getSelectedCount()), "onlistitemselected");

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
        {
            actionMode.finish();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.dark_red));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tintManager.setStatusBarTintColor(getResources().getColor(R.color.red));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        if (actionMode != null)
            // set action mode title on item selection
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    /**
     * Starts the current mode's list from scratch. It cancels the running task, resets the page
     * counters and token, gives the list a new adapter and empty lists, rereads the query from the
     * current intent, then starts the first task for the mode. Callers set mode first, and for
     * drill-down modes the matching id, before calling this.
     */
    public void reloadResults() {
        Log.i(TAG, "start");
        // Passing false lets a running request finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so the old task's result never reaches the new list.
        if (task != null) task.cancel(false);

        //Default page values to 1
        songPage = 1;
        playlistPage = 1;
        nextPageToken = "";

        // Selection and row lists start empty for each reload, so a selection never carries over
        // from one mode or query to the next.
        newVideos = new ArrayList<Video>();
        selectedVideos = new ArrayList<Video>();
        videos = new ArrayList<Video>();


        // The adapter is swapped in before the first task starts, so appendNewVideos fills the
        // list that this adapter shows.
        adapter = new VideoAdapter(this, videos);
        listView.setAdapter(adapter);
        // The footer is re-inflated on every reload, after the one of a dropped task is removed.
        // The add and remove calls in the tasks therefore always refer to this reload's footer
        // instance.
        listView.removeFooterView(footerView);
        footerView = getLayoutInflater().inflate(R.layout.progress_footer, null, false);
        // Rereads the query from whatever intent is current, so a reload after onNewIntent
        // searches for the new text.
        handleIntent(getIntent());

        // execute runs onPreExecute at once on this thread. loading is therefore already true when
        // the scroll listener below is attached, and its first callback on the empty list (0 + 0
        // == 0) starts no second load.
        if (mode == SearchMode.Song) {
            new VideoSearchTask().execute(query);
        } else if (mode == SearchMode.PlaylistToSong) {
            new VideoSearchTask().execute(playlistId);
        } else if (mode == SearchMode.Playlist) {
            new PlaylistSearchTask().execute(query);
        } else if (mode == SearchMode.Channel) {
            new ChannelSearchTask().execute(query);
        } else if (mode == SearchMode.ChannelToPlaylist) {
            new ChannelToPlaylistTask().execute(channelId);
        } else if (mode == SearchMode.ChannelPlaylistToSong) {
            new VideoSearchTask().execute(playlistId);
        }


        // Loads the next page when the last row is on screen and no task is running; each branch
        // stops once nextPageToken is "end". Song, Playlist, Channel and ChannelToPlaylist count
        // the page in songPage. The two playlist-item modes raise playlistPage instead, which lets
        // the load_all chain in VideoSearchTask fetch a further run of pages.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {

                    if (mode == SearchMode.Song) {
                        if (!nextPageToken.equals("end")) {
                            songPage++;
                            new VideoSearchTask().execute(query);
                        }

                    } else if (mode == SearchMode.PlaylistToSong) {
                        if (!nextPageToken.equals("end")) {
                            playlistPage++;
                            new VideoSearchTask().execute(query);
                        }
                    } else if (mode == SearchMode.Playlist) {
                        if (!nextPageToken.equals("end")) {
                            songPage++;
                            new PlaylistSearchTask().execute(query);
                        }
                    } else if (mode == SearchMode.Channel) {
                        if (!nextPageToken.equals("end")) {
                            songPage++;
                            new ChannelSearchTask().execute();
                        }
                    } else if (mode == SearchMode.ChannelToPlaylist) {
                        if (!nextPageToken.equals("end")) {
                            songPage++;
                            new ChannelToPlaylistTask().execute(channelId);
                        }
                    } else if (mode == SearchMode.ChannelPlaylistToSong) {
                        if (!nextPageToken.equals("end")) {
                            playlistPage++;
                            new VideoSearchTask().execute(query);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the same add-to-playlist menu that the action mode uses, but only for the list
     * view; the switch ignores any other view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        Log.i("create context menu", "1");
        switch (v.getId()) {
            case R.id.videosListView:
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.search_add_playlist, menu);
                break;
        }
    }

    /**
     * Sets up the action bar search box from the activity's searchable configuration, so a
     * submitted query or tapped suggestion is sent as a search intent while the box collapses back
     * to the title.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_action_bar_menu, menu);

// Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

// Assumes current activity is the searchable activity
        final MenuItem searchItem = menu.findItem(R.id.search_view);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Any focus change, gained or lost, collapses the box and puts the current query back in
        // it, so text that was typed but not submitted is replaced.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("collapseActionView", "collapseActionView");
                searchItem.collapseActionView();
                searchView.setQuery(query, false);
            }
        });

        // Returning false lets the SearchView run its default action for the tapped suggestion,
        // sending it as a search; the box is collapsed first.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                searchItem.collapseActionView();
                return false;
            }
        });
        // Returning false on submit also leaves the default search action to the SearchView; the
        // listener only collapses the box.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchItem != null) {
                    searchItem.collapseActionView();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return true;
    }

    /**
     * Reads the query from an intent and keeps that intent as current, so later reloads see it. A
     * standard search saves the text as a recent suggestion. A FIND_NEW_VERSION extra sets the
     * query and title without saving the text, and any other intent leaves both as they were.
     */
    private void handleIntent(Intent intent) {
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            getSupportActionBar().setTitle(query);
            // The authority string and mode must match the suggestion provider declared
            // elsewhere, or saved queries will not appear as suggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.velbeto.firetube.providers.SuggestionProvider", SuggestionProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(query, null);
        } else if (intent.hasExtra("FIND_NEW_VERSION")) {
            query = intent.getStringExtra("FIND_NEW_VERSION");
            getSupportActionBar().setTitle(query);
        }
    }

    /**
     * The song, playlist and channel items switch the search type for the same query and reload;
     * home goes up to the parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.search_song_view:
                mode = SearchMode.Song;
                reloadResults();
                break;
            case R.id.search_playlist_view:
                mode = SearchMode.Playlist;
                reloadResults();
                break;
            case R.id.search_channel_view:
                mode = SearchMode.Channel;
                reloadResults();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * handleIntent runs first so the new query is in place before the mode is reset; reloadResults
     * then calls it again with the same intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // A new query leaves the playlist or channel opened from the old one, for its search type.
        if (mode == SearchMode.PlaylistToSong) mode = SearchMode.Playlist;
        else if (mode == SearchMode.ChannelToPlaylist || mode == SearchMode.ChannelPlaylistToSong) mode = SearchMode.Channel;
        reloadResults();
    }

    /**
     * With the action mode open, a tap toggles selection just as a long click does. Otherwise Song
     * mode plays the one tapped video, the playlist-item modes send the whole loaded list with the
     * tapped position, and Playlist, Channel and ChannelToPlaylist open the tapped row one level
     * deeper.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "item clicked: " + loading);
        if (actionMode != null)
            updateSelection(position);
        else if (mode == SearchMode.Song) {
            // The footer row has no Video, so a tap on it does nothing; a row whose video id is
            // empty or blank is ignored too.
            if (null == listView.getItemAtPosition(position)) return;
            String title = ((Video) listView.getItemAtPosition(position)).getTitle();
            String yid = ((Video) listView.getItemAtPosition(position)).getYid();
            String thumbUrl = ((Video) listView.getItemAtPosition(position)).getThumbUrl();
            String duration = ((Video) listView.getItemAtPosition(position)).getDuration();
            String description = ((Video) listView.getItemAtPosition(position)).getDescription();
            if (yid == null || yid.trim().equals("")) return;
            Video currentVideo = new Video(title, yid, thumbUrl, duration, description);
            selectedVideos.clear();
            selectedVideos.add(currentVideo);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity back to the top and
            // delivers this intent to its onNewIntent, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.removeExtra("NEW_VIDEO_LIST");
            intent.removeExtra("ADD_VIDEO_LIST");
            if (selectedVideos != null) {
                intent.putExtra("NEW_VIDEO_LIST", selectedVideos);
            }
            startActivity(intent);
        } else if (mode == SearchMode.PlaylistToSong || mode == SearchMode.ChannelPlaylistToSong) {
            // Rebuilds the list from every loaded row, skipping the footer and rows without a
            // video id, so the whole playlist is sent as NEW_VIDEO_LIST.
            selectedVideos.clear();
            for (int i = 0; i < listView.getCount(); i++) {
                if (null == listView.getItemAtPosition(i)) continue;
                String title = ((Video) listView.getItemAtPosition(i)).getTitle();
                String yid = ((Video) listView.getItemAtPosition(i)).getYid();
                String thumbUrl = ((Video) listView.getItemAtPosition(i)).getThumbUrl();
                String duration = ((Video) listView.getItemAtPosition(i)).getDuration();
                String description = ((Video) listView.getItemAtPosition(i)).getDescription();
                if (yid == null || yid.trim().equals("")) continue;
                Video currentVideo = new Video(title, yid, thumbUrl, duration, description);
                selectedVideos.add(currentVideo);
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.removeExtra("NEW_VIDEO_LIST");
            intent.removeExtra("ADD_VIDEO_LIST");
            if (selectedVideos != null) {
                intent.putExtra("NEW_VIDEO_LIST", selectedVideos);
                // POSITION is the tapped row's index in the list view.
                intent.putExtra("POSITION", position);
            }
            startActivity(intent);
        } else if (mode == SearchMode.Playlist) {
            // In Playlist and Channel modes the row's yid holds a playlist or channel id, not a
            // video id. The footer row has no Video, so a tap on it is ignored.
            if (null == listView.getItemAtPosition(position)) return;
            playlistId = ((Video) listView.getItemAtPosition(position)).getYid();
            mode = SearchMode.PlaylistToSong;
            reloadResults();
        } else if (mode == SearchMode.Channel) {
            if (null == listView.getItemAtPosition(position)) return;
            channelId = ((Video) listView.getItemAtPosition(position)).getYid();
            mode = SearchMode.ChannelToPlaylist;
            reloadResults();
        } else if (mode == SearchMode.ChannelToPlaylist) {
            if (null == listView.getItemAtPosition(position)) return;
            playlistId = ((Video) listView.getItemAtPosition(position)).getYid();
            mode = SearchMode.ChannelPlaylistToSong;
            reloadResults();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the whole stream as UTF-8 text through a 1024-char buffer and closes it in finally,
     * even when a read fails; a null stream gives an empty string. Example: a 2500-char body needs
     * at least three reads (1024, 1024 and 452).
     */
    public String readStream(InputStream is) throws IOException {
        String data = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            data = writer.toString();
        }

        return data;
    }

    /**
     * Dismisses the first-page progress dialog so it does not stay up while the activity is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        ProgressUtility.dismissProgress();
    }

    /**
     * Shown for the connection result; its OK button closes the whole search screen, while back
     * dismisses only the dialog because it is cancelable.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_internet_message);
        builder.setTitle(R.string.no_internet);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Cancelable, so the user can dismiss it and stay on the partly loaded list.
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shown for the results result and, in channel search, for noPlaylists; OK finishes the
     * activity, as in the connection dialog.
     */
    private void showNoResultsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_results_message);
        builder.setTitle(R.string.no_results);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Called from onResult, which already runs on the UI thread, so the runnable runs at once. It
     * moves the batch into the adapter's list, refreshes the rows and starts a new batch list for
     * the next page.
     */
    private void appendNewVideos() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videos.addAll(newVideos);
                adapter.notifyDataSetChanged();
                newVideos = new ArrayList<Video>();
            }
        });
    }

    /**
     * Makes one extra request per video for its content details and turns the ISO 8601 duration
     * into minutes and seconds. Example: PT4M13S is 253 seconds, giving 4:13; PT1H2M3S is 3723
     * seconds, giving 62:03, since hours fold into minutes. Returns null when the request fails,
     * the video has no item or the text does not parse, because every exception is caught here.
     */
    public String fetchDuration(String videoId) {
        String duration = null;
        try {
            //Create our search query and http client
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet("https://www.googleapis.com/youtube/v3/videos?id=" + videoId + "&part=contentDetails&key=YOUR_API_KEY");
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000); //Timeout Limit
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000); //Timeout Limit
            HttpResponse response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            String json = readStream(is);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("items");

            JSONObject topResult = null;
            try {
                // An empty items array makes index 0 throw; that is logged and leaves topResult
                // null, so null is returned.
                topResult = jsonArray.getJSONObject(0).getJSONObject("contentDetails");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String durationIso8601 = null;
            if (topResult != null)
                durationIso8601 = topResult.getString("duration");

            if (durationIso8601 != null) {
                // toStandardSeconds folds the period's hours, minutes and seconds into one second
                // count before it is split into minutes and seconds.
                org.joda.time.Period period = ISOPeriodFormat.standard().parsePeriod(durationIso8601);
                Seconds seconds = period.toStandardSeconds();
                duration = String.format(Locale.getDefault(), "%d:%02d", seconds.getSeconds() / 60, seconds.getSeconds() % 60);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Song, Playlist and Channel search by query. PlaylistToSong lists a playlist opened from
     * Playlist, ChannelToPlaylist lists a channel's playlists, and ChannelPlaylistToSong lists a
     * playlist opened from a channel.
     */
    enum SearchMode {Playlist, PlaylistToSong, Channel, ChannelToPlaylist, ChannelPlaylistToSong, Song}

    /**
     * Loads video rows, either from a keyword search in Song mode or from a playlist's items in
     * the two playlist-item modes. Search pages end in load_more and are appended at once;
     * playlist pages end in load_all, which chains further fetches before appending.
     */
    class VideoSearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVideos();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        /**
         * Runs on the UI thread before the fetch: the first page shows the progress dialog and
         * later pages the footer row. It then sets loading and stores itself in task.
         */
        @Override
        protected void onPreExecute() {


            if (nextPageToken != null && !nextPageToken.isEmpty())//not first load
                listView.addFooterView(footerView);
            else
                ProgressUtility.setProgress(SearchActivity.this, getString(R.string.progress_searching));
            loading = true;
            task = this;

        }

        /**
         * results and connection show their dialogs; load_more appends the batch, hides both
         * progress indicators and allows the next scroll load.
         */
        protected void onResult(String result) {
            try {
                if (result != null && result.equals("results")) {
                    showNoResultsDialog();
                } else if (result != null && result.equals("connection")) {
                    showNoInternetDialog();
                } else if (result != null && result.equals("load_more")) {
                    appendNewVideos();
                    ProgressUtility.dismissProgress();
                    loading = false;
                    listView.removeFooterView(footerView);
                } else if (result != null && result.equals("load_all")) {
                    // Keeps fetching playlist pages without showing them until songPage * 5 passes
                    // playlistPage * 50 or the playlist ends; only then is the whole batch
                    // appended. Example: with playlistPage 1 the chain runs from songPage 1 to 11,
                    // since 50 >= 55 first fails at 11. Scrolling sets playlistPage 2 and the
                    // chain goes on to songPage 21. Each new link stores itself in task, so a
                    // reload cancels the chain.
                    if (playlistPage * 50 >= songPage * 5 && !nextPageToken.equals("end")) {
                        songPage++;
                        new VideoSearchTask().execute(query);
                    } else {
                        appendNewVideos();
                        ProgressUtility.dismissProgress();
                        loading = false;
                    }
                    listView.removeFooterView(footerView);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the worker thread and builds the request from the activity's fields, so it sees
         * the mode, query, playlistId and nextPageToken as they are at fetch time. For each item
         * it reads the id, thumbnail, title and description and fetches the duration, then sets
         * nextPageToken and returns a code: connection for network failures, results for
         * unexpected JSON, otherwise load_all or load_more.
         */
        protected String fetchVideos(String... params) {

            try {
                //Create our search query and http client
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = null;
                String queryEncoded = URLEncoder.encode(query, "utf-8");
                if (mode == SearchMode.Song)
                    request = new HttpGet("https://www.googleapis.com/youtube/v3/search?part=snippet&q=" + queryEncoded + "&type=video&key=YOUR_API_KEY&pageToken=" + nextPageToken);
                else if (mode == SearchMode.PlaylistToSong || mode == SearchMode.ChannelPlaylistToSong) {
                    String playlistEncoded = URLEncoder.encode(playlistId, "utf-8");
                    request = new HttpGet("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + playlistEncoded + "&key=YOUR_API_KEY&pageToken=" + nextPageToken);
                }
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000); //Timeout Limit
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000); //Timeout Limit
                HttpResponse response = httpClient.execute(request);
                InputStream is = response.getEntity().getContent();
                String json = readStream(is);

                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String id = null;
                    boolean error = false;
                    try {
                        // Search results hold the video id under id.videoId, playlist items under
                        // snippet.resourceId.videoId.
                        if (mode != SearchMode.PlaylistToSong && mode != SearchMode.ChannelPlaylistToSong)
                            id = jsonObj.getJSONObject("id").getString("videoId");
                        else {
                            id = jsonObj.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
                        }

                    } catch (JSONException e) {
                        error = true;
                    }
                    // An item whose id cannot be read is skipped, as is an id equal to this fixed
                    // value.
                    if (error || id.equals("AAAAAAAAAAA"))
                        continue; //We couldn't get the id for some reason

                    // A missing high thumbnail leaves thumbUrl null and keeps the row; a missing
                    // snippet, title or description throws instead and ends the page as results.
                    JSONObject snippet = jsonObj.getJSONObject("snippet");
                    String thumbUrl = null;
                    try {
                        thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    } catch (JSONException e) {

                    }
                    String title = snippet.getString("title");
                    // One blocking request per kept row, so a page of N videos costs up to N + 1
                    // requests.
                    String duration = fetchDuration(id);


                    String description = snippet.getString("description");
                    if (title == null || title.equals("Private video") || title.equals("Deleted video"))
                        continue;
                    Video video = new Video(title, id, thumbUrl, duration, description);
                    if (isCancelled()) return null;
                    newVideos.add(video);
                }
                if (isCancelled()) return null;
                String total = jsonObject.getJSONObject("pageInfo").getString("totalResults");
                // The check counts each page as five results. The token is kept only while
                // songPage * 5 is below totalResults; otherwise the list is marked end. Example:
                // with 12 in total, pages 1 and 2 keep the token (5 and 10 < 12) and page 3 sets
                // end (15 >= 12). A response without nextPageToken also ends the list.
                if (songPage * 5 < Integer.parseInt(total)) {
                    try {
                        nextPageToken = jsonObject.getString("nextPageToken");
                    } catch (JSONException e) {
                        nextPageToken = "end";
                    }
                } else
                    nextPageToken = "end";

            } catch (ClientProtocolException e) {
                Log.e("Feck", "1");
                return "connection";
            } catch (IOException e) {
                e.printStackTrace();
                return "connection";
            } catch (JSONException e) {
                e.printStackTrace();
                return "results";
            }
            return (mode == SearchMode.PlaylistToSong || mode == SearchMode.ChannelPlaylistToSong) ? "load_all" : "load_more";
        }
    }

    /**
     * Loads playlist search results for the query; each row's yid holds the playlist id that a tap
     * opens in PlaylistToSong. Paging works as in the Song search and always ends in load_more.
     */
    class PlaylistSearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlaylists();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);

        }

        @Override
        protected void onPreExecute() {


            if (nextPageToken != null && !nextPageToken.isEmpty())//not first load
                listView.addFooterView(footerView);
            else
                ProgressUtility.setProgress(SearchActivity.this, getString(R.string.progress_searching));
            loading = true;
            task = this;

        }

        protected void onResult(String result) {
            try {
                if (result != null && result.equals("results")) {
                    showNoResultsDialog();
                } else if (result != null && result.equals("connection")) {
                    showNoInternetDialog();
                } else if (result != null && result.equals("load_more")) {
                    appendNewVideos();
                    ProgressUtility.dismissProgress();
                    loading = false;
                    listView.removeFooterView(footerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Follows the same request and paging flow as fetchVideos, but with type=playlist and the
         * id read from id.playlistId. No duration is fetched, so rows use the four-argument Video
         * constructor.
         */
        protected String fetchPlaylists(String... params) {

            try {
                //Create our search query and http client
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = null;
                String queryEncoded = URLEncoder.encode(query, "utf-8");
                request = new HttpGet("https://www.googleapis.com/youtube/v3/search?&part=snippet&q=" + queryEncoded + "&type=playlist&key=YOUR_API_KEY&pageToken=" + nextPageToken);
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000); //Timeout Limit
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000); //Timeout Limit
                HttpResponse response = httpClient.execute(request);
                InputStream is = response.getEntity().getContent();
                String json = readStream(is);

                JSONObject jsonObject = new JSONObject(json);

                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String id = null;
                    boolean error = false;
                    try {
                        id = jsonObj.getJSONObject("id").getString("playlistId");
                    } catch (JSONException e) {
                        error = true;
                    }
                    if (error)
                        continue; //Yeah, we couldn't get the id for some reason

                    JSONObject snippet = jsonObj.getJSONObject("snippet");
                    String thumbUrl = null;
                    try {
                        thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                    } catch (JSONException e) {

                    }
                    String title = snippet.getString("title");
                    String description = snippet.getString("description");
                    if (title == null || title.equals("Private video") || title.equals("Deleted video"))
                        continue;
                    Video video = new Video(title, id, thumbUrl, description);
                    if (isCancelled()) return null;
                    newVideos.add(video);
                }
                if (isCancelled()) return null;
                String total = jsonObject.getJSONObject("pageInfo").getString("totalResults");
                if (songPage * 5 < Integer.parseInt(total)) {
                    try {
                        nextPageToken = jsonObject.getString("nextPageToken");
                    } catch (JSONException e) {
                        nextPageToken = "end";
                    }
                } else
                    nextPageToken = "end";

            } catch (ClientProtocolException e) {
                Log.e("Feck", "1");
                return "connection";
            } catch (IOException e) {
                return "connection";
            } catch (JSONException e) {
                return "results";
            }
            return "load_more";
        }
    }

    /**
     * Drives the selection action mode. It darkens the status bar while open and sends the
     * selected videos to MainActivity from its menu. On close it restores the colour, clears the
     * adapter's selection and resets actionMode so the next long click starts a new mode.
     */
    class ActionModeCallback implements ActionMode.Callback {
        private ActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.search_add_playlist, menu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.dark_gray));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.dark_blue));
            }
            return true;
        }

        /**
         * Nothing in the menu changes after creation, so false reports that no update was made.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Both actions copy the selection into selectedVideos before mode.finish, because
         * finishing runs onDestroyActionMode, which clears the adapter's selection. Add sends the
         * list as ADD_VIDEO_LIST and play as NEW_VIDEO_LIST; any other item is still reported as
         * handled.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_add:
                    saveSelection();
                    // we dont need the selection all the time so we finished the actionMode
                    mode.finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.removeExtra("NEW_VIDEO_LIST");
                    intent.removeExtra("ADD_VIDEO_LIST");
                    if (selectedVideos != null) {
                        intent.putExtra("ADD_VIDEO_LIST", selectedVideos);
                    }
                    startActivity(intent);
                    return true;
                case R.id.menu_play:
                    // we dont need the selection all the time so we finished the actionMode
                    saveSelection();
                    mode.finish();
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.removeExtra("NEW_VIDEO_LIST");
                    intent.removeExtra("ADD_VIDEO_LIST");
                    if (selectedVideos != null) {
                        intent.putExtra("NEW_VIDEO_LIST", selectedVideos);
                    }
                    startActivity(intent);
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Keys are row positions and only true values are taken. Because a SparseBooleanArray
         * keeps its keys sorted, selectedVideos comes out in ascending row order, whatever order
         * the rows were tapped in.
         */
        private void saveSelection() {
            SparseBooleanArray selected = adapter.getSelectedIds();
            selectedVideos.clear();
            for (int i = 0; i < selected.size(); i++) {
                if (selected.valueAt(i)) {
                    Video selecteditem = adapter.getVideo(selected.keyAt(i));
                    selectedVideos.add(selecteditem);
                }
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.dark_red));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    tintManager.setStatusBarTintColor(getResources().getColor(R.color.red));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            adapter.clearSelection();
            actionMode = null;

        }
    }

    /**
     * Loads the playlists of the channel in channelId; each row's yid is the playlist id that a
     * tap opens in ChannelPlaylistToSong. Unlike the other tasks, its onResult has no try block
     * around the UI calls.
     */
    class ChannelToPlaylistTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchChannelPlaylists();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);

        }

        @Override
        protected void onPreExecute() {


            if (nextPageToken != null && !nextPageToken.isEmpty())//not first load
                listView.addFooterView(footerView);
            else
                ProgressUtility.setProgress(SearchActivity.this, getString(R.string.progress_searching));
            loading = true;
            task = this;

        }

        protected void onResult(String result) {
            if (result != null && result.equals("results")) {
                showNoResultsDialog();
            } else if (result != null && result.equals("connection")) {
                showNoInternetDialog();
            } else if (result != null && result.equals("load_more")) {
                appendNewVideos();
                ProgressUtility.dismissProgress();
                loading = false;
                listView.removeFooterView(footerView);
            }
        }

        /**
         * Requests the channel's playlists page by page, using the same totalResults and token
         * rule as the search tasks.
         */
        protected String fetchChannelPlaylists(String... params) {

            try {
                //Create our search query and http client

                String channelIdEncoded = URLEncoder.encode(channelId, "utf-8");
                HttpClient httpClient = new DefaultHttpClient();

                HttpGet request = new HttpGet("https://www.googleapis.com/youtube/v3/playlists?part=snippet&channelId=" + channelIdEncoded + "&key=YOUR_API_KEY&pageToken=" + nextPageToken);
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000); //Timeout Limit
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000); //Timeout Limit
                HttpResponse response = httpClient.execute(request);
                InputStream is = response.getEntity().getContent();
                String json = readStream(is);

                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Rows use the default thumbnail size here, and an item without one is skipped
                    // entirely instead of keeping a null URL.
                    JSONObject snippet = jsonArray.getJSONObject(i).getJSONObject("snippet");
                    String thumbUrl = null;
                    boolean error = false;
                    try {
                        thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                    } catch (JSONException e) {
                        error = true;
                    }
                    if (error)
                        continue;

                    // The playlist id is the item's top-level id string here, not an object as in
                    // search results.
                    String id = jsonArray.getJSONObject(i).getString("id");
                    String title = snippet.getString("title");
                    String description = snippet.getString("description");
                    if (title == null || title.equals("Private video") || title.equals("Deleted video"))
                        continue;
                    Video video = new Video(title, id, thumbUrl, 0, description);
                    if (isCancelled()) return null;
                    newVideos.add(video);
                }
                if (isCancelled()) return null;
                String total = jsonObject.getJSONObject("pageInfo").getString("totalResults");
                Log.i(TAG, songPage + ", " + total);
                if (songPage * 5 < Integer.parseInt(total)) {
                    try {
                        nextPageToken = jsonObject.getString("nextPageToken");
                    } catch (JSONException e) {
                        nextPageToken = "end";
                    }
                } else
                    nextPageToken = "end";

            } catch (ClientProtocolException e) {
                Log.e("Feck", "1");
                return "connection";
            } catch (IOException e) {
                return "connection";
            } catch (JSONException e) {
                return "results";
            }
            return "load_more";
        }
    }

    /**
     * Searches channels for the query; each row's yid is the channel id that a tap opens in
     * ChannelToPlaylist. It also maps noPlaylists to the no-results dialog.
     */
    class ChannelSearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchChannels();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);

        }

        @Override
        protected void onPreExecute() {
            if (nextPageToken != null && !nextPageToken.isEmpty())//not first load
                listView.addFooterView(footerView);
            else
                ProgressUtility.setProgress(SearchActivity.this, getString(R.string.progress_searching));
            loading = true;
            task = this;

        }

        protected void onResult(String result) {
            try {
                if (result != null && (result.equals("results") || result.equals("noPlaylists"))) {
                    showNoResultsDialog();
                } else if (result != null && result.equals("connection")) {
                    showNoInternetDialog();
                } else if (result != null && result.equals("load_more")) {
                    appendNewVideos();
                    ProgressUtility.dismissProgress();
                    loading = false;
                    listView.removeFooterView(footerView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String fetchChannels(String... params) {

            try {
                //Create our search query and http client
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request;
                String queryEncoded = URLEncoder.encode(query, "utf-8");
                request = new HttpGet("https://www.googleapis.com/youtube/v3/search?part=snippet&q=" + queryEncoded + "&type=channel&key=YOUR_API_KEY&pageToken=" + nextPageToken);
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000); //Timeout Limit
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000); //Timeout Limit
                HttpResponse response = httpClient.execute(request);
                InputStream is = response.getEntity().getContent();
                String json = readStream(is);

                JSONObject jsonObject = new JSONObject(json);

                JSONArray jsonArray = jsonObject.getJSONArray("items");
                // An empty page returns before nextPageToken is updated, and onResult shows the
                // no-results dialog.
                if (jsonArray.length() == 0)
                    return "noPlaylists";

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject snippet = jsonArray.getJSONObject(i).getJSONObject("snippet");
                    String thumbUrl = null;
                    boolean error = false;
                    try {
                        thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                    } catch (JSONException e) {
                        error = true;

                    }
                    if (error)
                        continue;

                    // The channel id comes from snippet.channelId; as in the channel playlist
                    // task, an item without a default thumbnail is skipped.
                    String id = snippet.getString("channelId");
                    String title = snippet.getString("title");
                    String description = snippet.getString("description");
                    if (title == null || title.equals("Private video") || title.equals("Deleted video"))
                        continue;
                    Video video = new Video(title, id, thumbUrl, null, description);
                    if (isCancelled()) return null;
                    newVideos.add(video);
                }
                if (isCancelled()) return null;
                String total = jsonObject.getJSONObject("pageInfo").getString("totalResults");
                if (songPage * 5 < Integer.parseInt(total)) {
                    try {
                        nextPageToken = jsonObject.getString("nextPageToken");
                    } catch (JSONException e) {
                        nextPageToken = "end";
                    }
                } else
                    nextPageToken = "end";

            } catch (ClientProtocolException e) {
                Log.e("Feck", "1");
                return "connection";
            } catch (IOException e) {
                return "connection";
            } catch (JSONException e) {
                return "results";
            } catch (RuntimeException e) {
                // Any other runtime failure during the fetch, such as totalResults not parsing as
                // a number, is also reported as noPlaylists.
                return "noPlaylists";
            }
            return "load_more";
        }
    }

}
