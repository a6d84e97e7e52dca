/*
 * Runs two-way audio for one channel number. Microphone PCM is encoded through
 * PlayCtrlAgent.G711EncodeAgent and passed to a registered callback. Byte buffers pushed in
 * through addToBuf are queued and written to an AudioTrack. Each direction has its own thread,
 * flag and lock: the encode thread loops under mInLock while mIsStartInVoice holds, and the decode
 * thread waits on mOutLock for queued buffers. The start methods build the Android object from
 * MyAudioParameter, using 8000 Hz defaults when none was set, and launch the thread. The stop
 * methods clear the flag first, then take the lock to release the object.
 */
package com.android.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import ipc.android.sdk.impl.PlayCtrlAgent;

import java.util.Vector;

/**
 * 媒体流解码
 */
public class AudioPlayer {
	final String TAG = "AudioPlayer";

	private AudioTrack mAudioTrack;	// 声音输出对象
	private AudioRecord mAudioRecord;// 声音采集对象
	private Thread mDecodeThread;// 解码线程
	private Thread mEncodeThread;// 编码线程
	private MyAudioParameter mAudioParameter;// 声音采样参数
	private PlayCtrlAgent mPlayCtrlAgent;
	public static boolean mIsHSP = false;  //是否使用硬解
	public boolean mIsStartInVoice;  //是否开启声音采集
	public boolean mIsStartOutVoice;  //是否开启声音输出
	public int mBranchNO = 0;  //对讲对象的通道号
	public final int DEFAULT_PER_SAMPLE_SIZE = 1024;

	/**
	 * Guards mAudioTrack and is the monitor the decode thread waits on; doDecode holds it for its
	 * whole loop and releases it only inside wait().
	 */
	private Object mOutLock = new Object();  //声音播放锁
	/**
	 * Held by doEncode for its whole loop, so stopInAudio cannot release mAudioRecord until the
	 * encode thread has left that loop.
	 */
	private Object mInLock = new Object();  //声音采集锁
	/**
	 * Playback queue shared by producers and the decode thread; Vector synchronizes each single
	 * add and remove, and stopOutAudio empties it.
	 */
	private Vector<AudioBuffer> mAudioVector = new Vector<AudioBuffer>();

	public AudioPlayer(int branchNO, PlayCtrlAgent playCtrlAgent) {
		mBranchNO = branchNO;
		mPlayCtrlAgent = playCtrlAgent;
	}

	public void initAudioParameter(MyAudioParameter audioParameter) {
		mAudioParameter = audioParameter;
	}

	/**
	 * 开始对讲，开启录音和音频输出
	 * @return
	 */
	public int startTalk() {
		// Output starts only if it is not running, because startOutAudio would otherwise stop and
		// rebuild a track in use; input is always restarted.
		if (!mIsStartOutVoice) {
			startOutAudio();
		}
		startInAudio();
		return 1;
	}

	/**
	 * 停止对讲，停止录音和播放
	 */
	public void stopTalk() {
		stopInAudio();
		stopOutAudio();
	}

