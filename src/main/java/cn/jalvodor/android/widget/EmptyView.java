package cn.jalvodor.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Centred text shown by a list that has no items (ListView.setEmptyView).
 */
public class EmptyView extends TextView {

    public EmptyView(Context context, int textResId) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(textResId);
    }
}
