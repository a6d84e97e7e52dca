/*
 * Image attachment built from a type_data entry, from three URLs, or by Gson and Parcel. Stored
 * URLs may be absolute or relative to the upload server. The URL getters add
 * AppConfig.SERVER_STORAGE_UPLOAD_URL only when no http, https or file scheme is present. The file
 * name comes from the last segment of the picture URL, and toJsonString serializes the stored
 * fields back to JSON.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachPic extends BaseModel implements Parcelable {
    @Expose
    @SerializedName("file_name")
    protected String fileName;
    @Expose
    @SerializedName("url")
    protected String url;
    /**
     * Defaults to image, the same type value Activity and AppBaseModel match, so serialized
     * pictures carry it.
     */
    @SerializedName("type")
    private String type = "image";
    @SerializedName("attach_id")
    private String attachId;
    @Expose
    @SerializedName("picurl")
    private String picUrl;
    @Expose
    @SerializedName("thumburl")
    protected String thumbUrl;
    @Expose
    @SerializedName("thumbmiddleurl")
    private String thumbMiddleUrl;
    @Expose
    @SerializedName("type_data")
    protected String typeData;

    public AttachPic() {
    }

    /**
     * Leaves attachId, url, fileName and typeData null.
     */
    public AttachPic(String thumbUrl, String thumbMiddleUrl, String picUrl) {
        this.thumbUrl = thumbUrl;
        this.thumbMiddleUrl = thumbMiddleUrl;
        this.picUrl = picUrl;
    }

    /**
     * All four keys are required. The parsed thumburl is kept, but getThumbUrl answers with the
     * middle-size URL.
     */
    public AttachPic(JSONObject jsonData) throws JSONException {
        picUrl = jsonData.getString("picurl");
        thumbUrl = jsonData.getString("thumburl");
        thumbMiddleUrl = jsonData.getString("thumbmiddleurl");
        attachId = jsonData.getString("attach_id");
        genPicName();
    }

    /**
     * Splits on slashes and keeps the last piece, so up/a/b.jpg gives b.jpg. String.split drops
     * trailing empty pieces, so a/b/ gives b. Both fileName and typeData get this name.
     */
    private void genPicName() {
        String[] strs = picUrl.split("/");
        typeData = strs[strs.length - 1];
        fileName = typeData;
    }

    public String getThumbUrl() {
        return getThumbMiddleUrl();
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbMiddleUrl() {
        if (thumbMiddleUrl.startsWith("http://")
                || thumbMiddleUrl.startsWith("https://")
                || thumbMiddleUrl.startsWith("file://")) {
            return thumbMiddleUrl;
        } else {
            return new StringBuilder().append(
                    AppConfig.SERVER_STORAGE_UPLOAD_URL).append(thumbMiddleUrl)
                    .toString();
        }
    }

    public void setThumbMiddleUrl(String thumbMiddleUrl) {
        this.thumbMiddleUrl = thumbMiddleUrl;
    }

    /**
     * Same rule as getThumbMiddleUrl, applied to picUrl.
     */
    public String getPicUrl() {
        if (picUrl.startsWith("http://")
                || picUrl.startsWith("https://")
                || picUrl.startsWith("file://")) {
            return picUrl;
        } else {
            return new StringBuilder().append(
                    AppConfig.SERVER_STORAGE_UPLOAD_URL).append(picUrl)
                    .toString();
        }
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    /**
     * No constructor here sets url; it is filled only by the setter, Gson or the parcel.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Creator<AttachPic> CREATOR = new Creator<AttachPic>() {
        @Override
        public AttachPic[] newArray(int size) {
            return new AttachPic[size];
        }

        @Override
        public AttachPic createFromParcel(Parcel source) {
            AttachPic weiboPic = (AttachPic) QuickSetParcelableUtil.read(source, AttachPic.class);
            return weiboPic;
        }
    };
}
