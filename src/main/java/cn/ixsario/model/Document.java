/*
 * Holds a file record that Gson fills from the JSON keys fileid, extname, filesize, userid and
 * orgname, with a getter and setter for each field. genCacheName joins the id and the name into
 * one string key.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class Document extends BaseModel {

	@SerializedName("fileid")
	private String mId;
	@SerializedName("extname")
	private String mExt;
	@SerializedName("filesize")
	private long mSize;
	@SerializedName("userid")
	private int mUserId;
	@SerializedName("orgname")
	private String mDocName;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getExt() {
		return mExt;
	}

	public void setExt(String ext) {
		this.mExt = ext;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public String getDocName() {
		return mDocName;
	}

	public void setDocName(String docName) {
		this.mDocName = docName;
	}
	
	/**
	 * Builds "<id>_<name>", e.g. id "a1" and name "plan.doc" give "a1_plan.doc"; String.valueOf
	 * and append write a null field as the text "null", so the result is never null.
	 */
	public String genCacheName() {
		return new StringBuilder(String.valueOf(mId)).append("_")
				.append(mDocName).toString();
	}

}
