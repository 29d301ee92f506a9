package unnamed;

import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * Adds readiness, span-added and cancellation hooks on top of Cache.a.
 */
public interface CacheEventListener extends Cache.a {
    void onCacheReady();

    void onSpanAdded(Cache cache, String key, long chunkPos, long chunkLen);

    boolean isCancelled();
}
