package com.sina.weibo.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK's network helpers (no Weibo service here).
 */
public class NetworkHelper {

	/** No Sina session cookie is ever stored here, so there is nothing to clear. */
	public static void clearCookies(Context context, String url) {
	}
}
