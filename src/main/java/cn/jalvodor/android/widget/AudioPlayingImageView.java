package cn.jalvodor.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jalvodor.core.R;

/**
 * Animated "audio playing" indicator. init() picks the direction (LTR: left bubble, otherwise
 * right) and must run before show() and hide() act on the animation.
 */
public class AudioPlayingImageView extends ImageView {

    public static final int LTR = -1;
    public static final int RTL = -2;

    protected AnimationDrawable animDrawable;

    public AudioPlayingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both backgrounds are animation-lists (AnimationDrawable).
     */
    public void init(int orientation) {
        if (orientation == LTR) {
            setBackgroundResource(R.drawable.audio_playing_left_bg);
        } else {
            setBackgroundResource(R.drawable.audio_playing_right_bg);
        }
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
