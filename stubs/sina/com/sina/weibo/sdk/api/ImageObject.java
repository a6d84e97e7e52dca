package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo SDK: a picture to share (no Weibo service here).
 */
public class ImageObject extends BaseMediaObject {

	/** The stand-in client posts nowhere, so the picture is not kept. */
	public void setImageObject(Bitmap bitmap) {
	}
}
