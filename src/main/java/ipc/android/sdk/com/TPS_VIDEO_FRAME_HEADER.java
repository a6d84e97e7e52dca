/*
 * Maps a 16-byte video frame header to four ints and back: flag, data, frame index and key-frame
 * index, always in that order. byteBufferToObject consumes 16 bytes from the buffer's position in
 * its current byte order. objectToByteBuffer returns a fresh, rewound buffer with the same layout.
 * isKeyFrame and isSeqFrame compare the two indexes to classify a frame.
 */
package ipc.android.sdk.com;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 *typedef struct _TPS_VIDEO_FRAME_HEADER
{
	unsigned int  flag;						标志 
	unsigned int  data;						帧数据长度 
	unsigned int  frame_index;                          帧序号
	unsigned int  keyframe_index;					关键帧序号 
}
 *
 */
public class TPS_VIDEO_FRAME_HEADER extends AbstractDataSerialBase{
	
	public static final int SIZE = 4 + 4 + 4 + 4 ;
	private int flag;
	private int data;
	private int frame_index;
	private int keyframe_index;
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
	
		// The fields are unsigned in the C struct, but getInt yields signed ints, so a value of
		// 2^31 or more reads back as negative.
		flag = byteBuffer.getInt();
		data = byteBuffer.getInt();
		frame_index = byteBuffer.getInt();
		keyframe_index = byteBuffer.getInt();

		return this;
	}
	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		byteBuffer.putInt(flag);
		byteBuffer.putInt(data);
		byteBuffer.putInt(frame_index);
		byteBuffer.putInt(keyframe_index);
		((Buffer) byteBuffer).rewind();
		return byteBuffer;
	}
	@Override
	public int sizeOf() {
		return SIZE;
	}
	
	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
		
		return new TPS_VIDEO_FRAME_HEADER().byteBufferToObject(byteBuffer);
		
	}
	
	
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{TPS_VIDEO_FRAME_HEADER:[")
		.append("flag=").append(flag).append(",")
		.append("data=").append(data).append(",")
		.append("frame_index=").append(frame_index).append(",")
		.append("keyframe_index=").append(keyframe_index)
		.append("]}");
		return buf.toString();
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	public int getFrame_index() {
		return frame_index;
	}
	public void setFrame_index(int frame_index) {
		this.frame_index = frame_index;
	}
	public int getKeyframe_index() {
		return keyframe_index;
	}
	public void setKeyframe_index(int keyframe_index) {
		this.keyframe_index = keyframe_index;
	}
	
	public boolean isKeyFrame(){
		
		// A frame is key when its own index equals the key-frame index it carries. Frame 120 with
		// key-frame 120 is key; frame 121 with key-frame 120 is not.
		return keyframe_index == frame_index;
	}
	public boolean isSeqFrame(int preFrameIndex){
		// The absolute difference counts both directions: with preFrameIndex 4, both 5 and 3
		// return true, while 4 and 6 return false.
		return Math.abs(frame_index - preFrameIndex) == 1;
	}
	
}
