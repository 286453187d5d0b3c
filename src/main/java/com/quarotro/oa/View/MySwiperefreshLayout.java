/*
 * Pull-to-refresh layout that watches each gesture from its down event. Once the finger has moved
 * past the touch slop more sideways than vertically, it stops intercepting for the rest of that
 * gesture, so the page keeps it. Vertical or undecided moves go to SwipeRefreshLayout, which may
 * start a refresh.
 */
package com.quarotro.oa.View;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh around a web page. A drag that is mostly sideways stays with the page (for
 * sliders and tables that scroll horizontally) instead of starting a refresh.
 */
public class MySwiperefreshLayout extends SwipeRefreshLayout {

    /**
     * Distance in pixels a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public MySwiperefreshLayout(Context context) {
        this(context, null);
    }

    public MySwiperefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged sideways, every later move is left to the child until
                // the next down.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example with slop 8: dx 20 and dy 5 is sideways; dx 20 and dy 30 stays
                // undecided.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }
        // Down, up, cancel and undecided moves still reach the parent so its own refresh tracking
        // stays consistent.
        return super.onInterceptTouchEvent(ev);
    }
}
