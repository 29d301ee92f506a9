package com.velbeto.firetube.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {

    private static final String AUTHORITY = "com.velbeto.firetube.providers.SuggestionProvider";

    private Cursor suggest(String text) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        return resolver.query(uri, null, null, new String[] {text}, null);
    }

    @Test
    public void emptyTextGivesTheRecentQueries() {
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), AUTHORITY, 1)
                .saveRecentQuery("summer rain", null);

        Cursor cursor = suggest("");

        assertTrue(cursor.moveToFirst());
        assertEquals("summer rain", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }
}
