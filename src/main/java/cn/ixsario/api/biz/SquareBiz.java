/*
 * Turns SquareWeb replies into model objects for groups and services, activity and policy pages,
 * their detail pages with comments, and comment posting, listing and deletion; a separate method
 * checks for a new app version. The list methods pass maxId and a fixed page size of 20, parse the
 * array with Gson, and run genPicsAndFiles on each item. The detail methods take the raw reply
 * string and return null when it is exactly "{}". Otherwise they read the nested record and call
 * constructCommentInfo on the same reply to get the comment list and total. JSON errors in these
 * helpers become a ZYException with no message or cause.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.android.utils.HttpUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.api.web.SquareWeb;
import cn.ixsario.model.Activity;
import cn.ixsario.model.ActivityInfo;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.Group;
import cn.ixsario.model.Policy;
import cn.ixsario.model.PolicyInfo;
import cn.ixsario.model.Serving;
import cn.ixsario.model.VersionDescription;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台API业务类
 */
public class SquareBiz extends BaseBiz {

	/**
	 * Holds both lists from a single reply; Gson fills the fields by the keys GroupData and
	 * ServiceData, and a key missing from the reply leaves its field null.
	 */
	public static class SG {
		@SerializedName("GroupData")
		private List<Group> mGroups;
		@SerializedName("ServiceData")
		private List<Serving> mServings;

		public List<Group> getGroups() {
			return mGroups;
		}

		public void setGroups(List<Group> groups) {
			this.mGroups = groups;
		}

		public List<Serving> getServings() {
			return mServings;
		}

		public void setServings(List<Serving> servings) {
			this.mServings = servings;
		}
	}

	/** 获取圈子和服务列表 */
	public static SquareBiz.SG retrieveSG() throws BizFailure, ZYException {
		JsonElement result = SquareWeb.retrieveSG();
		// serializeNulls only affects writing JSON, so for the fromJson calls in this class it
		// does not change the result.
		Gson gson = new GsonBuilder().serializeNulls().create();
		SquareBiz.SG sg = gson.fromJson(result, SG.class);
		return sg;
	}

	/** 获取政务或公告信息 */
	public static List<BaseModel> retrieveActivities(int orgId, int maxId)
			throws BizFailure, ZYException {
		// Each request asks for a fixed page of 20; the caller pages by passing a new maxId.
		JsonElement result = SquareWeb.retrieveActivities(orgId, maxId, 20);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds Activity
		// objects rather than generic maps.
		List<Activity> activities = gson.fromJson(result,
				new TypeToken<List<Activity>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (Activity sg : activities) {
			try {
				// A JSONException from attachment parsing is dropped so one bad item does not fail
				// the page; the item is still added, with whatever genPicsAndFiles set before it
				// threw.
				sg.genPicsAndFiles();
			} catch (JSONException e) {
			}
			models.add(sg);
		}
		return models;
	}

	public static List<BaseModel> retrieveActivities(int maxId)
			throws BizFailure, ZYException {
		// Delegates with orgId 0.
		return retrieveActivities(0, maxId);
	}

	/** 获取政务或公告信息详情 */
	public static ActivityInfo retrieveActivityInfo(int activityId)
			throws BizFailure, ZYException {
		// Unlike the list calls, the reply comes back as a raw string, because it is parsed twice:
		// once for the activity and once for its comments. The fixed 10 is passed through
		// unchanged.
		String result = SquareWeb.retrieveActivityInfo(activityId, 10);
		return constructActivityInfo(result);
	}

	/** 获取政策法规文件 */
	public static List<BaseModel> retrievePolicies(int orgId, int maxId)
			throws BizFailure, ZYException {
		JsonElement result = SquareWeb.retrievePolicies(orgId, maxId, 20);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Policy> policies = gson.fromJson(result,
				new TypeToken<List<Policy>>() {
				}.getType());

		List<BaseModel> models = new ArrayList<BaseModel>();
		for (Policy p : policies) {
			try {
				// Same rule as for activities: a failure here is ignored and the policy is kept.
				p.genPicsAndFiles();
			} catch (JSONException e) {
			}
			models.add(p);
		}
		return models;
	}

	public static List<BaseModel> retrievePolicies(int maxId)
			throws BizFailure, ZYException {
		return retrievePolicies(0, maxId);
	}

	/**
	 * 获取政策法规文件详情
	 */
	public static PolicyInfo retrievePolicyInfo(int policyId)
			throws BizFailure, ZYException {
		String result = SquareWeb.retrievePolicyInfo(policyId, 10);
		return constructPolicyInfo(result);
	}

	public static AppComment comment(int type, int appid, int appuid,
			String comment, int toid) throws BizFailure, ZYException {
		JsonElement result = SquareWeb.comment(type, appid, appuid, comment,
				toid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		AppComment c = gson.fromJson(result, AppComment.class);
		return c;
	}

	public static AppCommentInfo retrieveComment(int appId, int type,
			int maxId) throws BizFailure, ZYException {
		// Comments are fetched 20 at a time, paged by maxId like the activity and policy lists.
		String result = SquareWeb.retrieveComments(appId, type, maxId, 20);
		return constructCommentInfo(result);
	}

	/**
	 * Expects one JSON object holding the comment array under "comments" and the integer total
	 * under "comment". The array is read back as text and parsed again with Gson. A missing key or
	 * a non-numeric total makes org.json throw, and that surfaces as ZYException.
	 */
	private static AppCommentInfo constructCommentInfo(String strMsg)
			throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");
			AppCommentInfo comment = new AppCommentInfo();
			Gson gson = new GsonBuilder().serializeNulls().create();
			ArrayList<AppComment> commentInfos = gson.fromJson(strComment,
					new TypeToken<List<AppComment>>() {
					}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);
			return comment;
		} catch (JSONException ex) {
			throw new ZYException();
		}
	}

