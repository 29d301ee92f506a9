package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The itags already tried for the current video, so that a retry resolves to a format not tried
 * yet; the service clears it when it moves to another video.
 */
public final class FormatCache {

    private static List<Integer> tried = new ArrayList<>();

    public static synchronized void set(List<Integer> itags) {
        tried = itags;
    }

    static synchronized boolean isTried(int itag) {
        return tried.contains(itag);
    }

    static synchronized void add(int itag) {
        tried.add(itag);
    }
}
