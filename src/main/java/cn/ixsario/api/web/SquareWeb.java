/*
 * Wraps actions of the "SquareApi" module through the inherited request helper, which takes a
 * module, an action name and alternating key/value pairs. Activity and policy lists page with
 * company_id, max_id and count. The info methods and retrieveComments turn the reply into a JSON
 * string, and the others hand back the JsonElement.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

public class SquareWeb extends BaseWeb {
	
	public static final String MODULE_SQUARE = "SquareApi";
	
	/**
	 * InitFind is sent with no key/value pairs at all.
	 */
	public static JsonElement retrieveSG() throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "InitFind");
	}
	
	public static JsonElement retrieveActivities(int companyId, int maxId, int count) 
			throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "getActivities", 
				"company_id", companyId,
				"max_id", maxId,
				"count", count);
	}
	
	public static String retrieveActivityInfo(int activityId, int count) 
			throws BizFailure, ZYException {
		JsonElement json = request(MODULE_SQUARE, "getActivityInfo", 
				"activity_id", activityId,
				"count", count);
		return json.toString();
	}
	
	public static JsonElement retrievePolicies(int companyId, int maxId, int count) 
			throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "getPolicy", 
				"company_id", companyId,
				"max_id", maxId,
				"count", count);
	}
	
	public static String retrievePolicyInfo(int policyId, int count) 
			throws BizFailure, ZYException {
		JsonElement json = request(MODULE_SQUARE, "getPolicyInfo", 
				"policy_id", policyId,
				"count", count);
		return json.toString();
	}
	
	public static JsonElement comment(int type, int appId, int appUid, String content, 
			int toId) throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "doAddComment",
				"type", type,
				"appid", appId,
				"appuid", appUid,
				"comment", content,
				"toid", toId);
	}
	
	/**
	 * This takes appId first and type second, the reverse of comment(), so swapping the two int
	 * arguments still compiles but sends each value under the other key.
	 */
	public static String retrieveComments(int appId, int type, int maxId, int count) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_SQUARE, "getAppComment", 
				"type", type,
				"appid", appId,
				"max_id", maxId,
				"count", count);
		return json.toString();
	}
	
	public static JsonElement deleteComment(int commentId) throws BizFailure, ZYException {
		return request(MODULE_SQUARE, "deleteComment", 
				"comment_id", commentId);
	}
	
}
