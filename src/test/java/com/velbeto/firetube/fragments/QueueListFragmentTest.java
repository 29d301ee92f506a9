package com.velbeto.firetube.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

import java.util.ArrayList;
import java.util.Arrays;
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
    private final Video b = new Video("B", "b", null, 60, "");
    private final Video c = new Video("C", "c", null, 60, "");

    @Test
    public void drawerOpensTheQueueWhichHighlightsMovesAndRemovesTracks() {
        Queue.getInstance().setQueue(new ArrayList<>(Arrays.asList(a, b, c)), 1);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        int item = Arrays.asList(MainActivity.drawerItems).indexOf(activity.getString(R.string.queue)) + 1;
        MainActivity.getDrawerList().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();

        assertTrue(MainActivity.queueOpen);
        ListView list = MainActivity.queueView.getListView();
        assertEquals(Arrays.asList(Color.WHITE, Color.RED, Color.WHITE), colours(list));

        // long press on a, drop it on c's row: the playing b stays current
        View row = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(2).getBottom() - 5);
        touch(list, MotionEvent.ACTION_UP, 10, list.getChildAt(2).getBottom() - 5);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(b, c, a), Queue.getInstance().getVideos());
        assertEquals(0, Queue.getInstance().getCurrentTrack());
        assertEquals(Arrays.asList(Color.RED, Color.WHITE, Color.WHITE), colours(list));

        // swipe c away; then tap a
        swipe(list, 1);
        assertEquals(Arrays.asList(b, a), Queue.getInstance().getVideos());
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Queue.getInstance().getCurrentTrack());
        assertEquals(Arrays.asList(Color.WHITE, Color.RED), colours(list));

        // the last track can't go
        swipe(list, 0);
        swipe(list, 0);
        assertEquals(Arrays.asList(a), Queue.getInstance().getVideos());
    }

    private static void swipe(ListView list, int position) {
        int y = list.getChildAt(position).getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 60, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static java.util.List<Integer> colours(ListView list) {
        java.util.List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(((TextView) list.getChildAt(i).findViewById(R.id.video_row_item_title)).getCurrentTextColor());
        }
        return colours;
    }
}
