/*
 * Wraps the ServiceApi module for service accounts: listing and searching them, following and
 * unfollowing, publishing messages or keyword replies to one, reading its messages, and uploading
 * a picture. Every method except uploadPic forwards an action name and parameter pairs to the
 * inherited request helper. uploadPic compresses the photo, posts it as a multipart form with
 * FormPost and parses the reply with parseResponse. No state is shared between calls.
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
 * 服务号相关模块
 */
public class ServingWeb extends BaseWeb {
    /**
     * 服务号模块
     */
    public static final String MODULE_SERVING = "ServiceApi";

    /**
     * 获取所有服务号
     *
     * @param userId
     * @param strProvince
     * @param strCity
     * @param isAll
     * @param maxWeiboId
     * @param keyword    输入的搜索关键字
     * @param count
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement retrieveServings(int userId, int strProvince, int strCity, boolean isAll, int maxWeiboId, String keyword, int count) throws BizFailure, ZYException {
        // isAll becomes all=1 when true and all=0 when false. Both branches otherwise send the
        // same fields: strProvince and strCity as ints under those keys, and the keyword under
        // service_name.
        return isAll ? request(MODULE_SERVING, "ReadServiceList", "user_id", userId, "strProvince", strProvince, "strCity", strCity, "all", 1, "max_id", maxWeiboId, "service_name", keyword, "count", count) : request(MODULE_SERVING, "ReadServiceList", "user_id", userId, "strProvince", strProvince, "strCity", strCity, "all", 0, "max_id", maxWeiboId, "service_name", keyword, "count", count);

    }

    /**
     * 关注服务号
     *
     * @param serviceId
     * @param userId
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement doFollow(int serviceId, int userId) throws BizFailure, ZYException {
        // DoFollow here and CancelFollow below take the same service_id and user_id pair, with the
        // user id supplied by the caller.
        return request(MODULE_SERVING, "DoFollow", "service_id", serviceId, "user_id", userId);
    }

    /**
     * 取消关注服务号
     *
     * @param serviceId
     * @param userId
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement cancelFollow(int serviceId, int userId) throws BizFailure, ZYException {
        return request(MODULE_SERVING, "CancelFollow", "service_id", serviceId, "user_id", userId);
    }

    /**
     * 发布信息到服务号
     *
     * @param serviceId
     * @param serviceCompanyId
     * @param content
     * @param pic
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement publishInfo(int serviceId, int serviceCompanyId, String content, String pic) throws BizFailure, ZYException {
        // Posts content and pic to the service identified by both service_id and
        // service_company_id.
        JsonElement retrieveInfoByKeyword = request(MODULE_SERVING, "PublishInfo", "service_id", serviceId, "service_company_id", serviceCompanyId, "content", content, "pic", pic);
        return retrieveInfoByKeyword;

    }

    /**
     * 服务号关键字回复
     *
     * @param serviceId
     * @param serviceCompanyId
     * @param keyword
     * @throws BizFailure
     * @throws ZYException
     */
    public static JsonElement publishByKeyword(int serviceId, int serviceCompanyId, String keyword) throws BizFailure, ZYException {
        // The keyword is sent under content, the same key PublishInfo uses for its text, with the
        // PublishKeyword action.
        JsonElement retrieveInfoByKeyword = request(MODULE_SERVING, "PublishKeyword", "service_id", serviceId, "service_company_id", serviceCompanyId, "content", keyword);
        return retrieveInfoByKeyword;

    }

    /**
     * 获取服务号消息列表
     *
     * @param serviceId
     * @param maxWeiboId -1 时不传 max_id
     * @param count
     */
    public static JsonElement retrieveServingMessages(int serviceId, int maxWeiboId, int count) throws BizFailure, ZYException {
        // Only exactly -1 leaves out max_id. -1 sends service_id and count, 0 sends max_id=0, and
        // 40 sends max_id=40. FavoriteWeb differs here, dropping max_id for any value of zero or
        // below.
        return maxWeiboId == -1 ? request(MODULE_SERVING, "GetServiceMessage", "service_id", serviceId, "count", count) : request(MODULE_SERVING, "GetServiceMessage", "service_id", serviceId, "max_id", maxWeiboId, "count", count);

    }

    /**
     * 上传照片，只接受一张照片
     *
     * @param photo
     * @throws ZYException
     * @throws BizFailure
     */
    public static JsonElement uploadPic(File photo) throws ZYException, BizFailure {

        // Builds the URL here since the upload goes through FormPost. The photo is compressed with
        // Compress.compressPic and sent in field pic as application/octet-stream.
        String requestUrl = buildRequestUrl(MODULE_SERVING, "upload");
        FormFile formFile = new FormFile(Compress.compressPic(photo), photo.getName(), "pic", "application/octet-stream");
        HashMap<String, String> params = new HashMap<String, String>();
        App appContext = (App) App.getAppContext();
        // Sends the session token and a fixed from value of 2 but no company_id, unlike
        // RecruitmentWeb.uploadPic; the log writes only a masked literal.
        params.put("access_token", appContext.getAppSession().getToken());
        params.put("from", "2");
        Log.d("request param", "access_token：***");
        String response = FormPost.post(requestUrl, params, formFile);
        JsonElement responseElement = parseResponse(response);
        return responseElement;

    }

}
