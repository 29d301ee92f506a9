// Stand-in for AndroidVideoCache 1.x (com.danikula:videocache, not served here): a local caching proxy.
package com.danikula.videocache;

public interface Cache {
    /**
     * True once the whole source is stored.
     */
    boolean isCompleted();
}
