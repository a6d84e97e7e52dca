package ipc.android.sdk.com;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the SDK's C structs held in Java: read from and written to a ByteBuffer in struct
 * order. Structs that are never serialized keep these defaults.
 */
public abstract class AbstractDataSerialBase {

	/** Reads the fields from the buffer's position and gives this object. */
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		return this;
	}

	/** The fields in struct order, rewound; null when the struct is not serialized. */
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		return null;
	}

	/** Size of the C struct in bytes. */
	public int sizeOf() {
		return 0;
	}

	/** A copy of buf cut or zero-padded to len bytes (a C char array); null gives zeros. */
	protected static byte[] getBufByLen(byte[] buf, int len) {
		byte[] result = new byte[len];
		if (buf != null) {
			System.arraycopy(buf, 0, result, 0, Math.min(buf.length, len));
		}
		return result;
	}
}
