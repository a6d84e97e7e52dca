package ipc.android.sdk.impl;

import ipc.android.sdk.com.SDK_CONSTANT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IP-camera SDK's play-control agent (no camera, network or native code here).
 * For any camera URL it plays a stand-in camera on its own thread, ten times a second:
 * <ul>
 * <li>a video frame: a 16-byte TPS_VIDEO_FRAME_HEADER in little-endian order (flag
 * VIDEO_FRAME_HEADER_FLAG, data = length of what follows, frame_index counting from 0, every frame
 * a key frame) followed by one picture in plain I420 (Y plane, then U, then V) of one solid
 * colour, as OpenglesRender's frame buffers take it;</li>
 * <li>100 ms of silence as 16-bit PCM sized for AudioPlayer's default parameters (8000 Hz, two
 * channels), as AudioPlayer.addToBuf takes it.</li>
 * </ul>
 * Talk data sent to the camera is accepted and dropped.
 */
public class PlayCtrlAgent {

	/** Receives what the camera sends; called on the stream's thread. */
	public interface PlayCallback {
		/** frame[0..len) is a header and an I420 picture of width x height. */
		void onVideoData(byte[] frame, int len, int width, int height, int branchNO);

		/** pcm[0..len) is 16-bit little-endian PCM. */
		void onAudioData(byte[] pcm, int len, int branchNO);
	}

	public static final int VIDEO_WIDTH = 352;
	public static final int VIDEO_HEIGHT = 288;
	private static final int FRAME_INTERVAL_MS = 100;
	private static final int AUDIO_BYTES = 8000 * 2 * 2 * FRAME_INTERVAL_MS / 1000;
	// The solid colour, a blue, as Y, U and V.
	private static final byte COLOUR_Y = 41, COLOUR_U = (byte) 240, COLOUR_V = 110;

	private static PlayCtrlAgent sInstance;
	private final Map<Integer, Stream> mStreams = new HashMap<Integer, Stream>();

	public static synchronized PlayCtrlAgent getInstance() {
		if (sInstance == null) {
			sInstance = new PlayCtrlAgent();
		}
		return sInstance;
	}

	/**
	 * Connects to the camera at url and starts its stream on channel branchNO, replacing one
	 * already there. Returns ERR_NONE, or ERR_INVALID_ADDR for an empty url.
	 */
	public synchronized int startPlay(String url, int branchNO, PlayCallback callback) {
		if (url == null || url.length() == 0) {
			return SDK_CONSTANT.ERR_INVALID_ADDR;
		}
		stopPlay(branchNO);
		Stream stream = new Stream(branchNO, callback);
		mStreams.put(branchNO, stream);
		stream.start();
		return SDK_CONSTANT.ERR_NONE;
	}

	/** Stops channel branchNO's stream; a callback already under way still finishes. */
	public synchronized void stopPlay(int branchNO) {
		Stream stream = mStreams.remove(branchNO);
		if (stream != null) {
			stream.running = false;
			stream.interrupt();
		}
	}

	/** Sends talk audio (G.711 A-law) to the camera on channel branchNO. Returns ERR_NONE. */
	public int sendTalkData(byte[] data, int len, int branchNO) {
		return SDK_CONSTANT.ERR_NONE;
	}

	/** Encodes len PCM samples into len G.711 A-law bytes of out. Returns 0 on success. */
	public int G711EncodeAgent(byte[] out, short[] pcm, short len) {
		for (int i = 0; i < len; i++) {
			out[i] = linearToALaw(pcm[i]);
		}
		return 0;
	}

	// Segment ends of the 13-bit A-law scale.
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	private static byte linearToALaw(short sample) {
		int val = sample >> 3;
		int mask = 0xD5;
		if (val < 0) {
			mask = 0x55;
			val = -val - 1;
		}
		int seg = 0;
		while (seg < 8 && val > SEG_END[seg]) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = (seg << 4) | ((seg < 2 ? val >> 1 : val >> seg) & 0x0F);
		return (byte) (aval ^ mask);
	}

	private static class Stream extends Thread {
		final int branchNO;
		final PlayCallback callback;
		volatile boolean running = true;

		Stream(int branchNO, PlayCallback callback) {
			this.branchNO = branchNO;
			this.callback = callback;
		}

		@Override
		public void run() {
			int ySize = VIDEO_WIDTH * VIDEO_HEIGHT;
			byte[] frame = new byte[16 + ySize * 3 / 2];
			ByteBuffer header = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
			header.putInt(0, SDK_CONSTANT.VIDEO_FRAME_HEADER_FLAG);
			header.putInt(4, frame.length - 16);
			Arrays.fill(frame, 16, 16 + ySize, COLOUR_Y);
			Arrays.fill(frame, 16 + ySize, 16 + ySize * 5 / 4, COLOUR_U);
			Arrays.fill(frame, 16 + ySize * 5 / 4, frame.length, COLOUR_V);
			for (int index = 0; running; index++) {
				byte[] f = frame.clone();
				ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN).putInt(8, index).putInt(12, index);
				callback.onVideoData(f, f.length, VIDEO_WIDTH, VIDEO_HEIGHT, branchNO);
				callback.onAudioData(new byte[AUDIO_BYTES], AUDIO_BYTES, branchNO);
				try {
					sleep(FRAME_INTERVAL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
