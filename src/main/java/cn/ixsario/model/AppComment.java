/*
 * Comment entry mapped from JSON by Gson through the SerializedName keys and passed between
 * Android components as a Parcelable. All state is plain fields with getters and setters, and int
 * fields stay 0 when Gson finds no matching key. Parceling goes entirely through
 * QuickSetParcelableUtil. writeToParcel and createFromParcel each make one call and have no field
 * order of their own to keep.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class AppComment extends BaseModel implements Parcelable {
    @SerializedName("id")
    private int mId;

    @SerializedName("type")
    private int mType;

    @SerializedName("appid")
    private int mAppId;

    @SerializedName("appuid")
    private int mAppUId;

    @SerializedName("uid")
    private int mUId;

    @SerializedName("comment")
    private String mComment;

    /**
     * Gson matches key names exactly, so this reads the camel-case cTime key, while Activity's
     * timestamp uses ctime. A payload sending ctime here leaves the field at 0.
     */
    @SerializedName("cTime")
    private int mCtime;

    /**
     * Key casing is mixed in this class: toId is camel case while to_uid below uses an underscore,
     * and each must match the sent key exactly.
     */
    @SerializedName("toId")
    private int mToId;

    @SerializedName("status")
    private int mStatus;

    /**
     * Kept as the int that was sent, not a boolean; its values are not interpreted anywhere in
     * this class.
     */
    @SerializedName("quietly")
    private int mQuietly;

    @SerializedName("to_uid")
    private int mToUId;

    @SerializedName("uname")
    private String mUname;

    @SerializedName("uface")
    private String mUface;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public int getAppUId() {
        return mAppUId;
    }

    public void setAppUId(int appUId) {
        mAppUId = appUId;
    }

    public int getUId() {
        return mUId;
    }

    public void setUId(int uid) {
        mUId = uid;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public int getCtime() {
        return mCtime;
    }

    public void setCtime(int ctime) {
        mCtime = ctime;
    }

    public int getToId() {
        return mToId;
    }

    public void setToId(int toId) {
        mToId = toId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getQuietly() {
        return mQuietly;
    }

    public void setQuietly(int quietly) {
        mQuietly = quietly;
    }

    public int getToUId() {
        return mToUId;
    }

    public void setToUId(int toUId) {
        mToUId = toUId;
    }

    public String getUname() {
        return mUname;
    }

    public void setUname(String uname) {
        mUname = uname;
    }

    public String getUface() {
        return mUface;
    }

    public void setUface(String uface) {
        mUface = uface;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
    }

    public static final Creator<AppComment> CREATOR = new Creator<AppComment>() {
        @Override
        public AppComment[] newArray(int size) {
            return new AppComment[size];
        }

        @Override
        public AppComment createFromParcel(Parcel source) {
            // The util result is cast straight to AppComment; nothing is read after it because
            // writeToParcel writes nothing more.
            AppComment appComment = (AppComment) QuickSetParcelableUtil.read(source, AppComment.class);
            return appComment;
        }
    };
}
