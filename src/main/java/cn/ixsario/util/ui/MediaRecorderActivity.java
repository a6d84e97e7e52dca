/*
 * The camera is opened when the preview surface is created and closed when the surface is
 * destroyed, and cameraId chooses which camera that is. A non-null recorder marks a recording in
 * progress, so the record button starts or stops on that test. The camera must be unlocked before
 * the recorder takes it and locked again after the recorder is released. The switch button is
 * disabled while recording, because switching closes the camera the recorder holds.
 */
package cn.ixsario.util.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

import java.io.File;
import java.io.IOException;

/**
 * Records a video from the camera into the file at extra "path", with a live preview. The record
 * button starts, then finishes the recording; finishing returns RESULT_OK with the path (a plain
 * path, not a file: URI) as the result's data. The camera can be switched while not recording.
 */
@SuppressWarnings("deprecation")
public class MediaRecorderActivity extends BaseAct implements View.OnClickListener,
		SurfaceHolder.Callback {

	/**
	 * This is both the output file and the result data.
	 */
	private String path;
	private SurfaceHolder holder;
	private Button btnRecord;
	private View btnChangeCamera;
	private Camera camera;
	/**
	 * This is an index below Camera.getNumberOfCameras(), starting at the first camera.
	 */
	private int cameraId = 0;
	/**
	 * The recorder is non-null exactly while a recording runs or is being set up.
	 */
	private MediaRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediarecorderactivity);
		path = getIntent().getStringExtra("path");

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_media_recorder);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnRecord.setText(R.string.start);
		btnRecord.setOnClickListener(this);
		btnChangeCamera = findViewById(R.id.btn_change_camera_position);
		btnChangeCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			if (recorder == null) {
				startRecord();
			} else {
				if (stopRecord()) {
					// The result is set only when the stop succeeded. Otherwise the activity
					// finishes with the default RESULT_CANCELED.
					setResult(RESULT_OK, new Intent().setData(Uri.parse(path)));
				}
				finishWithAnim();
			}
			break;
		case R.id.btn_change_camera_position:
			// The old camera must be released before Camera.open can take another one.
			closeCamera();
			// The index wraps around: with two cameras it goes 0, 1, 0.
			cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
			openCamera();
			break;
		}
	}

	private void openCamera() {
		camera = Camera.open(cameraId);
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			App.Logger.e("MediaRecorderActivity", "preview failure", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecord() {
		// This creates any missing parent directories so the recorder can write the output file.
		new File(path).getParentFile().mkdirs();
		// The camera must be unlocked before MediaRecorder can use it. releaseRecorder locks it
		// again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources first, then setProfile (which sets the output
		// format and encoders), then the output file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// The profile is taken for the same cameraId, so it matches the camera in use.
		recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
		recorder.setOutputFile(path);
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			App.Logger.e("MediaRecorderActivity", "record failure", e);
			// After a failure the button still reads "start", so the user can try again.
			releaseRecorder();
			return;
		}
		btnRecord.setText(R.string.finish);
		btnChangeCamera.setEnabled(false);
	}

	/**
	 * recorder.stop() throws a RuntimeException when no valid data was recorded, for example on a
	 * stop right after a start. The partial file is then deleted and false is returned.
	 */
	private boolean stopRecord() {
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			App.Logger.e("MediaRecorderActivity", "stop failure", e);
			new File(path).delete();
			stopped = false;
		}
		// The recorder is released whether or not the stop succeeded.
		releaseRecorder();
		return stopped;
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		// Locking the camera again returns it to this activity for the preview and for
		// closeCamera.
		camera.lock();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview needs a surface, so the camera opens here rather than in onCreate. A surface
		// that comes back reopens the camera for cameraId.
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Leaving the screen (the surface goes with it) drops an unfinished recording's recorder.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			btnRecord.setText(R.string.start);
			btnChangeCamera.setEnabled(true);
		}
		closeCamera();
	}
}
