/*
 * Pairs a byte array of audio with the count of bytes to use.
 */
package com.android.audio;

public class AudioBuffer
{
	/**
	 * 音频数据
	 */
	public byte[] mAudioBuf;
	/**
	 * 数据长度(byte)
	 */
	public int mDataLen;

	public AudioBuffer(byte[] audio_buf, int data_len)
	{
		mAudioBuf = audio_buf;
		mDataLen = data_len;
	}
}
