/*
 * Checks MainActivity.addToHistory through what it stores. The history saved under the "recent"
 * key in ftPrefs, read back with ObjectSerializer, lists the newest first, holds each video once
 * and is capped at HISTORY_SIZE.
 */
package com.velbeto.firetube.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velbeto.firetube.models.Video;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ObjectSerializer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void historyKeepsTheLatestPlaysFirstOnceEachUpToItsSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The loop adds HISTORY_SIZE + 1 videos (v0 to v50, going by the assertions), so v0 drops
        // off. Playing v5 again moves it to the front instead of adding a second copy, which
        // leaves v1 last.
        for (int i = 0; i <= MainActivity.HISTORY_SIZE; i++) {
            MainActivity.addToHistory(new Video("v" + i), context);
        }
        MainActivity.addToHistory(new Video("v5"), context);

        List<Video> history = (List<Video>) ObjectSerializer.deserialize(
                context.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).getString("recent", null));
        assertEquals(MainActivity.HISTORY_SIZE, history.size());
        assertEquals("v5", history.get(0).getYid());
        assertEquals("v50", history.get(1).getYid());
        assertEquals("v1", history.get(MainActivity.HISTORY_SIZE - 1).getYid());
    }
}
