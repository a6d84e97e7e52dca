/*
 * Turns a post's JSON object into a model holding the author screen name, the raw creation time,
 * the text, a deleted flag, attached pictures and a nested reposted post, and moves instances
 * through Android parcels. The JSON constructor fills everything in one pass, and getcTime
 * reformats the raw time on each call.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo extends BaseModel implements Parcelable {
	
	private String fromUname;
	private String cTime;
	private String content;
	private boolean isDel;
	private SinaWeibo transpondStatus;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	
	public SinaWeibo() {
		
	}
	
	public SinaWeibo(JSONObject jo) {
		// Only the key's presence counts, so a deleted post keeps every other field null and an
		// empty picture list.
		if (jo.has("deleted")) {
			this.isDel = true;
		}
		if (!isDel) {
			// A JSONException part way through leaves the earlier fields set and the later ones
			// null, and it is passed to the debug utility rather than thrown.
			try {
				this.cTime = jo.getString("created_at");
				this.content = jo.getString("text");
				// The "user" value is read as text and parsed again to reach its screen_name.
				this.fromUname = new JSONObject(jo.getString("user"))
						.getString("screen_name");
				if (jo.has("pic_urls")) {
					JSONArray ja = jo.getJSONArray("pic_urls");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joTemp = ja.getJSONObject(i);
						AttachPic attachPic = new AttachPic();
						String thumbPicUrl = joTemp.getString("thumbnail_pic");
						attachPic.setThumbUrl(thumbPicUrl);
						// The larger sizes replace every "thumbnail" in the thumbnail URL, so
						// ".../thumbnail/a.jpg" gives ".../bmiddle/a.jpg" and ".../large/a.jpg".
						attachPic.setThumbMiddleUrl(genMiddlePicUrl(thumbPicUrl));
						attachPic.setPicUrl(genLargePicUrl(thumbPicUrl));
						attachPics.add(attachPic);
					}
				}
				if (jo.has("retweeted_status")) {
					// The inner constructor catches its own errors, so a bad reposted object
					// leaves only that inner instance partly filled.
					this.transpondStatus = new SinaWeibo(new JSONObject(jo
							.getString("retweeted_status")));
				}
			} catch (JSONException e) {
				BuildModelDebugUtil.Debug(getClass(), jo, e);
			}
		}
	}
	
	private String genMiddlePicUrl(String thumbnailUrl) {
		return thumbnailUrl.replace("thumbnail", "bmiddle");
	}
	
	private String genLargePicUrl(String thumbnailUrl) {
		return thumbnailUrl.replace("thumbnail", "large");
	}
	
	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
	
	public static final Parcelable.Creator<SinaWeibo> CREATOR = new Parcelable.Creator<SinaWeibo>() {

		@Override
		public SinaWeibo createFromParcel(Parcel source) {
			SinaWeibo model = (SinaWeibo) QuickSetParcelableUtil.read(source, SinaWeibo.class);
			return model;
		}

		@Override
		public SinaWeibo[] newArray(int size) {
			return new SinaWeibo[size];
		}
		
	};

	public String getcTime() {
		// Parses the stored created_at text with Date.parse into milliseconds on each call and
		// formats it through DatetimeUtil.convertDateTime.
		return DatetimeUtil.convertDateTime(Date.parse(cTime));
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getFromUname() {
		return fromUname;
	}

	public void setFromUname(String fromUname) {
		this.fromUname = fromUname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SinaWeibo getTranspondStatus() {
		return transpondStatus;
	}

	public void setTranspondStatus(SinaWeibo transpondStatus) {
		this.transpondStatus = transpondStatus;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

}
