/*
 * Calls endpoints of the Api module: a multipart voice upload assembled here with FormPost, and a
 * WebSSO call through BaseWeb.request.
 */
package cn.ixsario.api.web;

import android.util.Log;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.binary.FormFile;
import cn.ixsario.api.biz.binary.FormPost;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class ApiWeb extends BaseWeb {
    public static final String MODULE_API = "Api";

    public static JsonElement uploadVoice(File f) throws ZYException, BizFailure {
        String url = buildRequestUrl(MODULE_API, "uploadVoice");
        FormFile formFile;
        try {
            formFile = new FormFile(new FileInputStream(f), f.getName(), "voice",
                    "application/octet-stream");
        } catch (FileNotFoundException e) {
            // A missing or unreadable file surfaces as a ZYException before any network use.
            throw new ZYException();
        }
        HashMap<String, String> param = new HashMap<String,String>();
        App app = (App)App.getAppContext();
        // Because this path bypasses BaseWeb.request, it adds the token and from=2 itself,
        // mirroring what request appends for non-auth modules.
        param.put("access_token", app.getAppSession().getToken());
        param.put("from", "2");
        Log.d("request param","access_token\uff1a"+"***");
        String result = FormPost.post(url, param, formFile);
        // parseResponse turns error codes in the reply into BizFailure.
        JsonElement response = parseResponse(result);
        return response;
    }

    public static JsonElement webSSO() throws BizFailure, ZYException {
        return request(MODULE_API, "WebSSO");
    }
}
