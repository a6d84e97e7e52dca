/*
 * Posts company_id set to the given organization id to AppApi/getAllWebApp and returns the parsed
 * result element.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

public class AppWeb extends BaseWeb {
    public static final String MODULE_API = "AppApi";

    public static JsonElement getAllApps(int orgId) throws ZYException, BizFailure {
        return request(MODULE_API, "getAllWebApp", "company_id", orgId);
    }
}
