package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo topic. A category topic is a local header row (hot / new topics) holding only a label.
 */
public class Topic extends BaseModel implements Parcelable {

    @SerializedName("name")
    private String name;

    private boolean isCategory;

    private Topic() {
    }

    public Topic(String name, boolean isCategory) {
        this.name = name;
        this.isCategory = isCategory;
    }

    /** "name" is required. */
    public Topic(JSONObject jo) throws JSONException {
        try {
            name = jo.getString("name");
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            throw e;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isCategory() {
        return isCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Topic.class);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
