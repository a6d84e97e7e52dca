package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK: a web page link to share (no Weibo service here).
 */
public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
