/*
 * Queues incoming frames and draws them through the native agent for one branch. addDataToQueue
 * appends a frame and asks the GLSurfaceView to render. onDrawFrame then runs on the GL thread: it
 * takes the oldest frame, sets the viewport for the current video mode and the frame's size,
 * passes the bytes to renderFrame, and asks for another render while frames remain.
 * onSurfaceChanged records the view size that this layout uses. destory empties the queue and
 * releases the native side, and start builds a new queue and agent.
 */
package com.android.opengles;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenglesRender implements GLSurfaceView.Renderer {
	final String TAG = "OpenglesRender";
	public static final int VIDEO_MODE_NONE = 0;// 视频原始比例显示在窗口中心
	public static final int VIDEO_MODE_FIT = 1;// 按照视频比例缩放，完整显示视频，窗口中有黑边
	public static final int VIDEO_MODE_CENTER = 2;// 视频原始比例显示在窗口中心
	public static final int VIDEO_MODE_FILL = 3;// 拉伸填满窗口，不保留视频原比例
	public static final int VIDEO_MODE_CUSTOM = 4;// 自定义
	private boolean mIsStartRender;
	private GLSurfaceView mSurface;
	/**
	 * Pending frames, oldest first; a Vector's own methods are synchronized, which matters because
	 * addDataToQueue does not hold the renderer's lock.
	 */
	private Vector<FrameBuffer> mFrameVector;
	OpenglesAgent mOpenglesAgent;
	public int mBranchNO = 0;
	private int mVideoMode = VIDEO_MODE_FIT;
	/**
	 * Set by onSurfaceChanged and passed as the view size when each frame is laid out.
	 */
	public int mViewWidth;
	public int mViewHeight;
	public int mSrcBitmapW;
	public int mSrcBitmapH;
	/**
	 * Written only in VIDEO_MODE_CUSTOM, as the fitted frame size less 2 pixels.
	 */
	public int mScaleBitmapW; // custom自定义缩放比例
	public int mScaleBitmapH;
	/**
	 * Offset added to the viewport origin in custom mode, and used as the origin in
	 * onSurfaceChanged.
	 */
	public int mStartX;
	public int mStartY;
	private boolean mIsStartShot = false;
	private String mShotFileName;
	public boolean mIsRecording;

	public OpenglesRender(GLSurfaceView surface, int branchNO) {
		this.mSurface = surface;
		this.mBranchNO = branchNO;
		start();
	}

	public void start() {
		// Builds a new queue and agent only when not running or after destory has released the
		// agent, so repeated calls while running keep queued frames.
		if (!mIsStartRender || mOpenglesAgent == null) {
			mFrameVector = new Vector<FrameBuffer>();
			mOpenglesAgent = new OpenglesAgent(mBranchNO);
			mIsStartRender = true;
		}
	}

	public synchronized void destory() {
		// The flag is cleared first so addDataToQueue drops frames. The agent is set to null so
		// later layout calls are skipped. Synchronized with onDrawFrame, so a frame being drawn
		// finishes before the agent goes.
		mIsStartRender = false;
		if (mFrameVector != null) {
			mFrameVector.clear();
		}
		if (mOpenglesAgent != null) {
			mOpenglesAgent.realseGL(mBranchNO);
			mOpenglesAgent = null;
		}
	}

	/**
	 * When set, the next draw that finds queued frames discards them all instead of drawing one.
	 */
	boolean mIsStopVideo;

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		Log.i("Msg", System.currentTimeMillis() + "-OpenglesRender@onDrawFrame:" + mBranchNO);
		long bTime = System.currentTimeMillis();
		// Draws at most one frame per call, and does nothing while the queue is empty or rendering
		// is stopped.
		if (mIsStartRender && mFrameVector != null && mFrameVector.size() > 0) {
			if (mIsStopVideo) {
				mFrameVector.clear();
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
				// This runs on the GL thread; the view is changed on the UI thread.
				mSurface.post(new Runnable() {
					@Override
					public void run() {
						mSurface.setBackgroundColor(Color.BLACK);
					}
				});
			} else {
				FrameBuffer frameBuf = mFrameVector.remove(0);
				// The viewport is set before rendering, so each frame is laid out for its own
				// size.
				onDrawByVideoMode(mViewWidth, mViewHeight, frameBuf.width, frameBuf.height);
				if (mIsStartShot) {
					Log.e(TAG, "抓拍失败..." + mShotFileName);
				}
				mOpenglesAgent.renderFrame(frameBuf.fData, frameBuf.width, frameBuf.height, mBranchNO);
				long aTime = System.currentTimeMillis();
				Log.i("Msg", System.currentTimeMillis() + "-onShow:size=" + mFrameVector.size() + ",showTime=" + (aTime - bTime) + "ms");
				// 队列中仍有帧时继续请求渲染
				if (mFrameVector.size() > 0 && mIsStartRender) {
					mSurface.requestRender();
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		if (mOpenglesAgent != null) {
			// The viewport here covers the whole view; each later frame replaces it in
			// onDrawByVideoMode.
			mOpenglesAgent.setupGraphics(mViewWidth, mViewHeight, mBranchNO);
			mOpenglesAgent.setViewPort(mStartX, mStartY, mViewWidth, mViewHeight, mBranchNO);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onDrawByVideoMode(int viewWidth, int viewHeight, int srcBitmapW, int srcBitmapH) {
		onDrawByVideoMode(viewWidth, viewHeight, srcBitmapW, srcBitmapH,
				getVideoMode());
	}

	/**
	 * Joins the values with the separator, e.g. (",", 1, 2) gives "1,2"; a null array gives null.
	 */
	public String concatString(String split, Object... intAry) {
		if (intAry == null) {
			return null;
		}

		int len = intAry.length;
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < len - 1; i++) {
			strBuf.append(intAry[i]).append(split);
		}

		strBuf.append(intAry[len - 1]);
		return strBuf.toString();
	}

	public void onDrawByVideoMode(int viewWidth, int viewHeight, int srcBitmapW, int srcBitmapH, int mode) {
		// Does nothing once destory has cleared the agent.
		if (mOpenglesAgent != null) {
			switch (mode) {
			case VIDEO_MODE_NONE:
			case VIDEO_MODE_CENTER:
				float diffX = 0, diffY = 0;
				// 整数除法取半差
				diffX = (viewWidth > srcBitmapW ? Math.abs(viewWidth - srcBitmapW) : 0) / 2;
				diffY = (viewHeight > srcBitmapH ? Math.abs(viewHeight - srcBitmapH) : 0) / 2;

				// A frame wider than the view gets no offset and is clipped to the view: with a
				// view width of 1920 and a frame width of 2000, diffX is 0 and w is 1920. With a
				// frame width of 1280, diffX is 320 and w stays 1280.
				float w = srcBitmapW + diffX > viewWidth ? viewWidth : srcBitmapW;
				float h = srcBitmapH + diffY > viewHeight ? viewHeight : srcBitmapH;

				Log.i("VideoMode", "[NO:" + mBranchNO
						+ "---->x,y,w,h:" + concatString(",", diffX, diffY, w, h) + "]");
				mOpenglesAgent.setViewPort((int) diffX, (int) diffY, (int) w, (int) h, mBranchNO);
				break;

			case VIDEO_MODE_FIT:
				float tempScaleX = (float) viewWidth / srcBitmapW;
				float tempScaleY = (float) viewHeight / srcBitmapH;

				// The smaller scale makes the whole frame fit. For a 1920x1080 view and a 640x480
				// frame, the scales are 3 and 2.25, so the scale is 2.25 and the frame becomes
				// 1440x1080. Since 1920/1440 > 1080/1080, startX = 240 and startY = 0.
				float factScale = tempScaleX < tempScaleY ? tempScaleX : tempScaleY;

				float factW = srcBitmapW * factScale;
				float factH = srcBitmapH * factScale;

				float startX = 0;
				float startY = 0;

				if (viewWidth / factW > viewHeight / factH) {
					startX = (viewWidth - factW) / 2;
				} else {
					startY = (viewHeight - factH) / 2;
				}

				Log.i("VideoMode", "[NO:" + mBranchNO
						+ "---->x,y,w,h:" + concatString(",", startX + 1, startY + 1, startX + factW - 2, startY + factH - 2) + "]");

				// The frame is inset by one pixel on each side, so the example gives a viewport of
				// (241, 1, 1438, 1078).
				mOpenglesAgent.setViewPort((int) (startX + 1), (int) (startY + 1), (int) (factW - 2), (int) (factH - 2), mBranchNO);
				break;

			case VIDEO_MODE_FILL:
				Log.i("VideoMode", "[NO:" + mBranchNO
						+ "---->x,y,w,h:" + concatString(",", 0, 0, viewWidth, viewHeight) + "]");
				mOpenglesAgent.setViewPort(0, 0, viewWidth, viewHeight, mBranchNO);
				break;
			case VIDEO_MODE_CUSTOM: // custom
				// Uses the same fit as VIDEO_MODE_FIT, then adds mStartX/mStartY to the origin and
				// keeps the source and scaled sizes in fields.
				float tempScaleX4 = (float) viewWidth / srcBitmapW;
				float tempScaleY4 = (float) viewHeight / srcBitmapH;

				float factScale4 = tempScaleX4 < tempScaleY4 ? tempScaleX4
						: tempScaleY4;

				float factW4 = srcBitmapW * factScale4;
				float factH4 = srcBitmapH * factScale4;

				float startX4 = 0;
				float startY4 = 0;

				if (viewWidth / factW4 > viewHeight / factH4) {
					startX4 = (viewWidth - factW4) / 2;
				} else {
					startY4 = (viewHeight - factH4) / 2;
				}

				mSrcBitmapW = srcBitmapW;
				mSrcBitmapH = srcBitmapH;
				// 缩放比例调节
				mScaleBitmapW = (int) ((factW4 - 2) * 1.0f);
				mScaleBitmapH = (int) ((factH4 - 2) * 1.0f);

				mOpenglesAgent.setViewPort((int) (startX4 + 1 + mStartX), (int) (startY4 + 1 + mStartY), mScaleBitmapW,
						mScaleBitmapH, mBranchNO);
				break;
			default:
				break;
			}
		}
	}

	public void addDataToQueue(FrameBuffer frameBuf) {
		Log.i("Msg", System.currentTimeMillis() + "-updateView");
		// After destory, incoming frames are dropped rather than queued.
		if (mIsStartRender) {
			mFrameVector.add(frameBuf);
			// 主动触发绘制
			mSurface.requestRender();
		}
	}

	public int getVideoMode() {
		return mVideoMode;
	}

	public void setVideoMode(int mode) {
		this.mVideoMode = mode;
	}

	public void startShot(String absolutePath) {
		mIsStartShot = true;
		mShotFileName = absolutePath;
	}

	public void savePicture(Bitmap bmp, String absolutePath) {
		FileOutputStream fos;
		// Returns without writing when the bitmap is missing or the path is empty.
		if (bmp == null || "".equals(absolutePath)) {
			return;
		}
		try {
			fos = new FileOutputStream(absolutePath);
			// PNG is lossless, so Android ignores the quality value of 75.
			bmp.compress(Bitmap.CompressFormat.PNG, 75, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
