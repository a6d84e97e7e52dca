package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment on a weibo, built from JSON or as a local placeholder, and carried across a Parcel.
 */
public class Comment extends BaseModel implements Parcelable {

    /** Sent as its ordinal in "transpond": 0 comment only, 1 also forward the weibo. */
    public enum CommentType {
        COMMENT_ONLY, TRANSPOND_WEIBO
    }

    private int commentId;
    private int cacheId; // negative for a local comment not yet sent; used by equals
    private int uid;
    private String uname;
    private String userface;
    private String content;
    private int timestamp;
    private int replyCommentId;
    private Weibo weibo;
    private CommentType type;

    public Comment() {
    }

    /**
     * comment_id, uid and content are required; the rest is optional. "weibo" is the commented
     * weibo, or false/null when it was deleted.
     */
    public Comment(JSONObject jo) throws JSONException {
        try {
            commentId = jo.getInt("comment_id");
            uid = jo.getInt("uid");
            content = jo.getString("content");
            uname = jo.optString("uname", null);
            userface = jo.optString("face", null);
            timestamp = jo.optInt("ctime");
            replyCommentId = jo.optInt("reply_comment_id");
            JSONObject w = jo.optJSONObject("weibo");
            if (w != null) {
                weibo = new Weibo(w);
            }
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            throw e;
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
    }

    public CommentType getType() {
        return type;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    /**
     * Equal when commentId matches (for a zero commentId, cacheId must match too); otherwise a
     * negative cacheId must match (a sent comment replaces its local placeholder).
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Comment) {
            Comment c = (Comment) o;
            if (commentId == c.commentId && (commentId != 0 || cacheId == c.cacheId)) {
                return true;
            }
            return c.cacheId < 0 && cacheId == c.cacheId;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
