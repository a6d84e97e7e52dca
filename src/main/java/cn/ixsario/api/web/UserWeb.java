/*
 * Profile and account calls for the "UserApi" module: user info by explicit token, push client
 * binding, new-item counts, user lookup, profile update and avatar upload. Most go through the
 * inherited request helper. updateFace posts a multipart form itself using the session's access
 * token.
 */
package cn.ixsario.api.web;

import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.binary.FormFile;
import cn.ixsario.api.biz.binary.FormPost;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

public class UserWeb extends BaseWeb {
	
	public static final String MODULE_USER = "UserApi";
	
	public static JsonElement getUserInfo(String token) throws BizFailure, ZYException {
		 return requestWithTokenMaunally(MODULE_USER, "user_info", token);
	}
	
	public static JsonElement bindClientForPush(String clientId, int version) 
			throws BizFailure, ZYException {
		return request(MODULE_USER, "bindClient", 
				"client_id", clientId,
				"version", version);
	}
	
	public static JsonElement countNew(int organizationId, int sinceId1, int sinceId2, 
			int sinceId3, int sinceId4, int sinceMaxSchoolLetter, int schoolId) throws ZYException, BizFailure {
		return request(MODULE_USER, "countNew", 
				"company_id", organizationId, 
				"since_id1", sinceId1, 
				"since_id2", sinceId2, 
				"since_id3", sinceId3, 
				"since_id4", sinceId4, 
				"since_sch_lett", sinceMaxSchoolLetter, 
				"schoolid", schoolId);
	}

	/**
	 * Picks which key identifies the user. With userId 0 and userName null no key is sent. A
	 * nonzero userId wins even if a name is also given, and otherwise the name goes as username.
	 * For example detail(0, "x") sends username=x and detail(7, "x") sends user_id=7.
	 */
	public static JsonElement detail(int userId, String userName) throws ZYException, BizFailure {
		JsonElement j;
		if(userId == 0 && userName == null) {
			j = request(MODULE_USER, "detail");
		} else if(userId != 0) {
			j = request(MODULE_USER, "detail", "user_id", userId);
		} else {
			j = request(MODULE_USER, "detail", "username", userName);
		}
		return j;
	}
	
	public static JsonElement show(int organizationId, int type, String identity) throws ZYException, BizFailure {
		// The type argument is sent as user_id and identity as user_name.
		JsonElement json = request(MODULE_USER, "show",
				"company_id", organizationId, 
				"user_id", type, 
				"user_name", identity);
		return json;
	}

	public static JsonElement update(String userName, String email,
			int sex, int provinceCode, int cityCode, String mood, int birthday)
			throws BizFailure, ZYException {
		// Null strings are replaced by "" so every key is always sent with a value.
		return request(MODULE_USER, "update",
						"user_name", userName == null ? "" : userName, 
						"email", email == null ? "" : email, 
						"sex", sex, 
						"province_id", provinceCode, 
						"city_id", cityCode, 
						"mood", mood == null ? "" : mood, 
						"birthday", birthday);
	}
	
	/**
	 * Posts the compressed image under form field "Filedata" with the session token. Unlike the
	 * supply-demand and weibo uploads, it sends no company_id.
	 */
	public static JsonElement updateFace(File file) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_USER, "updateFace");
		FormFile f = new FormFile(Compress.compressPic(file), file.getName(), "Filedata", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();
		
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("from", "2");
		String rs = FormPost.post(url, param, f);
		JsonElement json = parseResponse(rs);
		return json;
	}
}
