package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK: sharing through the Weibo client (no Weibo service here).
 */
public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	/** The client's share API level; 10351 and above take multi messages. */
	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	/** Hands the client's answer carried by intent to handler; false when it carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
