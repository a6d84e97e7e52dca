package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Weibo category of an organization (User.category).
 */
public class WeiboCategory extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("orgid")
    private int orgID;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrgID() {
        return orgID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<WeiboCategory> CREATOR = new Parcelable.Creator<WeiboCategory>() {
        @Override
        public WeiboCategory createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, WeiboCategory.class);
        }

        @Override
        public WeiboCategory[] newArray(int size) {
            return new WeiboCategory[size];
        }
    };
}
