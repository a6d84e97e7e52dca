/*
 * Record with id, creator, title, content, address, mode and two int timestamps. It is filled
 * either by Gson, through the SerializedName keys on its own fields and on AppBaseModel's, or by
 * hand from an org.json object. The JSON constructor also splits the type_data array into image
 * and file attachments held in the base class. It is passed between Android components as a
 * Parcelable, and the parcel side is a matched pair. QuickSetParcelableUtil handles the object
 * first, then the two attachment lists, the organization id and the organization name follow in an
 * order both sides must keep.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends AppBaseModel implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("creator")
    private int mCreator;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("content")
    private String mContent;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("mode")
    private String mMode;

    @SerializedName("ctime")
    private int mCtime;

    @SerializedName("orglogo")
    private String mLogoUrl;

    @SerializedName("htime")
    private int mHtime;

    @SerializedName("comment")
    private int mCommentCount;

    public Activity() {
    }

    /**
     * Every scalar key, including orgid and orgname from the base class, is required: getInt and
     * getString throw JSONException when a key is absent or of the wrong kind, so one missing
     * field aborts the whole object. org.json also coerces numeric strings, so an id sent as "12"
     * still reads as 12.
     */
    public Activity(JSONObject jsonData) throws JSONException {
        setId(jsonData.getInt("id"));
        setOrgId(jsonData.getInt("orgid"));
        setCreator(jsonData.getInt("creator"));
        setTitle(jsonData.getString("title"));
        setAddress(jsonData.getString("address"));
        setContent(jsonData.getString("content"));
        setMode(jsonData.getString("mode"));
        setCtime(jsonData.getInt("ctime"));
        setHtime(jsonData.getInt("htime"));
        setOrgName(jsonData.getString("orgname"));
        setLogoUrl(jsonData.getString("orglogo"));
        setCommentCount(jsonData.getInt("comment"));
        // type_data is required too. getString returns a JSON null as the text null and a JSON
        // false as false, and both mean no attachments. In that case the method returns with
        // attachFiles and attachPics left null rather than empty.
        String typeData = jsonData.getString("type_data");
        if (typeData == null || typeData.equals("null") || typeData.equals("false")) {
            return;
        }
        // Lists are created only once attachments are present; an empty array yields two empty
        // lists.
        attachFiles = new ArrayList<AttachFile>();
        attachPics = new ArrayList<AttachPic>();
        // getString gives JSON text whether type_data is an array or a string holding one, and
        // that text is reparsed here. Entries whose type is neither image nor file are skipped,
        // and an entry without a type key throws.
        JSONArray ja = new JSONArray(typeData);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo.getString("type").equals("image")) {
                attachPics.add(new AttachPic(jo));
            } else if (jo.getString("type").equals("file")) {
                attachFiles.add(new AttachFile(jo));
            }
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getCreator() {
        return mCreator;
    }

    public void setCreator(int creator) {
        mCreator = creator;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public int getCtime() {
        return mCtime;
    }

    public void setCtime(int ctime) {
        mCtime = ctime;
    }

    public int getHtime() {
        return mHtime;
    }

    public void setHtime(int htime) {
        mHtime = htime;
    }

    /**
     * Always puts AppConfig.SERVER_STORAGE_UPLOAD_URL in front of the stored value, without the
     * scheme check AppPic-style getters use. A stored logo/a.png becomes that URL followed by
     * logo/a.png, and an unset logo yields the prefix followed by the text null.
     */
    public String getLogoUrl() {
        return new StringBuilder().append(AppConfig.SERVER_STORAGE_UPLOAD_URL).append(mLogoUrl).toString();
    }

    public void setLogoUrl(String orgLogo) {
        mLogoUrl = orgLogo;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    /**
     * Identity is the id alone, matching hashCode, so two instances with different content but the
     * same id are equal and collapse in hash sets; subclass instances also compare by id.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Activity && ((Activity) o).getId() == mId) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String getSummary() {
        return mContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel exactly: the util-written part, attachFiles,
     * attachPics, orgId, then orgName. writeList marks a null list so it reads back as null, and
     * the no-attachments state survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
        dest.writeList(attachFiles);
        dest.writeList(attachPics);
        dest.writeInt(mOrgId);
        dest.writeString(mOrgName);
    }

    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }

        @Override
        public Activity createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote; the class loaders let the Parcelable
            // attachment elements be recreated. Org id and name are then restored by setter after
            // the util call.
            Activity a = (Activity) QuickSetParcelableUtil.read(source, Activity.class, Creator.class, JsonElement.class);
            a.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
            a.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
            a.setOrgId(source.readInt());
            a.setOrgName(source.readString());
            return a;
        }
    };
}
