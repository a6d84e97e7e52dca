/*
 * Holds one audio attachment of a post, built from a type_data entry through the JSON constructor
 * or bound by Gson through the annotated field names, and passed between components as a
 * Parcelable. The JSON constructor reads the file name and picture URL, and takes the id from
 * inside the nested file_info text; it does not fill mFileInfo.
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

public class WeiboVideo extends BaseModel implements Parcelable {

    /**
     * Each SerializedName gives the JSON key Gson uses; Expose includes the field when Gson is
     * built to honour that annotation.
     */
    @SerializedName("picurl")
    @Expose
    private String mUrl;

    @SerializedName("attach_id")
    @Expose
    private String mId;

    @SerializedName("file_info")
    @Expose
    private String mFileInfo;

    @SerializedName("file_name")
    @Expose
    private String mName;

    public WeiboVideo() {

    }

    /**
     * file_name, picurl and file_info are required; getString throws JSONException when one is
     * missing.
     */
    public WeiboVideo(JSONObject jo) throws JSONException {

        setmName(jo.getString("file_name"));
        setmUrl(jo.getString("picurl"));
        String fileInfo = jo.getString("file_info");//空字符串 JSONObject("")会报错
        // Empty text or the text "null" gives an empty id. Otherwise file_info is JSON text, and its fileid
        // becomes the id.
        if (fileInfo == null || fileInfo.length() == 0 || fileInfo.equals("null")) {
            setmId("");
        } else {
            JSONObject joFileInfo = new JSONObject(fileInfo);
            // Non-empty file_info must be valid JSON holding a fileid, or JSONException is thrown.
            setmId(joFileInfo.getString("fileid"));
        }

    }
    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmFileInfo() {
        return mFileInfo;
    }

    public void setmFileInfo(String mFileInfo) {
        this.mFileInfo = mFileInfo;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Reading and writing both go through QuickSetParcelableUtil, so the two must stay paired.
     */
    public static final Parcelable.Creator<WeiboVideo> CREATOR = new Creator<WeiboVideo>() {
        @Override
        public WeiboVideo createFromParcel(Parcel source) {
            WeiboVideo video = (WeiboVideo) QuickSetParcelableUtil.read(source, WeiboVideo.class);
            return video;
        }

        @Override
        public WeiboVideo[] newArray(int size) {
            return new WeiboVideo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

}
