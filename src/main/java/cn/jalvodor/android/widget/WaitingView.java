package cn.jalvodor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.core.R;

/**
 * Overlay put in a screen's layout (id waiting_view) and found there by WAITING_VIEW_ID. It is
 * hidden until show(), which displays a progress indicator; showAlert() displays a success or
 * failure icon with a text instead. While shown it takes the touches meant for what lies under
 * it.
 */
public class WaitingView extends FrameLayout {

    public static final int WAITING_VIEW_ID = R.id.waiting_view;

    private final View loadingWidget;
    private final View alertWidget;
    private final ImageView ivAlertResult;
    private final TextView tvAlertText;

    public WaitingView(Context context) {
        this(context, null);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.waiting_view, this, true);
        ViewGroup frame = (ViewGroup) getChildAt(0);
        loadingWidget = inflater.inflate(R.layout.waiting_view_loading_widget, frame, false);
        alertWidget = inflater.inflate(R.layout.waiting_view_alert_widget, frame, false);
        frame.addView(loadingWidget);
        frame.addView(alertWidget);
        ivAlertResult = (ImageView) alertWidget.findViewById(R.id.iv_alert_result);
        tvAlertText = (TextView) alertWidget.findViewById(android.R.id.message);
        setClickable(true);
        setVisibility(View.GONE);
    }

    /**
     * Shows the progress form.
     */
    public void show() {
        alertWidget.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the alert form: the success or failed icon and the text, until hide() or show().
     */
    public void showAlert(boolean success, CharSequence text) {
        ivAlertResult.setImageResource(success ? R.drawable.alert_success_icon
                : R.drawable.alert_failed_icon);
        tvAlertText.setText(text);
        loadingWidget.setVisibility(View.GONE);
        alertWidget.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
