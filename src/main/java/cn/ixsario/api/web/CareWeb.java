/*
 * Wraps CareApi endpoints on top of BaseWeb.request, so each call gets its connectivity check,
 * session token and envelope parsing from there. Most methods return the result element's JSON
 * text via toString for the caller to parse. publishCare reads the result as a boolean, and
 * deleteCare discards it and relies on exceptions to report errors.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

public class CareWeb extends BaseWeb {
    private static final String MODULE_CARE = "CareApi";

    public static Boolean publishCare(int type, String orgIds, String content, int nSenderCate,
            String nReceiver, String picJson, String audioJson, String videoJson)
            throws BizFailure, ZYException {
        JsonElement response = request(MODULE_CARE, "PublishCare", "type", type, "company_id",
                orgIds, "content", content, "sender_cate", nSenderCate, "receiver", nReceiver,
                "pic", picJson, "voice", audioJson, "video", videoJson);
        try {
            // A null, object or array result throws here and becomes a ZYException without a
            // cause.
            return response.getAsBoolean();
        } catch (Exception ex) {
            throw new ZYException();
        }
    }

    public static String GetCareInfoList(String year, String month, String orgId, int nReceiver,
            int since_id, int max_id) throws BizFailure, ZYException {
        // The receiver id is sent under the name studentid, alongside since_id and max_id.
        JsonElement responseStr = request(MODULE_CARE, "GetCareInfoList", "orgid", orgId, "year",
                year, "month", month, "studentid", nReceiver, "since_id", since_id, "max_id",
                max_id);
        return responseStr.toString();
    }

    public static String GetInitCareInfoList(String orgId, int nStudentId) throws BizFailure,
            ZYException {
        JsonElement responseStr = request(MODULE_CARE, "GetInitCareInfoList", "orgid", orgId,
                "studentid", nStudentId);
        return responseStr.toString();
    }

    public static String retrieveContacts(int nOrgId) throws BizFailure, ZYException {
        JsonElement response = request(MODULE_CARE, "GetStudents", "orgid", nOrgId);
        return response.toString();
    }

    public static String GetCareRemark(int nUid) throws BizFailure, ZYException {
        JsonElement response = request(MODULE_CARE, "GetCareRemark", "uid", nUid);
        return response.toString();
    }

    public static String GetCareInfoHisList(int nOrgId, int nUserId, int max_id, int count)
            throws BizFailure, ZYException {
        JsonElement response = null;
        // A max_id of zero or less asks for the first page with count items; a positive max_id
        // pages from that id and sends no count. For example, max_id 0 with count 20 sends orgid,
        // receiver and count=20.
        if (max_id <= 0) {
            response = request(MODULE_CARE, "GetCareInfoHisList", "orgid", nOrgId, "receiver",
                    nUserId, "count", count);
        } else {
            response = request(MODULE_CARE, "GetCareInfoHisList", "orgid", nOrgId, "receiver",
                    nUserId, "max_id", max_id);
        }
        return response.toString();
    }

    public static String GetCareRank(String orgId, long begin_time, long end_time)
            throws BizFailure, ZYException {
        // Calls the GetCareValueTeacher endpoint, passing the two times as longs unchanged.
        JsonElement response = request(MODULE_CARE, "GetCareValueTeacher", "orgid", orgId,
                "begin_time", begin_time, "end_time", end_time);
        return response.toString();
    }

    public static String retrieveGroups(int nOrgId, int nUserId) throws BizFailure, ZYException {
        JsonElement response = request(MODULE_CARE, "GetCareGroup", "orgid", nOrgId, "uid", nUserId);
        return response.toString();
    }

    public static String getStudentsInGroup(int nGroupId) throws BizFailure, ZYException {
        JsonElement response = request(MODULE_CARE, "GetStudentsInGroup", "groupid", nGroupId);
        return response.toString();
    }

    public static void deleteCare(int nCareId,int nOrgId,int studentID) throws BizFailure, ZYException {
        // The result is ignored; failures still arrive as BizFailure or ZYException from request.
        request(MODULE_CARE, "DeleteCareRefresh", "id", nCareId, "orgid", nOrgId, "studentid", studentID);
    }
}
