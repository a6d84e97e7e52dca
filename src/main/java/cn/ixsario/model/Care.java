/*
 * Builds a care record from a server JSON object and carries it through the app as a Parcelable
 * model. The JSON constructor fills the scalar fields through the setters, fills in defaults for
 * keys that may be absent, and sorts each entry of the "type_data" array into one of four
 * attachment lists or the shared-source reference. The raw JSON text is kept for toJsonString.
 * Identity in equals rests on careId, or on a shared negative cacheId for records that exist only
 * locally. clone builds a new record through the same setters, but the lists and shared source it
 * gets are the original's own objects.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;
import cn.ixsario.util.ui.video.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关怀对象
 */

@SuppressLint("UseSparseArrays")
public class Care extends BaseModel implements Parcelable {

	/** 关怀来源 */
	private From source;
	private int careId;
	private int orgId;
	private String orgName;
	private int uid;
	private String content;
	private String cTime;
	/**
	 * Local-only id; equals treats two records as the same when both hold the same negative value
	 * here, even if their careId differs.
	 */
	private int cacheId;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<AttachFile> attacheFiles = new ArrayList<AttachFile>();
	private ArrayList<WeiboVideo> videos = new ArrayList<WeiboVideo>();
	private ArrayList<Video> videoMp4s = new ArrayList<Video>();
	/**
	 * Set to 1 by the JSON constructor when "isempty" is absent.
	 */
	private int isEmpty;
	private SharedSource sharedSource;
	private String type;
	private String userface;
	private String username;
	/**
	 * Raw text of the JSON this record was parsed from; it stays null for records made with the
	 * no-argument constructor or by clone.
	 */
	private String jsonString;
	private boolean isDel;
	private int timestamp;
	private int receiver;
	private int category;
	private String growupType;

	public Care() {
	}

