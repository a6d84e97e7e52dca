package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK: initialising needs nothing here (no sharing service here).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
