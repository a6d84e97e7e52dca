/*
 * Shows or hides the soft keyboard for a view through InputMethodManager, or sets an activity's
 * window to keep it visible.
 */
package cn.jalvodor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class SoftInputUtil {

    public static void showSoftKeyboard(View view) {
        // Focus comes first because the input method shows the keyboard for the view that has
        // focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token, so any view attached to that window will do; flags 0
        // adds no conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the keyboard shown whenever the activity's window has focus.
     */
    public static void setSoftInputAlwaysVisiable(Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
