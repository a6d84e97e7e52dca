/*
 * A single id and name pair filled by Gson from "id" and "name", with 0 or null left when a key is
 * absent. It crosses screens as a Parcelable through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Job category of a recruitment.
 */
public class PostType extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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
     * Reads back with the same utility that writeToParcel uses, so the field order always matches.
     */
    public static final Parcelable.Creator<PostType> CREATOR = new Parcelable.Creator<PostType>() {
        @Override
        public PostType createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, PostType.class);
        }

        @Override
        public PostType[] newArray(int size) {
            return new PostType[size];
        }
    };
}
