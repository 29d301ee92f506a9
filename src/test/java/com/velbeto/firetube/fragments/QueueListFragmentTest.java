/*
 * Drives the queue screen end to end: a four-video queue is started through MainActivity, the
 * queue is opened from the drawer, and each step then acts on ListView rows with clicks and
 * synthetic touches. Results are read from three places: the singleton Queue's order and current
 * index, the now-playing title, and each row's text colour, where red marks the current track. The
 * helpers share the service and activity fields that the test method sets first, so playing can
 * only be called after setup.
 */
package com.velbeto.firetube.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velbeto.firetube.Host;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.player.services.PlayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QueueListFragmentTest {

    private final Video a = new Video("Rain on the Window", "rN7fW2kqP0a", "https://i.ytimg.com/vi/rN7fW2kqP0a/default.jpg", 253, "");
    private final Video b = new Video("Summer Rain Lullaby", "sM4rL9uBy1c", null, 187, "");
    private final Video c = new Video("Café Rain Serenade", "cF3rS8eNd2e", null, 222, "");
    private final Video d = new Video("Mountain Echo", "mE2cH6oJj9M", null, 171, "");
    private PlayerService service;
    private MainActivity activity;

    @Test
    public void drawerOpensTheQueueWhichHighlightsPlaysMovesAndRemovesTracks() {
        Application app = RuntimeEnvironment.getApplication();
        Host.install();
        // The media_player preference is committed before the activity is built, so it is already
        // set when playback starts.
        app.getSharedPreferences("ftPrefs", Context.MODE_PRIVATE).edit().putString("media_player", "mediaplayer").commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        activity.play(0, Arrays.asList(a, b, c, d));
        Host.until(() -> Host.service(PlayerService.class) != null);
        service = (PlayerService) Host.service(PlayerService.class);
        Host.until(() -> playing(a));

        // Drawer positions run one ahead of the drawerItems array, so the queue entry's index is
        // shifted by one before the click.
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.queue)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.queueOpen);
        ListView list = MainActivity.queueView.getListView();
        assertEquals(Arrays.asList(Color.RED, Color.WHITE, Color.WHITE, Color.WHITE), colours(list));

        // the highlight follows playback
        app.sendBroadcast(new Intent("com.velbeto.firetube.player.BaseService.NEXT_TRACK"));
        Host.until(() -> playing(b));
        assertEquals(Arrays.asList(Color.WHITE, Color.RED, Color.WHITE, Color.WHITE), colours(list));

        // long press on a, drop it on c's row: the playing b stays current
        touch(list, MotionEvent.ACTION_DOWN, 10, list.getChildAt(0).getTop() + 5);
        // Holding the press for a second of looper time makes it a long press before the drag
        // starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Dropping just inside the bottom of the third row moves a from index 0 to 2, giving b, c,
        // a, d; b's index falls from 1 to 0, so the red row moves up with it.
        touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(2).getBottom() - 5);
        touch(list, MotionEvent.ACTION_UP, 10, list.getChildAt(2).getBottom() - 5);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(b, c, a, d), Queue.getInstance().getVideos());
        assertEquals(Arrays.asList(Color.RED, Color.WHITE, Color.WHITE, Color.WHITE), colours(list));

        // a tap plays c; swiping the playing c away plays the next, a
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.until(() -> playing(c));
        assertEquals(Arrays.asList(Color.WHITE, Color.RED, Color.WHITE, Color.WHITE), colours(list));
        // Removing the playing c at index 1 leaves b, a, d, and a, which slid into index 1, is
        // what plays.
        swipe(list, 1);
        Host.until(() -> playing(a));
        assertEquals(Arrays.asList(b, a, d), Queue.getInstance().getVideos());

        // swiping the playing d, the last row, away plays the first; the last track can't go
        swipe(list, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.until(() -> playing(d));
        swipe(list, 1);
        // The index check makes sure the wrap went to the first row and not only to a video titled
        // like it.
        Host.until(() -> playing(a) && Queue.getInstance().getCurrentTrack() == 0);
        swipe(list, 0);
        assertEquals(Arrays.asList(a), Queue.getInstance().getVideos());
    }

    /**
     * True only when the service reports playing and the now-playing view shows this video's
     * title, so a title left over from the previous track doesn't count.
     */
    private boolean playing(Video video) {
        return service.isPlaying()
                && ((TextView) activity.findViewById(R.id.now_playing)).getText().toString().equals(video.getTitle());
    }

    /**
     * Presses five pixels below the row's top, moves 50 pixels right, then lifts near the list's
     * right edge at the same y, so the gesture stays in one row and crosses nearly the whole
     * width.
     */
    private static void swipe(ListView list, int position) {
        int y = list.getChildAt(position).getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with no meta state; the event is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<Integer> colours(ListView list) {
        List<Integer> colours = new ArrayList<>();
        // Only rows laid out as children are read, so the list has one colour per visible row.
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(((TextView) list.getChildAt(i).findViewById(R.id.video_row_item_title)).getCurrentTextColor());
        }
        return colours;
    }
}
