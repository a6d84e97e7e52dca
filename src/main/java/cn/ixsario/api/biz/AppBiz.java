/*
 * Fetches the apps configured for an organisation and maps the JSON array to a list of OrgApp with
 * Gson.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.api.web.AppWeb;
import cn.ixsario.model.OrgApp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppBiz extends BaseBiz {

	/**
	 * 得到机构已经配置的应用
	 * 
	 * @param orgId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static List<OrgApp> retrieveAllApps(int orgId) throws BizFailure,
			ZYException {
		JsonElement json = AppWeb.getAllApps(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken keeps the generic element type so Gson builds OrgApp items; a
		// JSON null payload yields null instead of a list.
		List<OrgApp> oas = gson.fromJson(json, new TypeToken<List<OrgApp>>() {
		}.getType());
		return oas;
	}

}
