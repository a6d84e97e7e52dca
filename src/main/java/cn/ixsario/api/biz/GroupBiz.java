/*
 * Wraps the GroupWeb calls in static methods and turns their JSON replies into app models. Each
 * method makes one GroupWeb call and then does one of three things: returns nothing, maps the
 * reply with a Gson built for that call, or reads the reply as a single int. Weibo lists arrive as
 * raw strings, so they are parsed by constructWeiboList rather than by Gson. share builds display
 * text and a numeric type code from the model before it posts.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.web.GroupWeb;
import cn.ixsario.model.Activity;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.Group;
import cn.ixsario.model.GroupMember;
import cn.ixsario.model.Policy;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Topic;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBiz extends BaseBiz {

	/**
	 * Returns the reply mapped field by field onto a Group.
	 */
	public static Group createGroup(String groupName, String groupIntro,
			String logoPic) throws BizFailure, ZYException {
		JsonElement result = GroupWeb.createGroup(groupName, groupIntro,
				logoPic);

		Gson gson = new GsonBuilder().serializeNulls().create();

		Group group = gson.fromJson(result, Group.class);

		return group;

	}

	/**
	 * Always queries AppConfig.OFFICIAL_ORG_ID. useColud, max_id and groupName are forwarded
	 * unchanged, along with a fixed count of 20.
	 */
	public static List<BaseModel> retrieveGroups(int userId, boolean useColud,
			int max_id, String groupName) throws BizFailure, ZYException {
		int orgId = AppConfig.OFFICIAL_ORG_ID;
		JsonElement e = GroupWeb.retrieveGroups(orgId, userId, useColud,
				max_id, groupName, 20);

		Gson gson = new GsonBuilder().serializeNulls().create();

		// The anonymous TypeToken subclass keeps List<Group> as the target type at runtime, so
		// Gson builds Group objects rather than maps.
		List<Group> groups = gson.fromJson(e, new TypeToken<List<Group>>() {
		}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		models.addAll(groups);

		return models;
	}

	public static void apply(int groupId, String remark) throws BizFailure,
			ZYException {

		GroupWeb.apply(groupId, remark);

	}

	public static void agreeApplication(int groupId, int userId)
			throws BizFailure, ZYException {

		// The third argument is fixed at 1 here, whereas disagreeApplication lets the caller
		// choose its code.
		GroupWeb.agreeApplication(groupId, userId, 1);

	}

	public static void disagreeApplication(int groupId, int userId,
			int disagreeType) throws BizFailure, ZYException {

		GroupWeb.disagreeApplication(groupId, userId, disagreeType);

	}

	public static void agreeInvitation(int noticeId, int joinGrade)
			throws BizFailure, ZYException {

		GroupWeb.agreeInvitation(noticeId, joinGrade);

	}

	public static void disagreeInvitation(int noticeId) throws BizFailure,
			ZYException {

		GroupWeb.disagreeInvitation(noticeId);

	}

	/**
	 * Copies only id, name, face, pinyin and sex from each GroupMember into a new User; every
	 * other User field keeps its default.
	 */
	public static List<User> retrieveGroupMembers(int groupId,
			boolean anonymous, int max_id) throws BizFailure, ZYException {

		JsonElement jo = GroupWeb.retrieveGroupMembers(groupId, anonymous,
				max_id, 20);

		Gson gson = new GsonBuilder().serializeNulls().create();
		List<User> users = new ArrayList<User>();

		List<GroupMember> gms = gson.fromJson(jo,
				new TypeToken<List<GroupMember>>() {
				}.getType());
		for (GroupMember gm : gms) {
			User user = new User();
			user.setId(gm.getUserId());
			user.setUserName(gm.getUserName());
			user.setFace(gm.getUserFace());
			user.setPinYin(gm.getUserNamePy());
			user.setSex(gm.getSex());
			users.add(user);
		}

		return users;
	}

	// 简化版本
	public static List<BaseModel> retrieveGroupMembers(int groupId, int max_id)
			throws BizFailure, ZYException {

		// Sends the same request with anonymous fixed to false, but returns the GroupMember
		// objects themselves instead of copying them into User objects.
		JsonElement jo = GroupWeb.retrieveGroupMembers(groupId, false, max_id,
				20);

		Gson gson = new GsonBuilder().serializeNulls().create();

		List<GroupMember> gms = gson.fromJson(jo,
				new TypeToken<List<GroupMember>>() {
				}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(gms);

		return bms;
	}

	public static List<Topic> retrieveGroupTopics(int groupId)
			throws BizFailure, ZYException {

		// orgId is fixed at 1 here, while retrieveGroups and dispand use
		// AppConfig.OFFICIAL_ORG_ID.
		int orgId = 1;
		JsonElement jo = GroupWeb.retrievetGroupTopics(orgId, groupId);

		Gson gson = new GsonBuilder().serializeNulls().create();

		return gson.fromJson(jo, new TypeToken<List<Topic>>() {
		}.getType());
	}

	public static List<BaseModel> retrieveWeibosOfTopic(String topic,
			int groupId, int max_id) throws BizFailure, ZYException {

		int orgId = 1;
		String result = GroupWeb.retrieveGroupTopicDetail(topic, orgId,
				groupId, max_id, 20);

		return constructWeiboList(result);

	}

	public static List<BaseModel> retrieveGroupWeibos(int groupId, int max_id)
			throws BizFailure, ZYException {

		int orgId = 1;
		String result = GroupWeb.retrieveGroupWeibos(orgId, groupId, max_id, 20);

		return constructWeiboList(result);

	}

	/**
	 * A Weibo whose constructor throws JSONException is logged and skipped, so [good, bad] yields
	 * one Weibo. An unparseable string, or an element that is not a JSON object, fails the whole
	 * call with ZYException, because getJSONObject sits outside the inner try.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray)
			throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			for (int i = 0; i < ja.length(); ++i) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					weibos.add(new Weibo(jo));
				} catch (JSONException e) {
					App.Logger.e("constructWeiboList", "exception", e);
				}
			}

			return weibos;

		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	/**
	 * Returns the reply read as an int, and getAsInt fails when the reply is not a single number.
	 */
	public static int exit(int groupId) throws BizFailure, ZYException {

		JsonElement e = GroupWeb.exitGroup(groupId);

		return e.getAsInt();
	}

	public static void dispand(int groupId) throws BizFailure, ZYException {

		GroupWeb.disbandGroup(groupId, AppConfig.OFFICIAL_ORG_ID);

	}

	/**
	 * Builds the text in three steps. The summary is cut to 100 characters plus "...", then
	 * wrapped as "  【...】" with the optional comment and "//" in front of it, and finally a
	 * type-specific string resource is prefixed.
	 */
	public static void share(String groupIds, String shareComment,
			AppBaseModel appModel) throws BizFailure, ZYException {

		int relType;
		int relevancy;
		String content = appModel.getSummary();
		if (content.length() > 100) {
			content = content.substring(0, 100) + "...";
		}
		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content + "】";
		} else {
			// For example, shareComment "nice" with summary "Job" gives "  【nice//Job】".
			content = "  【" + shareComment + "//" + content + "】";
		}
		// The runtime class picks relType: Recruitment 9, SupplyDemand 10 for SUPPLY and 11
		// otherwise, Activity 12, and anything else is cast to Policy with 13. relevancy is always
		// the model's id.
		if (appModel instanceof Recruitment) {
			Recruitment r = (Recruitment) appModel;
			relType = 9;
			relevancy = r.getId();
			content = App.getAppContext().getString(
					R.string.share_one_recruitment)
					+ content;
		} else if (appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;

			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(
						R.string.share_one_supply)
						+ content;
				relType = 10;
			} else {
				content = App.getAppContext().getString(
						R.string.share_one_demand)
						+ content;
				relType = 11;
			}
			relevancy = sd.getId();
		} else if (appModel instanceof Activity) {
			Activity act = (Activity) appModel;
			relType = 12;
			relevancy = act.getId();
			content = App.getAppContext()
					.getString(R.string.share_one_activity) + content;
		} else {
			Policy p = (Policy) appModel;
			relevancy = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy)
					+ content;
		}

		GroupWeb.share(groupIds, relType, relevancy, content);
	}
}
