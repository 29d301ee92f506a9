/*
 * Checks the cache trim in CacheFileUtils.asynRemoveBufferFile, which deletes files oldest first
 * until the folder is within both a file count and a total byte size, and never deletes the newest
 * file. Each case starts the trim on a folder of four files with set modification times, waits for
 * the deletions and compares the names that are left.
 */
package com.velbeto.firetube.utilities;

import static org.junit.Assert.assertArrayEquals;

import com.velbeto.firetube.AppDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheFileUtilsTest {

    @Test
    public void theOldestGoFirstToTheCountThenToTheSizeAndTheNewestAlwaysStays() throws Exception {
        // four files, oldest first: 100, 100, 100 and 500 bytes
        File count = folder("count"), size = folder("size");

        // one over the count goes, though all fit in the size
        assertKept(count, 3, 10000, "f2", "f3", "f4");
        // 800 bytes come down to 600
        assertKept(size, 1000, 600, "f3", "f4");
        // the newest alone is over 100 bytes and stays
        assertKept(size, 1000, 100, "f4");
    }

    private static void assertKept(File dir, int maxnum, long maxSize, String... kept) throws Exception {
        CacheFileUtils.asynRemoveBufferFile(dir.getPath(), maxnum, maxSize);
        // The trim runs in the background, so the test waits until few enough files remain; the
        // extra sleep lets any further deletion finish before listing, so a trim that went too far
        // would show.
        AppDriver.await(() -> dir.list().length <= kept.length);
        Thread.sleep(100);
        String[] names = dir.list();
        Arrays.sort(names);
        assertArrayEquals(kept, names);
    }

    private static File folder(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        dir.mkdir();
        for (int i = 1; i <= 4; i++) {
            File file = new File(dir, "f" + i);
            Files.write(file.toPath(), new byte[i < 4 ? 100 : 500]);
            // Times 1,000,000 ms apart that rise with i make f1 the oldest and f4 the newest.
            file.setLastModified(1000000L * i);
        }
        return dir;
    }
}
