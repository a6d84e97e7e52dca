/*
 * Wraps the LookPersonApi module for job postings: publishing a posting, listing job types and
 * postings, reading one posting, and uploading a picture. Every method except uploadPic goes
 * through the inherited request helper. uploadPic posts a multipart form itself with FormPost and
 * also sends the current user's default organization as company_id. retrieveRecruitmentInfo
 * returns the reply as JSON text rather than as a JsonElement.
 */
package cn.ixsario.api.web;

import android.util.Log;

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
 * 招聘搜人相关模块
 */
public class RecruitmentWeb extends BaseWeb {
    /**
     * 招聘搜人模块
     */
    private static final String MODULE_RECRUITMENT = "LookPersonApi";

    /**
     * 发布招聘
     *
     * @param currentOrgId 当前机构
     * @param jobCategory  职位类型
     * @param remark       描述
     * @param position     职位
     * @param email        投递邮箱
     * @param pics         图片
     * @throws ZYException
     * @throws BizFailure
     */
    public static JsonElement publish(int currentOrgId, int jobCategory, String remark, String position, String email, String pics) throws BizFailure, ZYException {
        // jobCategory is sent under job here but under type in retrieveRecruitments, and the
        // picture list goes under pic as one String.
        return request(MODULE_RECRUITMENT, "publish", "company_id", currentOrgId, "job", jobCategory, "remark", remark, "position", position, "email", email, "pic", pics);
    }

    /**
     * 获取招聘类型列表
     *
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement retrieveJobCategories() throws BizFailure,
            ZYException {
        return request(MODULE_RECRUITMENT, "getJobTypes");
    }

    /**
     * 获取招聘信息
     *
     * @param currentOrgId 当前机构
     * @param jobCategory  招聘类型ID
     * @param maxRecruitId 最大招聘ID
     * @param count        获取数目
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement retrieveRecruitments(int currentOrgId, int jobCategory, int maxRecruitId, int count) throws BizFailure, ZYException {
        // Pages by max_id and count within one organization and one job type.
        return request(MODULE_RECRUITMENT, "getLookPerson", "company_id", currentOrgId, "type", jobCategory, "max_id", maxRecruitId, "count", count);
    }

    /**
     * 获取招聘详情
     *
     * @throws BizFailure
     * @throws ZYException
     */
    public static String retrieveRecruitmentInfo(int lookPersonId, int count) throws BizFailure, ZYException {
        JsonElement elementInfo = request(MODULE_RECRUITMENT, "getLookPersonInfo", "lookperson_id", lookPersonId, "count", count);
        // The JsonElement's toString gives the JSON text that is returned to the caller.
        return elementInfo.toString();
    }

    /**
     * 上传照片，只接受一张照片
     *
     * @param photo
     * @throws ZYException
     * @throws BizFailure
     */
    public static JsonElement uploadPic(File photo) throws ZYException,
            BizFailure {

        // The upload goes through FormPost rather than request, so the URL is built here.
        String requestUrl = buildRequestUrl(MODULE_RECRUITMENT, "upload");
        // The output of Compress.compressPic is the file content; the original name is kept and
        // the field is pic with type application/octet-stream.
        FormFile formFile = new FormFile(Compress.compressPic(photo), photo.getName(), "pic", "application/octet-stream");
        HashMap<String, String> params = new HashMap<String, String>();
        App appContext = (App) App.getAppContext();
        params.put("access_token", appContext.getAppSession().getToken());
        // company_id comes from the session's current user default organization, not from a
        // parameter, so the upload follows whichever organization is the default at call time.
        params.put("company_id", String.valueOf(appContext.getAppSession()
                .getCurrentUser().getDefaultOrgId()));
        params.put("from", "2");
        // Logs through android.util.Log, writing a masked literal instead of the token.
        Log.d("request param", "access_token：***");
        String response = FormPost.post(requestUrl, params, formFile);
        JsonElement responseElement = parseResponse(response);
        return responseElement;
    }

}
