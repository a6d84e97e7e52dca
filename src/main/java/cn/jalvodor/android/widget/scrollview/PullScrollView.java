/*
 * One status field drives both touch and scroll handling. The constructor builds a vertical
 * LinearLayout holding the hidden header, and body views are added below it. A downward move at
 * scroll 0 while NORMAL enters PULLING; later moves size the header and are consumed, and release
 * either refreshes or returns to NORMAL. onScrollChanged moves from NORMAL to LOADING_MORE when
 * the view's bottom reaches the container's end.
 */
package cn.jalvodor.android.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.jalvodor.core.R;

/**
 * ScrollView with pull-to-refresh: the body views added with addBodyView() sit under a header
 * (pull_scroll_view_header). Dragging down at the top opens the header by half the finger's
 * distance; releasing with the header fully open, or calling refresh(), shows its progress and
 * calls OnPullListener.refresh(). setStatusToNormal() closes it again. With load-more enabled
 * (the default), scrolling to the bottom calls OnPullListener.loadMore() once until
 * setStatusToNormal().
 */
public class PullScrollView extends ScrollView {

    public interface OnPullListener {
        void refresh();

        void loadMore();
    }

    /**
     * Only NORMAL allows a new pull or load-more; REFRESHING and LOADING_MORE hold until
     * setStatusToNormal().
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_PULLING = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_LOADING_MORE = 3;

    private final LinearLayout container;
    private final View header;
    private final View arrow;
    private final View progress;
    /**
     * Full open height in pixels: pulls are capped at it and must reach it to refresh.
     */
    private final int headerHeight;
    private int status = STATUS_NORMAL;
    private boolean pullLoadMoreEnable = true;
    private float startY;
    private OnPullListener onPullListener;

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        header = LayoutInflater.from(context).inflate(R.layout.pull_scroll_view_header,
                container, false);
        arrow = header.findViewById(R.id.pull_to_refresh_image);
        progress = header.findViewById(R.id.pull_to_refresh_progress);
        headerHeight = getResources().getDimensionPixelSize(
                R.dimen.pull_refresh_scroll_view_header_height);
        header.setVisibility(View.GONE);
        container.addView(header);
        // A ScrollView takes a single direct child, so the body views go into this container under
        // the header.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addBodyView(View view) {
        container.addView(view);
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setPullLoadMoreEnable(boolean enable) {
        pullLoadMoreEnable = enable;
    }

    /**
     * Opens the header with its progress and calls OnPullListener.refresh().
     */
    public void refresh() {
        // The status is set before the listener runs, so the listener may end it at once with
        // setStatusToNormal().
        status = STATUS_REFRESHING;
        setHeaderHeight(headerHeight);
        arrow.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (onPullListener != null) {
            onPullListener.refresh();
        }
    }

    /**
     * Ends a refresh or load-more: the header closes.
     */
    public void setStatusToNormal() {
        status = STATUS_NORMAL;
        // Only visibility changes; the header keeps its last height until setHeaderHeight() runs
        // again.
        header.setVisibility(View.GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pullLoadMoreEnable && status == STATUS_NORMAL && onPullListener != null
                && t + getHeight() >= container.getHeight()) {
            status = STATUS_LOADING_MORE;
            onPullListener.loadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (status == STATUS_NORMAL && getScrollY() == 0 && ev.getY() > startY) {
                status = STATUS_PULLING;
                // Measurement restarts here so the header opens from zero.
                startY = ev.getY();
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            if (status == STATUS_PULLING) {
                // Half the drag, capped at the open height: a 300px drag with a 120px header gives
                // pulled 150, height 120 and a turned arrow.
                int pulled = Math.max(0, (int) ((ev.getY() - startY) / 2));
                setHeaderHeight(Math.min(pulled, headerHeight));
                // The arrow turns over once the header is fully open: release to refresh.
                arrow.setRotation(pulled >= headerHeight ? 180 : 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (status == STATUS_PULLING) {
                // The header height at release decides the outcome: fully open refreshes, anything
                // less closes.
                if (header.getLayoutParams().height >= headerHeight) {
                    refresh();
                } else {
                    setStatusToNormal();
                }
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
        header.setVisibility(View.VISIBLE);
    }
}
