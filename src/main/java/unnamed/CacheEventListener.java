package unnamed;

import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * Adds initialization, start-file and span-touch hooks on top of Cache.Listener.
 */
public interface CacheEventListener extends Cache.Listener {
    void onCacheInitialized();

    void onStartFile(Cache cache, String key, long position, long length);

    boolean requiresCacheSpanTouches();
}
