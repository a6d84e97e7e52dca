package cn.jalvodor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ixsario.R;

/**
 * Starts activities with the app's slide-in animation: the new screen enters from the right
 * (right_to_left) while the old one stays (none). It is the reverse of finishWithAnim(none,
 * left_to_right). Pass anim=false to keep the system default and set a transition yourself.
 */
public class ActivityUtil {

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, true);
    }

    public static void startActivity(Context context, Intent intent, boolean anim) {
        context.startActivity(intent);
        if (anim && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.right_to_left, R.anim.none);
        }
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResult(activity, intent, requestCode, true);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode,
            boolean anim) {
        activity.startActivityForResult(intent, requestCode);
        if (anim) {
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.none);
        }
    }
}
