package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK: a share request to the Weibo client (no Weibo service here).
 */
public abstract class BaseRequest {
	/** Identifies the request; the response carries it back. */
	public String transaction;
}
