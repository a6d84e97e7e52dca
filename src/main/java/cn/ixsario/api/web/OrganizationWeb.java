/*
 * Wraps the OrganizationApi module: listing, searching, creating, joining and leaving
 * organizations, reading one organization's details, setting the mobile default organization,
 * approving or rejecting new members, and sharing. Each method forwards an action name and its
 * parameter pairs to the inherited request helper and returns its JsonElement. No state is shared,
 * so the calls can be made in any order.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * 机构相关模块
 */
public class OrganizationWeb extends BaseWeb {

    private static final String MODULE_ORGANIZATION = "OrganizationApi";

    public static JsonElement retrieveOrganizations() throws BizFailure,
            ZYException {
        // getOrgList is sent with no parameters beyond the module and action.
        return request(MODULE_ORGANIZATION, "getOrgList");
    }

    public static JsonElement joinOrganization(int organizationId,
                                               String realName) throws BizFailure, ZYException {
        // The caller's real name goes with the join request under user_name, the same key
        // CreateCompany uses.
        return request(MODULE_ORGANIZATION, "DoJoinCompany", "company_id",
                organizationId, "user_name", realName);
    }

    public static JsonElement exitOrganization(int organizationId) throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "exitCompany", "company_id", organizationId);
    }

    public static JsonElement searchOrganization(String companyName, int maxId, int count)
            throws BizFailure, ZYException {
        // Search pages by max_id and count like the other list calls, with the name filter under
        // company_name.
        return request(MODULE_ORGANIZATION, "SearchCompany", "company_name",
                companyName, "max_id", maxId, "count", count);
    }

    public static JsonElement createOrganization(String companyName,
                                                 String shortName, String realName, boolean checkApply)
            throws BizFailure, ZYException {
        // The boolean is turned into a number: checkApply true sends check_apply=1, and false
        // sends 0.
        return request(MODULE_ORGANIZATION, "CreateCompany", "company_name",
                companyName, "short_name", shortName, "user_name", realName, "check_apply", !checkApply ? 0 : 1);
    }

    /**
     * 获取机构信息
     *
     * @param currentOrgId
     */
    public static JsonElement retrieveOrganizationDetail(int currentOrgId) throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "GetOrganizeInfo", "company_id", currentOrgId);
    }

    /**
     * 设置移动端最近使用的机构
     */
    public static JsonElement setCurrentOrgForMobile(int currentOrgId) throws BizFailure, ZYException {
        // Only the organization id is sent; the action name alone marks it as the mobile default.
        return request(MODULE_ORGANIZATION, "SetDefaultOrgForMobile", "company_id", currentOrgId);
    }

    /**
     * 批准新生
     *
     * @param companyId
     * @param uid
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement agreeFreshman(int companyId, int uid)
            throws BizFailure, ZYException {
        // agreeFreshman here and ignorFreshman below take the same company_id and user_id pair and
        // differ only in action.
        return request(MODULE_ORGANIZATION, "agreeFreshman", "company_id", companyId, "user_id", uid);
    }

    /**
     * 拒绝新生
     *
     * @param companyId
     * @param uid
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement disagreeFreshman(int companyId, int uid)
            throws BizFailure, ZYException {
        return request(MODULE_ORGANIZATION, "ignorFreshman", "company_id", companyId, "user_id", uid);
    }

    public static JsonElement share(String company_ids, int reltype, int relevancy, String content) throws BizFailure, ZYException {
        // company_ids is a single String sent as is. The same reltype, relevancy and content
        // fields appear in the share calls of GroupWeb and PersonalLetterWeb.
        return request(MODULE_ORGANIZATION, "share", "company_ids", company_ids, "reltype", reltype, "relevancy", relevancy, "content", content);
    }

}
