package com.android.opengles;

/**
 * One decoded video frame queued for OpenglesRender: its data and size.
 */
public class FrameBuffer {
	public byte[] fData;
	public int width;
	public int height;

	public FrameBuffer(byte[] data, int width, int height) {
		this.fData = data;
		this.width = width;
		this.height = height;
	}
}
