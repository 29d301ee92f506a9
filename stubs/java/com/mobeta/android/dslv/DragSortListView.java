// Stand-in for DragSortListView (com.mobeta.android.dslv), which no registry serves: a ListView
// whose rows move to another place when long-pressed and dragged, and go when swiped sideways past
// half the list's width. It tells its drop and remove listeners; the adapter's owner changes the data.
package com.mobeta.android.dslv;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Speed of the list's scrolling, in pixels per millisecond, while a row is dragged into the top
     * or bottom fifth: w is how deep into that fifth (0 to 1), t the milliseconds since the drag began.
     */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile dragScrollProfile;

    private final int touchSlop;
    private int touchedPosition = INVALID_POSITION;
    private View touchedRow;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean swiping;
    private long dragStart;
    private long lastMove;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragging = dropListener != null;
            dragStart = lastMove = SystemClock.uptimeMillis();
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * In this stub only this setter installs the drop listener, unlike the library, whose
     * setAdapter also picks up an adapter that implements DropListener or RemoveListener.
     */
    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    /**
     * In this stub the list scrolls near its edges during a drag only after a profile is set here,
     * unlike the library, which starts with a default profile.
     */
    public void setDragScrollProfile(DragScrollProfile profile) {
        dragScrollProfile = profile;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchedPosition = pointToPosition((int) downX, (int) downY);
                touchedRow = touchedPosition == INVALID_POSITION ? null : getChildAt(touchedPosition - getFirstVisiblePosition());
                if (touchedRow != null) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !swiping && Math.hypot(dx, dy) > touchSlop) {
                    removeCallbacks(startDrag);
                    swiping = touchedRow != null && removeListener != null && Math.abs(dx) > Math.abs(dy);
                    if (swiping) {
                        cancelListTouch(ev);
                    }
                }
                if (swiping) {
                    touchedRow.setTranslationX(dx);
                    return true;
                }
                if (dragging) {
                    cancelListTouch(ev);
                    // This stub moves the touched row itself and opens no gap among the other
                    // rows, unlike the library, which drags a floating copy of the row and shifts
                    // the rows beneath it.
                    touchedRow.setTranslationY(dy);
                    scrollNearEdge(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (swiping || dragging) {
                    touchedRow.setTranslationX(0);
                    touchedRow.setTranslationY(0);
                    boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    if (swiping && up && Math.abs(dx) > getWidth() / 2) {
                        removeListener.remove(touchedPosition);
                    } else if (dragging && up) {
                        int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                        if (to == INVALID_POSITION) {
                            to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                        }
                        if (to != touchedPosition) {
                            dropListener.drop(touchedPosition, to);
                        }
                    }
                    swiping = dragging = false;
                    touchedRow = null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The list stops treating the gesture as a tap, long press or scroll.
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void scrollNearEdge(float y) {
        long now = SystemClock.uptimeMillis();
        float edge = getHeight() / 5f;
        float w = y < edge ? (edge - y) / edge : (y - (getHeight() - edge)) / edge;
        if (dragScrollProfile != null && w > 0) {
            int distance = (int) (dragScrollProfile.getSpeed(Math.min(w, 1f), now - dragStart) * (now - lastMove));
            scrollListBy(y < edge ? -distance : distance);
        }
        lastMove = now;
    }
}
