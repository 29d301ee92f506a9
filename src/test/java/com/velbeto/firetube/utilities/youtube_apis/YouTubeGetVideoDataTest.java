/*
 * Checks that a YouTube link reaching MainActivity, either shared as text or opened as a view
 * intent, replaces the play queue with that one video, with its title and duration fetched. Host
 * is installed first and polled until the player service runs and the queue holds the video. A
 * second link, delivered through newIntent, then takes the place of the first.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.PlayerService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YouTubeGetVideoDataTest {

    @Test
    public void aSharedOrOpenedVideoLinkPlaysThatVideo() {
        Host.install();
        // Starts from an empty queue, so a size of one can only be the shared video.
        Queue.getInstance().setQueue(new ArrayList<>(), 0);
        // The short youtu.be form comes after other words in the shared text, so the link has to
        // be picked out of it.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listen: https://youtu.be/rN7fW2kqP0a");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, shared).setup();
        Host.until(() -> Host.service(PlayerService.class) != null && Queue.getInstance().getVideos().size() == 1);
        Video video = Queue.getInstance().getVideos().get(0);
        assertEquals("rN7fW2kqP0a", video.getYid());
        assertEquals("Rain on the Window", video.getTitle());
        // The title and duration are not in the link, so they show the video data was fetched.
        assertEquals(253, video.getDuration());

        // The long form, with v not the first parameter, is delivered to the activity that is
        // already running.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?feature=share&v=sM4rL9uBy1c")));
        Host.until(() -> "sM4rL9uBy1c".equals(Queue.getInstance().getVideos().get(0).getYid()));
        // Still one video: the new link replaced the old one instead of being appended.
        assertEquals(1, Queue.getInstance().getVideos().size());
    }
}
