package unnamed;

import com.velbeto.firetube.models.Video;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Keeps the videos that can be queued: those with an id, and not YouTube's "Private video" or
 * "Deleted video" placeholders.
 */
public final class VideoFilter {

    public static Single<List<Video>> filter(List<Video> videos) {
        // The loop runs on each subscribe, reading the list as it is then; the input is left
        // unchanged, and empty input gives an empty list.
        return Single.fromCallable(() -> {
            List<Video> playable = new ArrayList<>();
            for (Video video : videos) {
                // Exact, case-sensitive titles; a null title passes.
                if (video.getYid() != null && !"Private video".equals(video.getTitle()) && !"Deleted video".equals(video.getTitle())) {
                    playable.add(video);
                }
            }
            return playable;
        });
    }

    private VideoFilter() {
    }
}
