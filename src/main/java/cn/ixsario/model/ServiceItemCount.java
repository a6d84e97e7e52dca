/*
 * Gson-mapped pair of a service's id and its unread message count; keys match case-sensitively, so
 * "MsgCount" must arrive with that exact capitalisation.
 */
package cn.ixsario.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订阅消息中，每个订阅项目未读消息数量 model
 */
public class ServiceItemCount {

	@SerializedName("serviceid")
	private int mServiceId;
	
	@SerializedName("MsgCount")
	private int mMsgCount;

	public int getmServiceId() {
		return mServiceId;
	}

	public void setmServiceId(int mServiceId) {
		this.mServiceId = mServiceId;
	}

	public int getmMsgCount() {
		return mMsgCount;
	}

	public void setmMsgCount(int mMsgCount) {
		this.mMsgCount = mMsgCount;
	}
}
