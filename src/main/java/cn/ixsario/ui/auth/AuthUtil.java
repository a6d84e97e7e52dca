/*
 * Starts Sina authorization by launching SsoAuthCallbackAct from the given context; that activity
 * drives the rest of the flow.
 */
package cn.ixsario.ui.auth;

import android.content.Context;
import android.content.Intent;

import cn.ixsario.ui.auth.sina.SsoAuthCallbackAct;

public class AuthUtil {
	
	/**
	 * 授权新浪账号
	 * @param context
	 */
    public static void authSina(Context context) {
    	Intent intent = new Intent(context,SsoAuthCallbackAct.class);
    	context.startActivity(intent);
    }
}
