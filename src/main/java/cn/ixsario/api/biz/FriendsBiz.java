/*
 * Follow relations through FriendsWeb. follow and unfollow return the server's "is_followed" value
 * as a string. The paged methods map the JSON array with Gson to FollowedUser or FollowerUser and
 * widen it to BaseModel. The unpaged variants pass since 0 and count -1, then copy each entry into
 * an Employee wrapped in a non-department OrgStructNode.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.web.FriendsWeb;
import cn.ixsario.model.Employee;
import cn.ixsario.model.FollowedUser;
import cn.ixsario.model.FollowerUser;
import cn.ixsario.model.OrgStructNode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FriendsBiz extends BaseBiz {

	public static String follow(int uid) throws BizFailure, ZYException {
		// The response must be an object holding "is_followed"; getAsString returns its value as
		// text.
		return FriendsWeb.follow(uid).getAsJsonObject().get("is_followed")
				.getAsString();
	}

	public static String unfollow(int uid) throws BizFailure, ZYException {
		return FriendsWeb.unfollow(uid).getAsJsonObject().get("is_followed")
				.getAsString();
	}

	public static List<BaseModel> retrieveFollowings(int uid, int since_uid)
			throws BizFailure, ZYException {
		JsonElement json = FriendsWeb.retrieveFollowings(uid, since_uid,
				DEFAULT_PAGE_COUNT);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		// A JSON null payload makes fus null, and addAll then throws, so the response must be an
		// array.
		List<FollowedUser> fus = gson.fromJson(json,
				new TypeToken<List<FollowedUser>>() {
				}.getType());
		bms.addAll(fus);
		return bms;
	}

	public static List<OrgStructNode> retrieveFollowedUsers(int uid)
			throws BizFailure, ZYException {
		// Passes count -1 instead of a page size and since 0, so that one request fetches every
		// followed user.
		JsonElement json = FriendsWeb.retrieveFollowings(uid, 0, -1);
		List<OrgStructNode> orgStructNodes = new ArrayList<OrgStructNode>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowedUser> fus = gson.fromJson(json,
				new TypeToken<List<FollowedUser>>() {
				}.getType());
		for (FollowedUser fu : fus) {
			// Only id, name, face, pinyin name and sex are copied; other Employee fields keep
			// their defaults.
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			// false marks an employee node, as in CareBiz.retrieveContacts.
			orgStructNodes.add(new OrgStructNode(false, em));
		}
		return orgStructNodes;
	}

	public static List<BaseModel> retrieveFollowers(int uid, int since_uid)
			throws BizFailure, ZYException {
		// Same paging as retrieveFollowings, with entries read as FollowerUser.
		JsonElement json = FriendsWeb.retrieveFollowers(uid, since_uid,
				DEFAULT_PAGE_COUNT);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<FollowerUser> fus = gson.fromJson(json,
				new TypeToken<List<FollowerUser>>() {
				}.getType());
		bms.addAll(fus);
		return bms;
	}

	public static List<OrgStructNode> retrieveFollowers(int uid)
			throws BizFailure, ZYException {
		JsonElement json = FriendsWeb.retrieveFollowers(uid, 0, -1);
		List<OrgStructNode> orgStructNodes = new ArrayList<OrgStructNode>();
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Entries are read as FollowedUser here, so the copy below uses the FollowedUser getters.
		List<FollowedUser> fus = gson.fromJson(json,
				new TypeToken<List<FollowedUser>>() {
				}.getType());
		for (FollowedUser fu : fus) {
			Employee em = new Employee();
			em.setId(fu.getUserId());
			em.setName(fu.getUserName());
			em.setFace(fu.getUserFace());
			em.setUnamePy(fu.getPy());
			em.setSex(fu.getSex());
			// Each follower becomes a non-department employee node, in the order the server
			// returned them.
			orgStructNodes.add(new OrgStructNode(false, em));
		}
		return orgStructNodes;
	}

}
