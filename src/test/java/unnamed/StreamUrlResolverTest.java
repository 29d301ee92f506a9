/*
 * Checks how PlayerService.loadStreamUri picks a stream for a page, a wanted itag and a media
 * type, under two engines. Each call gives a single result; itag blocks on it and reads the itag
 * query parameter. FormatCache.set with an empty list clears the record of tried formats, so a
 * call made without clearing it counts as a retry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.velbeto.firetube.exception.FireTubeException;
import com.velbeto.firetube.player.services.BaseService.MediaType;
import com.velbeto.firetube.player.services.PlayerService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUrlResolverTest {

    private static final String RAIN = "https://www.youtube.com/watch?v=rN7fW2kqP0a";

    /**
     * JUnit makes a new instance per test method, so each test gets its own freshly created
     * service.
     */
    private final PlayerService service = Robolectric.buildService(PlayerService.class).create().get();

    @Test
    public void takesTheWantedQualityElseTheBestAndOnRetryOneNotTried() {
        service.mediaPlayer = new MediaPlayerImpl(service);
        FormatCache.set(new ArrayList<>());
        assertEquals("18", itag(RAIN, 18, MediaType.BOTH));
        FormatCache.set(new ArrayList<>());
        // no itag 43 on the page: the highest picture with sound
        assertEquals("22", itag(RAIN, 43, MediaType.BOTH));
        // Without clearing, the repeat skips the already tried 22 and falls back to 18.
        assertEquals("18", itag(RAIN, 43, MediaType.BOTH));

        service.mediaPlayer = new SplitStreamPlayer(service);
        FormatCache.set(new ArrayList<>());
        assertEquals("140", itag(RAIN, 140, MediaType.AUDIO));
        // With itag 43 missing, the audio-only request gives 251, and the first format the service
        // then holds reports an audio bitrate of 160.
        assertEquals("251", itag(RAIN, 43, MediaType.AUDIO));
        assertEquals(160, service.getFormats().get(0).getFormat().getAudioBitrate());
        assertEquals("133", itag(RAIN, 133, MediaType.VIDEO));
    }

    @Test
    public void aPageWithoutStreamsFailsAndALiveVideoGivesItsManifest() {
        service.mediaPlayer = new MediaPlayerImpl(service);
        // test() subscribes without blocking, so the error can be asserted instead of thrown.
        service.loadStreamUri("https://www.youtube.com/watch?v=lT5pS2eXm2S", 43, MediaType.BOTH).test()
                .assertError(FireTubeException.class);
        Uri live = service.loadStreamUri("https://www.youtube.com/watch?v=dF5lS9tRc2y", 43, MediaType.BOTH).blockingGet();
        assertTrue(live.toString().startsWith("https://manifest.googlevideo.com/"));
    }

    private String itag(String page, int quality, MediaType type) {
        return service.loadStreamUri(page, quality, type).blockingGet().getQueryParameter("itag");
    }
}
