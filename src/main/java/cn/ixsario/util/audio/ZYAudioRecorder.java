/*
 * Records the microphone as AMR narrowband into a temp file and reports progress to a
 * ZYRecorderListener. startRecord starts the MediaRecorder and a Timer that adds 0.2 s to
 * recordTime every 200 ms and posts messages to a Handler. The Handler then reads the amplitude,
 * reports the seconds left near the limit, or calls stopRecord once maxTime is passed. stopRecord
 * hands over the file and its whole seconds unless the clip is too short, while cancelRecord
 * deletes the file. The listener must be set before startRecord, because neither the Handler nor
 * stopRecord checks it for null.
 */
package cn.ixsario.util.audio;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音工具
 * 
 */
public class ZYAudioRecorder {

	private ZYRecorderListener recorderListener;
	private MediaRecorder recorder;
	/**
	 * 录音文件
	 */
	private File audioFile;

	/**
	 * 正在录音状态
	 */
	public static final int STATE_RECORDING = 1;
	/**
	 * 空闲状态
	 */
	public static final int STATE_IDLE = 0;
	/**
	 * 录音的当前状态
	 */
	public int recordState = 0;
	/**
	 * 定时器
	 */
	private Timer timer;
	/**
	 * 录音时长,单位秒,需要统计一个小数
	 */
	private float recordTime;
	/**
	 * <pre>
	 * 录音的最大时长
	 * 达到最大时长时将会停止录音
	 * 必须大于remindLeftTimePointer
	 * 单位是秒
	 * </pre>
	 */
	private int maxTime;
	/**
	 * <pre>
	 * 用来标记剩余提示时间的指针
	 * 例如:从30秒的时候开始读秒
	 * 单位:秒
	 * </pre>
	 */
	private int remindLeftTimePointer;
	/**
	 * <pre>
	 * 录音的最小时长
	 * 小于该时长将不予发送语音
	 * 单位:秒
	 * </pre>
	 */
	private float minTime;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the recorder, not on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OVERTIEM:
				stopRecord();
				break;
			case UPDATE_MIKE:
				recorderListener.onUpdateMike(getVoiceAmplitude());
				break;
			case REMIND_LEFT_TIME:
				recorderListener.onRemindLeftTime(msg.arg1);
				break;
			}
		}
	};

	private static final int OVERTIEM = 0xe8;
	private static final int UPDATE_MIKE = 0xe9;
	private static final int REMIND_LEFT_TIME = 0xe2;

	public ZYAudioRecorder() {
		maxTime = 60;
		remindLeftTimePointer = 50;
		minTime = 0.4f;
	}

	public ZYAudioRecorder(File audioFile, int maxTime,
			int remindLeftTimePointer, float minTime, int parseRecordDuration) {
		super();
		this.audioFile = audioFile;
		this.maxTime = maxTime;
		this.remindLeftTimePointer = remindLeftTimePointer;
		this.minTime = minTime;
	}

	public void startRecord() {
		// Every recording goes to the file from FileUtil.getRecordTempFile, replacing any
		// audioFile passed to the constructor.
		audioFile = FileUtil.getRecordTempFile();
		if (!audioFile.exists() || audioFile.isDirectory()) {
			try {
				audioFile.createNewFile();
			} catch (IOException e) {
			}
		}

		try {
			recorder = new MediaRecorder();

			// 设置音频录入源
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录音输出格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			// 设置录音编码方式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置录音输出文件
			recorder.setOutputFile(audioFile.getAbsolutePath());
			// 设置最大录音时长
			recorder.setMaxDuration(maxTime * 1000);

			// 准备录音 调用start 就站在麦克风跟前开始录音了
			recorder.prepare();

			// 录音达到最大时长监听器
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				// Reaching MediaRecorder's own limit is only logged; stopping is done by the
				// timer's OVERTIEM message.
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

						App.Logger.e("录音到时", "录音到时");
					}
				}
			});

			// 开始录音
			recorder.start();

			recordTime = 0f;
			recordState = STATE_RECORDING;

			// 开始定时器
			timer = new Timer();
			// The first tick comes after 200 ms and then every 200 ms, so recordTime is a tick
			// count times 0.2, not a measured time.
			timer.schedule(new RecorderTask(), 200, 200);

			App.Logger.e("开始录音", "开始录音了");

		} catch (RuntimeException e) {
			App.Logger.e("准备录音", "准备录音异常", e);
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			App.Logger.e("准备录音", "准备录音异常", e);
			recorder.release();
			recorder = null;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				App.Logger.e("结束录音", "结束录音异常", e);
				// A failed stop zeroes recordTime, so the clip falls into the too-short branch and
				// the listener is not called.
				recordTime = 0f;
			}
			timer.cancel();
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;

			// With minTime 0.4, two ticks (0.4 s) are rejected; 0.6 s is raised to 1, and 2.8 s is
			// cast down to 2.
			if (recordTime <= minTime) {
				App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort);
				App.Logger.e("结束录音", "结束录音_时间太短");
			} else {

				App.Logger.e("结束录音", "结束录音_录音完成");

				if (recordTime < 1) {
					recordTime = 1;
				}

				recorderListener.onRecordFinished((int) recordTime, audioFile);
			}
		}
	}

	public void cancelRecord() {
		if (recorder != null) {
			// The file is deleted before stopping, and no listener is called.
			if (audioFile != null && audioFile.exists())
				audioFile.delete();

			try {
				recorder.stop();
			} catch (RuntimeException e) {
				App.Logger.e("取消录音", "取消录音异常", e);
			}
			timer.cancel();
			recorder.release();
			recorder = null;
			recordState = STATE_IDLE;
		}
	}

	private class RecorderTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			// Counting stops once recordTime reaches maxTime + 0.2, which limits the OVERTIEM
			// messages queued before stopRecord cancels the timer; a repeated stopRecord finds
			// recorder null and does nothing.
			if (recordTime >= maxTime + 0.2f) {
				return;
			}
			recordTime += 0.2f;
			if (recordTime > maxTime) {
				handler.sendEmptyMessage(OVERTIEM);
			} else {
				// With the defaults of maxTime 60 and remindLeftTimePointer 50, from about 50 s on
				// each tick sends the whole seconds left, from 10 down to 0, in arg1, alongside
				// the amplitude update.
				if (recordTime >= remindLeftTimePointer) {
					msg.what = REMIND_LEFT_TIME;
					msg.arg1 = (int) (maxTime - recordTime);
					handler.sendMessage(msg);
				}
				handler.sendEmptyMessage(UPDATE_MIKE);
			}
		}

	}

	public void setRecorderListener(ZYRecorderListener recordListener) {
		this.recorderListener = recordListener;
	}

	public interface ZYRecorderListener {
		/**
		 * 录音结束
		 * 
		 * @param seconds
		 *            录音时长
		 * @param audioFile
		 *            录音文件
		 */
		public void onRecordFinished(int seconds, File audioFile);

		/**
		 * 提示剩余时间
		 * 
		 * @param seconds
		 */
		public void onRemindLeftTime(int seconds);

		/**
		 * 根据输入音频变化图形
		 * 
		 * @param voiceAmplitude
		 */
		public void onUpdateMike(int voiceAmplitude);

	}

	/**
	 * 获取声音振幅
	 * 
	 * @return
	 */
	private int getVoiceAmplitude() {
		// getMaxAmplitude gives the peak since its previous call; 0 is returned when an update
		// arrives after the recorder has been released.
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}

	/**
	 * 是否处于录音状态
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return recordState == STATE_RECORDING;
	}

}
