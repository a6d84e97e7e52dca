package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo SDK: the part of a shared item common to images and web pages (no
 * Weibo service here).
 */
public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	/** The stand-in client shows no thumbnail, so the picture is not kept. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
