/*
 * Drives searching from MainActivity's toolbar through SearchActivity. The helpers open the search
 * item, submit a query, build the SearchActivity from the recorded start intent, and poll the main
 * looper until loading settles. holdTasks and releaseTasks block the serial AsyncTask executor so
 * that a page can be caught while it is still loading. The tests check the listed rows, what Play
 * and Add put in the queue, the suggestions, drilling into playlists and channels and stepping
 * back out, and the empty-result dialog.
 */
package com.velbeto.firetube.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.providers.SuggestionProvider;
import com.velbeto.firetube.utilities.ProgressUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

/**
 * This shadow lets SearchView obtain the searchable info that SearchActivity declares in the
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.SearchablesFromManifest.class)
public class SearchActivityTest {

    /**
     * The system's search service reads each activity's searchable config from the manifest;
     * Robolectric's answers none, so this one reads it as the system does.
     */
    @Implements(SearchManager.class)
    public static class SearchablesFromManifest {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            // getActivityMetaData is a static SearchableInfo method that is not public, so it is
            // reached by reflection and invoked with a null receiver.
            Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
            return (SearchableInfo) read.invoke(null, app, info, 0);
        }
    }

    private MainActivity main;
    private SearchView searchBox;
    private SearchActivity search;
    private ListView list;

    /** Opens MainActivity from its launcher intent and its search item. */
    private void openSearchItem() {
        Host.install();
        Context app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // the host shows the window
        ShadowLooper.idleMainLooper();
        MenuItem item = main.toolbar.getMenu().findItem(R.id.search_view);
        // Expanding the item creates its SearchView, so getActionView returns the expanded box.
        item.expandActionView();
        searchBox = (SearchView) item.getActionView();
    }

    /** Submits the query in MainActivity's search item and opens the SearchActivity it starts. */
    private void searchFromMain(String query) throws InterruptedException {
        openSearchItem();
        // Submitting makes SearchView start SearchActivity. Robolectric only records that intent,
        // so the activity is built by hand from it.
        searchBox.setQuery(query, true);
        search = Robolectric.buildActivity(SearchActivity.class, startedIntent()).setup().get();
        list = search.findViewById(R.id.videosListView);
        awaitLoaded();
    }

    private static Intent startedIntent() {
        // Each call consumes the recorded intent and returns the next one, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // After 300 polls of 50 ms, about 15 seconds, this gives up without failing, and the
        // assertions that follow report the problem.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Waits until no page is loading: no progress dialog, no footer, and nothing more within a moment. */
    private void awaitLoaded() throws InterruptedException {
        int settled = 0;
        for (int i = 0; i < 300 && settled < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // settled counts consecutive quiet polls, and a progress dialog or a loading footer
            // resets it to 0. Ten quiet polls, about half a second, end the wait.
            settled = ProgressUtility.isProgressShown() || list.getFooterViewsCount() > 0 ? 0 : settled + 1;
        }
    }

    /** Holds the app's background tasks (they run one after another) behind those queued so far. */
    private static CountDownLatch holdTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this runnable blocks, every task
        // queued after it waits.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return gate;
    }

    /** Lets the held tasks run and waits until their background work is done; what they post waits for the main looper. */
    private static void releaseTasks(CountDownLatch gate) throws InterruptedException {
        gate.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // This runnable is queued behind the released tasks, so once it runs their background work
        // is finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Video video = (Video) list.getItemAtPosition(i);
            // Playlist and channel rows carry no duration, so they show the title alone.
            rows.add(video.getDuration() == null ? video.getTitle() : video.getTitle() + " " + video.getDuration());
        }
        return rows;
    }

    private void tap(int row) throws InterruptedException {
        shadowOf(list).performItemClick(row);
        awaitLoaded();
    }

    private void back() throws InterruptedException {
        search.onBackPressed();
        awaitLoaded();
    }

    private void clickActionItem(String title) {
        ShadowLooper.idleMainLooper();
        ArrayList<View> views = new ArrayList<>();
        search.getWindow().getDecorView().findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        // This clicks the first view whose text matches the action title, as a user tapping that
        // action would.
        views.get(0).performClick();
    }

    private List<String> queue() {
        List<String> videos = new ArrayList<>();
        for (com.velbeto.firetube.models.Video video : Queue.getInstance().getVideos()) {
            // The queue's model keeps the duration in seconds, so the row "Rain on the Window
            // 4:13" becomes 253 (4 × 60 + 13).
            videos.add(video.getTitle() + " " + video.getDuration());
        }
        return videos;
    }

    @Test
    public void searchItemListsSongsPageByPageAndPlayOrAddFillsTheQueue() throws InterruptedException {
        searchFromMain("rain");

        assertEquals(Arrays.asList("Rain on the Window 4:13", "Summer Rain Lullaby 3:07", "Café Rain Serenade 3:42",
                "Walking in the Rain 4:36", "Neon Rain Drive 4:24", "Rain Sounds for Sleep 62:05",
                "Thunder and Rain Ambience 10:00", "After the Rain 3:34"), rows());

        // The long press starts selection mode with row 0 chosen, and the tap adds row 5. Play
        // then hands both rows to MainActivity through an intent, delivered here by onNewIntent.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(list).performItemClick(5);
        clickActionItem(search.getString(R.string.play));
        main.onNewIntent(startedIntent());
        // 62:05 is 62 × 60 + 5 = 3725 seconds; the queue keeps the two chosen rows in list order.
        assertEquals(Arrays.asList("Rain on the Window 253", "Rain Sounds for Sleep 3725"), queue());
        assertEquals(0, Queue.getInstance().getCurrentTrack());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 7, 7);
        // Add appends the chosen row behind the queue that is already there, which leaves it
        // untouched.
        clickActionItem(search.getString(R.string.add));
        main.onNewIntent(startedIntent());
        assertEquals(Arrays.asList("Rain on the Window 253", "Rain Sounds for Sleep 3725", "After the Rain 214"), queue());
    }

    @Test
    public void searchBoxSuggestsLiveAndRecentQueries() throws InterruptedException {
        searchFromMain("rain");
        AutoCompleteTextView text = searchBox.findViewById(androidx.appcompat.R.id.search_src_text);

        assertEquals(Arrays.asList("neon rain drive", "night drive synthwave", "retro sunset drive", "starlight drive",
                "synthwave drive"), suggestions(text, "drive"));
        // Empty text shows recent queries, and "rain" is the only one submitted so far.
        assertEquals(Arrays.asList("rain"), suggestions(text, ""));

        searchBox.getSuggestionsAdapter().changeCursor(null); // closes the one shown
        // The count covers close-guard reports whose opening stack runs through both
        // AbstractCursor and SuggestionProvider, that is, suggestion cursors that were dropped
        // without being closed.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().map(Throwable::getStackTrace).filter(opened ->
                Arrays.stream(opened).anyMatch(at -> at.getClassName().equals(AbstractCursor.class.getName()))
                && Arrays.stream(opened).anyMatch(at -> at.getClassName().equals(SuggestionProvider.class.getName()))).count());
    }

    private List<String> suggestions(AutoCompleteTextView text, String typed) throws InterruptedException {
        Cursor before = searchBox.getSuggestionsAdapter().getCursor();
        text.setText(typed);
        // Filtering swaps in a new cursor later, so the wait compares by identity against the
        // cursor held before typing.
        await(() -> searchBox.getSuggestionsAdapter().getCursor() != before);
        List<String> shown = new ArrayList<>();
        Cursor cursor = searchBox.getSuggestionsAdapter().getCursor();
        while (cursor != null && cursor.moveToNext()) {
            shown.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return shown;
    }

    @Test
    public void playlistAndChannelRowsDrillDownAndBackStepsUpOneLevel() throws InterruptedException {
        searchFromMain("rainy");
        // Switching to playlist results runs the same query again as that type.
        shadowOf(search).clickMenuItem(R.id.search_playlist_view);
        awaitLoaded();
        assertEquals(Arrays.asList("Rainy Day Favourites", "Rainy Neon Nights"), rows());

        tap(0);
        List<String> songs = rows();
        assertEquals(12, songs.size()); // all three pages at once
        assertEquals("Firefly Waltz 2:40", songs.get(11));
        // Tapping a song inside a playlist starts playback with the whole list and the tapped
        // position.
        tap(3);
        Intent play = startedIntent();
        assertEquals(12, ((List<?>) play.getSerializableExtra("NEW_VIDEO_LIST")).size());
        assertEquals(3, play.getIntExtra("POSITION", -1));

        // Each back step goes up one level: from the playlist's songs to the playlist results,
        // then to the song results.
        back();
        assertEquals(Arrays.asList("Rainy Day Favourites", "Rainy Neon Nights"), rows());
        back();
        assertEquals(0, list.getCount()); // Song mode: no video is called "rainy"

        searchBox.setQuery("music", true);
        // A query submitted inside SearchActivity starts it again; the intent is handed to the
        // same instance.
        search.onNewIntent(startedIntent());
        awaitLoaded();
        shadowOf(search).clickMenuItem(R.id.search_channel_view);
        awaitLoaded();
        assertEquals(Arrays.asList("Meadowlark Music"), rows());
        tap(0);
        assertEquals(Arrays.asList("Rainy Day Favourites", "Acoustic Mornings"), rows());
        tap(1);
        assertEquals(Arrays.asList("Morning Coffee Acoustic 3:18", "Quiet River Song 4:05", "Mountain Echo 2:51",
                "Firefly Waltz 2:40"), rows());

        back();
        assertEquals(Arrays.asList("Rainy Day Favourites", "Acoustic Mornings"), rows());
        back();
        assertEquals(Arrays.asList("Meadowlark Music"), rows());
        // Leaving the channel results needs one back step, and the next one finishes the activity.
        back();
        back();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aLoadingPageLeavesTheListAloneAndANewSearchTypeOrQueryStartsAfresh() throws InterruptedException {
        searchFromMain("a");
        shadowOf(search).clickMenuItem(R.id.search_playlist_view);
        // Page 1 was queued by the menu click and runs, and the footer shows once page 2 is
        // requested behind the gate.
        CountDownLatch gate = holdTasks(); // page 2 waits behind page 1
        await(() -> list.getFooterViewsCount() > 0);
        shadowOf(list).performItemClick(list.getCount() - 1); // the loading row: nothing to open

        releaseTasks(gate);
        assertEquals(list.getCount(), list.getAdapter().getCount()); // else the ListView throws at its next layout
        awaitLoaded();
        assertEquals(Arrays.asList("Rainy Day Favourites", "Acoustic Mornings", "Late Night City", "Jazz and Piano Evenings",
                "Nature Live and Rare", "Synthwave Drive", "Arcade Megamix", "Rainy Neon Nights"), rows());

        shadowOf(search).clickMenuItem(R.id.search_song_view);
        gate = holdTasks();
        await(() -> list.getFooterViewsCount() > 0);
        // The type changes while song page 2 is held; after it is released, its results must not
        // join the channel list or leave a footer behind.
        shadowOf(search).clickMenuItem(R.id.search_channel_view); // while song page 2 loads
        releaseTasks(gate);
        awaitLoaded();
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(Arrays.asList("Meadowlark Music", "City Lights Radio", "Retro Wave Arcade"), rows());

        tap(0);
        searchBox.setQuery("city", true); // a new query from the channel's playlists
        search.onNewIntent(startedIntent());
        awaitLoaded();
        assertEquals(Arrays.asList("City Lights Radio"), rows());
    }

    @Test
    public void channelSearchWithoutResultsShowsTheDialogThatClosesSearch() throws InterruptedException {
        searchFromMain("zzz");
        // No channel matches "zzz", so the search ends in the no-results dialog, whose positive
        // button closes SearchActivity.
        shadowOf(search).clickMenuItem(R.id.search_channel_view);
        awaitLoaded();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.no_results), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(search.isFinishing());
    }
}
