/*
 * Holds one alarm record: the device id and description as raw byte arrays, and the timestamp,
 * type, raise flag and level as ints. The setters store the given arrays by reference, so later
 * changes made by the caller show through the getters.
 */
package ipc.android.sdk.com;

public class TPS_AlarmInfo extends AbstractDataSerialBase{
	private byte[] szDevId;
	private int nTimestamp;
	private int nType;
	private int nIsRaise;
	private int nAlarmLevel;
	private byte[] szDesc;
	
	public byte[] getSzDevId() {
		return szDevId;
	}
	public void setSzDevId(byte[] szDevId) {
		this.szDevId = szDevId;
	}
	public int getnTimestamp() {
		return nTimestamp;
	}
	public void setnTimestamp(int nTimestamp) {
		this.nTimestamp = nTimestamp;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getnIsRaise() {
		return nIsRaise;
	}
	public void setnIsRaise(int nIsRaise) {
		this.nIsRaise = nIsRaise;
	}
	public int getnAlarmLevel() {
		return nAlarmLevel;
	}
	public void setnAlarmLevel(int nAlarmLevel) {
		this.nAlarmLevel = nAlarmLevel;
	}
	public byte[] getSzDesc() {
		return szDesc;
	}
	public void setSzDesc(byte[] szDesc) {
		this.szDesc = szDesc;
	}

}
