package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The itags already tried for the current video, so that a retry resolves to a format not tried
 * yet; the list starts anew with another video, and the service clears it when it starts one.
 */
public final class FormatCache {

    private static List<Integer> tried = new ArrayList<>();
    private static String video;

    public static synchronized void set(List<Integer> itags) {
        // The given list is kept itself, not copied, and add writes into it.
        tried = itags;
    }

    static synchronized boolean isTried(String watchUrl, int itag) {
        // A different URL resets the list, so tried itags never carry over between videos.
        if (!watchUrl.equals(video)) {
            video = watchUrl;
            tried = new ArrayList<>();
        }
        return tried.contains(itag);
    }

    static synchronized void add(int itag) {
        tried.add(itag);
    }
}