	private static ActivityInfo constructActivityInfo(String strMsg)
			throws ZYException {
		try {
			// This instance is discarded when the reply is "{}".
			ActivityInfo activityInfo = new ActivityInfo();
			// The match is exact: a reply such as "{ }" goes on to parsing, where
			// getString("activity") fails and a ZYException is thrown instead of returning null.
			if (strMsg.equals("{}")) {
				activityInfo = null;
			} else {

				String strInfo = new JSONObject(strMsg).getString("activity");
				Gson gson = new GsonBuilder().serializeNulls().create();
				Activity act = gson.fromJson(strInfo, Activity.class);
				// Unlike in the list methods, an attachment parsing failure here is not ignored:
				// it aborts the whole detail call with ZYException.
				act.genPicsAndFiles();

				// This parses strMsg a second time, so the reply must carry "comments" and
				// "comment" beside "activity", or the whole call fails.
				AppCommentInfo comment = constructCommentInfo(strMsg);
				activityInfo.setActivity(act);
				activityInfo.setActivityComment(comment);
			}
			return activityInfo;
		} catch (JSONException ex) {
			throw new ZYException();
		}
	}

	private static PolicyInfo constructPolicyInfo(String strMsg)
			throws ZYException {
		try {
			PolicyInfo policyInfo = new PolicyInfo();
			if (strMsg.equals("{}")) {
				policyInfo = null;
			} else {

				String strInfo = new JSONObject(strMsg).getString("policy");
				// Comments are parsed before the policy here, so a reply missing them fails before
				// the policy record is read; either way the caller gets ZYException.
				AppCommentInfo comment = constructCommentInfo(strMsg);
				Gson gson = new GsonBuilder().serializeNulls().create();
				Policy policy = gson.fromJson(strInfo, Policy.class);
				policy.genPicsAndFiles();
				policyInfo.setPolicy(policy);
				policyInfo.setPolicyComment(comment);
			}
			return policyInfo;
		} catch (JSONException ex) {
			throw new ZYException();
		}
	}

	/** 删除评论 */
	public static void deleteComment(int commentId) throws BizFailure,
			ZYException {
		SquareWeb.deleteComment(commentId);
	}

	/** 检测新版本并获取新版本描述 */
	public static VersionDescription detectNewVersion() throws ZYException {
		try {
			// The URL is the only argument passed, and the whole reply body comes back as a
			// string.
			String result = HttpUtil
					.postRespString(AppConfig.VERSION_DETECTION_URL);
			// Logs the raw reply at error level on every check.
			App.Logger.e("startcity detect new version", result);
			Gson gson = new Gson();
			// A plain Gson is used; a reply that does not match VersionDescription throws, and so
			// does a network failure.
			return gson.fromJson(result, VersionDescription.class);
		} catch (Exception ex) {
			throw new ZYException();
		}
	}
}
