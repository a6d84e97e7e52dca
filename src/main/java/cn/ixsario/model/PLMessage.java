/*
 * Models a message group and its latest message. The group is built either by hand-parsing a JSON
 * object in the constructor or by Gson, which maps the JSON keys through the @SerializedName
 * annotations. The JSON constructor fills the scalar fields, builds lastMessage as a
 * PersonalLetter and, when present, fills memberList with User entries. setLastMessage later
 * refreshes that PersonalLetter in place, and equals decides group identity from the server id, a
 * negative cache id or the member id string. Parcel round trips go through QuickSetParcelableUtil
 * followed by the inherited unreadCount, written and read in that order.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 消息群组 model
 */
public class PLMessage extends MessageGroup implements Parcelable {
    public static final int MESSAGE_TYPE_ALL      = 0;
    public static final int MESSAGE_TYPE_DUAL     = 1;
    public static final int MESSAGE_TYPE_MULTIPLE = 2;
    public static final int MESSAGE_TYPE_SYSTEM   = 3;

    /********
     * json格式如下：
     *         {
     "list_id": "123",
     "company_id": "456",
     "message_num": "3",
     "mtime": "....",
     "from_uid": "....",
     "type": "....",
     "users": "[{"uid"：“123”，"face"：“111”}, {"uid"：“456”，"face"：“222”},{"uid"：“789”，"face"：“333”} ]"
     //最后一条消息
     "last_message": {
     "from_uid": "789",
     "from_uname": "....",
     "from_face": "....",

     "content": "....",
     },
     }
     */
    @SerializedName("list_id")
    private int listId;

    @SerializedName("company_id")
    private int orgId;

    @SerializedName("org_name")
    private String orgName;

    /**
     * equals only uses this value when it is negative: -4 on both groups matches, while 4 on both
     * does not.
     */
    @SerializedName("cache_list_id")
    private int cacheListId;

    @SerializedName("message_num")
    private int messageNum; // 总共多少条记录

    @SerializedName("mtime")
    private int mtime; // 最后一条记录变化的时间

    @SerializedName("from_uid")
    private int creatorUid; // 创建者的uid

    @SerializedName("from_face")
    private String creatorFace; // 创建者的face

    private int type;// 一对一或多对多

    // 不一定提供
    private String title;// 标题

    /**
     * equals compares this as a whole string, and only for two groups whose type is TYPE_COMMON
     * (1).
     */
    @SerializedName("min_max")
    private String memberIds;

    // users：为该消息群成员id和face的集合
    @SerializedName("users")
    private ArrayList<User> memberList;

    // last_message: 对象， 引用该消息群默认最后一条消息的详细内容
    @SerializedName("last_message")
    private PersonalLetter lastMessage;

    public PLMessage() {

    }

    public PLMessage(int groupId) {
        this.listId = groupId;
    }