	/**
	 * 启动录音线程
	 * @return
	 */
	public int startInAudio() {
		// A second start first tears down the running recorder, so the old encode thread leaves
		// its loop before a new one is made.
		if (mIsStartInVoice) {
			stopInAudio();
		}
		mIsStartInVoice = true;
		if (null == mAudioRecord) {
			if (null == mAudioParameter) {
				mAudioParameter = new MyAudioParameter();
			}
			int samp_rate = mAudioParameter.sampleRate;
			int channel_config = mAudioParameter.channelConfig;
			int audio_format = mAudioParameter.audioFormat;
			int minMicBufSize = android.media.AudioRecord.getMinBufferSize(samp_rate, channel_config, audio_format);
			Log.i("audio", "AudioRecord's min=" + minMicBufSize);
			if (minMicBufSize > 0) {
				// Doubles the platform minimum, with a floor of 2048 bytes: a minimum of 640 gives
				// 2048, a minimum of 1280 gives 2560.
				int size = (minMicBufSize <= 0x400) ? 0x800 : (minMicBufSize * 2);
				// Source 1 is MediaRecorder.AudioSource.MIC.
				mAudioRecord = new AudioRecord(1, samp_rate, channel_config, audio_format, size);
				if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					Log.w("audio", "startRecording is fail...");
				} else if (mAudioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
					Log.w("audio", "other app is recording...");
				} else {
					// Recording must be running before the encode thread starts, since doEncode
					// reads from mAudioRecord at once.
					mAudioRecord.startRecording();
					startEncodeThread(); //开启编码线程
				}
			}
		}
		return 1;
	}

	/**
	 * 停止录音线程
	 */
	public void stopInAudio() {
		// The flag is cleared before taking mInLock so the encode loop sees it and exits; only
		// then is the lock free for releasing the recorder.
		mIsStartInVoice = false;
		synchronized (mInLock) {
			if (null != mAudioRecord) {
				if (mAudioRecord.getState() == 1) {
					mAudioRecord.stop();
				}
				mAudioRecord.release();
				mAudioRecord = null;
			}
		}
	}

	/**
	 * 启动声音输出线程
	 * @return
	 */
	public int startOutAudio() {
		if (mIsStartOutVoice) {
			stopOutAudio();
		}
		mIsStartOutVoice = true;
		if (null == mAudioTrack) {
			if (null == mAudioParameter) {
				mAudioParameter = new MyAudioParameter();
			}
			int samp_rate = mAudioParameter.sampleRate;
			int channel_config = mAudioParameter.channelConfig;
			int audio_format = mAudioParameter.audioFormat;
			int minSpeakerBufSize = AudioTrack.getMinBufferSize(samp_rate, channel_config, audio_format);
			Log.i("audio", "AudioTrack's maxjitter=" + minSpeakerBufSize);
			if (minSpeakerBufSize > 0) {
				// Stream type 3 is AudioManager.STREAM_MUSIC and mode 1 is AudioTrack.MODE_STREAM;
				// the buffer is twice the platform minimum.
				mAudioTrack = new AudioTrack(3, samp_rate, channel_config, audio_format, minSpeakerBufSize * 2, 1);
				if ((mAudioTrack == null) || (mAudioTrack.getState() != 1)) {
					Log.w("audio", "play audio is fail...");
				} else {
					mAudioTrack.play();
					startDecodeThread();  //开启声音输出解码线程
				}
			}
		} else if (mAudioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.play();
		}
		return 1;
	}

	/**
	 * 停止声音输出线程
	 */
	public void stopOutAudio() {
		// Same order as stopInAudio: clearing the flag first lets the woken decode thread leave
		// its loop.
		mIsStartOutVoice = false;
		synchronized (mOutLock) {
			if (null != mAudioTrack) {
				if (mAudioTrack.getState() == 1) {
					mAudioTrack.stop();
				}
				mAudioTrack.release();
				mAudioTrack = null;
			}
			// Wakes a decoder blocked in wait() so it rechecks mIsStartOutVoice and ends.
			mOutLock.notifyAll();
		}
		if (null != mAudioVector) {
			mAudioVector.clear();
		}
	}

	/**
	 * 加入需要输出的语音数据流
	 * @param audioBuffer
	 */
	public void addToBuf(AudioBuffer audioBuffer) {
		// Buffers that arrive while output is stopped are dropped, not queued.
		if (mIsStartOutVoice) {
			mAudioVector.add(audioBuffer);
			notiryDecodeThread();
		}
	}

	private void addToInBuf(AudioBuffer audio_buf) {
		if (mIsStartOutVoice) {
			mAudioVector.add(audio_buf);
			notiryDecodeThread();
		}
	}

	/**
	 * 启动声音输出解码线程
	 */
	public void startDecodeThread() {
		mDecodeThread = new Thread(new Runnable() {
			public void run() {
				doDecode();
			}
		});
		mDecodeThread.start();
	}

	/**
	 * 叫醒声音输出线程
	 */
	public void notiryDecodeThread() {
		synchronized (mOutLock) {
			mOutLock.notify();
		}
	}

	/**
	 * 解码输出
	 */
	private void doDecode() {
		// The loop keeps mOutLock except while waiting, so a write to mAudioTrack never overlaps
		// its release in stopOutAudio.
		synchronized (mOutLock) {
			while (mIsStartOutVoice) {
				if (null == mAudioVector || mAudioVector.size() <= 0) {
					try {
						// An empty queue parks the thread until addToBuf or stopOutAudio notifies
						// mOutLock; an interrupt only loops back to the check.
						mOutLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Buffers play in arrival order; only the first mDataLen bytes are written,
					// and null or zero-length entries are logged and skipped.
					AudioBuffer audioBuffer = mAudioVector.remove(0);

					long bTime = System.currentTimeMillis();
					int decodeLen = (null == audioBuffer) ? -1 : audioBuffer.mDataLen;
					if (decodeLen > 0) {
						if (null != mAudioTrack) {
							mAudioTrack.write(audioBuffer.mAudioBuf, 0, decodeLen);
						}
						long aTime = System.currentTimeMillis();
						Log.i("MSG", "音频解码一帧数据成功...decodeThreadID=" + Thread.currentThread().getId() + ",pcmSize=" + decodeLen + ",,totalTime=" + (aTime - bTime) + "ms");
					} else {
						Log.e("MSG", "音频解码一帧数据失败...decodeLen=" + decodeLen);
					}
				}
			}
		}
	}

	/**
	 * 启动声音采集编码线程
	 */
	public void startEncodeThread() {
		mEncodeThread = new Thread(new Runnable() {
			public void run() {
				doEncode();
			}
		});
		mEncodeThread.start();
	}

	/**
	 * 叫醒声音采集编码线程
	 */
	public void notiryEncodeThread() {
		synchronized (mInLock) {
			mInLock.notify();
		}
	}

	/**
	 * 声音采集编码
	 */
	private void doEncode() {
		// Holds mInLock for the entire capture loop; the loop never waits, so it runs until
		// mIsStartInVoice is cleared.
		synchronized (mInLock) {
			while (mIsStartInVoice) {
				int DEFAULT_PER_SAMPLE_SIZE = 1024;  //默认采样大小
				int encodeLen;
				int num;

				short[] pcmData = new short[DEFAULT_PER_SAMPLE_SIZE];
				// Each pass asks for 1024 16-bit samples into a fresh array.
				num = mAudioRecord.read(pcmData, 0, DEFAULT_PER_SAMPLE_SIZE);

				// Short or failed reads are logged and their samples discarded.
				if (num == DEFAULT_PER_SAMPLE_SIZE) {
					byte[] outBuf = new byte[DEFAULT_PER_SAMPLE_SIZE];
					if (null == mPlayCtrlAgent) {
						mPlayCtrlAgent = PlayCtrlAgent.getInstance();
					}
					// Encodes 1024 samples into a 1024-byte buffer, one byte per sample; a return
					// of 0 counts as success.
					encodeLen = mPlayCtrlAgent.G711EncodeAgent(outBuf,
							pcmData, (short) DEFAULT_PER_SAMPLE_SIZE);
					if (0 == encodeLen) {
						Log.e("MSG", "encode is suc#encodeLen=" + encodeLen
								+ "...");
						// 回调采集到的音频数据
						if (null != mRecordCallback) {
							// The callback always gets the full 1024 bytes and this player's
							// channel number.
							mRecordCallback.recvRecordData(outBuf, DEFAULT_PER_SAMPLE_SIZE, mBranchNO);
						}
					} else
						Log.e("MSG", "G711EncodeAgent is fail,encodeLen="
								+ encodeLen + "...");
					Log.i("Audio", "doEncode is success num=" + num);
				}
				else
					Log.i("Audio", "doEncode is fail num=" + num);
			}
		}
	}

	/**
	 * 消音
	 * @param lin
	 * @param off
	 * @param len
	 */
	public void clearNoise(short[] lin, int off, int len) {
		int i = off;

		for (int j = off + len; i < j; i++) {
			// An arithmetic shift right by 2 divides each sample in the range by 4, rounding down:
			// 1000 becomes 250, -3 becomes -1.
			lin[i] = (short) (lin[i] >> 2);
		}
	}

	//音频回调
	MyRecordCallback mRecordCallback;

	/**
	 * 录音采集回调
	 */
	public static interface MyRecordCallback {
		public void recvRecordData(byte[] data, int len, int channelNO);
	}

	/**
	 * 播放器采集到的音频数据的回调
	 *
	 * @param RecordCallback
	 */
	public void addRecordCallback(MyRecordCallback RecordCallback)
	{
		mRecordCallback = RecordCallback;
	}

	/**
	 * 移除回调
	 */
	public void removeRecordCallback()
	{
		mRecordCallback = null;
	}

	/**
	 * 声音采样参数
	 */
	static public class MyAudioParameter {
		/**
		 * 采样率
		 */
		public int sampleRate;
		/**
		 * 声音通道设置
		 */
		public int channelConfig;
		/**
		 * 采样精度
		 */
		public int audioFormat;

		/**
		 * 采样率8000，精度16位
		 */
		public MyAudioParameter() {
			// Delegates to the one-argument constructor with 8000 Hz.
			this(8000);
		}

		/**
		 * 精度16位
		 *
		 * @param samp_rate
		 */
		public MyAudioParameter(int samp_rate) {
			sampleRate = samp_rate;
			channelConfig = 3;
			audioFormat = 2;
		}

		/**
		 * @param samp_rate
		 * @param channel_config
		 * @param audio_format
		 */
		public MyAudioParameter(int samp_rate, int channel_config,
				int audio_format) {
			// Rates outside 4000 to 48000 fall back to 8000: 2000 gives 8000, while 16000 is kept.
			sampleRate = ((samp_rate < 4000) || (samp_rate > 48000)) ? 8000
					: samp_rate;

			// Only input 2 maps to 3; every other value, including 3, becomes 2.
			channelConfig = (channel_config == 2) ? 3
					: 2;
			// 2 and 3 are AudioFormat.ENCODING_PCM_16BIT and ENCODING_PCM_8BIT; input 8 selects 3,
			// anything else 2.
			audioFormat = (audio_format != 8) ? 2 : 3;
		}
	}
}
