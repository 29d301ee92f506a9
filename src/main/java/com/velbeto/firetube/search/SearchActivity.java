/*
 * Searches the YouTube Data API for a query and shows the hits as a list that grows page by page
 * as the user scrolls. mOperation picks the view: video, playlist or channel search, a channel's
 * playlists, or the videos in a chosen playlist. Tapping a playlist or channel row moves down a
 * level, and Back moves up. start() resets paging and the adapter, reads the query from the intent
 * and launches the matching AsyncTask. Tasks fill tempVideos in the background, and
 * populateListWithVideos publishes them. nextPageToken, resultsPage, playlistPage and isloading
 * are shared by the tasks and the scroll listener. Chosen videos go to MainActivity as an intent
 * extra.
 */
package com.velbeto.firetube.search;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.utilities.ProgressBarController;
import com.readystatesoftware.systembartint.SystemBarTintManager;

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

import net.danlew.android.joda.JodaTimeAndroid;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps itself through onItemClick; long presses go through onListItemSelect, which drives
 * a multi-select action mode.
 */
public class SearchActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = SearchActivity.class.getSimpleName();

	/**
	 * The video task skips any result item whose video id equals this value.
	 */
	private static final String EMPTY_VIDEO = "AAAAAAAAAAA";
	/**
	 * Every task drops rows whose title equals this or DELETED_VIDEO.
	 */
	private static final String PRIVATE_VIDEO = "Private video";
	private static final String DELETED_VIDEO = "Deleted video";

	/**
	 * Song, Playlist and Channel are the top levels, chosen from the options menu. The other three
	 * are reached by tapping a row, and onBackPressed leaves them one level at a time.
	 */
	private enum SearchOperation {
		Playlist, PlaylistToSong, Channel, ChannelToPlaylist, ChannelPlaylistToSong, Song;
	}

	/**
	 * Background tasks fill this buffer; populateListWithVideos swaps in a fresh list after
	 * copying it into videos.
	 */
	private ArrayList<Video> tempVideos;
	/**
	 * Backing list of the current adapter; it only grows, by whole pages, until start() replaces
	 * it.
	 */
	private ArrayList<Video> videos;
	/**
	 * Reused list for the intent extra; it is cleared before each fill, so it holds only the last
	 * tap or selection.
	 */
	private ArrayList<Video> videoListIntent;
	private ListView listView;
	private SearchAdapter adapter;
	private ActionMode mActionMode;
	private SystemBarTintManager tintManager;
	/**
	 * Search text from the intent; handleIntent sets it, and it is the q parameter of every search
	 * request.
	 */
	private String query = null;
	/**
	 * Playlist id whose items PlaylistToSong and ChannelPlaylistToSong list; it is taken from the
	 * Yid of a tapped playlist row.
	 */
	private String subQuery = null;
	/**
	 * Channel id whose playlists ChannelToPlaylist lists; it is kept so Back from a channel
	 * playlist can reload the channel's playlists.
	 */
	private String channelSubQuery = null;
	/**
	 * Set in each task's onPreExecute and cleared when a page is published; while set, the scroll
	 * listener starts no new page.
	 */
	private boolean isloading;
	/**
	 * Empty for the first page, which also makes onPreExecute show the full-screen progress
	 * instead of the footer. Later it holds the API's token, or "end" once no more pages may be
	 * asked for.
	 */
	private String nextPageToken;
	/**
	 * Pages requested for the current list, from 1. Every task stops paging once resultsPage * 5
	 * reaches totalResults.
	 */
	private int resultsPage;
	/**
	 * Scroll count in playlist views; the load_all chain fetches until resultsPage * 5 exceeds
	 * playlistPage * 50.
	 */
	private int playlistPage;
	/**
	 * Footer row with a spinner, shown while a later page loads.
	 */
	private View progressView;
	private SearchOperation mOperation;
	// The task of the page loading now. start() cancels it, and a cancelled task stops before it
	// touches the new list's rows or page token.
	private AsyncTask<String, String, String> loadingTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are reset before super.onCreate, so start() below always begins at video
		// search with empty paging.
		Log.i(LOG_TAG, "onCreate");

		// Initialize variables
		isloading = false;
		query = null;
		subQuery = null;
		channelSubQuery = null;
		nextPageToken = "";
		resultsPage = 1;
		playlistPage = 1;
		mOperation = SearchOperation.Song;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
		setSupportActionBar(toolbar);

		// On Lollipop and up the window paints the status bar, so setStatusBarColor works later.
		// On KitKat a translucent bar is tinted through tintManager, which is created only here,
		// and every later use sits in a KitKat-only branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.red));
		}

		listView = (ListView) findViewById(R.id.videosListView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so it only toggles selection.
				onListItemSelect(position);
				return true;
			}
		});

		// Setup action bar for showing home
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Initialize joda time
		JodaTimeAndroid.init(this);

		// Must follow setContentView, because it looks up search_layout in the inflated layout.
		setPadding();

		// Loads the first page of a video search for the launching intent's query.
		start();
	}
	
	@Override
	public void onBackPressed() {
		// Each drill-down level steps back one level and reloads from the stored ids. For example,
		// ChannelPlaylistToSong goes back to ChannelToPlaylist and fetches channelSubQuery's
		// playlists again. Top levels fall through to the default Back.
		if (mOperation == SearchOperation.PlaylistToSong) {
			mOperation = SearchOperation.Playlist;
			start();
		}
		else if (mOperation == SearchOperation.ChannelToPlaylist) {
			mOperation = SearchOperation.Channel;
			start();
		}
		else if (mOperation == SearchOperation.ChannelPlaylistToSong) {
			mOperation = SearchOperation.ChannelToPlaylist;
			start();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Only on KitKat (API 19 and 20) does the translucent status bar overlap the layout, so the
	 * top padding equals the bar's height. Other versions keep their padding.
	 */
	public void setPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = getStatusBarHeight();
			LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
			searchLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimen, and then the height stays
		// 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Toggles one row, then keeps the action mode in step with the count. The first selection
	 * starts it, clearing the last one finishes it and restores the status bar color, and the
	 * title shows the count, e.g. "2 selected".
	 */
	private void onListItemSelect(int position) {
		adapter.toggleSelection(position);

		boolean hasCheckedItems = adapter.getSelectedCount() > 0;

		Log.i(String.valueOf(adapter.getSelectedCount()), "onlistitemselected");

		if (hasCheckedItems && mActionMode == null) {
			mActionMode = startSupportActionMode(new ActionModeCallback());
		} else if (!hasCheckedItems && mActionMode != null) {
			mActionMode.finish();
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

		if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
		}

	}

	/**
	 * Cancels the running task and resets paging, lists, adapter and footer. It then re-reads the
	 * query from the current intent and starts the first-page task for mOperation.
	 */
	public void start() {
		Log.i(LOG_TAG, "start");
		if (loadingTask != null) {
			// cancel(false) does not interrupt the request. The task sees isCancelled() at its
			// checks, and AsyncTask then skips onPostExecute for it.
			loadingTask.cancel(false);
		}
		
		// An empty token makes the first task show the full-screen progress and request page one.
		resultsPage = 1;
		playlistPage = 1;
		nextPageToken = "";

		// Fresh lists and adapter drop every row of the previous level.
		tempVideos = new ArrayList<Video>();
		videoListIntent = new ArrayList<Video>();
		videos = new ArrayList<Video>();
		adapter = new SearchAdapter(this, videos);
		listView.setAdapter(adapter);

		// A new footer view is inflated for each new adapter, after the one of a cancelled task is
		// removed, so add and remove always work on the footer of the current list.
		listView.removeFooterView(progressView);
		progressView = getLayoutInflater().inflate(R.layout.progress_footer, null, false);

		// setIntent in handleIntent keeps the intent current, so this re-read yields the latest
		// query.
		handleIntent(getIntent());

		// The task's argument is not used; each doInBackground builds its URL from mOperation and
		// the query fields.
		if (mOperation == SearchOperation.Song) {
			new SearchYouTubeVideosTask().execute(query);
		}
		else if (mOperation == SearchOperation.PlaylistToSong) {
			new SearchYouTubeVideosTask().execute(subQuery);
		}
		else if (mOperation == SearchOperation.Playlist) {
			new SearchYouTubePlaylistsTask().execute(query);
		}
		else if (mOperation == SearchOperation.Channel) {
			new SearchYouTubeChannelsTask().execute(query);
		}
		else if (mOperation == SearchOperation.ChannelToPlaylist) {
			new SearchYouTubeChannelPlaylistsTask().execute(channelSubQuery);
		}
		else if (mOperation == SearchOperation.ChannelPlaylistToSong) {
			new SearchYouTubeVideosTask().execute(subQuery);
		}

		// The listener is replaced on each start. It reads the current fields, so it always pages
		// the list shown.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible and no page is loading. For example, rows 4
				// to 9 of 10 visible give 4 + 6 == 10. An "end" token stops further requests.
				if (firstVisibleItem + visibleItemCount == totalItemCount && isloading == false) {
					if (mOperation == SearchOperation.Song) {
						if (!nextPageToken.equals("end")) {
							resultsPage++;
							new SearchYouTubeVideosTask().execute(query);
						}
					}
					else if (mOperation == SearchOperation.PlaylistToSong) {
						if (!nextPageToken.equals("end")) {
							// In playlist views a scroll raises playlistPage. The next load_all
							// chain then fetches until resultsPage * 5 passes playlistPage * 50,
							// e.g. page 21 for playlistPage 2.
							playlistPage++;
							new SearchYouTubeVideosTask().execute(query);
						}
					}
					else if (mOperation == SearchOperation.Playlist) {
						if (!nextPageToken.equals("end")) {
							resultsPage++;
							new SearchYouTubePlaylistsTask().execute(query);
						}
					}
					else if (mOperation == SearchOperation.Channel) {
						if (!nextPageToken.equals("end")) {
							resultsPage++;
							new SearchYouTubeChannelsTask().execute();
						}
					}
					else if (mOperation == SearchOperation.ChannelToPlaylist) {
						if (!nextPageToken.equals("end")) {
							resultsPage++;
							new SearchYouTubeChannelPlaylistsTask().execute(channelSubQuery);
						}
					}
					else if (mOperation == SearchOperation.ChannelPlaylistToSong) {
						if (!nextPageToken.equals("end")) {
							playlistPage++;
							new SearchYouTubeVideosTask().execute(query);
						}
					}
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.i("create context menu", "1");
		// Inflates the add-to-playlist menu only for the video list.
		if (v.getId() == R.id.videosListView) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.search_add_playlist, menu);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_action_bar_menu, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		final MenuItem searchItem = menu.findItem(R.id.search_view);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("collapseActionView", "collapseActionView");
				// Any focus change collapses the search box and refills it with the shown query.
				searchItem.collapseActionView();
				searchView.setQuery(query, false);
			}
		});

		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Returns false, so the SearchView still runs its default suggestion handling
				// after collapsing.
				searchItem.collapseActionView();
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String newQuery) {
				if (searchItem != null) {
					searchItem.collapseActionView();
				}
				// Returning false lets the SearchView launch its search intent.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newQuery) {
				return false;
			}
		});

		return true;
	}

	private void handleIntent(Intent intent) {
		// Storing the intent lets later start() calls, such as from Back, re-read the same query.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			getSupportActionBar().setTitle(query);

			// Saves the query in the app's recent-search suggestions under the provider's
			// authority.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.velbeto.firetube.search.SuggestionProvider", SuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);
		} else if (intent.hasExtra("FIND_NEW_VERSION")) {
			query = intent.getStringExtra("FIND_NEW_VERSION");
			getSupportActionBar().setTitle(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Home goes up to the parent activity. The three search-type items switch the top level
		// and reload the current query.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			case R.id.search_song_view:
				mOperation = SearchOperation.Song;
				start();
				break;
			case R.id.search_playlist_view:
				mOperation = SearchOperation.Playlist;
				start();
				break;
			case R.id.search_channel_view:
				mOperation = SearchOperation.Channel;
				start();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the new query before start(), so the reload searches for it.
		handleIntent(intent);
		// A new query leaves the playlist or channel opened from the old one, for its search type.
		if (mOperation == SearchOperation.PlaylistToSong) {
			mOperation = SearchOperation.Playlist;
		}
		else if (mOperation == SearchOperation.ChannelToPlaylist || mOperation == SearchOperation.ChannelPlaylistToSong) {
			mOperation = SearchOperation.Channel;
		}
		start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Log.i(LOG_TAG, "item clicked: " + isloading);

		// While the action mode is open, taps add to or remove from the selection.
		if (mActionMode != null) {
			onListItemSelect(position);
		}
		else {
			if (mOperation == SearchOperation.Song) {
				// The footer row yields null, so taps on it do nothing.
				if (listView.getItemAtPosition(position) != null) {
					String title = ((Video) listView.getItemAtPosition(position)).getTitle();
					String yid = ((Video) listView.getItemAtPosition(position)).getYid();
					String thumbUrl = ((Video) listView.getItemAtPosition(position)).getThumbUrl();
					String duration = ((Video) listView.getItemAtPosition(position)).getDuration();
					String description = ((Video) listView.getItemAtPosition(position)).getDescription();

					// Rows with a blank id are not sent.
					if (yid != null && !yid.trim().equals("")) {
						Video video = new Video(title, yid, thumbUrl, duration, description);

						videoListIntent.clear();
						videoListIntent.add(video);
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front
						// instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.removeExtra("NEW_VIDEO_LIST");
						intent.removeExtra("ADD_VIDEO_LIST");
						if (videoListIntent != null) {
							intent.putExtra("NEW_VIDEO_LIST", videoListIntent);
						}
						startActivity(intent);
					}
				}
			}
			else if (mOperation == SearchOperation.PlaylistToSong
					|| mOperation == SearchOperation.ChannelPlaylistToSong) {
				videoListIntent.clear();

				// getCount includes the footer row; its null item is skipped.
				for (int i = 0; i < listView.getCount(); i++) {
					if (listView.getItemAtPosition(i) != null) {
						String title = ((Video) listView.getItemAtPosition(i)).getTitle();
						String yid = ((Video) listView.getItemAtPosition(i)).getYid();
						String thumbUrl = ((Video) listView.getItemAtPosition(i)).getThumbUrl();
						String duration = ((Video) listView.getItemAtPosition(i)).getDuration();
						String description = ((Video) listView.getItemAtPosition(i)).getDescription();

						if (yid != null && !yid.trim().equals("")) {
							Video video = new Video(title, yid, thumbUrl, duration, description);

							videoListIntent.add(video);
						}
					}
				}

				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.removeExtra("NEW_VIDEO_LIST");
				intent.removeExtra("ADD_VIDEO_LIST");
				if (videoListIntent != null) {
					intent.putExtra("NEW_VIDEO_LIST", videoListIntent);
					// POSITION is the tapped row's list position, sent with the whole playlist.
					intent.putExtra("POSITION", position);
				}
				startActivity(intent);
			}
			else if (mOperation == SearchOperation.Playlist) {
				// For playlist and channel rows, the Yid field holds the playlist or channel id,
				// which the next level queries. The loading footer has no row, so a tap on it is
				// ignored.
				if (listView.getItemAtPosition(position) == null) return;
				// The tapped playlist's id becomes subQuery for the next level.
				subQuery = ((Video) listView.getItemAtPosition(position)).getYid();
				mOperation = SearchOperation.PlaylistToSong;
				start();
			}
			else if (mOperation == SearchOperation.Channel) {
				if (listView.getItemAtPosition(position) == null) return;
				// The tapped channel's id is stored so Back from a channel's playlist can reload
				// its playlists.
				channelSubQuery = ((Video) listView.getItemAtPosition(position)).getYid();
				mOperation = SearchOperation.ChannelToPlaylist;
				start();
			}
			else if (mOperation == SearchOperation.ChannelToPlaylist) {
				if (listView.getItemAtPosition(position) == null) return;
				subQuery = ((Video) listView.getItemAtPosition(position)).getYid();
				mOperation = SearchOperation.ChannelPlaylistToSong;
				start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Fetches one page of video search results, or one page of a playlist's items, depending on
	 * mOperation.
	 */
	class SearchYouTubeVideosTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// The first page shows the full-screen progress, and later pages show the footer
			// instead.
			if (nextPageToken != null && !nextPageToken.isEmpty()) {
				listView.addFooterView(progressView);
			}
			else {
				ProgressBarController.setProgress(SearchActivity.this, getString(R.string.progress_searching));
			}
			isloading = true;
			// Registered on the UI thread before the background step, so start() can cancel it.
			loadingTask = this;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// "results" means the JSON was missing or malformed, and "connection" means a
				// network failure. Both show a dialog whose OK closes the activity.
				if (result != null && result.equals("results")) {
					alertNoResults();
				}
				else if (result != null && result.equals("connection")) {
					alertNoConnection();
				}
				else if (result != null && result.equals("load_more")) {
					populateListWithVideos();
					ProgressBarController.dismissProgress();
					isloading = false;
					listView.removeFooterView(progressView);
				}
				else if (result != null && result.equals("load_all")) {
					// Playlist contents are fetched page after page before anything is shown. With
					// playlistPage at 1 the chain runs until resultsPage reaches 11 (50 < 55) or
					// the token becomes "end". Only then are the videos published and loading
					// cleared.
					if (playlistPage * 50 < (resultsPage * 5) || nextPageToken.equals("end")) {
						populateListWithVideos();
						ProgressBarController.dismissProgress();
						isloading = false;
					}
					else {
						resultsPage++;
						new SearchYouTubeVideosTask().execute(query);
					}
					// The footer is removed after every page in the chain; the next task's
					// onPreExecute adds it back, since the token is no longer empty.
					listView.removeFooterView(progressView);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Makes one blocking request for the page, then one more per kept video for its duration.
		 * It returns a status string that onPostExecute switches on, or null when cancelled.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpUriRequest request = null;
				// The query is encoded in every branch, including the playlist views, which do not
				// put it in the URL.
				String encodedQuery = URLEncoder.encode(SearchActivity.this.query, "utf-8");
				if (mOperation == SearchOperation.Song) {
					request = new HttpGet(
							"https://www.googleapis.com/youtube/v3/search?part=snippet&q="
									+ encodedQuery
									+ "&type=video&key=YOUR_API_KEY"
									+ "&pageToken=" + nextPageToken);
				}
				else if (mOperation == SearchOperation.PlaylistToSong
						|| mOperation == SearchOperation.ChannelPlaylistToSong) {
					String encodedSubQuery = URLEncoder.encode(SearchActivity.this.subQuery, "utf-8");
					request = new HttpGet(
							"https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId="
									+ encodedSubQuery
									+ "&key=YOUR_API_KEY"
									+ "&pageToken=" + nextPageToken);
				}

				// Three seconds to connect and five to read. A timeout is an IOException and
				// becomes "connection".
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				HttpResponse response = client.execute(request);
				String jsonString = convertToString(response.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);

				// A missing items array throws JSONException, and the whole page becomes
				// "results".
				JSONArray jsonArray = json.getJSONArray("items");

				for (int i = 0; i < jsonArray.length(); i++) {
					boolean error = false;
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String yid = null;
					try {
						// playlistItems responses hold the video id under snippet.resourceId, and
						// search responses hold it under id. When it is missing, error is set and
						// the item is skipped.
						if (mOperation == SearchOperation.PlaylistToSong || mOperation == SearchOperation.ChannelPlaylistToSong) {
							yid = jsonObject.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
						}
						else {
							yid = jsonObject.getJSONObject("id").getString("videoId");
						}
					}
					catch (JSONException e) {
						error = true;
					}

					// The error check must come first. When the id lookup failed, yid is still
					// null, and the short-circuit keeps equals from being called on it.
					if (!error && !yid.equals(EMPTY_VIDEO)) {
						jsonObject = jsonObject.getJSONObject("snippet");

						// A missing thumbnail leaves thumbUrl null and keeps the item.
						String thumbUrl = null;
						try {
							thumbUrl = jsonObject.getJSONObject("thumbnails").getJSONObject("high").getString("url");
						}
						catch (JSONException e) {
						}

						String title = jsonObject.getString("title");
						// This second request runs for each item; it returns null on failure, and
						// the row is still added.
						String duration = getDuration(yid);
						String description = jsonObject.getString("description");

						if (title != null && !title.equals(PRIVATE_VIDEO) && !title.equals(DELETED_VIDEO)) {
							if (isCancelled()) return null;
							tempVideos.add(new Video(title, yid, thumbUrl, duration, description));
						}
					}
				}
				if (isCancelled()) return null;
				// The 5-per-page rule: at resultsPage 2 with 12 results, 10 < 12 reads the next
				// token. At resultsPage 3, 15 is not below 12, so the token becomes "end". A
				// response without a token also gives "end".
				JSONObject jsonPageObject = json.getJSONObject("pageInfo");
				String totalResults = jsonPageObject.getString("totalResults");                   
				if (resultsPage * 5 < Integer.parseInt(totalResults)) {
					try {
						nextPageToken = json.getString("nextPageToken");
					}
					catch (JSONException err) {
						nextPageToken = "end";
					}
				}
				else {
					nextPageToken = "end";
				}
			}
			catch (org.apache.http.client.ClientProtocolException e) {
				Log.e("Feck", "1");
				return "connection";
			}
			catch (IOException e) {
				e.printStackTrace();
				return "connection";
			}
			catch (JSONException e) {
				e.printStackTrace();
				return "results";
			}
			// Playlist views return "load_all", so onPostExecute chains the next page before
			// showing anything.
			if (mOperation == SearchOperation.PlaylistToSong || mOperation == SearchOperation.ChannelPlaylistToSong) {
				return "load_all";
			}
			else {
				return "load_more";
			}
		}
	}

	/**
	 * Fetches one page of playlist search results. The Yid of each row holds the playlist id,
	 * which a tap turns into subQuery.
	 */
	class SearchYouTubePlaylistsTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			if (nextPageToken != null && !nextPageToken.isEmpty()) {
				listView.addFooterView(progressView);
			}
			else {
				ProgressBarController.setProgress(SearchActivity.this, getString(R.string.progress_searching));
			}
			isloading = true;
			loadingTask = this;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && result.equals("results")) {
					alertNoResults();
				}
				else if (result != null && result.equals("connection")) {
					alertNoConnection();
				}
				else if (result != null && result.equals("load_more")) {
					populateListWithVideos();
					ProgressBarController.dismissProgress();
					isloading = false;
					listView.removeFooterView(progressView);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				String encodedQuery = URLEncoder.encode(SearchActivity.this.query, "utf-8");
				HttpUriRequest request = new HttpGet(
						"https://www.googleapis.com/youtube/v3/search?"
								+ "&part=snippet&q="
								+ encodedQuery
								+ "&type=playlist&key=YOUR_API_KEY"
								+ "&pageToken=" + nextPageToken);

				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				HttpResponse response = client.execute(request);
				String jsonString = convertToString(response.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);

				JSONArray jsonArray = json.getJSONArray("items");

				for (int i = 0; i < jsonArray.length(); i++) {
					boolean error = false;

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String yid = null;
					try {
						yid = jsonObject.getJSONObject("id").getString("playlistId");
					}
					catch (JSONException e) {
						error = true;
					}
					// Items without a playlistId are skipped; a missing thumbnail keeps the item
					// with a null URL.
					if (!error) {
						jsonObject = jsonObject.getJSONObject("snippet");

						String thumbUrl = null;
						try {
							thumbUrl = jsonObject.getJSONObject("thumbnails").getJSONObject("high").getString("url");
						}
						catch (JSONException e) {
						}

						String title = jsonObject.getString("title");
						String description = jsonObject.getString("description");

						if (!title.equals(PRIVATE_VIDEO) && !title.equals(DELETED_VIDEO)) {
							if (isCancelled()) return null;
							// Uses the Video constructor without a duration, since playlists have
							// none.
							tempVideos.add(new Video(title, yid, thumbUrl, description));
						}
					}
				}

				if (isCancelled()) return null;
				JSONObject jsonPageObject = json.getJSONObject("pageInfo");
				String totalResults = jsonPageObject.getString("totalResults");                             
				if (resultsPage * 5 < Integer.parseInt(totalResults)) {
					try {
						nextPageToken = json.getString("nextPageToken");
					}
					catch (JSONException err) {
						nextPageToken = "end";
					}
				}
				else {
					nextPageToken = "end";
				}
			}
			catch (org.apache.http.client.ClientProtocolException e) {
				Log.e("Feck", "1");
				return "connection";
			}
			catch (IOException e) {
				return "connection";
			}
			catch (JSONException e) {
				return "results";
			}

			return "load_more";
		}
	}

	/**
	 * Fetches one page of channel search results. The Yid of each row holds the channelId, which a
	 * tap turns into channelSubQuery.
	 */
	class SearchYouTubeChannelsTask extends AsyncTask<String, String, String> {
	
		@Override
		protected void onPreExecute() {
			if (nextPageToken != null && !nextPageToken.isEmpty()) {
				listView.addFooterView(progressView);
			}
			else {
				ProgressBarController.setProgress(SearchActivity.this, getString(R.string.progress_searching));
			}
			isloading = true;
			loadingTask = this;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && result.equals("results")) {
					alertNoResults();
				}
				else if (result != null && result.equals("connection")) {
					alertNoConnection();
				}
				else if (result != null && result.equals("noPlaylists")) {
					Toast.makeText(SearchActivity.this, R.string.no_user_playlists, Toast.LENGTH_LONG).show();
					ProgressBarController.dismissProgress();
					isloading = false;
				}
				else if (result != null && result.equals("load_more")) {
					populateListWithVideos();
					ProgressBarController.dismissProgress();
					isloading = false;
					listView.removeFooterView(progressView);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				String encodedQuery = URLEncoder.encode(SearchActivity.this.query, "utf-8");
				HttpUriRequest request = new HttpGet(
						"https://www.googleapis.com/youtube/v3/search?"
								+ "part=snippet&q="
								+ encodedQuery
								+ "&type=channel&key=YOUR_API_KEY"
								+ "&pageToken=" + nextPageToken);

				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				HttpResponse response = client.execute(request);
				String jsonString = convertToString(response.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);

				JSONArray jsonArray = json.getJSONArray("items");
				
				// An empty channel result returns early, before the paging state is read. The toast
				// is shown and the loading ends.
				if (jsonArray.length() == 0)
					return "noPlaylists";

				for (int i = 0; i < jsonArray.length(); i++) {
					boolean error = false;
					JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("snippet");

					String thumbUrl = null;
					try {
						// Unlike in the video and playlist tasks, a missing default thumbnail
						// skips the whole item.
						thumbUrl = jsonObject.getJSONObject("thumbnails").getJSONObject("default").getString("url");
					}
					catch (JSONException e) {
						error = true;
					}
					if (!error) {
						String yid = jsonObject.getString("channelId");
						String title = jsonObject.getString("title");
						String description = jsonObject.getString("description");

						if (!title.equals(PRIVATE_VIDEO) && !title.equals(DELETED_VIDEO)) {
							if (isCancelled()) return null;
							// Duration is null, since channels have none.
							tempVideos.add(new Video(title, yid, thumbUrl, null, description));
						}
					}
				}

				if (isCancelled()) return null;
				JSONObject jsonPageObject = json.getJSONObject("pageInfo");
				String totalResults = jsonPageObject.getString("totalResults");                             
				if (resultsPage * 5 < Integer.parseInt(totalResults)) {
					try {
						nextPageToken = json.getString("nextPageToken");
					}
					catch (JSONException err) {
						nextPageToken = "end";
					}
				}
				else {
					nextPageToken = "end";
				}
			}
			catch (org.apache.http.client.ClientProtocolException e) {
				Log.e("Feck", "1");
				return "connection";
			}
			catch (IOException e) {
				return "connection";
			}
			catch (JSONException e) {
				return "results";
			}

			return "load_more";
		}
	}
	
	/**
	 * Fetches one page of a channel's playlists by channelSubQuery. Each row's Yid is the item's
	 * top-level id, which a tap turns into subQuery for ChannelPlaylistToSong.
	 */
	class SearchYouTubeChannelPlaylistsTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			if (nextPageToken != null && !nextPageToken.isEmpty()) {
				listView.addFooterView(progressView);
			}
			else {
				ProgressBarController.setProgress(SearchActivity.this, getString(R.string.progress_searching));
			}
			isloading = true;
			loadingTask = this;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.equals("results")) {
				alertNoResults();
			}
			else if (result != null && result.equals("connection")) {
				alertNoConnection();
			}
			else if (result != null && result.equals("load_more")) {
				populateListWithVideos();
				ProgressBarController.dismissProgress();
				isloading = false;
				listView.removeFooterView(progressView);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String id = URLEncoder.encode(channelSubQuery, "utf-8");
				
				HttpClient client = new DefaultHttpClient();
				HttpUriRequest request = new HttpGet("https://www.googleapis.com/youtube/v3/playlists?"
								+ "part=snippet"
								+ "&channelId="
								+ id
								+ "&key=YOUR_API_KEY"
								+ "&pageToken=" + nextPageToken);

				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
				HttpResponse response = client.execute(request);
				String jsonString = convertToString(response.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);

				JSONArray jsonArray = json.getJSONArray("items");

				for (int i = 0; i < jsonArray.length(); i++) {
					boolean error = false;
					JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("snippet");

					String thumbUrl = null;
					try {
						thumbUrl = jsonObject.getJSONObject("thumbnails").getJSONObject("default").getString("url");
					}
					catch (JSONException e) {
						error = true;
					}
					if (!error) {
						// Here the id comes from the item itself, not from its snippet.
						String yid = jsonArray.getJSONObject(i).getString("id");
						String title = jsonObject.getString("title");
						// Passed to the Video constructor that takes an int duration.
						int duration = 0;
						String description = jsonObject.getString("description");

						if (!title.equals(PRIVATE_VIDEO) && !title.equals(DELETED_VIDEO)) {
							if (isCancelled()) return null;
							tempVideos.add(new Video(title, yid, thumbUrl, duration, description));
						}
					}
				}

				if (isCancelled()) return null;
				JSONObject jsonPageObject = json.getJSONObject("pageInfo");
				String totalResults = jsonPageObject.getString("totalResults");     
				Log.i(LOG_TAG, resultsPage + ", " + totalResults);
				                        
				if (resultsPage * 5 < Integer.parseInt(totalResults)) {
					try {
						nextPageToken = json.getString("nextPageToken");
					}
					catch (JSONException err) {
						nextPageToken = "end";
					}
				}
				else {
					nextPageToken = "end";
				}
			}
			catch (org.apache.http.client.ClientProtocolException e) {
				Log.e("Feck", "1");
				return "connection";
			}
			catch (IOException e) {
				return "connection";
			}
			catch (JSONException e) {
				return "results";
			}
			return "load_more";
		}
	}

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks. The stream is closed in finally, even
	 * when a read fails. A null stream gives an empty string.
	 */
	public String convertToString(InputStream inputStream) throws IOException {
		String newString = "";
		if (inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024);
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			}finally {
				inputStream.close();
			}
			newString = writer.toString();
		}
		return newString;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the progress dialog from staying on screen while the activity is paused.
		ProgressBarController.dismissProgress();
	}

	private void alertNoConnection() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(R.string.no_internet_message);
		dlgAlert.setTitle(R.string.no_internet);
		dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Dismissing with Back closes only the dialog and leaves the activity open; OK finishes
		// it.
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	private void alertNoResults() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(R.string.no_results_message);
		dlgAlert.setTitle(R.string.no_results);
		dlgAlert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	private void populateListWithVideos() {
		// Callers run on the UI thread, where runOnUiThread runs the Runnable at once, so the rows
		// appear before onPostExecute goes on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every task fills tempVideos in the background; the adapter's list takes them here,
				// on the UI thread.
				videos.addAll(tempVideos);
				adapter.notifyDataSetChanged();
				// A new buffer, not clear(), starts the next page empty.
				tempVideos = new ArrayList<Video>();
			}
		});
	}

	/**
	 * Asks the videos endpoint for contentDetails, parses the ISO 8601 duration with Joda
	 * (initialised in onCreate) and formats it as minutes:seconds. For example, PT1H2M5S gives
	 * 3725 seconds, which prints as "62:05", since hours are not split out. An empty item list or
	 * any other failure returns null.
	 */
	public String getDuration(String id) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpUriRequest request = new HttpGet(
					"https://www.googleapis.com/youtube/v3/videos?"
							+ "id=" + id
							+ "&part=contentDetails"
							+ "&key=YOUR_API_KEY");

			HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			HttpResponse response = client.execute(request);
			String jsonString = convertToString(response.getEntity().getContent());
			JSONObject json = new JSONObject(jsonString);

			JSONArray jsonArray = json.getJSONArray("items");
			JSONObject jsonObject = null;
			try {
				// An empty items array makes index 0 throw. jsonObject then stays null, and no
				// duration is parsed.
				jsonObject = jsonArray.getJSONObject(0).getJSONObject("contentDetails");
			}
			catch (JSONException err) {
				err.printStackTrace();
			}

			String duration = null;
			if (jsonObject != null) {
				duration = jsonObject.getString("duration");
			}

			if (duration != null) {
				PeriodFormatter formatter = ISOPeriodFormat.standard();

				Period period = formatter.parsePeriod(duration);

				Seconds seconds = period.toStandardSeconds();

				return String.format(Locale.getDefault(), "%d:%02d", seconds.getSeconds() / 60, seconds.getSeconds() % 60);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Drives the multi-select mode: play replaces MainActivity's list and add appends to it. It
	 * recolors the status bar while open and clears the selection when closed.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.search_add_playlist, menu);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.dark_gray));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				tintManager.setStatusBarTintColor(getResources().getColor(R.color.dark_blue));
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu never changes while the mode is open.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_play:
					// The selection is read before mode.finish(), because onDestroyActionMode
					// clears it.
					addToIntentList();

					// close action mode
					mode.finish();

					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.removeExtra("NEW_VIDEO_LIST");
					intent.removeExtra("ADD_VIDEO_LIST");
					if (videoListIntent != null)
						intent.putExtra("NEW_VIDEO_LIST", videoListIntent);
					startActivity(intent);
					break;
				case R.id.menu_add:
					addToIntentList();

					mode.finish();

					intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.removeExtra("NEW_VIDEO_LIST");
					intent.removeExtra("ADD_VIDEO_LIST");
					if (videoListIntent != null)
						intent.putExtra("ADD_VIDEO_LIST", videoListIntent);
					startActivity(intent);
					break;
				default:
					break;
			}
			return true;
		}

		/**
		 * Copies each row whose selection value is true into videoListIntent, keyed by list
		 * position. SparseBooleanArray orders keys ascending, so videos keep list order.
		 */
		private void addToIntentList() {
			// Get Selected items positions
			SparseBooleanArray selected = adapter.getSelectedIds();
			videoListIntent.clear();

			// Adds to Intent List
			for (int i = 0; i < selected.size(); i++) {
				if (selected.valueAt(i)) {
					Video selectedVideo = adapter.getItem(selected.keyAt(i));
					videoListIntent.add(selectedVideo);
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

			// Remove selection
			adapter.removeSelection();
			// Clearing the field lets the next long press start a new action mode.
			mActionMode = null;
		}

	}

}
