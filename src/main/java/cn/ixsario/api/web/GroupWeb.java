/*
 * Maps actions of the GroupApi module onto static calls to the inherited request helper. These
 * cover creating a group, listing groups and members, handling join applications and invitations,
 * reading group posts and topics, leaving or disbanding, and sharing. Nothing is held between
 * calls. Most methods return the JsonElement untouched, but retrieveGroupWeibos and
 * retrieveGroupTopicDetail turn it into its JSON text. createGroup uses AppConfig.OFFICIAL_ORG_ID
 * rather than an organization given by the caller.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;

/**
 * 班级群相关模块
 */
public class GroupWeb extends BaseWeb {

    /**
     * 班级群
     */
    public static final String MODULE_GROUP = "GroupApi";


    /**
     * 申请创建群
     */
    public static JsonElement createGroup(String groupName, String remark,
                                          String logoUrl) throws BizFailure, ZYException {
        // The group is requested under the fixed official organization, so the caller cannot
        // choose company_id; remark and logo are passed through as given.
        return request(MODULE_GROUP, "createGroup", "company_id",
                AppConfig.OFFICIAL_ORG_ID, "group_name", groupName, "remark",
                remark, "logo", logoUrl);
    }

    /**
     * 获取群列表
     */
    public static JsonElement retrieveGroups(int currentOrgId, int userId,
                                             boolean isAll, int maxId, String key, int count)
            throws BizFailure, ZYException {
        // isAll is sent as all=1 when true and all=0 when false. Both branches send the same other
        // fields, including key as the group_name filter and max_id and count for paging.
        return isAll ? request(MODULE_GROUP, "ReadGroupList", "company_id",
                currentOrgId, "user_id", userId, "all", 1, "max_id", maxId,
                "group_name", key, "count", count) : request(MODULE_GROUP,
                "ReadGroupList", "company_id", currentOrgId, "user_id", userId,
                "all", 0, "max_id", maxId, "group_name", key, "count", count);
    }

    /**
     * 申请加群
     */
    public static JsonElement apply(int groupId, String applicationReason)
            throws BizFailure, ZYException {
        // Only the group id and the reason text, under remark, are sent; no user id goes with the
        // application.
        return request(MODULE_GROUP, "AddApply", "group_id", groupId, "remark",
                applicationReason);
    }

    /**
     * 同意加群申请
     */
    public static JsonElement agreeApplication(int groupId, int applicantId,
                                               int companyId) throws BizFailure, ZYException {
        // AgreeApply here and IgnoreApply below take the same group_id, user_id and company_id
        // triple, so approving and rejecting differ by action name alone.
        return request(MODULE_GROUP, "AgreeApply", "group_id", groupId,
                "user_id", applicantId, "company_id", companyId);
    }

    /**
     * 拒绝加群申请
     */
    public static JsonElement disagreeApplication(int groupId, int applicantId,
                                                  int companyId) throws BizFailure, ZYException {
        return request(MODULE_GROUP, "IgnoreApply", "group_id", groupId,
                "user_id", applicantId, "company_id", companyId);
    }

    /**
     * 获取群成员列表
     */
    public static JsonElement retrieveGroupMembers(int groupId, boolean isAll,
                                                   int maxId, int count) throws BizFailure, ZYException {
        // Unlike retrieveGroups, the all flag goes to request as the boolean itself rather than as
        // 1 or 0.
        return request(MODULE_GROUP, "GetGroupMembers", "group_id", groupId,
                "all", isAll, "max_id", maxId, "count", count);
    }


    /**
     * 获取群微博列表
     */
    public static String retrieveGroupWeibos(int currentOrgId, int groupId,
                                             int maxId, int count) throws BizFailure, ZYException {
        JsonElement responseElement = request(MODULE_GROUP,
                "GetGroupWeibo", "company_id", currentOrgId, "group_id", groupId,
                "max_id", maxId, "count", count);
        // Returns the response's JSON text through JsonElement.toString, so callers receive a
        // String rather than the element.
        return responseElement.toString();
    }


    /**
     * 获取群话题列表
     */
    public static JsonElement retrievetGroupTopics(int currentOrgId, int groupId) throws BizFailure, ZYException {

        return request(MODULE_GROUP, "GetGroupTopics", "company_id",
                currentOrgId, "group_id", groupId);
    }

    /**
     * 获取群话题详情
     */
    public static String retrieveGroupTopicDetail(String topic,
                                                  int currentCompanyId, int groupId, int maxId, int count) throws BizFailure, ZYException {
        // Same conversion to JSON text as retrieveGroupWeibos. The topic string is sent under
        // topic together with the group and paging fields.
        JsonElement responseElement = request(MODULE_GROUP,
                "GetGroupTopicDetail", "topic", topic, "company_id",
                currentCompanyId, "group_id", groupId, "max_id", maxId, "count", count);
        return responseElement.toString();
    }

    /**
     * 退出群
     *
     * @param group_id
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement exitGroup(int group_id) throws BizFailure, ZYException {
        // Leaving sends only group_id, whereas disbanding below also sends company_id.
        return request(MODULE_GROUP, "exitGroup", "group_id", group_id);
    }

    /**
     * 解散群
     *
     * @param group_id
     * @param company_id
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement disbandGroup(int group_id, int company_id) throws BizFailure, ZYException {
        return request(MODULE_GROUP, "deleteGroup", "group_id", group_id, "company_id", company_id);
    }

    /**
     * 同意入群邀请
     *
     * @param messageId
     * @param groupId
     * @throws BizFailure
     * @throws ZYException
     */

    public static JsonElement agreeInvitation(int messageId, int groupId) throws BizFailure, ZYException {
        // Accepting needs both the invitation message id and the group id; rejecting through
        // IgnorInvite needs only message_id.
        return request(MODULE_GROUP, "AgreeInvite", "message_id", messageId, "group_id", groupId);
    }

    /**
     * 拒绝入群邀请
     *
     * @param messageId
     * @throws BizFailure
     * @throws ZYException
     */


    public static JsonElement disagreeInvitation(int messageId) throws BizFailure, ZYException {
        return request(MODULE_GROUP, "IgnorInvite", "message_id", messageId);
    }


    public static JsonElement share(String groupIds, int relType, int relevanct, String content) throws BizFailure, ZYException {
        // groupIds arrives as one String and is sent as is under group_ids. The parameter
        // relevanct is sent under the key relevancy, next to reltype and content.
        return request(MODULE_GROUP, "share", "group_ids", groupIds, "reltype", relType, "relevancy", relevanct, "content", content);
    }


}
