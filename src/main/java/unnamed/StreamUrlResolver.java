package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.velbeto.firetube.exception.FireTubeException;
import com.velbeto.firetube.player.services.BaseService;
import com.velbeto.firetube.player.utilities.YouTubeUriExtractor;
import com.velbeto.firetube.player.utilities.YtFile;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.SingleEmitter;

/**
 * Finds the stream to play on a video's watch page: the service filters the page's streams for
 * the media type (its player's formats, best first), and the one of the wanted quality (itag) is
 * taken, else the best; a retry takes one not tried yet. The service is told the choice, and the
 * emitter gets its URI, or the error when the page has no stream.
 */
public class StreamUrlResolver {

    private final BaseService service;
    private final SingleEmitter<Uri> emitter;
    private final BaseService.MediaType mediaType;
    private final int quality;

    public StreamUrlResolver(Context context, BaseService service, SingleEmitter<Uri> emitter,
                             BaseService.MediaType mediaType, int quality) {
        this.service = service;
        this.emitter = emitter;
        this.mediaType = mediaType;
        this.quality = quality;
    }

    /**
     * Reads the page; dash and webm say whether DASH streams and WebM containers count.
     */
    public void resolve(String watchUrl, boolean dash, boolean webm) {
        try {
            SparseArray<YtFile> streams = YouTubeUriExtractor.getVideosUrls(watchUrl, dash, webm);
            // A null or empty result ends here with one onError, so the emitter never gets a
            // second signal.
            if (streams == null || streams.size() == 0) {
                emitter.onError(new FireTubeException("No stream on " + watchUrl));
                return;
            }
            // The service's list is best first, and choose relies on that order when nothing
            // matches the wanted itag.
            List<YtFile> choices = service.selectStreams(streams, mediaType, !dash);
            if (choices.isEmpty()) {
                // a live video offers only its HLS manifest, which every player takes
                choices = new ArrayList<>();
                // SparseArray gives its values in ascending key order; this list is never empty,
                // since streams held at least one.
                for (int i = 0; i < streams.size(); i++) {
                    choices.add(streams.valueAt(i));
                }
            }
            YtFile chosen = choose(watchUrl, choices);
            FormatCache.add(chosen.getFormat().getItag());
            service.setStream(chosen, mediaType);
            emitter.onSuccess(Uri.parse(chosen.getUrl()));
        } catch (IOException | JSONException e) {
            emitter.onError(e);
        }
    }

    /**
     * Picks, in turn: an untried stream of the wanted itag, the first untried one, any of the
     * wanted itag, then the first.
     */
    private YtFile choose(String watchUrl, List<YtFile> choices) {
        YtFile untried = null;
        for (YtFile stream : choices) {
            if (!FormatCache.isTried(watchUrl, stream.getFormat().getItag())) {
                if (stream.getFormat().getItag() == quality) {
                    return stream;
                }
                if (untried == null) {
                    untried = stream;
                }
            }
        }
        if (untried != null) {
            return untried;
        }
        // Every stream was tried already, so earlier tries no longer rule any out.
        for (YtFile stream : choices) {
            if (stream.getFormat().getItag() == quality) {
                return stream;
            }
        }
        // Never empty here, so get(0) cannot throw.
        return choices.get(0);
    }
}
