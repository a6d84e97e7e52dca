package cn.ixsario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.ixsario.R;

/**
 * ImageView drawn with rounded corners. It can also carry the "audio playing" animation as its
 * background: init() picks the direction, then show() and hide() run and stop it.
 */
public class RoundImageView extends ImageView {

	public static final int LTR = -1;

	/** Corner radius in dp. */
	private int corner = 4;
	/** Preferred side in pixels; 0 keeps the layout's size. */
	private int imageSize;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private AnimationDrawable animDrawable;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCorner(int corner) {
		this.corner = corner;
		invalidate();
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageSize > 0) {
			setMeasuredDimension(resolveSize(imageSize, widthMeasureSpec),
					resolveSize(imageSize, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = corner * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * LTR picks the left background, anything else the right one; both are animation-lists.
	 */
	public void init(int orientation) {
		setBackgroundResource(orientation == LTR ? R.drawable.audio_playing_left_bg
				: R.drawable.audio_playing_right_bg);
		animDrawable = (AnimationDrawable) getBackground();
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if (animDrawable != null && !animDrawable.isRunning()) {
			animDrawable.start();
		}
	}

	/**
	 * Stops the animation at its first frame; the visibility is left unchanged.
	 */
	public void hide() {
		if (animDrawable != null && animDrawable.isRunning()) {
			animDrawable.selectDrawable(0);
			animDrawable.stop();
		}
	}
}
