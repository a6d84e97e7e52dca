/*
 * An ImageView that plays a frame animation as its background. init picks the left-facing
 * background for LTR and the right-facing one for any other value, then caches it. show makes the
 * view visible and starts the animation; hide rewinds it and stops it but leaves the view visible.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.ixsario.R;

public class AudioPlayingWeiboImageView extends ImageView {

	/**
	 * 全局常量
	 */
	public static int LTR = -1;
	public static int RTL = -2;

	protected AnimationDrawable animDrawable;

	public AudioPlayingWeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int orientation) {
		if (orientation == LTR) {
			setBackgroundResource(R.drawable.audio_weibo_playing_left_bg);
		} else {
			setBackgroundResource(R.drawable.audio_playing_right_bg);
		}
		// The cast requires the chosen background to be an animation list. Until init runs, the
		// field is null, so show and hide skip the animation.
		animDrawable = (AnimationDrawable) getBackground();
	}

	public void show() {
		setVisibility(View.VISIBLE);
		if ((animDrawable != null) && !animDrawable.isRunning()) {
			animDrawable.start();
		}
	}

	public void hide() {
		if ((animDrawable != null) && animDrawable.isRunning()) {
			animDrawable.selectDrawable(0);
			animDrawable.stop();
		}
	}
}
