/*
 * Wraps the MessageApi module for private letters and letter groups. Many operations exist in
 * parallel forms that hit different actions: ForLocalStorage actions, snake_case *_for_push
 * actions, and plain actions such as create, reply, box and show. The forms also differ in
 * parameter keys. For example, addMembers sends the group as id, while the ForLocal and ForPush
 * variants send list_id plus company_id. uploadPic is the only method that does not go through
 * request: it builds the URL, compresses the photo, posts a multipart form itself and then parses
 * the reply with parseResponse.
 */
package cn.ixsario.api.web;

import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.binary.FormFile;
import cn.ixsario.api.biz.binary.FormPost;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * 站内信邮箱的相关webAPI
 *
 */
public class PersonalLetterWeb extends BaseWeb {

    /**
     * 私信相关模块
     */
    private static final String MODULE_PERSONAL_LETTER = "MessageApi";


    /**
     * 获取私信组内未读私信
     */
    public static JsonElement unreadPersonalLettersForLocal(int plGroupId) throws BizFailure, ZYException {
        // Reads the unread letters of one group, identified by list_id.
        return request(MODULE_PERSONAL_LETTER, "unreadMessageForLocalStorage", "list_id", plGroupId);
    }

    /**
     * 创建的私信 to_uid 给 to_uid 用户发私信
     */
    public static JsonElement createForLocal(String toUid, int companyId, String content, String photos, String voices)
            throws BizFailure, ZYException {
        // toUid is a String sent as given under to_uid, with photos and voices under pic and
        // voice. createForPush and create use the same key set.
        return request(MODULE_PERSONAL_LETTER, "createForLocalStorage",
                "to_uid", toUid, "company_id", companyId, "content",
                content, "pic", photos, "voice", voices);
    }

    /**
     * 回复私信 list_id 根据私信组ID进行回复
     */
    public static JsonElement replyForLocal(int listId, String content,
                                            String photos, String voices) throws BizFailure, ZYException {
        // Replies address a group by list_id here and in replyForPush, but the plain reply sends
        // the same id under id.
        return request(MODULE_PERSONAL_LETTER, "replyForLocalStorage",
                "list_id", listId, "content", content, "pic", photos,
                "voice", voices);
    }

    public static JsonElement unreadPLGroupsForLocal() throws BizFailure, ZYException {
        // Takes no parameters; the action alone selects the unread letter groups.
        return request(MODULE_PERSONAL_LETTER, "unreadMessageListForLocalStorage");
    }


    public static JsonElement addMembersForLocal(int companyId, int plGroupId, String uids) throws BizFailure, ZYException {
        // uids is one String sent unchanged, together with company_id and list_id, as in
        // addMembersForPush.
        return request(MODULE_PERSONAL_LETTER, "addMemberForLocalStorage", "company_id", companyId, "list_id", plGroupId, "uids", uids);
    }


