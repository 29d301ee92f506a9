/*
 * Runs queries against the app's search suggestion provider through the content resolver, using
 * the search-manager suggestion path and the typed text as the only selection argument. An empty
 * text returns the recent queries saved through SearchRecentSuggestions under the same authority.
 * A non-empty text returns a fixed list of live suggestions whose rows carry an _id counted from
 * zero.
 */
package com.velbeto.firetube.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

    /**
     * Must match the authority the provider is registered under, because both the suggestion URI
     * and the SearchRecentSuggestions writer use it.
     */
    private static final String AUTHORITY = "com.velbeto.firetube.providers.SuggestionProvider";

    private Cursor suggest(String text) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The text goes in selectionArgs[0], the slot the search framework fills with the query;
        // projection, selection and sort order are left null.
        return resolver.query(uri, null, null, new String[] {text}, null);
    }

    @Test
    public void emptyTextGivesTheRecentQueries() throws InterruptedException {
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), AUTHORITY, 1)
                .saveRecentQuery("summer rain", null);

        // the query is saved on a background thread
        Cursor cursor = suggest("");
        // Polls at most 50 times with 100 ms sleeps, about 5 seconds, and queries afresh each time
        // until a row appears; after that the assertions fail on their own.
        for (int i = 0; i < 50 && cursor.getCount() == 0; i++) {
            Thread.sleep(100);
            cursor = suggest("");
        }

        assertTrue(cursor.moveToFirst());
        // The recent query comes back in the query column, the column the search framework re-runs
        // when the suggestion is picked.
        assertEquals("summer rain", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }

    @Test
    public void typedTextGivesLiveSuggestionsNumberedFromZero() {
        assertEquals(Arrays.asList("neon rain drive", "night drive synthwave", "retro sunset drive",
                "starlight drive", "synthwave drive"), texts(suggest("drive")));
        // A text with an accented character still finds its one match.
        assertEquals(Arrays.asList("café rain serenade"), texts(suggest("café")));
        Cursor cursor = suggest("drive");
        cursor.moveToLast();
        // "drive" gives five rows, so the last row's _id of 4 shows the numbering runs 0 to 4.
        assertEquals(4, cursor.getLong(cursor.getColumnIndex("_id")));
    }

    private static List<String> texts(Cursor cursor) {
        List<String> texts = new ArrayList<>();
        // Starting from before the first row, moveToNext visits each row in turn; an empty cursor
        // gives an empty list.
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return texts;
    }
}
