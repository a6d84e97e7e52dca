package cn.ixsario.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.ixsario.R;

/**
 * Loading image that spins (rotatable_imageview_anim) while shown and is gone when finished.
 */
public class RotatableImageView extends ImageView {

	private Animation rotateAnim;

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotatable_imageview_anim);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void showStartAnim() {
		show();
		startAnimation(rotateAnim);
	}

	public void hideFinishAnim() {
		clearAnimation();
		setVisibility(View.GONE);
	}
}
