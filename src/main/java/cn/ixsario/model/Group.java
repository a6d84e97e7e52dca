/*
 * Represents a group record mapped by Gson from keys such as group_id, group_name and logo, and
 * carried between Android components through QuickSetParcelableUtil. Equality and hashing use the
 * group id only. getLogo turns the stored relative logo path into a full address by prefixing
 * AppConfig.SERVER_STORAGE_UPLOAD_URL. toJsonString serialises the whole object back to JSON and
 * keeps null fields.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class Group extends BaseModel implements Parcelable {

	@SerializedName("group_id")
	private int mId;

	@SerializedName("group_name")
	private String mName;

	@SerializedName("logo")
	private String mLogo;

	@SerializedName("remark")
	private String mRemark;

	@SerializedName("creator")
	private int mCreator;

	@SerializedName("ctime")
	private int mCtime;

	@SerializedName("bulletin")
	private String mBulletin;

	@SerializedName("weibo_count")
	private int mWeiboCount;

	@SerializedName("ctrl_state")
	private int mCtrlState;

	@SerializedName("creator_face")
	private String mCreatorFace;

	@SerializedName("creator_name")
	private String mCreatorName;

	@SerializedName("person_count")
	private int mPersonCount;

	/**
	 * A UI selection flag with no SerializedName; Gson still writes it into toJsonString output
	 * under its field name.
	 */
	private boolean isSelected;

	public Group() {
	}

	public Group(int id) {
		this.mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setId(int groupId) {
		this.mId = groupId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String groupName) {
		this.mName = groupName;
	}

	/**
	 * Returns the prefix plus the stored path, e.g. prefix "P" and logo "a.png" give "Pa.png". A
	 * null logo yields the prefix followed by "null", so the result is never null.
	 */
	public String getLogo() {
		return new StringBuilder(String.valueOf(AppConfig.SERVER_STORAGE_UPLOAD_URL))
				.append(mLogo).toString();
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public int getCreator() {
		return mCreator;
	}

	public void setCreator(int creator) {
		this.mCreator = creator;
	}

	public int getCtime() {
		return mCtime;
	}

	public void setCtime(int ctime) {
		this.mCtime = ctime;
	}

	public String getBulletin() {
		return mBulletin;
	}

	public void setBulletin(String bulletin) {
		this.mBulletin = bulletin;
	}

	public int getWeiboCount() {
		return mWeiboCount;
	}

	public void setWeiboCount(int weiboCount) {
		this.mWeiboCount = weiboCount;
	}

	public int getCtrlState() {
		return mCtrlState;
	}

	public void setCtrlState(int ctrlState) {
		this.mCtrlState = ctrlState;
	}

	public String getCreatorFace() {
		return mCreatorFace;
	}

	public void setCreatorFace(String creatorFace) {
		this.mCreatorFace = creatorFace;
	}

	public String getCreatorName() {
		return mCreatorName;
	}

	public void setCreatorName(String creatorName) {
		this.mCreatorName = creatorName;
	}

	public int getPersonCount() {
		return mPersonCount;
	}

	public void setPersonCount(int mPersonCount) {
		this.mPersonCount = mPersonCount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Compares ids only, so a Group built with Group(int) equals a fully loaded one with the same
	 * id; this stays consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			Group g = (Group) o;
			if (g.getId() == this.mId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId;
	}
	
	/**
	 * serializeNulls writes null fields as explicit nulls instead of dropping them. The raw mLogo
	 * path, not getLogo's full address, goes out under "logo".
	 */
	public String toJsonString() {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write and read pass the same two extra class arguments to QuickSetParcelableUtil, so keep
	 * them matched when changing either side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class,
				JsonElement.class);
	}

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return (Group) QuickSetParcelableUtil.read(source, Group.class,
					Parcelable.Creator.class, JsonElement.class);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

	};

}
