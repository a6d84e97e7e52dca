/*
 * Models a post with a title, content, mode, creator, comment count and contact, plus organisation
 * data and attachment lists inherited from AppBaseModel. The JSON constructor requires every
 * listed key and adds the image and file entries from type_data to the inherited lists. Parceling
 * writes the annotated fields through QuickSetParcelableUtil, then the inherited lists and
 * organisation fields by hand, and CREATOR reads them back in the same order.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy extends AppBaseModel implements Parcelable {

    /**
     * 帖子标题
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * 帖子内容
     */
    @SerializedName("content")
    private String mContent;

    /**
     * 模式 "default（默认）"|"test（不公开）"|"offical（官方）"
     */
    @SerializedName("mode")
    private String mMode;

    @SerializedName("ctime")
    private int mCtime;

    @SerializedName("orglogo")
    private String mLogoUrl;

    @SerializedName("id")
    private int mId;

    @SerializedName("creator")
    private int mCreator;

    @SerializedName("comment")
    private int mCommentCount;

    @SerializedName("contact")
    private String mContact;

    public Policy() {

    }

    /**
     * Every key is read with getInt or getString, so any missing one throws JSONException before
     * type_data is looked at.
     */
    public Policy(JSONObject chanceData) throws JSONException {
        setId(chanceData.getInt("id"));
        setOrgId(chanceData.getInt("orgid"));
        setCreator(chanceData.getInt("creator"));
        setTitle(chanceData.getString("title"));
        setContent(chanceData.getString("content"));
        setMode(chanceData.getString("mode"));
        setCtime(chanceData.getInt("ctime"));
        setOrgName(chanceData.getString("orgname"));
        setLogoUrl(chanceData.getString("orglogo"));
        setCommentCount(chanceData.getInt("comment"));
        setContact(chanceData.getString("contact"));

        String typeData = chanceData.getString("type_data");
        // A type_data of "null" or "false" ends the constructor with no attachments. Otherwise it
        // is parsed as a JSON array, in which only "image" and "file" entries are kept, in array
        // order.
        if (typeData == null || typeData.equals("null") || typeData.equals("false")) {
            return;
        }
        JSONArray ja = new JSONArray(typeData);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo.getString("type").equals("image")) {
                attachPics.add(new AttachPic(jo));
            }
            else if (jo.getString("type").equals("file")) {
                attachFiles.add(new AttachFile(jo));
            }
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCreator() {
        return mCreator;
    }

    public void setCreator(int creator) {
        this.mCreator = creator;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        this.mMode = mode;
    }

    public int getCtime() {
        return mCtime;
    }

    public void setCtime(int ctime) {
        this.mCtime = ctime;
    }

    public String getLogoUrl() {
        // The field holds only what follows AppConfig.SERVER_STORAGE_UPLOAD_URL, because the
        // getter adds that prefix on every call; a value passed to setLogoUrl that already has the
        // prefix would end up with it twice.
        return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
    }

    public void setLogoUrl(String orgLogo) {
        this.mLogoUrl = orgLogo;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    public String getContact() {
        return mContact;
    }

    public void setContact(String contact) {
        this.mContact = contact;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the post id alone, so two policies with id 12 are equal whatever their other
        // fields hold.
        if (o instanceof Policy) {
            Policy r = (Policy) o;
            return r.getId() == this.mId ? true : false;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same two class arguments are passed to read in CREATOR. The explicit writes that
        // follow must stay in the order of the reads there: files, pictures, org id, org name.
        QuickSetParcelableUtil.write(dest, this, Parcelable.Creator.class, JsonElement.class);
        dest.writeList(attachFiles);
        dest.writeList(attachPics);
        dest.writeInt(mOrgId);
        dest.writeString(mOrgName);
    }

    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {
        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }

        @Override
        public Policy createFromParcel(Parcel source) {
            Policy policy = (Policy) QuickSetParcelableUtil.read(source, Policy.class, Parcelable.Creator.class,
                    JsonElement.class);
            policy.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
            policy.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
            policy.setOrgId(source.readInt());
            policy.setOrgName(source.readString());

            return policy;
        }
    };

    /**
     * The summary is the full content string, returned unshortened.
     */
    @Override
    public String getSummary() {
        return mContent;
    }

}
