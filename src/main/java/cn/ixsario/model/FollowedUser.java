/*
 * A row of the following list, filled by Gson from the snake_case keys named in the annotations
 * and exposed through read-only getters. Keys absent from the JSON leave the field at its Java
 * default, 0 or null. The row crosses screens as a Parcelable through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A user the current user follows; id is the follow record's id (the paging cursor).
 */
public class FollowedUser extends BaseModel implements Parcelable {

    /**
     * This is the follow record's id, not the user's, so passing it as the cursor keeps paging
     * stable. Use userId to reach the user.
     */
    @SerializedName("id")
    private int id;

    /**
     * The person being followed. Compare this field, not id, when matching against other user
     * lists.
     */
    @SerializedName("user_id")
    private int userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_face")
    private String userFace;

    @SerializedName("py")
    private String py;

    @SerializedName("sex")
    private int sex;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFace() {
        return userFace;
    }

    public String getPy() {
        return py;
    }

    public int getSex() {
        return sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * createFromParcel reads through the same utility that writeToParcel uses, so fields added
     * here travel without extra code.
     */
    public static final Parcelable.Creator<FollowedUser> CREATOR = new Parcelable.Creator<FollowedUser>() {
        @Override
        public FollowedUser createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, FollowedUser.class);
        }

        @Override
        public FollowedUser[] newArray(int size) {
            return new FollowedUser[size];
        }
    };
}
