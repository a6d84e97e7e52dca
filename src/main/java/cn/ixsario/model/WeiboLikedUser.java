package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A user who liked a weibo; id is the like record's id (the paging cursor).
 */
public class WeiboLikedUser extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("uid")
    private int uid;

    @SerializedName("uname")
    private String userName;

    @SerializedName("face")
    private String face;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getFace() {
        return face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<WeiboLikedUser> CREATOR = new Parcelable.Creator<WeiboLikedUser>() {
        @Override
        public WeiboLikedUser createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, WeiboLikedUser.class);
        }

        @Override
        public WeiboLikedUser[] newArray(int size) {
            return new WeiboLikedUser[size];
        }
    };
}
