/*
 * Models one message, read from JSON at two levels of detail. Media arrive in a type_data array,
 * which the constructor spreads over the attachment lists, an audio object, a shared source and a
 * Weibo link. A Gson instance limited to @Expose fields produces toTempJsonString, while the raw
 * server JSON is kept separately in jsonString. The class is also its own Comparator for ordering
 * by messageId, and equals treats two messages as the same when they share a messageId or a
 * negative cacheMessageId.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.audio.ZYAudio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 消息 model
 */
public class PersonalLetter extends BaseModel implements Parcelable, Comparator<PersonalLetter> {

    public static final int READ   = 0;
    public static final int UNREAD = 1;

    public final static int SEND_OK  = 0; // 发送成功
    public final static int SEND_NG  = 1; // 发送失败
    public final static int SENDING  = 2; // 发送中
    public final static int TYPE_COMMON = 1; //私信通用
    public final static int TYPE_TIP = 2; //群提示
    public final static int TYPE_TIP_KICK_MEMBER = 3; //被踢出群提示

    /**
     * "list_id":"....", "message_id":"456", "from_uid":"....", "from_uname":"....",
     * "from_face":"....", "content":"....", "mtime":"....", "type":"....",
     * 对于媒体类型的消息提供type_data,其为一个json数组
     * 每项包含 "type" 与相应的内容:<br>
     * "image" / "file": 图片或文件附件<br>
     * "share": "value" 中含 "relevancy" 与 "reltype"<br>
     * "voice": "value" 为语音信息<br>
     * "sina": "value" 为新浪微博信息
     */

    @Expose
    @SerializedName("message_id")
    private int messageId;

    @Expose
    @SerializedName("cache_message_id")
    private int cacheMessageId;

    @Expose
    @SerializedName("list_id")
    private int listId;

    @Expose
    @SerializedName("from_uid")
    private int fromUid;

    @Expose
    @SerializedName("from_uname")
    private String fromUname;

    @Expose
    @SerializedName("from_face")
    private String fromFace;

    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("mtime")
    private int mtime;

    @Expose
    private int read;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("audio")
    private ZYAudio audio;

    /**
     * Both attachment lists start empty, so the detailed constructor can append without a null
     * check and PLMessage.setLastMessage can call size() on a freshly built letter.
     */
    @Expose
    @SerializedName("attach_pics")
    private ArrayList<AttachPic> attachPictures = new ArrayList<AttachPic>();

    @Expose
    @SerializedName("attach_files")
    private ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();

    @Expose
    private SharedSource sharedSource;

    @Expose
    private String sinaWeiboUrl;

    /**
     * Set only by the detailed JSON constructor or by setRealJsonString, and read back through
     * getRealJsonString.
     */
    @Expose
    private String jsonString; // 原始的消息 json 字符串

    @Expose
    private int sendStatus;

    public PersonalLetter() {}

