/*
 * Draws a vertical wheel of text rows from a WheelAdapter and lets the user drag or fling it to
 * pick one. Touches go through a GestureDetector. Drags feed doScroll directly, while flings start
 * the Scroller, whose positions computeScroll feeds into doScroll frame by frame. doScroll keeps
 * currentItem and scrollOffset in step, clamps at both ends and tells the listeners. settle then
 * snaps the offset to a whole row, and onDraw paints the rows around currentItem shifted by
 * scrollOffset.
 */
package cn.ixsario.ui.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.ixsario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing visibleItems rows of its adapter, the current one in the middle band.
 * Dragging or flinging moves the current item; it settles on the nearest row.
 */
public class WheelView extends View {

	/**
	 * Milliseconds the snap to the nearest row takes in settle.
	 */
	private static final int SETTLE_DURATION = 200;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	/**
	 * Row height in pixels, twice the text size; measuring, drawing, scrolling and snapping all
	 * step in units of it.
	 */
	private int itemHeight;
	// How far the rows are moved down from the current item's place, always under one row.
	private int scrollOffset;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position already fed to doScroll; reset to 0 before each fling or snap because the
	 * Scroller counts from 0.
	 */
	private int lastScrollY;

	private Drawable bgDrawable;
	private Drawable centerDrawable;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		itemHeight = (int) (textPaint.getTextSize() * 2);
		bgDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or snap so the finger takes hold of the wheel where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated: a downward
				// drag adds to scrollOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// An unbounded fling starting from 0; doScroll clamps it at the first and last
				// item, and computeScroll drives it after invalidate.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A leftover offset from the old adapter would shift the new rows.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indices outside the adapter are ignored. The listeners hear of a change only.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		// Stops a fling or snap in progress so it cannot move the wheel off the chosen item
		// afterwards.
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run synchronously in the order they were added, and only when the index
			// really changes.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int max = adapter.getItemsCount() - 1;
		scrollOffset += delta;
		// Integer division truncates toward zero, so only whole rows count: with itemHeight 60,
		// currentItem 3 and scrollOffset 130, pos is 3 - 2 = 1.
		int pos = currentItem - scrollOffset / itemHeight;
		// The rows stop at the first and the last item.
		if (pos <= 0) {
			pos = 0;
			scrollOffset = Math.min(scrollOffset, currentItem * itemHeight);
		}
		if (pos >= max) {
			pos = max;
			scrollOffset = Math.max(scrollOffset, (currentItem - max) * itemHeight);
		}
		// Moves the whole rows into the index: in that example 130 - 2 * 60 leaves 10, with item 1
		// current. At item 0 the clamp above turns any positive offset into 0, so the rows cannot
		// be dragged past the first item.
		scrollOffset -= (currentItem - pos) * itemHeight;
		changeCurrentItem(pos);
		invalidate();
	}

	/** Moves to the nearest row. */
	private void settle() {
		int target = 0;
		// Past half a row the wheel goes on to the next row, else it goes back: with itemHeight
		// 60, offset 40 scrolls +20 to 60, which doScroll turns into the previous item with offset
		// 0, and offset 20 scrolls back by -20.
		if (scrollOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		if (target != scrollOffset) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, target - scrollOffset, SETTLE_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the step since the last frame goes into doScroll.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When a fling ends, settle snaps to a row; when a snap ends, settle finds the offset
			// at 0 and starts nothing, which ends the loop.
			if (scroller.isFinished()) {
				settle();
			} else {
				// Asks for another frame so computeScroll runs again.
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector does not handle a plain release, so settle runs on ACTION_UP after a drag;
		// after a fling the Scroller is still running and computeScroll settles later.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? -1 : adapter.getMaximumLength();
		// Width allows one text size per character of the longest item, at least 4: text size 36
		// and a longest item of 6 characters give 216 plus padding; no adapter gives -1 and so 4.
		int width = (int) (Math.max(length, 4) * textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int center = getHeight() / 2;
		bgDrawable.setBounds(0, 0, width, getHeight());
		bgDrawable.draw(canvas);

		if (adapter != null) {
			// Rows centred on the current one, plus one more each side for the part scrolled in.
			float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
			// With 5 visible items half is 3, so rows currentItem-3 to currentItem+3 are drawn.
			int half = visibleItems / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= adapter.getItemsCount()) {
					continue;
				}
				String text = adapter.getItem(i);
				if (text != null) {
					// Row i sits (i - currentItem) rows from the centre, plus the offset;
					// subtracting the mean of ascent and descent puts the text's middle on that
					// line.
					float y = center + (i - currentItem) * itemHeight + scrollOffset - textOffset;
					canvas.drawText(text, width / 2f, y, textPaint);
				}
			}
		}

		// Drawn after the text, so the centre band lies over the current row.
		centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
		centerDrawable.draw(canvas);
	}
}
