package cn.jalvodor.android.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DensityUtil {

    /**
     * dp to px, rounded: 10dp at density 1.5 gives 15px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
