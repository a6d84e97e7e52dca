package cn.ixsario.ui.home;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.audio.AudioBuffer;
import com.android.audio.AudioPlayer;
import com.android.opengles.FrameBuffer;
import com.android.opengles.OpenglesRender;

import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;
import ipc.android.sdk.com.TPS_VIDEO_FRAME_HEADER;
import ipc.android.sdk.impl.PlayCtrlAgent;

import java.util.Arrays;

/**
 * Live view of the school camera at extra "strCameraUrl": the camera SDK's video frames go to an
 * OpenGL renderer and its sound to an AudioPlayer, on channel 0, until the screen is closed.
 */
public class VideoLive extends BaseAct implements PlayCtrlAgent.PlayCallback {

	private static final int BRANCH_NO = 0;

	private GLSurfaceView glView;
	private OpenglesRender render;
	private AudioPlayer audioPlayer;
	private TextView tvLoading;
	private volatile boolean loading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_live);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		tvLoading = (TextView) findViewById(R.id.tv_video_live_loading);
		glView = (GLSurfaceView) findViewById(R.id.gl_video_live);
		glView.setEGLContextClientVersion(2);
		render = new OpenglesRender(glView, BRANCH_NO);
		glView.setRenderer(render);
		// The renderer asks for a frame each time one is queued.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		PlayCtrlAgent agent = PlayCtrlAgent.getInstance();
		audioPlayer = new AudioPlayer(BRANCH_NO, agent);
		audioPlayer.startOutAudio();
		agent.startPlay(getIntent().getStringExtra("strCameraUrl"), BRANCH_NO, this);
	}

	/**
	 * Drops the frame header and queues the picture; the first one hides the loading text.
	 */
	@Override
	public void onVideoData(byte[] frame, int len, int width, int height, int branchNO) {
		byte[] picture = Arrays.copyOfRange(frame, TPS_VIDEO_FRAME_HEADER.SIZE, len);
		render.addDataToQueue(new FrameBuffer(picture, width, height));
		if (loading) {
			loading = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvLoading.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onAudioData(byte[] pcm, int len, int branchNO) {
		audioPlayer.addToBuf(new AudioBuffer(pcm, len));
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onDestroy() {
		PlayCtrlAgent.getInstance().stopPlay(BRANCH_NO);
		audioPlayer.stopOutAudio();
		render.destory();
		super.onDestroy();
	}
}
