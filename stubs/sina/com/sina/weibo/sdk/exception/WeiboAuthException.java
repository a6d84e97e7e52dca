package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK: an authorisation refused by the server, as error_code, error
 * and error_description of the redirect URL (no Weibo service here).
 */
public class WeiboAuthException extends WeiboException {

	public WeiboAuthException(String errorCode, String errorType, String errorDescription) {
		super(errorDescription);
	}
}
