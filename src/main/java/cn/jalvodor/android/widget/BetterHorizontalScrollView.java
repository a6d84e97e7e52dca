/*
 * Watches each gesture's horizontal travel. ACTION_DOWN records the start x, ACTION_MOVE marks the
 * gesture as moved once it passes the slop, and ACTION_UP clicks only if it never did.
 */
package cn.jalvodor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose OnClickListener fires on a tap (a touch that did not move beyond
 * the touch slop); the plain HorizontalScrollView never calls it.
 */
public class BetterHorizontalScrollView extends HorizontalScrollView {

    /**
     * Scaled touch slop for this display, in pixels.
     */
    private final int touchSlop;
    private float downX;
    private boolean moved;

    public BetterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                // Once set, moved stays true until the next down, so drifting back to the start
                // does not turn a drag into a tap.
                moved = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!moved) {
                performClick();
            }
            break;
        }
        // Every event still reaches HorizontalScrollView, so scrolling and flinging are unchanged.
        return super.onTouchEvent(ev);
    }
}
