/*
 * Result holding an optional Weibo and an optional Comment, each parsed from its own nested JSON.
 * Both keys must be present, and a JSON null leaves that field null. Parse failures are passed to
 * BuildModelDebugUtil.Debug, then rethrown.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CTResult extends BaseModel {
    private Weibo weibo;
    private Comment comment;

    public CTResult() {

    }

    public CTResult(JSONObject jo) throws JSONException {
        try {
            // getString returns a JSON null as the text null, which the checks below test for; an
            // object comes back as its JSON text and is reparsed.
            String weiboString = jo.getString("weibo");
            String commentString = jo.getString("comment");
            if (weiboString != null && !weiboString.equals("null")) {
                weibo = new Weibo(new JSONObject(weiboString));
            }
            if (commentString != null && !commentString.equals("null")) {
                comment = new Comment(new JSONObject(commentString));
            }
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            throw e;
        }
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public Comment getComment() {
        return comment;
    }
}
