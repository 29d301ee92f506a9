// Stand-in for AndroidVideoCache 1.x (com.danikula:videocache, not served here): a local caching proxy.
package com.danikula.videocache;

import java.io.File;

/**
 * Keeps the source in a file; while it is being fetched the bytes go to a ".download" file next
 * to it, which is renamed to the file itself when the source ends.
 */
public class FileCache implements Cache {

    final File file;
    final File partial;

    public FileCache(File file) {
        this.file = file;
        this.partial = new File(file.getPath() + ".download");
    }

    @Override
    public boolean isCompleted() {
        return file.exists();
    }
}
