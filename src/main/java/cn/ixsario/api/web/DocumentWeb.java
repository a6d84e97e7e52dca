/*
 * Wraps each file action of the FileApi module as one static call. Every method passes the module
 * name, an action name and alternating parameter names and values to the inherited request helper,
 * and returns the JsonElement it gets back. No state is kept, so the calls can be made in any
 * order. Every method scopes its request to the organization id given as company_id.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

public class DocumentWeb extends BaseWeb {
    /**
     * 文件模块
     */
    public static final String MODULE_DOCUMENT = "FileApi";

    /**
     * 获取全校文件列表
     */
    public static JsonElement retrieveAllDocs(int currentOrgId)
            throws BizFailure, ZYException {
        return request(MODULE_DOCUMENT, "getAll", "company_id", currentOrgId);
    }

    /**
     * 保存文件到我的文件
     */
    public static JsonElement saveToMyDoc(String docId, int currentOrgId)
            throws BizFailure, ZYException {
        // docId is kept as a String and sent under id, beside the organization; removeFromMyFile
        // below uses the same id and company_id pair.
        return request(MODULE_DOCUMENT, "saveToMyFile", "id", docId,
                "company_id", currentOrgId);
    }

    /**
     * 删除我的文件中的某个文件
     */
    public static JsonElement deleteDoc(String docId, int currentOrgId)
            throws BizFailure, ZYException {
        return request(MODULE_DOCUMENT, "removeFromMyFile", "id", docId,
                "company_id", currentOrgId);
    }

    /**
     * 获取我的文件列表
     */
    public static JsonElement retrieveMyDocs(int currentOrgId)
            throws BizFailure, ZYException {
        // The four list calls from here on, myFile, messageFile, atmeFile and publicFile, differ
        // only in action name; each sends just the organization id.
        return request(MODULE_DOCUMENT, "myFile", "company_id", currentOrgId);
    }

    /**
     * 获取发给我的文件列表
     */
    public static JsonElement retrievePersonalDocs(int currentOrgId)
            throws BizFailure, ZYException {
        return request(MODULE_DOCUMENT, "messageFile", "company_id", currentOrgId);
    }

    /**
     * 获取文件@我的文件列表
     */
    public static JsonElement retrieveAtMeDocs(int currentOrgId)
            throws BizFailure, ZYException {
        return request(MODULE_DOCUMENT, "atmeFile", "company_id", currentOrgId);
    }

    /**
     * 获取公开的文件列表
     */
    public static JsonElement retrievePublicDocs(int currentOrgId)
            throws BizFailure, ZYException {
        return request(MODULE_DOCUMENT, "publicFile", "company_id", currentOrgId);
    }
}
