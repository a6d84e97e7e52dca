/*
 * Java side of a native rendering library: the constructor loads the OpenglesAgent shared library,
 * then calls initGL for one branch number, and every other native call takes that branch number to
 * choose the channel it acts on.
 */
package com.android.opengles;

/**
 * opengles_agent
 */
public class OpenglesAgent {

	public OpenglesAgent(int branchNo) {
		System.loadLibrary("OpenglesAgent");
		this.initGL(branchNo);
	}

	public native boolean initGL(int branchNo);

	/**
	 * @param branchNO 通道号
	 */
	public native boolean setupGraphics(int width, int height, int branchNO);

	/**
	 * @param branchNO 通道号
	 */
	public native int renderFrame(byte[] data, int width, int height, int branchNO);

	public native int renderYUVFrame(byte[] dataY, byte[] dataU,
			byte[] dataV, int width, int height, int branchNO);

	public native boolean realseGL(int branchNO);

	public native void setViewPort(int x, int y, int width, int height, int branchNO);
	
	public native void setYuvFormat(int format, int branchNO);
}
