/*
 * Models a system notice whose fields Gson fills from the JSON keys named in the SerializedName
 * annotations, covering the sender, recipient, organization, timing, a related item and the read
 * state. Beyond plain getters and setters, only isRead adds logic.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class SysNotice extends BaseModel {
	@SerializedName("id")
	private int mId;
	@SerializedName("orgid")
	private int mOrgId;
	@SerializedName("company_name")
	private String mOrgName;
	@SerializedName("from_face")
	private String mSenderFace;
	@SerializedName("mobile")
	private String mMobile;
	@SerializedName("from_name")
	private String mSenderName;
	@SerializedName("incepter")
	private int mIncepterId;
	@SerializedName("sender")
	private int mSenderId;
	/**
	 * Raw integer from "sendtime", kept without conversion.
	 */
	@SerializedName("sendtime")
	private int mSendTime;
	/**
	 * Together with mRelevancy, this holds the "reltype" and "relevancy" integers as received; no
	 * code here interprets them.
	 */
	@SerializedName("reltype")
	private int mRelType;
	@SerializedName("relevancy")
	private int mRelevancy;
	@SerializedName("title")
	private String mTitle;
	/**
	 * Stored as the raw integer and exposed only through isRead, with no setter.
	 */
	@SerializedName("isread")
	private int mIsRead;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}
	
	public String getOrgName() {
		return mOrgName;
	}
	
	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int senderId) {
		this.mSenderId = senderId;
	}

	public int getSendTime() {
		return mSendTime;
	}

	public void setSendTime(int sendTime) {
		this.mSendTime = sendTime;
	}

	public int getRelType() {
		return mRelType;
	}

	public void setRelType(int relType) {
		this.mRelType = relType;
	}

	public int getRelevancy() {
		return mRelevancy;
	}

	public void setRelevancy(int relevancy) {
		this.mRelevancy = relevancy;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getIncepterId() {
		return mIncepterId;
	}
	
	public void setIncepterId(int incepterId) {
		this.mIncepterId = incepterId;
	}
	
	public String getSenderName() {
		return mSenderName;
	}
	
	public void setSenderName(String senderName) {
		this.mSenderName = senderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String senderFace) {
		this.mSenderFace = senderFace;
	}
	
	public boolean isRead() {
		// True only for exactly 1, so 0, 2 or a missing key (which leaves the int at 0) all read
		// as unread.
		return mIsRead == 1;
	}
	
	public String getMobile() {
		return mMobile;
	}
	
	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
}
