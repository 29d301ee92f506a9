/*
 * Tests the stream cache and CacheDatabase. The cache test resets the stub backend, seeds two aged
 * 600000-byte files, enables a 1 MB cache and plays one video twice, then another with caching
 * off. The backend's per-id media request count shows whether a stream was fetched or read from
 * disk. The database test checks the progress of an unseen id and of one inserted twice.
 */
package com.velbeto.firetube.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.cache.CacheDatabase;
import com.velbeto.firetube.models.Video;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.MediaPlayerImpl;

@RunWith(RobolectricTestRunner.class)
public class StreamCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private PlayerService service;

    @Test
    public void aSongIsCachedAsItPlaysThenReplayedFromItsFileWithinTheCacheSize() throws Exception {
        // Resets the stub backend so mediaRequests counts only this test's requests.
        new URL("http://backend.example/stubs/reset").openStream().close();
        Host.install();
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer")
                .putBoolean("enable_cache", true).putString("cache_size", "1").commit();
        // two songs cached earlier fill 1.2 MB of the 1 MB cache
        File older = cached("aB3dE5fG7hJ", 2000), old = cached("kL9mN1pQ3rS", 1000);
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        File file = new File(app.getCacheDir(), "rN7fW2kqP0a-video");
        play("rN7fW2kqP0a");
        // Caching the new video removes the file with the earlier modification time; the younger
        // one is still there a second later.
        Host.until(() -> file.exists() && !older.exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(old.exists());
        assertTrue(MainActivity.getCachedVideos().containsKey("rN7fW2kqP0a"));
        assertEquals(1, mediaRequests("rN7fW2kqP0a"));

        play("rN7fW2kqP0a");
        // The second play opens the cached file's path, and the request count stays at 1, so the
        // stream is not fetched again.
        assertEquals(DataSource.toDataSource(file.getPath()),
                shadowOf(((MediaPlayerImpl) service.mediaPlayer).player).getDataSource());
        MainActivity.player.getQualityButton().performClick();
        assertEquals(app.getString(R.string.playing_from_cache), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mediaRequests("rN7fW2kqP0a"));

        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putBoolean("enable_cache", false).commit();
        play("sM4rL9uBy1c");
        assertEquals(1, mediaRequests("sM4rL9uBy1c"));
        // With caching off, the new video is fetched once but not stored: the directory holds only
        // old and the first video's file.
        assertEquals(2, app.getCacheDir().list().length);
    }

    private File cached(String id, long age) throws Exception {
        File file = new File(app.getCacheDir(), id + "-video");
        // Writes 600000 zero bytes and backdates the modification time by age seconds, which sets
        // the eviction order.
        Files.write(file.toPath(), new byte[600000]);
        file.setLastModified(System.currentTimeMillis() - age * 1000);
        return file;
    }

    @Test
    public void theCacheDatabaseReadsAVideosProgressAndNothingForANewOne() {
        CacheDatabase progress = new CacheDatabase(app);
        // An id that was never inserted has no progress, so null comes back.
        assertNull(progress.getProgress("rN7fW2kqP0a"));
        progress.insert("rN7fW2kqP0a", "40");
        // The second insert for the same id replaces the first value.
        progress.insert("rN7fW2kqP0a", "75");
        assertEquals("75", progress.getProgress("rN7fW2kqP0a"));
    }

    private void play(String id) {
        activity.play(0, Collections.singletonList(new Video("", id, null, 200, "")));
        Host.idle();
        // The service is read again after each play, so later checks use the instance running for
        // this video.
        service = (PlayerService) Host.service(PlayerService.class);
        Host.until(() -> service.isPlaying());
    }

    private static int mediaRequests(String id) throws Exception {
        try (Scanner reply = new Scanner(new URL("http://backend.example/stubs/media-count?id=" + id).openStream())) {
            // The \A delimiter makes next() return the whole reply, which is parsed as JSON for
            // its count field.
            return new org.json.JSONObject(reply.useDelimiter("\\A").next()).getInt("count");
        }
    }
}
