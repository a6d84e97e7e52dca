package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK: the Weibo client's answer to a share (no Weibo service here).
 * errCode is 0 for done, 1 for cancelled, 2 for failed.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
