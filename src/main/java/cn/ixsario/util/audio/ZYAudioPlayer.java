/*
 * Plays one voice clip at a time through a MediaPlayer, downloading a clip first when it is not
 * yet in the local cache. All state is static: the current clip, its listener and the MediaPlayer,
 * so every getInstance caller shares it. manageAudio is the entry point and calls either
 * downloadAudio or startPlay. Calling it again with the same clip toggles between playing and
 * stopped. A finished download starts playback only if its clip is still the current one, and each
 * status change is set on the clip and then reported through a listener.
 */
package cn.ixsario.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.jalvodor.android.utils.HttpUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.util.audio.ZYAudio.AudioStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 系统音频播放器的包装器
 * 
 */
public class ZYAudioPlayer {
	private static ZYAudioPlayer instance;
	private static int streamType = AudioManager.STREAM_MUSIC;

	private static MediaPlayer mediaPlayer;

	private static ZYAudio curAudio;
	private static OnAudioStatusChangeListener curAudioStatusChangeLis;

	private ZYAudioPlayer() {
	}

	/**
	 * 获取单例
	 */
	public static ZYAudioPlayer getInstance() {
		if (instance == null) {
			instance = new ZYAudioPlayer();
		}
		return instance;
	}

	/**
	 * 管理音频播放
	 * 
	 * @param audio
	 *            该音频
	 * @param onAudioStatusChangeLis
	 *            该音频状态发生改变时的回调
	 */
	public void manageAudio(ZYAudio audio,
			OnAudioStatusChangeListener onAudioStatusChangeLis) {
		// No current clip: this one and its listener are taken; it is downloaded in LOADING state,
		// or played at once when the cached file exists.
		if (curAudio == null) {
			curAudio = audio;
			curAudioStatusChangeLis = onAudioStatusChangeLis;
			if (!curAudio.hasSavedToLocalAudioCache()) {
				curAudio.setStatus(AudioStatus.LOADING);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				downloadAudio(audio, onAudioStatusChangeLis);
			} else {
				startPlay();
			}
		} else if (curAudio.equals(audio)) {
			// Same clip again: PLAYING stops it and IDLE reloads or replays it, while LOADING
			// falls through both checks, so a second call during a download does nothing.
			if (curAudio.getStatus() == AudioStatus.PLAYING) {
				stopPlay();
			} else if (curAudio.getStatus() == AudioStatus.IDLE) {
				if (!curAudio.hasSavedToLocalAudioCache()) {
					curAudio.setStatus(AudioStatus.LOADING);
					curAudioStatusChangeLis.onAudioStatusChange(curAudio);
					downloadAudio(curAudio, curAudioStatusChangeLis);
				} else {
					startPlay();
				}
			}
		} else {
			// A different clip: the old one is stopped, or just marked IDLE if it is still
			// downloading; that download keeps running and, on success, sets it IDLE again because
			// it is no longer current.
			if (curAudio.getStatus() == AudioStatus.PLAYING) {
				stopPlay();
			} else if (curAudio.getStatus() == AudioStatus.LOADING) {
				curAudio.setStatus(AudioStatus.IDLE);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
			}

			curAudio = audio;
			curAudioStatusChangeLis = onAudioStatusChangeLis;
			if (!curAudio.hasSavedToLocalAudioCache()) {
				curAudio.setStatus(AudioStatus.LOADING);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				downloadAudio(audio, onAudioStatusChangeLis);
			} else {
				startPlay();
			}
		}
	}

	/**
	 * 用于查询本地sd卡缓存时为音频文件命名
	 * 
	 * @param audioUrl
	 * @return
	 */
	public static String genAudioName(String audioUrl) {
		String[] strs = audioUrl.split("/");
		return strs[strs.length - 1];
	}

