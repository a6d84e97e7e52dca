/*
 * File attachment built from one entry of a type_data array, whose file_info value is itself JSON
 * giving a stored name, an extension and a size. The id and display name together form a cache
 * name. The byte count is exposed only as formatted text such as 1.5KB. Parceling goes entirely
 * through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachFile extends BaseModel implements Parcelable {
    /**
     * The attach_id value, kept as text; it opens the cache name.
     */
    private String mId;
    @Expose
    @SerializedName("file_name")
    private String mName;
    /**
     * Holds file_info's curname, despite the type_data key Gson maps it under.
     */
    @Expose
    @SerializedName("type_data")
    private String mTypeData;
    /**
     * Byte count; getSize treats it as bytes when choosing a unit.
     */
    private long mSize;
    private String mType;

    public AttachFile() {
    }

    /**
     * attach_id, file_name and file_info are required. When file_info is empty or "null", type defaults to
     * "rar", size to 0, and mTypeData stays null.
     */
    public AttachFile(JSONObject jsonData) throws JSONException {
        mId = jsonData.getString("attach_id");
        mName = jsonData.getString("file_name");
        String fileInfo = jsonData.getString("file_info");
        if (fileInfo == null || fileInfo.length() == 0 || fileInfo.equals("null")) {
            mType = "rar";
            mSize = 0;
        } else {
            // file_info arrives as JSON text, or as an object whose text getString returns, so it
            // is reparsed here. Once it is present, curname, extname and filesize are all
            // required.
            JSONObject jo = new JSONObject(fileInfo);
            mTypeData = jo.getString("curname");
            mType = jo.getString("extname");
            mSize = jo.getLong("filesize");
        }
    }

    /**
     * Joins id and name with an underscore, e.g. id 12 and name a.pdf give 12_a.pdf; a null part
     * appears as the text null.
     */
    public String genCacheName() {
        return new StringBuilder().append(mId).append("_").append(mName).toString();
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Picks the largest 1024-step unit the size reaches and shows one decimal: 1536 gives 1.5KB,
     * 1048576 gives 1.0MB and 500 gives 500.0B. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public String getSize() {
        String str = null;
        double doubleValue = (double) mSize;
        if (doubleValue >= 1073741824) {
            str = new StringBuilder()
                    .append(String.format("%.1f", doubleValue / 1073741824)).append("GB").toString();
        } else if (doubleValue >= 1048576) {
            str = new StringBuilder()
                    .append(String.format("%.1f", doubleValue / 1048576)).append("MB").toString();

        } else if (doubleValue >= 1024) {
            str = new StringBuilder()
                    .append(String.format("%.1f", doubleValue / 1024)).append("KB").toString();
        } else {
            str = new StringBuilder()
                    .append(String.format("%.1f", doubleValue)).append("B").toString();
        }
        return str;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Creator<AttachFile> CREATOR = new Creator<AttachFile>() {
        @Override
        public AttachFile[] newArray(int size) {
            return new AttachFile[size];
        }

        @Override
        public AttachFile createFromParcel(Parcel source) {
            AttachFile file = (AttachFile) QuickSetParcelableUtil.read(source, AttachFile.class);
            return file;
        }
    };


}
