/*
 * Models one feed post parsed from a server JSON object, with counters, author data, attachments,
 * an optional forwarded post and a vote, and carries it between Android components as a
 * Parcelable. The JSON constructor fills fields through the setters, then walks the type_data
 * array to collect pictures, files, audio, videos, vote, praise, share and Sina data, and last
 * keeps the raw JSON text. A forwarded post is parsed by a recursive call to the same constructor.
 * Equality rests on weiboId or on a negative cacheId, and update refreshes only the mutable
 * counters of an instance already held.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.util.BuildModelDebugUtil;
import cn.ixsario.util.ui.video.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the Lint advice to use SparseArray for the Integer-keyed map below.
 */
@SuppressLint("UseSparseArrays")
public class Weibo extends BaseModel implements Parcelable {
    public static final int REL_TYPE_DEFAULT = 0;
    public static final int REL_TYPE_GROUP = 8;
    public static final int REL_TYPE_RECRUITMENT = 9;//招聘
    public static final int REL_TYPE_SUPPLY = 10;//找专家
    public static final int REL_TYPE_DEMAND = 11;//找需求
    public static final int REL_TYPE_ACTIVITY = 12;//活动
    public static final int REL_TYPE_POLICY = 13;//政策
    
    /**
     * Maps the labelled rel types 9 to 13 to string resources; REL_TYPE_DEFAULT and REL_TYPE_GROUP
     * have no entry, so get returns null for them.
     */
    public static final Map<Integer, Integer> TYPE_STRING_RES_MAP = new HashMap<Integer, Integer>();
    static {
        TYPE_STRING_RES_MAP.put(REL_TYPE_RECRUITMENT, R.string.recruitment);
        TYPE_STRING_RES_MAP.put(REL_TYPE_SUPPLY, R.string.supply);
        TYPE_STRING_RES_MAP.put(REL_TYPE_DEMAND, R.string.demand);
        TYPE_STRING_RES_MAP.put(REL_TYPE_ACTIVITY, R.string.activity);
        TYPE_STRING_RES_MAP.put(REL_TYPE_POLICY, R.string.policy);
    }
    
    public static enum From {
        WEB,
        IPHONE,
        ANDROID,
        PHONE
    }
    /**
     * Both directions go through QuickSetParcelableUtil, so createFromParcel and writeToParcel
     * must keep using that helper as a pair.
     */
    public static final Parcelable.Creator<Weibo> CREATOR = new Creator<Weibo>() {
        @Override
        public Weibo createFromParcel(Parcel source) {
            Weibo wb = (Weibo) QuickSetParcelableUtil.read(source, Weibo.class);
            return wb;
        }

        @Override
        public Weibo[] newArray(int size) {
            return new Weibo[size];
        }
    };
    private int weiboId;
    private int uid;
    private int relType;
    public int getVoteId() {
        return voteId;
    }
    /**
     * Holds the whole post JSON text, set only when a forwarded post's transpond_data was present.
     */
    private String tempJsonString;
    public String getTempJsonString() {
        return tempJsonString;
    }
    public void setTempJsonString(String tempJsonString) {
        this.tempJsonString = tempJsonString;
    }
    private int voteId;
    private String content;
    private String cTime;
    private From from;
    private int transpondId;
    private int transpondCount;
    private int comment;
    private String type;
    private boolean favorited;
    private boolean isDel;
    private String username;
    private int timestamp;
    private String orgName;
    public String getOrgName() {
        return orgName;
    }
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    private String sinaWeiboUrl;
    private String sinaWeiboJsonStr;
    private int cacheId;//新微博的缓存id，为负数时参与equals比较
    