	/**
	 * 开始播放音频
	 */
	public void startPlay() {
		// Needs curAudio and its listener set and the local file present. On any listed exception
		// the error is logged, the player is released and the audio is reset to IDLE.
		mediaPlayer = new MediaPlayer();
		// The descriptor only has to stay open for the setDataSource call, so the stream is closed
		// right after it.
		try {
			FileInputStream fis = new FileInputStream(
					curAudio.getAudioLocalPath());
			try {
				mediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mediaPlayer.setAudioStreamType(streamType);
			mediaPlayer.prepare();
			mediaPlayer.start();

			curAudio.setStatus(AudioStatus.PLAYING);
			curAudioStatusChangeLis.onAudioStatusChange(curAudio);

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// When playback ends, the callback reads the static curAudio and listener
						// as they are at that moment, releases the player and reports IDLE.
						public void onCompletion(MediaPlayer mp) {
							App.Logger.e(
									"音频",
									curAudio.getAudioUrl() + "播放完毕");
							mediaPlayer.release();
							mediaPlayer = null;
							curAudio.setStatus(AudioStatus.IDLE);
							curAudioStatusChangeLis.onAudioStatusChange(curAudio);
						}
					});
		} catch (IllegalArgumentException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IllegalStateException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		} catch (IOException e) {
			App.Logger.e("音频", "播放音频失败", e);
			onPlayFailed();
		}
	}

	/**
	 * Shared by the three catch blocks; it releases the player that startPlay created and reports
	 * IDLE, so the clip does not stay LOADING or PLAYING.
	 */
	private void onPlayFailed() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		curAudio.setStatus(AudioStatus.IDLE);
		curAudioStatusChangeLis.onAudioStatusChange(curAudio);
	}

	/**
	 * 主动停止播放音频
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			// Only a player that is actually playing is stopped; in any other state nothing is
			// released or reported.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				curAudio.setStatus(AudioStatus.IDLE);
				curAudioStatusChangeLis.onAudioStatusChange(curAudio);
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void resetPlayer() {
		// Clearing the clip makes the next manageAudio call take its first branch.
		if (curAudio != null && curAudio.getStatus() == AudioStatus.PLAYING) {
			stopPlay();
		}
		curAudio = null;
	}

	/**
	 * 当前是否正在播放音频
	 * 
	 * @return
	 */
	public static boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * 从互联网上下载音频文件
	 * 
	 * @param audio
	 */
	private void downloadAudio(final ZYAudio audio,
			final OnAudioStatusChangeListener lis) {
		new BizDataAsyncTask<Void>() {

			// Downloads to the path that getAudioLocalPath gives, so hasSavedToLocalAudioCache
			// finds the file afterwards; an IOException is rethrown as a ZYException so that
			// onExecuteException runs.
			protected Void doExecute() throws ZYException, BizFailure {
				try {
					// http下载该音频文件
					HttpUtil.downloadFile(audio.getAudioUrl(), new File(audio
							.getAudioLocalPath()));
					return null;
				} catch (IOException e) {

					throw new ZYException();
				}
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Matched by url, because the caller may have switched to another clip during the
				// download; in that case this clip is only reset to IDLE through the listener it
				// came with.
				if (audio.equals(curAudio)) {
					startPlay();
				} else {
					audio.setStatus(AudioStatus.IDLE);
					lis.onAudioStatusChange(audio);
				}

			}

			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				audio.setStatus(AudioStatus.IDLE);
				lis.onAudioStatusChange(audio);
			}

		}.execute();
	}

	/**
	 * 音频播放状态改变时可以通过回调做一些处理（例如刷新ui)
	 * 
	 */
	public static interface OnAudioStatusChangeListener {
		/**
		 * 音频播放状态改变时调用
		 * 
		 * @param audio
		 *            发生状态改变的音频
		 */
		public void onAudioStatusChange(ZYAudio audio);
	}

	public static int getStreamType() {
		return streamType;
	}

	/**
	 * Read only in startPlay, so a change applies to the next clip played, not to the one already
	 * playing.
	 */
	public static void setStreamType(int streamType) {
		ZYAudioPlayer.streamType = streamType;
	}

}
