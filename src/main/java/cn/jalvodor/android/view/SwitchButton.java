package cn.jalvodor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.jalvodor.core.R;

/**
 * On/off switch drawn from bitmaps: the switch_bottom strip, cut to the shape of switch_mask,
 * under switch_frame, with the knob (switch_normal, or switch_pressed while pressed) on the right
 * when checked and on the left when not. Checking works as in any CheckBox; a disabled switch is
 * drawn half transparent.
 */
public class SwitchButton extends CheckBox {

    private final Bitmap bottom;
    private final Bitmap frame;
    private final Bitmap mask;
    private final Bitmap btnNormal;
    private final Bitmap btnPressed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottom = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom);
        frame = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
        mask = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
        btnNormal = BitmapFactory.decodeResource(getResources(), R.drawable.switch_normal);
        btnPressed = BitmapFactory.decodeResource(getResources(), R.drawable.switch_pressed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mask.getWidth(), mask.getHeight());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap btn = isPressed() ? btnPressed : btnNormal;
        float btnX = isChecked() ? mask.getWidth() - btn.getWidth() : 0;
        // The strip is centred on the knob, so its "on" or "off" half shows through the mask.
        float bottomX = btnX + btn.getWidth() / 2f - bottom.getWidth() / 2f;
        int alpha = isEnabled() ? 255 : 128;
        canvas.saveLayerAlpha(0, 0, mask.getWidth(), mask.getHeight(), alpha);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(srcIn);
        canvas.drawBitmap(bottom, bottomX, 0, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(frame, 0, 0, paint);
        canvas.drawBitmap(btn, btnX, 0, paint);
        canvas.restore();
    }
}
