/*
 * Converts UserWeb replies into User, UserDetail and NewMessageCount models, and forwards profile,
 * push binding and avatar updates to UserWeb. getUserInfo also stores care_compare_value in the
 * App extension state. It then reorders the user's organizations so that the one with
 * AppConfig.OFFICIAL_ORG_ID comes first. The detail overloads fill the unused identifier with 0 or
 * null. countNew adjusts the weibo count when the requested organization is not the current user's
 * default one.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.api.web.UserWeb;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.model.UserDetail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBiz extends BaseBiz {

	public static User getUserInfo(String accessToken) throws BizFailure,
			ZYException {
		JsonElement element = UserWeb.getUserInfo(accessToken);
		try {
			// The reply is parsed again with org.json only to read care_compare_value. If the key
			// is missing or not an integer, the stack trace is printed and the stored value stays
			// as it was.
			JSONObject json = new JSONObject(element.toString());
			App.AppExtend().setCareCompareValue(json.getInt("care_compare_value"));
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		Gson gson = new GsonBuilder().serializeNulls().create();
		User user = gson.fromJson(element, User.class);

		// 将官方机构移到列表的最前端
		List<Organization> orgs = user.getOrganizations();
		if (orgs != null) {
			// This probe carries only the id. indexOf finds the official organization only if
			// Organization.equals treats objects with the same id as equal.
			Organization officalOrg = new Organization();
			officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
			int index = orgs.indexOf(officalOrg);
			// For example, [A, Official, B] gives index 1 and becomes [Official, A, B]. If the
			// official organization is absent, the list is unchanged; only its first occurrence is
			// moved.
			if (index != -1) {
				Organization officalOrg1 = orgs.get(index);
				orgs.remove(index);
				orgs.add(0, officalOrg1);
			}
		}
		return user;
	}

	/** 客户端绑定，用于推送 */
	public static void bindClientForPush(String clientId, int verId)
			throws BizFailure, ZYException {
		UserWeb.bindClientForPush(clientId, verId);
	}

	public static UserDetail detail() throws BizFailure, ZYException {
		// Passes 0 and null, leaving it to UserWeb.detail to pick the user when neither identifier
		// is given.
		return detail(0, null);
	}

	public static UserDetail detail(int userId) throws BizFailure, ZYException {
		return detail(userId, null);
	}

	public static UserDetail detail(String userName) throws BizFailure,
			ZYException {
		return detail(0, userName);
	}

	/** 获取用户详细信息 */
	public static UserDetail detail(int userId, String userName)
			throws BizFailure, ZYException {
		JsonElement element = UserWeb.detail(userId, userName);
		Gson gson = new GsonBuilder().serializeNulls().create();
		UserDetail userDetail = gson.fromJson(element, UserDetail.class);
		return userDetail;
	}

	/** 获取新消息数量 */
	public static NewMessageCount countNew(int orgId, int sinceID1,
			int sinceID2, int sinceID3,
			int sinceID4, int maxSchoolLetterId, int schoolId) throws BizFailure, ZYException {
		JsonElement element = UserWeb.countNew(orgId, sinceID1, sinceID2,
				sinceID3, sinceID4, maxSchoolLetterId, schoolId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		NewMessageCount newMsgcount = gson.fromJson(element, NewMessageCount.class);
		// Compares against the current user's default organization; for any other organization,
		// updateWeiboCount adjusts the parsed counts before they are returned.
		if (orgId != App.getCurrentUser().getDefaultOrgId()) {
			newMsgcount.updateWeiboCount();
		}
		return newMsgcount;
	}

	public static void update(User user) throws BizFailure, ZYException {
		// Only these seven fields are sent; other User fields are not updated by this call.
		UserWeb.update(user.getUserName(), user.getEmail(), user.getSex(),
				user.getProvince(), user.getCity(), user.getMood(), user.getBirthday());
	}

	public static String updateFace(File file) throws BizFailure, ZYException {
		// The reply is a JSON string, the new face's address: returned as that string, without quotes.
		return UserWeb.updateFace(file).getAsString();
	}
}
