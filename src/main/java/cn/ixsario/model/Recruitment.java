/*
 * Holds one job posting that Gson maps from server keys, and passes it between Android components
 * as a Parcelable. writeToParcel first lets QuickSetParcelableUtil write this class's own fields,
 * then appends four inherited values in a fixed order. CREATOR reads them back in that same order,
 * so the two sequences must change together. Equality rests on the id alone, and getSummary
 * reports the description text.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * 招选聘的招聘信息
 */
public class Recruitment extends AppBaseModel implements Parcelable {
	@SerializedName("id")
	private int mId;
	@SerializedName("orglogo")
	private String mLogoUrl;
	@SerializedName("job")
	private int mJobCategoryId;
	@SerializedName("jobtype")
	private String mJobCategoryName;
	@SerializedName("position")
	private String mPosition;
	@SerializedName("remark")
	private String mDescription;
	@SerializedName("makedate")
	private int mPublishTime;
	@SerializedName("comment")
	private int mCommentCount;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("salary_min")
	private int mSalaryMin;
	@SerializedName("salary")
	private int mSalaryMax;
	
	/**
	 * Boxed Integer, so it stays null when the server omits maker; the int fields default to 0
	 * instead.
	 */
	@SerializedName("maker")
	private Integer mCreator;
	
	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}

	public int getId() {
		return mId;
	}
	
	/**
	 * Builds the full address by prefixing the stored relative path with
	 * AppConfig.SERVER_STORAGE_UPLOAD_URL. setLogoUrl stores the raw path, so feeding this result
	 * back into setLogoUrl would prefix it twice.
	 */
	public String getLogoUrl() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}

	public void setLogoUrl(String orgLogo) {
		this.mLogoUrl = orgLogo;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getJobCategoryId() {
		return mJobCategoryId;
	}

	public void setJobCategoryId(int jobCategoryId) {
		this.mJobCategoryId = jobCategoryId;
	}

	public String getJobCategoryName() {
		return mJobCategoryName;
	}

	public void setJobCategoryName(String jobCategoryName) {
		this.mJobCategoryName = jobCategoryName;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		this.mPosition = position;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public int getPublishTime() {
		return mPublishTime;
	}

	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public int getSalaryMax() {
		return mSalaryMax;
	}

	public void setSalaryMax(int salaryMax) {
		this.mSalaryMax = salaryMax;
	}

	public int getSalaryMin() {
		return mSalaryMin;
	}

	public void setSalaryMin(int salaryMin) {
		this.mSalaryMin = salaryMin;
	}

	public Integer getCreator() {
		return mCreator;
	}

	public void setCreator(Integer creator) {
		this.mCreator = creator;
	}

	/**
	 * 声明一个静态内部对象，实现Parcelable接口的对象,内部对象名必须为CREATOR,不然运行时会报错
	 */
	public static final Parcelable.Creator<Recruitment> CREATOR = new Parcelable.Creator<Recruitment>() {

		@Override
		public Recruitment createFromParcel(Parcel source) {
			// Parcel values are read strictly in write order: the utility's block first, then
			// files, pictures, org id and org name, matching writeToParcel.
			@SuppressWarnings("unchecked")
			Recruitment ret = (Recruitment) QuickSetParcelableUtil.read(source,
					Recruitment.class, Parcelable.Creator.class, JsonElement.class);
			ret.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			ret.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			ret.setOrgId(source.readInt());
			ret.setOrgName(source.readString());
			return ret;
		}

		@Override
		public Recruitment[] newArray(int size) {
			return new Recruitment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
		// attachFiles, attachPics, mOrgId and mOrgName are inherited fields, written here by hand
		// after the utility's block.
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Recruitment) {
			Recruitment recruitment = (Recruitment) o;
			// Only ids are compared, so two postings with id 7 are equal even if their positions
			// or salaries differ.
			if (recruitment.getId() == mId) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public String getSummary() {
		return mDescription;
	}
}
