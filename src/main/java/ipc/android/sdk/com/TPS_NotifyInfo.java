/*
 * Maps a fixed notification record to and from a Java object: 32 bytes of device id, one int
 * result code, then 512 bytes of text. byteBufferToObject fills the fields from the buffer's
 * current position in that order, and objectToByteBuffer writes them in the same order into a
 * fresh, rewound buffer. createObjectByByteBuffer wraps the first for callers holding only a
 * buffer. getNotifyStr and toString turn the byte fields into trimmed strings.
 */
package ipc.android.sdk.com;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * typedef struct _TPS_NotifyInfo
 * { 
 * 	char szDevId[32];  		 设备ID  
 * 	int nResult; 	            错误码 
 * 	char szInfo[512]; 			   json格式的错误信息
 * } TPS_NotifyInfo,*LPTPS_NotifyInfo; 

 */
public class TPS_NotifyInfo extends AbstractDataSerialBase{
	
	/**
	 * 32 + 4 + 512 = 548, the exact layout read and written below; changing one field width means
	 * changing this sum.
	 */
	public static final int SIZE = 32 + 4 + 512 ;
	byte[] szDevId;
	int nResult;
	byte[] szInfo;
	
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		
		szDevId = new byte[32];
		byteBuffer.get(szDevId);
		
		// getInt follows the buffer's current byte order, so the caller must set that order to
		// match the sender before this call.
		nResult = byteBuffer.getInt();
		
		szInfo = new byte[512];
		byteBuffer.get(szInfo);
		
		return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		byteBuffer.put(getBufByLen(szDevId, 32));
		byteBuffer.putInt(nResult);
		byteBuffer.put(getBufByLen(szInfo, 512));
		((Buffer) byteBuffer).rewind();

		
		return byteBuffer;
	}

	@Override
	public int sizeOf() {
		return SIZE;
	}

	public TPS_NotifyInfo() {
		
	}

	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
		
		return new TPS_NotifyInfo().byteBufferToObject(byteBuffer);
		
	}
	


	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{TPS_NotifyInfo:[")
		.append("szDevId=").append(new String(szDevId).trim()).append(".,")
		.append("nResult=").append(nResult).append(",")
		.append("szInfo=").append(new String(szInfo).trim())
		.append("]}");
		return buf.toString();
	}

	
	/**
	 * @param szDevId
	 * @param nResult
	 * @param szInfo
	 */
	public TPS_NotifyInfo(byte[] szDevId, int nResult, byte[] szInfo) {
		super();
		this.szDevId = szDevId;
		this.nResult = nResult;
		this.szInfo = szInfo;
	}
	
	

	/**
	 * @return szDevId 
	 */
	public byte[] getSzDevId() {
		return szDevId;
	}

	/**
	 * @param szDevId 要设置的 szDevId
	 */
	public void setSzDevId(byte[] szDevId) {
		this.szDevId = szDevId;
	}

	/**
	 * @return nResult 
	 */
	public int getnResult() {
		return nResult;
	}

	/**
	 * @param nResult 要设置的 nResult
	 */
	public void setnResult(int nResult) {
		this.nResult = nResult;
	}

	/**
	 * @return szInfo 
	 */
	public byte[] getSzInfo() {
		return szInfo;
	}

	/**
	 * @param szInfo 要设置的 szInfo
	 */
	public void setSzInfo(byte[] szInfo) {
		this.szInfo = szInfo;
	}
	
	/**
	 * 获取 通知信息
	 * @return
	 */
	public String getNotifyStr(){
		// String.trim drops every char at or below a space, which strips the zero padding of the
		// 512-byte field. new String decodes with the platform default charset.
		return new String(szInfo).trim();
	}

}
