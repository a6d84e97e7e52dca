/*
 * Holds a notice record that Gson fills from JSON keys such as uname, uid, uface, company_id and
 * ctime, with a getter and setter for each field. The read flag is stored as the raw integer and
 * exposed as a boolean.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class FreshmanNotice extends BaseModel {

	@SerializedName("id")
	private int mId;
	@SerializedName("uname")
	private String mSenderName;
	@SerializedName("uid")
	private int mSenderId;
	@SerializedName("uface")
	private String mSenderFace;
	@SerializedName("company_id")
	private int mOrgId;
	@SerializedName("company_name")
	private String mOrgName;
	/**
	 * Kept as an int exactly as received in "ctime"; no unit conversion is done here.
	 */
	@SerializedName("ctime")
	private int mSendTime;
	@SerializedName("is_read")
	private int mIsRead;
	@SerializedName("mobile")
	private String mMobile;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int mSenderId) {
		this.mSenderId = mSenderId;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int mOrgId) {
		this.mOrgId = mOrgId;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

	public int getSendTime() {
		return mSendTime;
	}

	public void setSendTime(int mSendTime) {
		this.mSendTime = mSendTime;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String mSenderName) {
		this.mSenderName = mSenderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String mSenderFace) {
		this.mSenderFace = mSenderFace;
	}

	/**
	 * Any positive is_read value counts as read, while 0 and negatives count as unread, e.g. 1
	 * gives true and 0 gives false.
	 */
	public boolean isRead() {
		return mIsRead > 0;
	}

	public void setIsRead(int mIsRead) {
		this.mIsRead = mIsRead;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mMobile) {
		this.mMobile = mMobile;
	}

}
