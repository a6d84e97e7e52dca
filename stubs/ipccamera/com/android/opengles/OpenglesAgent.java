package com.android.opengles;

/**
 * Stand-in for the IP-camera SDK's native OpenGL ES agent (libOpenglesAgent, which cannot be had): the
 * same calls as src/main/java/com/android/opengles/OpenglesAgent.java, which the build leaves out, with no
 * native library behind them. It draws nothing; each call answers as a working agent would.
 */
public class OpenglesAgent {

	public OpenglesAgent(int branchNo) {
		this.initGL(branchNo);
	}

	public boolean initGL(int branchNo) {
		return true;
	}

	public boolean setupGraphics(int width, int height, int branchNO) {
		return true;
	}

	public int renderFrame(byte[] data, int width, int height, int branchNO) {
		return 0;
	}

	public int renderYUVFrame(byte[] dataY, byte[] dataU, byte[] dataV, int width, int height, int branchNO) {
		return 0;
	}

	public boolean realseGL(int branchNO) {
		return true;
	}

	public void setViewPort(int x, int y, int width, int height, int branchNO) {
	}

	public void setYuvFormat(int format, int branchNO) {
	}
}
