/*
 * Wraps the WeiboWeb calls and turns their string or Gson JsonElement responses into app models:
 * Weibo, Comment, Topic, OrgStructNode, notice items and other BaseModel lists. Each method
 * gathers its parameters, makes one WeiboWeb call and parses the result. Several methods fill in
 * the org id from App.getCurrentUser().getDefaultOrgId(), so those need a logged-in user. Most
 * list parsers read each element separately, so a bad entry is dropped, while a response that is
 * not the expected top-level JSON becomes a ZYException. BizFailure and ZYException thrown by
 * WeiboWeb pass through unchanged, and no state is kept between calls.
 */
package cn.ixsario.api.biz;

import android.util.Log;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.NoticeItem;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.web.WeiboWeb;
import cn.ixsario.model.CTResult;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Department;
import cn.ixsario.model.Employee;
import cn.ixsario.model.FreshmanNotice;
import cn.ixsario.model.LikedWeibo;
import cn.ixsario.model.MyAppComment;
import cn.ixsario.model.MyWeiboComment;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.SysNotice;
import cn.ixsario.model.Topic;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboCategory;
import cn.ixsario.model.WeiboLikedUser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboBiz extends BaseBiz {

    /**
     * Posts to the current user's default organisation with a fixed fileJson of "[]" and relevancy
     * 0, then builds a Weibo from the response object. It returns null if the response is not a
     * JSON object or the Weibo constructor throws JSONException, so callers must handle a null
     * result as well as exceptions.
     */
    public static Weibo publishWeibo(String content, String picJson, String audioJson, String videoJson,
            int cateId) throws BizFailure, ZYException {
        // WeiboWeb takes organisation ids as a string here, so the int default org id is
        // converted.
        String orgId = String.valueOf(App.getCurrentUser().getDefaultOrgId());
        String fileJson = "[]";
        int relevancy = 0;
        // Stays null when either the response parse or the Weibo construction fails.
        Weibo weibo = null;
        try {
            JSONObject jo = new JSONObject(WeiboWeb.publishWeibo(orgId, content, picJson, audioJson,
                    videoJson, fileJson, relevancy, cateId));
            weibo = new Weibo(jo);
        } catch (JSONException e1) {
        }
        return weibo;
    }

    /**
     * 发送群组微博
     * 
     * @param content
     * @param picJson
     * @param groupId
     */
    public static Weibo publishWeibo(String content, String picJson, int groupId)
            throws BizFailure, ZYException {
        // The group overload sends the fixed org id "1" and relevancy 8, with the single group id
        // converted to the groupIds string. It has no audio, video or category arguments, and like
        // the overload above it returns null when the response cannot be parsed into a Weibo.
        String orgId = "1";
        String fileJson = "[]";
        int relevancy = 8;
        String groupIds = String.valueOf(groupId);
        Weibo weibo = null;
        try {
            JSONObject jo = new JSONObject(WeiboWeb.publishWeibo(orgId, content, picJson, fileJson,
                    relevancy, groupIds));
            weibo = new Weibo(jo);
        } catch (JSONException e1) {
        }
        return weibo;
    }

    /**
     * Publishes to caller-supplied organisation ids with relevancy 0 and discards the response.
     * Callers learn of failure only through BizFailure or ZYException.
     */
    public static void shareWeiboToOrgs(String orgIds, String content, String picJson,
            String audioJson, String videoJson, String fileJson, int cateId) throws BizFailure, ZYException {
        int relevancy = 0;
        WeiboWeb.publishWeibo(orgIds, content, picJson, audioJson, videoJson, fileJson, relevancy,
                cateId);
    }

    /**
     * Goes through publishWeiboWithSina, which takes sinaJson where the other overload takes a
     * category id. The response is discarded.
     */
    public static void shareWeiboToOrgs(String orgIds, String content, String picJson,
            String audioJson, String videoJson, String fileJson, String sinaJson) throws BizFailure,
            ZYException {
        int relevancy = 0;
        WeiboWeb.publishWeiboWithSina(orgIds, content, picJson, audioJson, fileJson, relevancy,
                sinaJson);
    }

    /**
     * Passes 8 and the caller's relevancy as the last two publishSync arguments, whereas the
     * four-argument overload below passes 0 and -1. Both return null if the response cannot be
     * parsed into a Weibo.
     */
    public static Weibo publishSync(String orgIds, String content, String picJson, String fileJson,
            int relevancy) throws BizFailure, ZYException {
        Weibo weibo = null;
        try {
            JSONObject jo = new JSONObject(WeiboWeb.publishSync(orgIds, content, picJson, fileJson,
                    8, relevancy));
            weibo = new Weibo(jo);
        } catch (JSONException e1) {
        }
        return weibo;
    }

    public static Weibo publishSync(String orgIds, String content, String picJson,
            String fileJson) throws BizFailure, ZYException {
        Weibo weibo = null;
        try {
            JSONObject jo = new JSONObject(WeiboWeb.publishSync(orgIds, content, picJson, fileJson,
                    0, -1));
            weibo = new Weibo(jo);
        } catch (JSONException e1) {
        }
        return weibo;
    }

    /**
     * Uses the same fixed org id "1" and relevancy 8 as the group publishWeibo overload, but takes
     * an already-formatted groupIds string plus fileJson, and returns nothing.
     */
    public static void shareWeiboToGroups(String content, String picJson,
            String fileJson, String groupIds) throws BizFailure, ZYException {
        String orgIds = "1";
        int relevancy = 8;
        WeiboWeb.publishWeibo(orgIds, content, picJson, fileJson, relevancy, groupIds);
    }

    /**
     * Same as the overload above but routed through publishGroupWeiboWithSina with the extra
     * sinaJson.
     */
    public static void shareWeiboToGroups(String content, String picJson,
            String fileJson, String groupIds, String sinaJson) throws BizFailure, ZYException {
        String orgIds = "1";
        int relevancy = 8;
        WeiboWeb.publishGroupWeiboWithSina(orgIds, content, picJson, fileJson, relevancy, groupIds,
                sinaJson);
    }

    /**
     * Passes a maxId of 0, the value used when asking for the first page.
     */
    public static List<BaseModel> retrieveWeibos(int orgId, int categoryId) throws BizFailure,
            ZYException {
        return retrieveWeibos(orgId, 0, categoryId);
    }

    /**
     * The page size is fixed at 20 and maxId is forwarded unchanged; the raw JSON array string is
     * parsed by constructWeiboList.
     */
    public static List<BaseModel> retrieveWeibos(int orgId, int maxId, int categoryId)
            throws BizFailure, ZYException {
        String result = WeiboWeb.retrieveWeibos(orgId, maxId, 20, categoryId);
        return constructWeiboList(result);
    }

    public static void deleteWeibo(int weiboId) throws BizFailure, ZYException {
        WeiboWeb.deleteWeibo(weiboId);
    }

    /**
     * Shared parser for retrieveWeibos, retrieveWeibosOfUser, retrieveWeibosOfTopic,
     * retrieveMentions and getTranspondWeibos. A string that is not a JSON array throws
     * ZYException without a cause, and an empty array gives an empty list. An entry whose Weibo
     * constructor throws is skipped, so an array of three with a malformed second entry yields a
     * list of two.
     */
    @SuppressWarnings("unchecked")
    private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException {
        try {
            List<BaseModel> weibos = new ArrayList<BaseModel>();
            JSONArray ja = new JSONArray(strWeiboJsonArray);
            for (int i = 0; i < ja.length(); i++) {
                // This read is outside the inner try, so an element that is not a JSON object
                // reaches the outer catch and fails the whole list, not just that entry.
                JSONObject jo = ja.getJSONObject(i);
                try {
                    weibos.add(new Weibo(jo));
                } catch (JSONException e1) {
                }
            }
            return weibos;
        } catch (JSONException e) {
            throw new ZYException();
        }
    }

    public static List<BaseModel> retrieveWeibosOfUser(int userId) throws BizFailure,
            ZYException {
        return retrieveWeibosOfUser(userId, 0);
    }

    /**
     * The query always runs in the current user's default organisation, whichever user's posts are
     * requested.
     */
    public static List<BaseModel> retrieveWeibosOfUser(int userId, int maxId)
            throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        String result = WeiboWeb.retrieveWeibosOfUser(orgId, userId, maxId, 20);
        return constructWeiboList(result);
    }

    public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic)
            throws BizFailure, ZYException {
        return retrieveWeibosOfTopic(orgId, topic, 0);
    }

    public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic, int maxId)
            throws BizFailure, ZYException {
        // WeiboWeb expects the topic before the org id, the reverse of this method's parameter
        // order.
        String result = WeiboWeb.retrieveWeibosOfTopic(topic, orgId, maxId, 20);
        return constructWeiboList(result);
    }

    /**
     * 获取热门话题和新话题
     */
    public static List<Topic> retrieveTopics() throws BizFailure, ZYException {
        // Requests 20 topics for the default organisation and builds one flat list in which a
        // header Topic (localized label, flag true) precedes each section. For example, a response
        // with two "hot" entries and one "my" entry gives [hot header, h1, h2, new header, m1].
        String result = WeiboWeb.retrieveTopics(App.getCurrentUser().getDefaultOrgId(),
                20);
        List<Topic> topics = new ArrayList<Topic>();
        String hotTopic = App.getAppContext().getString(R.string.hot_topic);
        String newTopic = App.getAppContext().getString(R.string.new_topic);
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray ja = null;
            int i = 0;
            // A missing key omits the section and its header. A present but empty array still adds
            // the header with nothing after it.
            if (jo.has("hot")) {
                topics.add(new Topic(hotTopic, true));
                ja = jo.getJSONArray("hot");
                for (i = 0; i < ja.length(); i++) {
                    try {
                        topics.add(new Topic(ja.getJSONObject(i)));
                    } catch (JSONException e1) {
                    }
                }
            }
            // Entries under "my" are listed under the new_topic label.
            if (jo.has("my")) {
                topics.add(new Topic(newTopic, true));
                ja = jo.getJSONArray("my");
                for (i = 0; i < ja.length(); i++) {
                    try {
                        topics.add(new Topic(ja.getJSONObject(i)));
                    } catch (JSONException e1) {
                    }
                }
            }

        } catch (JSONException e) {
            // A response that is not a JSON object, or a key whose value is not an array, fails
            // the whole call with the cause attached.
            throw new ZYException(e);
        }
        return topics;
    }

    public static List<OrgStructNode> retrieveContacts(int orgId) throws BizFailure,
            ZYException {
        String result = WeiboWeb.retrieveContacts(orgId);
        Log.e("scy", result);
        System.out.print(result);
        List<OrgStructNode> orgNodes = new ArrayList<OrgStructNode>();
        try {
            JSONObject contactsData = new JSONObject(result);
            // Both "depts" and "emps" are required; getJSONArray throws when either is missing,
            // which becomes a ZYException. Departments are added first, flagged true, and
            // employees follow, flagged false.
            JSONArray jaDepts = contactsData.getJSONArray("depts");
            for (int i = 0; i < jaDepts.length(); i++) {
                try {
                    orgNodes
                            .add(new OrgStructNode(true, new Department(jaDepts.getJSONObject(i))));
                } catch (JSONException e1) {
                }
            }

            JSONArray jaEmps = contactsData.getJSONArray("emps");
            for (int i = 0; i < jaEmps.length(); i++) {
                try {
                    orgNodes.add(new OrgStructNode(false, new Employee(jaEmps.getJSONObject(i))));
                } catch (JSONException e1) {
                }
            }
        } catch (JSONException e) {
            throw new ZYException();
        }
        return orgNodes;
    }

    /**
     * Keeps the server's JSON description of the upload, as a string, together with the local file
     * so both travel in one AddedAttachment.
     */
    public static AddedAttachment uploadPic(File file) throws ZYException, BizFailure {
        JsonElement element = WeiboWeb.uploadPic(file);
        return new AddedAttachment(element.toString(), file);
    }

    public static AddedAttachment uploadVoice(File file) throws ZYException, BizFailure {
        JsonElement element = null;

        // A FileNotFoundException from the upload is rethrown as ZYException carrying it as the
        // cause.
        try {
            element = WeiboWeb.uploadVoice(file);
        } catch (FileNotFoundException e) {
            throw new ZYException(e);
        }
        return new AddedAttachment(element.toString(), file);
    }

    public static AddedAttachment uploadVideo(File file) throws ZYException, BizFailure {
        JsonElement element = null;

        try {
            // Video files are sent through WeiboWeb.uploadVoiceMp4 and wrapped the same way as
            // voice uploads.
            element = WeiboWeb.uploadVoiceMp4(file);
        } catch (FileNotFoundException e) {
            throw new ZYException(e);
        }
        return new AddedAttachment(element.toString(), file);
    }

    public static List<BaseModel> retrieveComments(int weiboId) throws BizFailure, ZYException {
        return retrieveComments(weiboId, 0);
    }

    /**
     * Follows the same pattern as constructWeiboList but builds Comment objects: malformed entries
     * are skipped, and a non-array response gives a ZYException without a cause.
     */
    public static List<BaseModel> retrieveComments(int weiboId, int maxId) throws BizFailure,
            ZYException {
        String result = WeiboWeb.retrieveComments(weiboId, maxId);
        try {
            List<BaseModel> comments = new ArrayList<BaseModel>();
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                try {
                    comments.add(new Comment(jo));
                } catch (JSONException e1) {
                }
            }
            return comments;
        } catch (JSONException e) {
            throw new ZYException();
        }
    }

    /**
     * Returns WeiboWeb's int result unchanged, using the default organisation of the current user.
     */
    public static int deleteComment(int commentId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        return WeiboWeb.deleteComment(orgId, commentId);
    }

    public static BaseModel comment(Comment comment) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // The JsonElement is turned back into text so org.json can parse it into a CTResult. A
        // response that is not a JSON object becomes a ZYException with the cause.
        String result = WeiboWeb.comment(orgId, comment).toString();
        try {
            return new CTResult(new JSONObject(result));
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    public static BaseModel forward(Weibo weibo, boolean comment) throws BizFailure,
            ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // The comment flag is passed straight to WeiboWeb, and the result is parsed into a
        // CTResult the same way as in comment().
        JsonElement je = WeiboWeb.forward(orgId, weibo, comment);
        try {
            return new CTResult(new JSONObject(je.toString()));
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    public static void likeWeibo(int weiboId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        WeiboWeb.likeWeibo(orgId, weiboId);
    }

    public static JsonElement getWeibo(int weiboId) throws BizFailure, ZYException {
        int orgId = App.getCurrentUser().getDefaultOrgId();
        // Returns the raw JsonElement with no model parsing, leaving that to the caller.
        return WeiboWeb.getWeibo(orgId, weiboId);
    }

    public static void unlikeWeibo(int weiboId) throws BizFailure, ZYException {
        // Unlike likeWeibo, no organisation id is sent.
        WeiboWeb.unlikeWeibo(weiboId);
    }

    /**
     * 默认从当前登录用户的默认组织内下载
     * 
     * @param fileId
     */
    public static InputStream download(String fileId) throws BizFailure, ZYException {
        return download(App.getCurrentUser().getDefaultOrgId(), fileId);
    }

    public static InputStream download(int orgId, String fileId) throws BizFailure, ZYException {
        // The stream is returned unchanged and is not closed here, so the caller must close it.
        return WeiboWeb.download(orgId, fileId);
    }

    public static List<BaseModel> retrieveMentions(int maxId) throws BizFailure, ZYException {
        // Mentions come back as a JsonElement and are turned into a string so the shared Weibo
        // array parser can read them, 20 per page.
        String result = WeiboWeb.retrieveMentions(maxId, 20).toString();
        return constructWeiboList(result);
    }

    public static List<BaseModel> retrieveMyAppComments(int maxId) throws BizFailure, ZYException {
        JsonElement element = WeiboWeb.retrieveMyAppComments(maxId, 20);
        // serializeNulls only affects Gson's output, so reading here behaves as with a default
        // Gson.
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<MyAppComment> macs = gson.fromJson(element,
                new TypeToken<List<MyAppComment>>() {
                }.getType());
        List<BaseModel> bms = new ArrayList<BaseModel>();
        for (MyAppComment mac : macs) {
            // Each MyAppComment gets genAppEntity called before the list is exposed as BaseModel,
            // so its derived entity is ready for callers.
            mac.genAppEntity();
        }
        bms.addAll(macs);
        return bms;
    }

    public static List<BaseModel> retrieveMyWeiboComments(int maxId) throws BizFailure,
            ZYException {
        String result = WeiboWeb.retrieveMyWeiboComments(maxId, 20).toString();
        List<BaseModel> bms = new ArrayList<BaseModel>();
        try {
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // Failed entries are logged and skipped. The logging call reads the element
                    // again, so an element that is not an object throws from inside the catch, and
                    // the outer handler turns the whole call into ZYException.
                    bms.add(new MyWeiboComment(ja.getJSONObject(i)));
                } catch (JSONException e) {
                    App.Logger.e("sss", ja.getJSONObject(i).toString(), e);
                }
            }
            return bms;
        } catch (JSONException e1) {
            throw new ZYException(e1);
        }
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public static List<BaseModel> retrieveLikedWeibos(int maxId) throws BizFailure, ZYException {
        // Parses liked posts one by one into LikedWeibo, skipping entries that throw, then copies
        // them into a BaseModel list for the caller.
        String result = WeiboWeb.retrieveLikedWeibos(maxId, 20).toString();
        try {
            List<LikedWeibo> lws = new ArrayList<LikedWeibo>();
            JSONArray ja = new JSONArray(result);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                try {
                    lws.add(new LikedWeibo(jo));
                } catch (JSONException e) {
                }
            }
            List<BaseModel> bms = new ArrayList<BaseModel>();
            bms.addAll(lws);
            return bms;
        } catch (JSONException e) {
            throw new ZYException(e);
        }
    }

    public static List<BaseModel> retrieveNotices() throws BizFailure, ZYException {
        // Reads the "freshman" and "sys_notice" values as strings and parses each with Gson into
        // its own notice list. A missing key or a Gson failure is caught by the broad catch and
        // becomes a ZYException.
        String result = WeiboWeb.retrieveNotices().toString();
        try {
            JSONObject jo = new JSONObject(result);
            Gson gson = new GsonBuilder().serializeNulls().create();
            List<FreshmanNotice> fns = gson.fromJson(jo.getString("freshman"),
                    new TypeToken<List<FreshmanNotice>>() {
                    }.getType());
            List<SysNotice> sns = gson.fromJson(jo.getString("sys_notice"),
                    new TypeToken<List<SysNotice>>() {
                    }.getType());
            List<NoticeItem> nis = new ArrayList<NoticeItem>();
            // A section header is added only when its list is non-empty. For example, one freshman
            // notice and no system notices gives [freshman header, item].
            if (fns.size() > 0) {
                nis.add(new NoticeItem(R.string.freshman, true));
                for (FreshmanNotice fn : fns) {
                    NoticeItem ni = new NoticeItem();
                    ni.setId(fn.getId());
                    ni.setOrgId(fn.getOrgId());
                    ni.setOrgName(fn.getOrgName());
                    ni.setSenderFace(fn.getSenderFace());
                    ni.setSenderName(fn.getSenderName());
                    ni.setSendTime(fn.getSendTime());
                    ni.setSenderId(fn.getSenderId());
                    ni.setMobile(fn.getMobile());
                    // Freshman items get the fixed relType -1, while system items copy their own
                    // relType, relevancy and incepter id.
                    ni.setRelType(-1);
                    // The title is formatted from the notice_title resource with sender name,
                    // organisation name and mobile in that order. System notices use their own
                    // title instead.
                    ni.setTitle(App.getAppContext().getString(R.string.notice_title,
                            fn.getSenderName(), fn.getOrgName(), fn.getMobile()));
                    nis.add(ni);
                }
            }
            if (sns.size() > 0) {
                nis.add(new NoticeItem(R.string.sys_notice, true));
                for (SysNotice sn : sns) {
                    NoticeItem ni = new NoticeItem();
                    ni.setId(sn.getId());
                    ni.setOrgId(sn.getOrgId());
                    ni.setOrgName(sn.getOrgName());
                    ni.setSenderFace(sn.getSenderFace());
                    ni.setSenderName(sn.getSenderName());
                    ni.setSendTime(sn.getSendTime());
                    ni.setSenderId(sn.getSenderId());
                    ni.setRelType(sn.getRelType());
                    ni.setRelevancy(sn.getRelevancy());
                    ni.setIncepterId(sn.getIncepterId());
                    ni.setTitle(sn.getTitle());
                    ni.setMobile(sn.getMobile());
                    nis.add(ni);
                }
            }
            List<BaseModel> bms = new ArrayList<BaseModel>();
            bms.addAll(nis);
            return bms;
        } catch (Exception e) {
            throw new ZYException(e);
        }
    }

    /**
     * 获取喜欢此条微博列表
     */
    public static List<BaseModel> getWeiboLikedUsers(int weiboId, int maxId, int count)
            throws BizFailure, ZYException {
        List<BaseModel> userList = new ArrayList<BaseModel>();
        // Gson maps the array of liking users straight to WeiboLikedUser. Paging is controlled
        // entirely by the caller's maxId and count, with no organisation id.
        JsonElement element = WeiboWeb.getWeiboLikePersons(weiboId, maxId, count);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<WeiboLikedUser> users = gson.fromJson(element,
                new TypeToken<List<WeiboLikedUser>>() {
                }.getType());
        userList.addAll(users);

        return userList;
    }

    /**
     * 微博详情页喜欢此条微博列表
     */
    public static List<BaseModel> getWeiboDetailLikedUsers(int orgId, int weiboId,
                                                           int maxId, int count)
            throws BizFailure, ZYException {
        List<BaseModel> userList = new ArrayList<BaseModel>();
        // The detail-page variant takes an explicit organisation id but parses the result the same
        // way as getWeiboLikedUsers.
        JsonElement element = WeiboWeb.getWeiboDetailLikePersons(
                orgId, weiboId, maxId, count);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<WeiboLikedUser> users = gson.fromJson(element,
                new TypeToken<List<WeiboLikedUser>>() {
                }.getType());
        userList.addAll(users);

        return userList;
    }

    /**
     * 获取此条微博的转发列表
     *
     * @param weiboId
     * @param maxId
     * @param count
     */
    public static List<BaseModel> getTranspondWeibos(int weiboId, int maxId, int count)
            throws BizFailure, ZYException {
        // Forwards of one post are parsed by constructWeiboList, with the page size taken from the
        // caller rather than fixed at 20.
        String result = WeiboWeb.retrieveTranspondWeibos(weiboId, maxId, count);
        return constructWeiboList(result);
    }

    /**
     * 获取组织的微博分类
     */
    public static List<BaseModel> getWeiboCategory(int orgId) throws BizFailure, ZYException {
        List<BaseModel> categoryList = new ArrayList<BaseModel>();
        // Returns the categories of the given organisation as WeiboCategory objects exposed as
        // BaseModel.
        JsonElement element = WeiboWeb.getWeiboCategory(orgId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        List<WeiboCategory> categories = gson.fromJson(element,
                new TypeToken<List<WeiboCategory>>() {
                }.getType());
        categoryList.addAll(categories);
        return categoryList;
    }

    /**
     * 获得所有的微博分类
     */
    public static List<BaseModel> retrieveCategorys() throws BizFailure, ZYException {
        JsonElement element = WeiboWeb.retrieveCategorys();
        // A plain Gson is used here; for parsing, this gives the same result as the serializeNulls
        // builder used elsewhere.
        Gson gson = new Gson();
        List<WeiboCategory> cates = gson.fromJson(element, new TypeToken<List<WeiboCategory>>() {
        }.getType());
        List<BaseModel> models = new ArrayList<BaseModel>();
        models.addAll(cates);
        return models;
    }
}
