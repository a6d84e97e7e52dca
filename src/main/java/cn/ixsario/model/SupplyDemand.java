/*
 * Models a supply or demand posting whose fields Gson fills from the JSON keys named in the
 * SerializedName annotations, with two enums for the posting kind and its category. It moves
 * through Android parcels in two stages: QuickSetParcelableUtil handles this class's fields, then
 * the inherited attachment and organization data are written and read by hand in a fixed order.
 * Equality uses only the id.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SupplyDemand extends AppBaseModel implements Parcelable {
	@SerializedName("id")
	private int mId;
	@SerializedName("title")
	private String mTitle;
	@SerializedName("orglogo")
	private String mLogoUrl;
	@SerializedName("comment")
	private int mCommentCount;
	@SerializedName("creator")
	private int mCreator;
	@SerializedName("type")
	private SupplyDemandType mType;
	@SerializedName("category")
	private SupplyDemandCategory mCategory;
	@SerializedName("content")
	private String mContent;
	/**
	 * Raw integer from the "ctime" key; no conversion to a date happens here.
	 */
	@SerializedName("ctime")
	private int mPublishTime;
	
	/**
	 * Carries a numeric value per constant, 1 for supply and 2 for demand, with no lookup from a
	 * number back to a constant.
	 */
	public static enum SupplyDemandType {
		SUPPLY(1),
		DEMAND(2);
		private int mVal;
		SupplyDemandType(int val) {
			mVal = val;
		}
		public int getVal() {
			return mVal;
		}
	}
	
	public static enum SupplyDemandCategory {
		DEFAULT(0),
		PRODUCT(1),
		SERVICE(2),
		OTHER(3);
		private int mVal;
		SupplyDemandCategory(int val) {
			mVal = val;
		}
		public int getVal() {
			return mVal;
		}
		/**
		 * Maps 1, 2 and 3 to their constants; any other number, such as 0 or 7, gives DEFAULT.
		 */
		public static SupplyDemandCategory getTypeByVal(int val) {
			SupplyDemandCategory result;
			switch (val) {
			case 1:
				result = PRODUCT;
				break;
			case 2:
				result = SERVICE;
				break;
			case 3:
				result = OTHER;
				break;
			default:
				result = DEFAULT;
				break;
			}
			return result;
		}
	}
	
	public int getCommentCount() {
		return mCommentCount;
	}
	
	public void setCommentCount(int commentCount) {
		mCommentCount = commentCount;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getLogoUrl() {
		// Prefixes the stored relative path with the upload base URL on every call; a null path
		// yields the base URL followed by "null".
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	public int getCreator() {
		return mCreator;
	}
	
	public void setCreator(int creator) {
		this.mCreator = creator;
	}
	
	public SupplyDemandType getType() {
		return mType;
	}
	
	public void setType(SupplyDemandType type) {
		this.mType = type;
	}
	
	public SupplyDemandCategory getCategory() {
		return mCategory;
	}
	
	public void setCategory(SupplyDemandCategory category) {
		this.mCategory = category;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public void setContent(String content) {
		this.mContent = content;
	}
	
	public int getPublishTime() {
		return mPublishTime;
	}
	
	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}

	public static final Parcelable.Creator<SupplyDemand> CREATOR = new Parcelable.Creator<SupplyDemand>() {

		@Override
		public SupplyDemand createFromParcel(Parcel source) {
			// The extra class arguments match those passed in writeToParcel, and both sides must
			// stay in step.
			SupplyDemand sd = (SupplyDemand) QuickSetParcelableUtil.read(source,
					SupplyDemand.class, Parcelable.Creator.class, JsonElement.class);
			// These four reads must follow writeToParcel's order exactly: attachment files,
			// attachment pictures, org id, then org name.
			sd.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			sd.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			sd.setOrgId(source.readInt());
			sd.setOrgName(source.readString());
			return sd;
		}

		@Override
		public SupplyDemand[] newArray(int size) {
			return new SupplyDemand[size];
		}

	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof SupplyDemand) {
			SupplyDemand compared = (SupplyDemand) o;
			if (compared.getId() == mId) {
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
		// attachFiles, attachPics, mOrgId and mOrgName are inherited fields. They are written
		// after the utility's block so createFromParcel can restore them through the setters.
		dest.writeList(this.attachFiles);
		dest.writeList(this.attachPics);
		dest.writeInt(this.mOrgId);
		dest.writeString(this.mOrgName);
	}

	@Override
	public String getSummary() {
		return mContent;
	}
}
