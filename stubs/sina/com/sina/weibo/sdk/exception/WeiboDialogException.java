package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK: a page of the sign-in form failed to load (no Weibo service
 * here).
 */
public class WeiboDialogException extends WeiboException {

	public WeiboDialogException(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