    public int getCacheId() {
        return cacheId;
    }
    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }
    public String getSinaWeiboJsonStr() {
        return sinaWeiboJsonStr;
    }
    public void setSinaWeiboJsonStr(String sinaWeiboJsonStr) {
        this.sinaWeiboJsonStr = sinaWeiboJsonStr;
    }
    public String getSinaWeiboUrl() {
        return sinaWeiboUrl;
    }
    public void setSinaWeiboUrl(String sinaWeiboUrl) {
        this.sinaWeiboUrl = sinaWeiboUrl;
    }
    private int likes;
    private int noLikes;

    public int getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    public int getRelType() {
        return relType;
    }
    public void setRelType(int relType) {
        this.relType = relType;
    }
    public int getRevelancy() {
        return relevancy;
    }
    private int relevancy;
    public void setRelevancy(int relevancy) {
        this.relevancy = relevancy;
    }
    /**
     * Server codes 0 to 3 map to WEB, PHONE, ANDROID and IPHONE; any other code leaves from
     * unchanged, which is null on a new object.
     */
    public void setFrom(int from) {
        switch (from) {
        case 0:
            this.from = From.WEB;
            break;
        case 1:
            this.from = From.PHONE;
            break;
        case 2:
            this.from = From.ANDROID;
            break;
        case 3:
            this.from = From.IPHONE;
            break;
        }

    }

    /**
     * WEB, ANDROID and IPHONE get their own labels; every other value, PHONE and an unset null
     * included, falls through to the unknown-source label.
     */
    public String getFromString() {
        return from == From.WEB ? "来自网站" : from == From.ANDROID ? "来自Android" : from == From.IPHONE
                ? "来自iPhone" : "未知来源";
    }

    // transpond:转发数,comment:评论数

    public Weibo() {
        cacheId = 0;
        isVote = false;
        // Both constructors create the attachment lists, so their getters return empty lists
        // rather than null unless a setter replaces them; commentList stays null until set.
        attachPics = new ArrayList<AttachPic>();
        attacheFiles = new ArrayList<AttachFile>();
        videos = new ArrayList<WeiboVideo>();
        videoMp4s = new ArrayList<Video>();
    }

    /**
     * Raw text of the parsed JSON, assigned only after parsing finishes; stays null for the
     * no-argument constructor.
     */
    private String jsonString;

    public Weibo(JSONObject jData) throws JSONException {
        cacheId = 0;
        isVote = false;
        attachPics = new ArrayList<AttachPic>();
        attacheFiles = new ArrayList<AttachFile>();
        videos = new ArrayList<WeiboVideo>();
        videoMp4s = new ArrayList<Video>();
        try {
            // getInt and getString throw JSONException when a key is missing, so comment, content,
            // company_id, ctime, weibo_id, uid, from, cateid, reltype, relevancy, transpond,
            // transpond_id and type_data are all required.
            setComment(jData.getInt("comment"));
            // content must be set before the type_data loop, because a praise entry appends to it.
            setContent(jData.getString("content"));
            setCompanyId(jData.getInt("company_id"));
            setCtime(jData.getString("ctime"));
            setWeiboId(jData.getInt("weibo_id"));
            setUid(jData.getInt("uid"));
            setFrom(jData.getInt("from"));
            setCateId(jData.getInt("cateid"));
            setRelType(jData.getInt("reltype"));
            setRelevancy(jData.getInt("relevancy"));
            if (jData.has("type"))
                setType(jData.getString("type"));
            setTranspondCount(jData.getInt("transpond"));
            setTranspondId(jData.getInt("transpond_id"));
            if(jData.has("haslike")){
                hasLike=jData.getInt("haslike")==1;
            }
            if (jData.has("like") && jData.getString("like") != null
                    && !jData.getString("like").equals("null")) {
                // The like value is a JSON array held as text; only its length is kept, so "[3,7]"
                // gives likes = 2.
                JSONArray like = new JSONArray(jData.getString("like"));

                likes = like.length();
            }
            if (jData.has("not_like_count")) {
                noLikes = jData.getInt("not_like_count");
            }
            if (jData.has("favorited")) {
                if (!jData.getString("favorited").equals("null")) {
                    // favorited 可能为布尔值，也可能为数字，非0表示已收藏
                    if (jData.getString("favorited").length() > 1) {
                        setFavorited(jData.getBoolean("favorited"));
                    } else {
                        if (jData.getInt("favorited") != 0) {
                            setFavorited(true);
                        } else {
                            setFavorited(false);
                        }
                    }
                }
            }
            if (jData.has("face")) {
                setUserface(jData.getString("face"));
            }
            if (jData.has("uname")) {
                setUsername(jData.getString("uname"));
            }
            if (jData.has("timestamp")) {
                setTimestamp(jData.getInt("timestamp"));
            }
            if (jData.has("org_name")) {
                setOrgName(jData.getString("org_name"));
            }
            // A forward is only looked at when transpond_id is non-zero; the text "false" in
            // transpond_data marks the forwarded post as deleted, anything else is parsed as a
            // nested post.
            if (transpondId != 0) {
                if (jData.has("transpond_data")) {
                    if (jData.getString("transpond_data").equals("false")) {
                        transWbHasDel = true;
                    } else {
                        transpond = new Weibo(jData.getJSONObject("transpond_data"));
                    }
                    tempJsonString = jData.toString();
                }
            }

            // type_data is a JSON array sent as text; the texts "null" and "false" mean no
            // attachments.
            String typeData = jData.getString("type_data");
            if (typeData != null && !typeData.equals("null") && !typeData.equals("false")) {
                JSONArray ja = new JSONArray(typeData);

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    // Each entry is dispatched on its type field; entries with a type not listed
                    // here are skipped.
                    if (jo.getString("type").equals("share")) {
                        JSONObject share = jo.getJSONObject("value");
                        sharedSource = new SharedSource(share.getInt("relevancy"),
                                share.getInt("reltype"));
                    } else if (jo.getString("type").equals("image")) {
                        attachPics.add(new AttachPic(jo));
                    } else if (jo.getString("type").equals("file")) {
                        attacheFiles.add(new AttachFile(jo));
                    } else if (jo.getString("type").equals("sound")) {
                        videos.add(new WeiboVideo(jo));
                    } else if (jo.getString("type").equals("video")) {
                        videoMp4s.add(new Video(jo));
                    } else if (jo.getString("type").equals("vote")) {
                        isVote = true;
                        // The vote value is JSON sent as text, so it is parsed again before url
                        // and id are read.
                        JSONObject joVoteData = new JSONObject(jo.getString("value"));
                        voteUrl = joVoteData.getString("url");
                        voteId = joVoteData.getInt("id");
                    } else if (jo.getString("type").equals("praise")) {
                        JSONObject json = new JSONObject(jo.getString("value"));
                        String praiseContent = json.getString("content");
                        // Appends as "<content> : <praise content>", relying on content already
                        // being set above.
                        this.content += " : " + praiseContent;
                    } else if (jo.getString("type").equals("sina")) {
                        JSONObject joSina = jo.getJSONObject("value");
                        String weiboId = joSina.getString("idstr");
                        String userId = joSina.getJSONObject("user").getString("idstr");
                        // Builds a mobile Sina link from the user's idstr and the post's idstr,
                        // and keeps the whole entry as text.
                        sinaWeiboUrl = "http://m.weibo.cn/" + userId + "/" + weiboId;
                        sinaWeiboJsonStr = jo.toString();
                    }
                }
            }
            jsonString = jData.toString();
        } catch (JSONException e) {
            // Logs the failing object and error, then rethrows so the caller sees the failure.
            BuildModelDebugUtil.Debug(getClass(), jData, e);
            throw e;// 把异常抛出给变量初始化的地方
        }
    }

    private int cateId;
    private boolean isVote;
    private ArrayList<AttachPic> attachPics;
    private String userface;
    {
        // Instance initializer; runs before the constructor bodies, giving allCategoryStr its
        // starting value.
        allCategoryStr = "";
    }
    private ArrayList<Comment> commentList;
    private String voteUrl;
    private boolean hasLike;
    private Weibo transpond;
    private SharedSource sharedSource;
    private ArrayList<AttachFile> attacheFiles;
    private int companyId;
    private boolean transWbHasDel;
    private ArrayList<WeiboVideo> videos;
    private ArrayList<Video> videoMp4s;

    public ArrayList<AttachFile> getAttacheFiles() {
        return attacheFiles;
    }

    public void setAttacheFiles(ArrayList<AttachFile> attacheFiles) {
        this.attacheFiles = attacheFiles;
    }

    public SharedSource getSharedSource() {
        return sharedSource;
    }

    public void setSharedSource(SharedSource sharedSource) {
        this.sharedSource = sharedSource;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getWeiboId() {
        return weiboId;
    }

    public void setWeiboId(int weiboId) {
        this.weiboId = weiboId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return cTime;
    }

    public void setCtime(String cTime) {
        this.cTime = cTime;
    }

    public From getFrom() {
        return from;
    }

    public int getComment() {
        return comment;
    }

    /**
     * Negative counts are clamped, so -3 is stored as 0.
     */
    public void setComment(int comment) {
        this.comment = comment;
        if (this.comment < 0) {
            this.comment = 0;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public Weibo getTranspond() {
        return transpond;
    }

    public void setTranspond(Weibo transpond) {
        this.transpond = transpond;
    }

    public int getTranspondCount() {
        return transpondCount;
    }

    public void setTranspondCount(int transpond) {
        this.transpondCount = transpond;
    }

    public int getTranspondId() {
        return transpondId;
    }

    public void setTranspondId(int transpondId) {
        this.transpondId = transpondId;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<AttachPic> getAttachPics() {
        return attachPics;
    }

    public void setAttachPics(ArrayList<AttachPic> attacheList) {
        this.attachPics = attacheList;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        this.commentList = commentList;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean isVote) {
        this.isVote = isVote;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public void setVoteUrl(String voteUrl) {
        this.voteUrl = voteUrl;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getNoLikes() {
        return noLikes;
    }

    public void setNoLikes(int noLikes) {
        this.noLikes = noLikes;
    }

    public boolean hasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    /**
     * True for relType 0 or 8 with no Sina link; any labelled type or an imported Sina post is not
     * common.
     */
    public boolean isCommonWeibo() {
        return (relType == REL_TYPE_DEFAULT || relType == REL_TYPE_GROUP)
                && sinaWeiboUrl == null;
    }

    private String allCategoryStr;

    /**
     * Plain substring test against allCategoryStr: a match anywhere in it counts.
     */
    public boolean isBelongToThisCategory(String str) {
        return allCategoryStr.indexOf(str) != -1;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    /**
     * Matches when weiboId is equal; failing that, only when the argument's cacheId is negative
     * and equal to this one's. Parsed posts have cacheId 0, so they match only on weiboId.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && (o instanceof Weibo)) {
            Weibo w = (Weibo) o;
            if (weiboId == w.weiboId) {
                result = true;
            }else if(w.cacheId<0){
                if(cacheId==w.cacheId){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * equals can match on weiboId or on a shared negative cacheId, so one post can equal two
     * posts with different ids. Only a constant hash stays consistent with that.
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
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * Copies only the counters and like or favorite flags from a fresher copy, leaving id, content
     * and attachments untouched.
     */
    public void update(Weibo w) {
        setComment(w.getComment());
        setTranspondCount(w.getTranspondCount());
        setFavorited(w.isFavorited());
        setLikes(w.getLikes());
        setNoLikes(w.getNoLikes());
        setHasLike(w.hasLike());
    }

    public boolean isTransWbHasDel() {
        return transWbHasDel;
    }

    public void setTransWbHasDel(boolean transWbHasDel) {
        this.transWbHasDel = transWbHasDel;
    }

    /**
     * Returns the JSON text kept by the JSON constructor, or null for an object made another way.
     */
    public String toJsonString() {
        return jsonString;
    }

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public String getUserface() {
        return userface;
    }

    public ArrayList<WeiboVideo> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<WeiboVideo> videos) {
        this.videos = videos;
    }

    public ArrayList<Video> getVideoMp4s() {
        return videoMp4s;
    }

    public void setVideoMp4s(ArrayList<Video> videoMp4s) {
        this.videoMp4s = videoMp4s;
    }

}