	/**
	 * Keys "id", "uid", "orgid", "content", "ctime" and "type_data" are required, and a missing
	 * one throws; every other key is optional and gets a default or is left unset. A JSONException
	 * is logged with the offending object and then rethrown, so callers never get a partly built
	 * record.
	 */
	public Care(JSONObject careData) throws JSONException {
		super();
		try {
			// 基本ID信息
			this.setCareId(careData.getInt("id"));
			this.setUid(careData.getInt("uid"));
			this.setCompanyId(careData.getInt("orgid"));
			this.setContent(careData.getString("content"));
			// A missing "source" is treated as code 2, which setFrom maps to ANDROID.
			if (careData.has("source"))
				this.setFrom(careData.getInt("source"));
			else
				this.setFrom(2);
			this.setCtime(careData.getString("ctime"));
			if (careData.has("type"))
				this.setType(careData.getString("type"));
			if (careData.has("uname"))
				this.setUsername(careData.getString("uname"));
			if (careData.has("org_name")) {
				this.setOrgName(careData.getString("org_name"));
			} else
				this.setOrgName("");

			if (careData.has("face"))
				this.setUserface(careData.getString("face"));
			else
				this.setUserface("");
			// Only the string "1" marks the record deleted; see setDel.
			if (careData.has("isdel"))
				this.setDel(careData.getString("isdel"));
			else
				this.setDel("0");

			if (careData.has("timestamp"))
				this.setTimestamp(careData.getInt("timestamp"));
			else
				this.setTimestamp(0);

			if (careData.has("isempty"))
				this.setIsEmpty(careData.getInt("isempty"));
			else
				this.setIsEmpty(1);

			// Both a missing key and an explicit JSON null leave receiver at its default of 0.
			if (careData.has("receiver")) {
				if (!careData.isNull("receiver")) {
					this.setReceiver(careData.getInt("receiver"));
				}
			}
			// The value is read as text and then parsed again as a JSON array below; the literal
			// strings "null" and "false" mean there are no attachments.
			String typeData = careData.getString("type_data");
			if (typeData != null && !typeData.equals("null")
					&& !typeData.equals("false")) {
				JSONArray ja = new JSONArray(typeData);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// Entries are sorted by their "type" value; an entry whose type is not one of
					// the five handled here is skipped without error.
					if (jo.getString("type").equals("share")) {
						JSONObject value = jo.getJSONObject("value");
						// If more than one "share" entry is present, the last one replaces the
						// earlier ones.
						this.sharedSource = new SharedSource(
								value.getInt("relevancy"),
								value.getInt("reltype"));
					} else if (jo.getString("type").equals("image")) {
						this.attachPics.add(new AttachPic(jo));
					} else if (jo.getString("type").equals("file")) {
						this.attacheFiles.add(new AttachFile(jo));
					} else if (jo.getString("type").equals("sound")) {
						this.videos.add(new WeiboVideo(jo));
					} else if (jo.getString("type").equals("video")) {
						this.videoMp4s.add(new Video(jo));
					}
				}
			}

			// Stored only after every step above has succeeded.
			jsonString = careData.toString();
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), careData, e);
			throw e;
		}

	}

	/**
	 * 关怀信息来源。 <br>
	 * 0=Web,<br>
	 * 1=Phone,<br>
	 * 2=Android,<br>
	 * 3=iPhone,<br>
	 * 目前默认Android。
	 */
	public enum From {
		/**
		 * The declaration order differs from the numeric codes (PHONE is 1 but declared last), so
		 * ordinal() cannot stand in for the code; use setFrom to convert.
		 */
		WEB, IPHONE, ANDROID, PHONE
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 临时缓存Id
	 */
	public int getCacheId() {
		return cacheId;
	}

	/**
	 * 临时缓存Id
	 */
	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	public int getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Codes outside 0 to 3 leave source as it was, which is null on a new record.
	 */
	public void setFrom(int val) {
		switch (val) {
		case 0:
			source = From.WEB;
			break;
		case 1:
			source = From.PHONE;
			break;
		case 2:
			source = From.ANDROID;
			break;
		case 3:
			source = From.IPHONE;
			break;
		default:
			break;
		}
	}

	/**
	 * PHONE and a null source both fall through to the unknown-source label.
	 */
	public String getFromString() {
		return source == From.WEB ? "来自网站" : source == From.ANDROID ? "来自Android"
				: source == From.IPHONE ? "来自iPhone" : "未知来源";
	}

	/**
	 * 获取静态附件列表
	 */
	public ArrayList<AttachFile> getAttacheFiles() {
		return attacheFiles;
	}

	/**
	 * 设置静态附件列表
	 * 
	 * @param attacheFiles
	 */
	public void setAttacheFiles(ArrayList<AttachFile> attacheFiles) {
		this.attacheFiles = attacheFiles;
	}

	/**
	 * 获取共享信息
	 * 
	 * @return 共享信息
	 */
	public SharedSource getSharedSource() {
		return this.sharedSource;
	}

	/**
	 * 设置共享信息
	 * 
	 * @param sharedSource
	 *            <code>SharedSource<code>
	 */
	public void setSharedSource(SharedSource sharedSource) {
		this.sharedSource = sharedSource;
	}

	/**
	 * 获取所属机构Id
	 * 
	 * @return 机构Id
	 */
	public int getCompanyId() {
		return orgId;
	}

	/**
	 * 设置所属机构Id
	 * 
	 * @param companyId
	 *            所属机构
	 */
	public void setCompanyId(int companyId) {
		this.orgId = companyId;
	}

	/**
	 * 获取关怀信息ID
	 * 
	 * @return int 关怀信息
	 */
	public int getCareId() {
		return careId;
	}

	/**
	 * 设置关怀信息ID
	 * 
	 * @param careId
	 *            关怀信息ID
	 */
	public void setCareId(int careId) {
		this.careId = careId;
	}

	/**
	 * 获取用户Id
	 * 
	 * @return 用户Id
	 */
	public int getUid() {
		return uid;
	}

	/**
	 * 设置用户Id
	 * 
	 * @param uid
	 *            用户id
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 获取内容
	 * 
	 * @return 内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return 创建时间
	 */
	public String getCtime() {
		return cTime;
	}

	/**
	 * @param cTime
	 *            创建时间
	 */
	public void setCtime(String cTime) {
		this.cTime = cTime;
	}

	/**
	 * @return 返回关怀来源
	 */
	public From getFrom() {
		return this.source;
	}

	/** 内容类型 */

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 用户名 */
	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 获取图片附件
	 */
	public ArrayList<AttachPic> getAttachPics() {
		return this.attachPics;
	}

	/**
	 * 设置所附图片信息
	 * 
	 * @param attachPics
	 */
	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	/**
	 * For example, careId 5 against careId 5 is equal; careId 0 against careId 7 is still equal
	 * when both cacheId values are -3; a shared cacheId of 3 does not count because only negative
	 * ids match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof Care)) {
			return false;
		} else {
			Care w = (Care) obj;

			return (w.careId == this.careId) ? true
					: ((w.cacheId < 0) && (w.cacheId == this.cacheId)) ? true
							: false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing and reading both go through QuickSetParcelableUtil, so the two sides stay in
		// step only if both keep using it.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<Care> CREATOR = new Parcelable.Creator<Care>() {
		public Care createFromParcel(Parcel in) {
			Care weibo = (Care) QuickSetParcelableUtil.read(in, Care.class);
			return weibo;
		}

		public Care[] newArray(int size) {
			return new Care[size];
		}
	};

	/**
	 * Returns null unless the record was built by the JSON constructor.
	 */
	public String toJsonString() {
		return jsonString;
	}

	/**
	 * 是否被删除
	 */
	public boolean isDel() {
		return isDel;
	}

	/**
	 * 设置是否已删除标示
	 * 
	 * @param strIsDel
	 */
	public void setDel(String strIsDel) {
		// Comparing with "1".equals means a null argument gives false instead of throwing.
		this.isDel = "1".equals(strIsDel);
	}

	/**
	 * 获取用户头像路径
	 */
	public String getUserface() {
		return this.userface;
	}

	/**
	 * 设置用户头像路径
	 * 
	 * @param userface
	 */
	public void setUserface(String userface) {
		this.userface = userface;
	}

	public ArrayList<WeiboVideo> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<WeiboVideo> videos) {
		this.videos = videos;
	}

	public ArrayList<Video> getVideoMp4s() {
		return videoMp4s;
	}

	public void setVideoMp4s(ArrayList<Video> videoMp4s) {
		this.videoMp4s = videoMp4s;
	}

	/**
	 * 接收对象（用户）
	 */
	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	/**
	 * 指定某人的测评
	 */
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(int isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * The copy shares the original's attachment lists and SharedSource, so changing one record's
	 * lists changes the other's. Its source is always set to ANDROID, and jsonString and
	 * growupType are not copied.
	 */
	@Override
	public Care clone() {
		Care care = new Care();
		care.setAttacheFiles(this.getAttacheFiles());
		care.setAttachPics(this.getAttachPics());
		care.setCacheId(this.getCacheId());
		care.setCareId(this.getCareId());
		care.setCategory(this.getCategory());
		care.setCompanyId(this.getCompanyId());
		care.setContent(this.getContent());
		care.setCtime(this.getCtime());
		care.setDel(this.isDel ? "1" : "0");
		care.setFrom(2);
		care.setIsEmpty(this.getIsEmpty());
		care.setOrgName(this.getOrgName());
		care.setReceiver(this.getReceiver());
		care.setSharedSource(this.getSharedSource());
		care.setTimestamp(this.getTimestamp());
		care.setType(this.getType());
		care.setUid(this.getUid());
		care.setUserface(this.getUserface());
		care.setUsername(this.getUsername());
		care.setVideoMp4s(this.getVideoMp4s());
		care.setVideos(this.getVideos());
		return care;
	}

	public String getGrowupType() {
		return growupType;
	}

	public void setGrowupType(String growupType) {
		this.growupType = growupType;
	}

}
