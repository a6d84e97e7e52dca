package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK: a failure reported by the SDK (no Weibo service here).
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
