/*
 * Client calls for the "SupplyDemandApi" module: listing, detail, publishing and a file upload.
 * The list and publish calls send their enum arguments as getVal() values through the inherited
 * request helper. upload builds a multipart form itself and reads the access token and default
 * organisation id from the application session.
 */
package cn.ixsario.api.web;

import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.binary.FormFile;
import cn.ixsario.api.biz.binary.FormPost;
import cn.ixsario.model.SupplyDemand;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

public class SupplyDemandWeb extends BaseWeb {
	
	private static final String MODULE_SUPPLY_DEMAND = "SupplyDemandApi";
	
	public static JsonElement retrieveSupplyDemands(int organizationId, SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, int maxId, int count)
			throws BizFailure, ZYException {
		// Both enums are turned into values with getVal(), so a null category or type throws
		// NullPointerException before any request is made.
		return request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemand",
				"company_id", organizationId, 
				"type", type.getVal(),
				"category", category.getVal(), 
				"max_id", maxId,
				"count", count);
	}
	
	public static String retrieveSupplyDemandInfo(int supplyDemandId, int type, int count)
			throws BizFailure, ZYException {
		JsonElement json = request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemandInfo", 
				"supplyordemand_id", supplyDemandId, 
				"type", type,
				"count", count);
		return json.toString();
	}
	
	public static JsonElement publish(int organizationId, SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, 
			String content, String picData, String file) throws BizFailure, ZYException {
		return request(MODULE_SUPPLY_DEMAND, "publish", 
				"company_id", organizationId,
				"content", content,
				"type", type.getVal(),
				"category", category.getVal(),
				"pic", picData,
				"file", file);
	}
	
	
	/**
	 * Compresses the picture with Compress.compressPic and posts it as form field "pic" through
	 * FormPost instead of request, so the token and company id are put into param here by hand.
	 */
	public static JsonElement upload(File file, int count) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_SUPPLY_DEMAND, "upload");
		FormFile f = new FormFile(Compress.compressPic(file), file.getName(), "pic", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();
		
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");
		// The count argument is sent under the key "type", not "count".
		param.put("type", String.valueOf(count));
		
		
		String rs = FormPost.post(url, param, f);
		JsonElement json = parseResponse(rs);
		return json;
	}
	
}