    /**
     * Every key read with getInt or getString is required, so a missing one throws JSONException;
     * org.json getInt also accepts numeric strings such as "123". Only users and last_message.type
     * are optional.
     */
    public PLMessage(JSONObject msgGroupData) throws JSONException {
        try {
            listId = msgGroupData.getInt("list_id");
            orgId = msgGroupData.getInt("company_id");
            messageNum = msgGroupData.getInt("message_num");
            mtime = msgGroupData.getInt("mtime");
            creatorUid = msgGroupData.getInt("from_uid");
            type = msgGroupData.getInt("type");
            title = msgGroupData.getString("title");
            creatorFace = msgGroupData.getString("from_face");
            orgName = msgGroupData.getString("org_name");
            memberIds = msgGroupData.getString("min_max");

            // lastMessage gets only the sender uid, name and face, the content and, if given, its
            // type; its attachment lists stay empty and its messageId stays 0.
            JSONObject jo = msgGroupData.getJSONObject("last_message");
            lastMessage = new PersonalLetter();
            lastMessage.setFromUid(jo.getInt("from_uid"));
            lastMessage.setFromUname(jo.getString("from_uname"));
            lastMessage.setFromFace(jo.getString("from_face"));
            lastMessage.setContent(jo.getString("content"));
            if (jo.has("type")) {
                lastMessage.setType(jo.getInt("type"));
            }

            // users 字段在消息群详情中会显示全部用户信息
            if (msgGroupData.has("users") && !msgGroupData.getString("users").equals("null")) {
                memberList = new ArrayList<User>();

                JSONArray ja = msgGroupData.getJSONArray("users");

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject joTemp = ja.getJSONObject(i);
                    User user = new User();
                    // Member entries may carry the id as "uid" or "id" and the name as "uname" or
                    // "username"; "uid" and "uname" win when both exist, an entry with neither
                    // keeps the User defaults, and "face" is required.
                    if (joTemp.has("uid")) {
                        user.setId(joTemp.getInt("uid"));
                    }
                    else if (joTemp.has("id")) {
                        user.setId(joTemp.getInt("id"));
                    }
                    if (joTemp.has("uname")) {
                        user.setUserName(joTemp.getString("uname"));
                    }
                    else if (joTemp.has("username")) {
                        user.setUserName(joTemp.getString("username"));
                    }
                    user.setFace(joTemp.getString("face"));
                    memberList.add(user);
                }
            }
        }
        catch (JSONException e) {
            // Logs the full source object, then rethrows, so the caller still receives the
            // JSONException.
            App.Logger.e("JSONException", msgGroupData.toString(), e);
            throw e;
        }
    }

    /**
     * Joins member names with "、" and strips the trailing separator, so ["A", "B"] gives "A、B". An
     * empty or null memberList gives an empty string.
     */
    public String getMembersNameString() {
        String str = "";
        if (memberList == null) {
            return str;
        }
        for (User user : memberList) {
            str += user.getUserName() + "、";
        }
        // An empty list leaves str empty, and substring(0, -1) would throw, so the trim runs only
        // when something was appended.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    public ArrayList<User> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<User> memberList) {
        this.memberList = memberList;
    }

    public int getModifyTime() {
        return mtime;
    }

    public void setModifyTime(int time) {
        this.mtime = time;
    }

    public int getGroupId() {
        return listId;
    }

    public int getGroupCacheId() {
        return cacheListId;
    }

    public void setGroupCacheId(int cacheListId) {
        this.cacheListId = cacheListId;
    }

    public String getCreatorFace() {
        return creatorFace;
    }

    public void setCreatorFace(String fromFace) {
        this.creatorFace = fromFace;
    }

    /**
     * Reads through lastMessage, so a lastMessage must already be set by the JSON constructor or
     * by setLastMessage.
     */
    public String getLastFromFace() {
        return lastMessage.getFromFace();
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int companyId) {
        this.orgId = companyId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setGroupId(int listId) {
        this.listId = listId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(int createUid) {
        this.creatorUid = createUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PersonalLetter getLastMessage() {
        return lastMessage;
    }

    /**
     * With no current last message, the argument is stored as is. Otherwise its values are copied
     * into the existing PersonalLetter, so the same instance stays in place and a reference
     * obtained earlier through getLastMessage sees the update.
     */
    public void setLastMessage(PersonalLetter lastMessage) {
        if (this.lastMessage == null) {
            this.lastMessage = lastMessage;
        }
        // 这里不能直接替换，逐项复制到已有对象
        else {
            // Picks the preview text: the voice label whenever audio is present, the picture label
            // when there are pictures and no text, the file label when there are files and no
            // text, and otherwise the text itself. Example: one picture with content "" gives
            // R.string.pic, while one picture with content "hi" keeps "hi".
            String content = lastMessage.getContent();

            if (lastMessage.getAudio() != null) {
                this.lastMessage.setContent(App.getAppContext().getString(R.string.voice));
            }
            else if (lastMessage.getAttachPictures().size() > 0 && StringUtil.isEmpty(content)) {
                this.lastMessage.setContent(App.getAppContext().getString(R.string.pic));
            }
            else if (lastMessage.getAttachFiles().size() > 0 && StringUtil.isEmpty(content)) {
                this.lastMessage.setContent(App.getAppContext().getString(R.string.file));
            }
            else {
                this.lastMessage.setContent(content);
            }

            int plId = lastMessage.getMessageId();

            this.lastMessage.setAttachFiles(lastMessage.getAttachFiles());
            this.lastMessage.setAudio(lastMessage.getAudio());
            this.lastMessage.setFromFace(lastMessage.getFromFace());
            this.lastMessage.setFromUid(lastMessage.getFromUid());
            this.lastMessage.setFromUname(lastMessage.getFromUname());
            // The raw JSON string is replaced only for a message with a positive id, so an update
            // whose messageId is 0 or below keeps the previous raw JSON.
            if (plId > 0) {
                this.lastMessage.setRealJsonString(lastMessage.getRealJsonString());
            }
            this.lastMessage.setListId(lastMessage.getListId());
            this.lastMessage.setMessageId(lastMessage.getMessageId());

            this.lastMessage.setMtime(lastMessage.getMtime());
            this.lastMessage.setAttachPictures(lastMessage.getAttachPictures());
            this.lastMessage.setSharedSource(lastMessage.getSharedSource());
            this.lastMessage.setSinaWeiboUrl(lastMessage.getSinaWeiboUrl());
            this.lastMessage.setType(lastMessage.getType());

            this.lastMessage.setSendStatus(lastMessage.getSendStatus());
        }
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public String toJsonString() {
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.toJson(this);
    }

    /**
     * Groups match on the same nonzero listId, or on the same negative cacheListId. Two TYPE_COMMON groups
     * (value 1) also match when their memberIds strings are equal; a null memberIds on the
     * argument then throws.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if ((o != null) && (o instanceof PLMessage)) {
            PLMessage plm = (PLMessage) o;

            // A listId of 0 never matches here, so two groups that both have 0 fall through to the
            // cache-id and member-id checks.
            if (listId != 0 && listId == plm.listId) {
                result = true;
            }
            else if (plm.cacheListId < 0 && plm.cacheListId == cacheListId) {
                result = true;
            }
            else if (plm.type == PersonalLetter.TYPE_COMMON && type == PersonalLetter.TYPE_COMMON
                && plm.memberIds.equals(memberIds)) {
                result = true;
            }

        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must consume the same sequence: first the fields written by the
        // utility, then unreadCount.
        QuickSetParcelableUtil.write(dest, this);

        dest.writeInt(unreadCount);
    }

    public static final Parcelable.Creator<PLMessage> CREATOR = new Parcelable.Creator<PLMessage>() {
        @Override
        public PLMessage[] newArray(int size) {
            return new PLMessage[size];
        }

        @Override
        public PLMessage createFromParcel(Parcel source) {
            PLMessage plm = (PLMessage) QuickSetParcelableUtil.read(source, PLMessage.class);

            plm.unreadCount = source.readInt();

            return plm;
        }
    };
}