    /**
     * With isDetailed false, only content and from_uid are read, and every other field keeps its
     * default, including a null jsonString. With true, the remaining keys are all required, so a
     * missing one throws JSONException.
     */
    public PersonalLetter(JSONObject data, boolean isDetailed) throws JSONException {
        content = data.getString("content");
        fromUid = data.getInt("from_uid");

        if (isDetailed) {
            messageId = data.getInt("message_id");
            listId = data.getInt("list_id");
            mtime = data.getInt("mtime");
            fromUname = data.getString("from_uname");
            fromFace = data.getString("from_face");
            type = data.getInt("type");
            String typeData = data.getString("type_data");
            // A type_data value of "false" means no media and skips the loop; any other value is
            // parsed as a JSON array.
            if (typeData != null && !typeData.equals("false")) {
                JSONArray ja = new JSONArray(typeData);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    // This local string shadows the int field type, which was already set from the
                    // message's own "type"; here it only selects the kind of the current entry.
                    String type = jo.getString("type");
                    // Image and file entries accumulate, while share, voice and sina entries each
                    // overwrite the single field they fill, so the last one of a kind wins;
                    // unknown kinds are ignored.
                    if (type.equals("image")) {
                        attachPictures.add(new AttachPic(jo));
                    }
                    else if (type.equals("file")) {
                        attachFiles.add(new AttachFile(jo));
                    }
                    else if (type.equals("share")) {
                        JSONObject value = jo.getJSONObject("value");
                        sharedSource = new SharedSource(value.getInt("relevancy"), value.getInt("reltype"));
                    }
                    else if (type.equals("voice")) {
                        audio = new ZYAudio(jo.getJSONObject("value"));
                    }
                    else if (type.equals("sina")) {
                        // The Weibo link is built from the user's idstr followed by the post's
                        // idstr, both read as strings.
                        JSONObject joSina = jo.getJSONObject("value");
                        String weiboId = joSina.getString("idstr");
                        String userId = joSina.getJSONObject("user").getString("idstr");
                        sinaWeiboUrl = "http://m.weibo.cn/" + userId + "/" + weiboId;
                    }
                }
            }

            // Stores the whole source object, not only type_data, as the raw JSON string.
            jsonString = data.toString();
        }
    }

    public int getCacheMessageId() {
        return cacheMessageId;
    }

    public void setCacheMessageId(int cacheMessageId) {
        this.cacheMessageId = cacheMessageId;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getSinaWeiboUrl() {
        return sinaWeiboUrl;
    }

    public void setSinaWeiboUrl(String sinaWeiboUrl) {
        this.sinaWeiboUrl = sinaWeiboUrl;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public String getUserface() {
        return fromFace;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getFromFace() {
        return fromFace;
    }

    public void setFromFace(String face) {
        this.fromFace = face;
    }

    public int getFromUid() {
        return fromUid;
    }

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMtime() {
        return mtime;
    }

    public void setMtime(int mtime) {
        this.mtime = mtime;
    }

    public String getFromUname() {
        return fromUname;
    }

    public void setFromUname(String uname) {
        this.fromUname = uname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<AttachPic> getAttachPictures() {
        return attachPictures;
    }

    public void setAttachPictures(ArrayList<AttachPic> pictures) {
        this.attachPictures = pictures;
    }

    public ArrayList<AttachFile> getAttachFiles() {
        return attachFiles;
    }

    public void setAttachFiles(ArrayList<AttachFile> attaches) {
        this.attachFiles = attaches;
    }

    public SharedSource getSharedSource() {
        return sharedSource;
    }

    public void setSharedSource(SharedSource sharedSource) {
        this.sharedSource = sharedSource;
    }

    public String getRealJsonString() {
        return jsonString;
    }

    public void setRealJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String toTempJsonString() {
        // Only @Expose fields are written, so inherited BaseModel fields appear only if they carry
        // @Expose too. read, sharedSource, sinaWeiboUrl and jsonString have no @SerializedName, so
        // their Java field names become the JSON keys.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String tempJString = gson.toJson(this);

        return tempJString;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if ((o != null) && (o instanceof PersonalLetter)) {
            PersonalLetter pl = (PersonalLetter) o;

            // Example: messageId 5 on both letters matches. With different ids, cacheMessageId -3
            // on both matches, while 3 on both does not.
            if (pl.messageId == this.messageId) {
                result = true;
            }
            else if (pl.cacheMessageId < 0 && pl.cacheMessageId == this.cacheMessageId) {
                result = true;
            }
        }

        return result;
    }

    /**
     * equals can match on messageId or on cacheMessageId, so no single field is shared by every
     * equal pair; a constant keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written beyond what QuickSetParcelableUtil handles, so createFromParcel reads
        // back through the same utility alone.
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<PersonalLetter> CREATOR = new Parcelable.Creator<PersonalLetter>() {
        @Override
        public PersonalLetter[] newArray(int size) {
            return new PersonalLetter[size];
        }

        @Override
        public PersonalLetter createFromParcel(Parcel source) {
            PersonalLetter message = (PersonalLetter) QuickSetParcelableUtil.read(source, PersonalLetter.class);

            return message;
        }
    };

    /**
     * 按 messageId 升序比较
     */
    @Override
    public int compare(PersonalLetter object1, PersonalLetter object2) {
        // Compares instead of subtracting, so ids of opposite sign cannot overflow: 3 against 7
        // gives -1, and 7 against 3 gives 1.
        return object1.getMessageId() > object2.getMessageId() ? 1 : object1.getMessageId() < object2.getMessageId() ? -1 : 0;
    }
}
