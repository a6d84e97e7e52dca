/*
 * Handles touches in dispatchTouchEvent before the scroll view sees them. A downward move while
 * scrolled to 0 starts a pull: the header's current height is saved and the children get a cancel.
 * Each later move sets the header's layout height to the saved height plus half the distance from
 * where the pull began. Up or cancel restores the saved height and compares the stretch with
 * turnDistance. With no header set, touches pass straight through.
 */
package cn.jalvodor.android.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView with a damped pull at the top: dragging down while scrolled to the top stretches
 * the header image given to init() by half the finger's distance. On release the header springs
 * back, and a stretch of TURN_DISTANCE_DP or more calls OnTurnListener.onTurn() (pull to
 * refresh). Scroll changes are passed to OnScrollingListener.
 */
public class DampScrollView extends ScrollView {

    /**
     * In dp; the constructor converts it to pixels once.
     */
    private static final int TURN_DISTANCE_DP = 60;

    public interface OnScrollingListener {
        void onScrolling(int newh, int newv, int oldh, int oldv);
    }

    public interface OnTurnListener {
        void onTurn();
    }

    private ImageView header;
    /**
     * Header height at the start of the pull; restored on release.
     */
    private int headerHeight;
    private float startY;
    private boolean pulling;
    /**
     * Stretch from the last move, in pixels and never negative; read on release.
     */
    private int pulled;
    private final int turnDistance;
    private OnScrollingListener onScrollingListener;
    private OnTurnListener onTurnListener;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp at density 2.0 gives 120px; the cast truncates.
        turnDistance = (int) (TURN_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void init(ImageView header) {
        this.header = header;
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        onScrollingListener = listener;
    }

    public void setOnTurnListener(OnTurnListener listener) {
        onTurnListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollingListener != null) {
            onScrollingListener.onScrolling(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (header == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!pulling && getScrollY() == 0 && ev.getY() > startY) {
                // The pull starts: children get a cancel instead of the rest of the gesture.
                pulling = true;
                // The pull is measured from here, not from the down point, so the stretch starts
                // at zero.
                startY = ev.getY();
                headerHeight = header.getHeight();
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (pulling) {
                // Halving gives the damping: a 100px drag below the start stretches the header by
                // 50px, and moving back above the start clamps to 0.
                pulled = Math.max(0, (int) ((ev.getY() - startY) / 2));
                setHeaderHeight(headerHeight + pulled);
                // Consumed moves never reach ScrollView, so it does not scroll during a pull.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                setHeaderHeight(headerHeight);
                if (pulled >= turnDistance && onTurnListener != null) {
                    onTurnListener.onTurn();
                }
                // The release is consumed as well; the children already had their cancel.
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