    public static JsonElement kickMemberForLocal(int plGroupId, int uid) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "kickMemberForLocalStorage", "list_id", plGroupId, "uid", uid);
    }

    public static JsonElement exitPLGroupForLocal(int plGroupId) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "exitMessageGroupForLocalStorage", "list_id", plGroupId);
    }

    public static JsonElement modifyPLGroupTitle(int plGroupId, String title) throws BizFailure, ZYException {
        // Calls the ForLocalStorage title action; modifyTitleForPush is its push counterpart with
        // the same list_id and title keys.
        return request(MODULE_PERSONAL_LETTER, "modifyMessageListTitleForLocalStorage", "list_id", plGroupId, "title", title);

    }

    public static JsonElement getPlMessageById(int plGroupId) throws BizFailure, ZYException {
        // A single group id is sent under the plural key list_ids.
        return request(MODULE_PERSONAL_LETTER, "get_lists", "list_ids", plGroupId);
    }


    public static JsonElement exitPLGroupForPush(int plGroupId) throws BizFailure, ZYException {
        // From here to replyForPush, each method uses the same parameter keys as its ForLocal
        // counterpart but calls a snake_case *_for_push action.
        return request(MODULE_PERSONAL_LETTER, "exit_for_push", "list_id", plGroupId);
    }

    public static JsonElement kickMemberForPush(int plGroupId, int uid) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "kick_member_for_push", "list_id", plGroupId, "uid", uid);
    }

    public static JsonElement addMembersForPush(int companyId, int plGroupId, String uids) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "add_member_for_push", "company_id", companyId, "list_id", plGroupId, "uids", uids);
    }

    public static JsonElement modifyTitleForPush(int plGroupId, String title) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "modify_title_for_push", "list_id", plGroupId, "title", title);

    }

    public static JsonElement createForPush(String toUid, int companyId, String content, String photos, String voices)
            throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "create_for_push",
                "to_uid", toUid, "company_id", companyId, "content",
                content, "pic", photos, "voice", voices);
    }

    public static JsonElement replyForPush(int listId, String content,
                                           String photos, String voices) throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "reply_for_push",
                "list_id", listId, "content", content, "pic", photos,
                "voice", voices);
    }

    /**
     * 给指定私信组增加成员 id : 私信组ID, uids : UID
     */
    public static JsonElement addMembers(int listId, String uids)
            throws BizFailure, ZYException {

        // Unlike addMembersForLocal and addMembersForPush, this sends the group id under id and
        // sends no company_id.
        return request(MODULE_PERSONAL_LETTER, "addMember", "id", listId,
                "uids", uids);
    }

    public static JsonElement retrievePLMessages(int type, int maxId,
                                                 int count) throws BizFailure, ZYException {

        // Sends type with max_id and count; the two-argument overload below calls the same box
        // action without type.
        return request(MODULE_PERSONAL_LETTER, "box", "type", type, "max_id",
                maxId, "count", count);
    }

    /*
     * get message groups without a type
     */
    public static JsonElement retrievePLMessages(int maxId, int count)
            throws BizFailure, ZYException {
        return request(MODULE_PERSONAL_LETTER, "box", "max_id", maxId, "count",
                count);
    }

    /**
     * 私信组内容列表
     *
     * @param maxListId
     * @param count
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement retrievePersonalLetters(int maxListId, int maxSid, int count) throws BizFailure, ZYException {
        // maxListId picks the letter group under id, while maxSid pages inside it under max_id.
        return request(MODULE_PERSONAL_LETTER, "show", "id", maxListId, "max_id", maxSid, "count", count);
    }

    /**
     * 上传照片，只接受一张照片
     *
     * @param photo
     * @throws ZYException
     * @throws BizFailure
     */
    public static JsonElement uploadPic(File photo) throws ZYException, BizFailure {

        // The photo travels as a multipart form through FormPost rather than through request, so
        // the URL is built here with buildRequestUrl.
        String requestUrl = buildRequestUrl(MODULE_PERSONAL_LETTER, "upload");
        // The output of Compress.compressPic is sent as the file content under the original file
        // name, in form field pic with type application/octet-stream.
        FormFile formFile = new FormFile(Compress.compressPic(photo),
                photo.getName(), "pic", "application/octet-stream");
        HashMap<String, String> params = new HashMap<String, String>();
        App appContext = (App) App.getAppContext();
        // The token is read from the app session at call time and put in the form fields; from is
        // always 2.
        params.put("access_token", appContext.getAppSession().getToken());
        params.put("from", "2");
        // Only the masked literal is logged, never the token itself.
        App.Logger.d("request param", "access_token：***");
        String response = FormPost.post(requestUrl, params, formFile);
        // parseResponse turns the raw response text into a JsonElement, the same result type the
        // request-based methods return.
        JsonElement responseElement = parseResponse(response);
        return responseElement;
    }





    /**
     * 创建私信
     */
    public static JsonElement create(String uids, int currentOrgId,
                                     String content, String pics, String voices) throws BizFailure,
            ZYException {
        // Plain create uses the same keys as createForLocal and createForPush but calls the create
        // action.
        return request(MODULE_PERSONAL_LETTER, "create", "to_uid", uids,
                "company_id", currentOrgId, "content", content, "pic", pics,
                "voice", voices);
    }

    /**
     * 回复私信
     */
    public static JsonElement reply(int listId, String content, String pics,
                                    String voices) throws BizFailure, ZYException {
        // The group id goes under id here, not under list_id as in replyForLocal and replyForPush.
        return request(MODULE_PERSONAL_LETTER, "reply", "id", listId,
                "content", content, "pic", pics, "voice", voices);
    }

    /**
     * 删除私信
     */
    public static JsonElement deleteMember(int listId) throws BizFailure, ZYException {
        // Sends deleteMessageByListId with only the group id, under list_id.
        return request(MODULE_PERSONAL_LETTER, "deleteMessageByListId", "list_id",
                listId);
    }


    public static JsonElement share(String toids, int reltype, int relevancy, String content, String pic, String files) throws BizFailure, ZYException {

        // toids, pic and files are Strings passed through unchanged under to_uids, pic and file.
        return request(MODULE_PERSONAL_LETTER, "share", "to_uids", toids, "reltype", reltype, "relevancy", relevancy, "content", content, "pic", pic, "file", files);
    }


    public static JsonElement share(String toids, int reltype, int relevancy, String content, String pic, String files, String addontypedata) throws BizFailure, ZYException {

        // Same as the six-argument share but adds addon_type_data; the overloads differ only in
        // this last String.
        return request(MODULE_PERSONAL_LETTER, "share", "to_uids", toids, "reltype", reltype, "relevancy", relevancy, "content", content, "pic", pic, "file", files, "addon_type_data", addontypedata);
    }


}
