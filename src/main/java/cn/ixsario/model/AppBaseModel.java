/*
 * Abstract base for app models that carry an organization id and name plus image and file
 * attachments; subclasses supply getSummary. Gson fills orgid, orgname and the raw type_data
 * element by key. genPicsAndFiles later turns that element into the two attachment lists, which
 * subclasses may also fill directly.
 */
package cn.ixsario.model;

import android.os.Parcelable;

import cn.jalvodor.model.BaseModel;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppBaseModel extends BaseModel implements Parcelable {

    /**
     * 附件 List
     */
    protected ArrayList<AttachFile> attachFiles;
    /**
     * 图片 List
     */
    protected ArrayList<AttachPic> attachPics;

    @SerializedName("orgid")
    protected int mOrgId;
    @SerializedName("orgname")
    protected String mOrgName;
    /**
     * No setter exists; this is written by Gson from the type_data key and read by
     * genPicsAndFiles.
     */
    @SerializedName("type_data")
    private JsonElement mTypeData;

    public abstract String getSummary();

    public int getOrgId() {
        return mOrgId;
    }

    public void setOrgId(int orgId) {
        mOrgId = orgId;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public ArrayList<AttachPic> getAttachPics() {
        return attachPics;
    }

    public void setAttachPics(ArrayList<AttachPic> attachPics) {
        this.attachPics = attachPics;
    }

    public ArrayList<AttachFile> getAttachFiles() {
        return attachFiles;
    }

    public void setAttachFiles(ArrayList<AttachFile> attacheFiles) {
        this.attachFiles = attacheFiles;
    }

    /**
     * Must be called after Gson has set mTypeData: a null element throws NullPointerException and
     * a non-array throws JSONException. Existing lists are replaced, not merged, and entries typed
     * other than image or file are dropped.
     */
    public void genPicsAndFiles() throws JSONException {
        attachFiles = new ArrayList<AttachFile>();
        attachPics = new ArrayList<AttachPic>();
        JSONArray ja = new JSONArray(mTypeData.toString());
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (jo.getString("type").equals("image")) {
                attachPics.add(new AttachPic(jo));
            } else if (jo.getString("type").equals("file")) {
                attachFiles.add(new AttachFile(jo));
            }
        }
    }

}
