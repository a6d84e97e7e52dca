/*
 * Holds one member of a group, filled by Gson from the keys user_id, is_admin, user_name,
 * user_face, user_name_py and sex, with plain getters and setters. Unlike Employee, it keeps the
 * admin flag as a raw int and adds no equality, parsing or pinyin logic.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class GroupMember extends BaseModel {

	@SerializedName("user_id")
	private int mUserId;

	/**
	 * Raw integer from "is_admin"; getIsAdmin returns it unchanged, with no conversion to boolean.
	 */
	@SerializedName("is_admin")
	private int mIsAdmin;

	@SerializedName("user_name")
	private String mUserName;

	@SerializedName("user_face")
	private String mUserFace;

	@SerializedName("user_name_py")
	private String mUserNamePy;

	@SerializedName("sex")
	private int mSex;

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public int getIsAdmin() {
		return mIsAdmin;
	}

	public void setIsAdmin(int mIsAdmin) {
		this.mIsAdmin = mIsAdmin;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getUserFace() {
		return mUserFace;
	}

	public void setUserFace(String mUserFace) {
		this.mUserFace = mUserFace;
	}

	public String getUserNamePy() {
		return mUserNamePy;
	}

	public void setUserNamePy(String mUserNamePy) {
		this.mUserNamePy = mUserNamePy;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int mSex) {
		this.mSex = mSex;
	}

}
