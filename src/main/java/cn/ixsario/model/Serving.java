/*
 * Carries one subscribable service as Gson maps it from server JSON, including its owning
 * organisation, menu entries and follow state. It moves between components as a Parcelable that
 * QuickSetParcelableUtil writes and reads entirely. The logo getters turn stored relative paths
 * into full addresses, and isSubscribed turns the integer flag into a boolean. Equality depends on
 * the id only, and toJsonString turns the object back into JSON text.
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

import java.util.List;

/**
 * Serving Model
 *
 */
public class Serving extends BaseModel implements Parcelable {
	
	@SerializedName("id")
	private int mId;
	
	@SerializedName("orgid")
	private int mOrgId;
	
	/**
	 * Service relation work relationship
	 * 服务关联的工号关系
	 */
	@SerializedName("rel_id")
	private int mRelId;
	
	@SerializedName("name")
	private String mName;
	
	@SerializedName("logo")
	private String mLogo;
	
	@SerializedName("remark")
	private String mRemark;
	
	@SerializedName("NewMsgCount")
	private int mNewMsgCount;
	
	@SerializedName("OrgName")
	private String mOrgName;
	
	@SerializedName("OrgLogo")
	private String mOrgLogo;
	
	@SerializedName("menu")
	private List<ServingMenu> mServingMenus;
	
	@SerializedName("is_follow")
	private int mSubscribed;
	
	@SerializedName("count_follow")
	private int mSubCount;

	/**
	 * Only 1 means subscribed; 0, 2 or any other value gives false.
	 */
	public boolean isSubscribed() {
		return mSubscribed == 1;
	}

	public void setSubscribed(int subscribed) {
		this.mSubscribed = subscribed;
	}
	
	public int getSubCount() {
		return mSubCount;
	}

	public void setSubCount(int subCount) {
		this.mSubCount = subCount;
	}

	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	public int getRelId() {
		return mRelId;
	}
	
	public void setRelId(int relId) {
		this.mRelId = relId;
	}
	
	public int getOrgId() {
		return mOrgId;
	}
	
	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	/**
	 * Prefixes the raw path with AppConfig.SERVER_STORAGE_UPLOAD_URL on each call. setLogo takes
	 * the unprefixed path, so passing this result back would yield the prefix twice.
	 */
	public String getLogo() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogo;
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
	
	public int getNewMsgCount() {
		return mNewMsgCount;
	}
	
	public void setNewMsgCount(int newMsgCount) {
		this.mNewMsgCount = newMsgCount;
	}
	
	/**
	 * Same prefixing as getLogo, applied to the organisation logo path.
	 */
	public String getOrgLogo() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mOrgLogo;
	}

	public void setOrgLogo(String orgLogo) {
		this.mOrgLogo = orgLogo;
	}
	
	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String orgName) {
		this.mOrgName = orgName;
	}
	
	public List<ServingMenu> getServingMenus() {
		return mServingMenus;
	}
	
	public void setServingMenus(List<ServingMenu> servingMenus) {
		this.mServingMenus = servingMenus;
	}

	/**
	 * 声明一个静态内部对象，实现Parcelable接口的对象,内部对象名必须为CREATOR,不然运行时会报错
	 */
	public static final Parcelable.Creator<Serving> CREATOR = new Parcelable.Creator<Serving>() {

		// Nothing is appended after the utility's block, so reading back needs only this one call.
		@Override
		public Serving createFromParcel(Parcel source) {
			@SuppressWarnings("unchecked")
			Serving ret = (Serving) QuickSetParcelableUtil.read(source, Serving.class, Parcelable.Creator.class, JsonElement.class);
			return ret;
		}

		@Override
		public Serving[] newArray(int size) {
			return new Serving[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Serving) {
			Serving that = (Serving)o;
			// Two services with the same id are equal whatever their names or follow counts.
			if (that.getId() == this.mId) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Gson reads fields rather than getters, so the logos come out as the stored relative paths.
	 * serializeNulls writes absent strings and menus as explicit null keys instead of dropping
	 * them, and the keys follow the SerializedName values.
	 */
	public String toJsonString() {
		Gson gson = new GsonBuilder().serializeNulls().create(); 
        return gson.toJson(this);
	}
}
