package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK: a share message with a picture and an item (no Weibo service
 * here).
 */
public class WeiboMultiMessage {
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
