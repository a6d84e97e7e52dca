/*
 * Turns responses from the private-letter web calls into model objects. Each public method calls
 * one PersonalLetterWeb method, renders the returned JsonElement as text and reparses it with
 * org.json. Group lists go through constructPLMessages and letter lists through
 * constructPersonalLetters. Responses holding one group plus one letter go through
 * genPersonalLetterStruct, which yields a PersonalLetterStruct. Lists meant for list screens are
 * copied into a List<BaseModel>, and parse errors surface as ZYException.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.web.PersonalLetterWeb;
import cn.ixsario.model.Activity;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.PersonalLetterInfo;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.model.Policy;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so calls share no state and need no
 * particular order.
 */
public class PersonalLetterBiz extends BaseBiz {

	/**
	 * Parses a JSON array of letters and keeps their order. An element that is not an object, or
	 * that PersonalLetter rejects with JSONException, is skipped: an array of three with a bad
	 * second entry yields two letters. Only text that is not a JSON array at all is logged and
	 * rethrown as ZYException. An empty array gives an empty list.
	 */
	private static List<PersonalLetter> constructPersonalLetters(String result)
			throws ZYException {
		List<PersonalLetter> pls = new ArrayList<PersonalLetter>();

		JSONArray data;
		try {
			data = new JSONArray(result);

			for (int i = 0; i < data.length(); i++) {
				PersonalLetter pl;
				try {
					pl = new PersonalLetter(data.getJSONObject(i), true);
				} catch (JSONException e) {
					continue;
				}

				pls.add(pl);
			}

			return pls;
		} catch (JSONException e1) {
			App.Logger.e("constructPersonalLetters",
					"constructPersonalLetters exception", e1);
			throw new ZYException(e1);
		}
	}
	
	/**
	 * Fetches the unread letters of one group. The JsonElement is rendered to text because the
	 * parsers here work on org.json types.
	 */
	public static List<BaseModel> unreadPersonalLetters(
			int plGroupId) throws BizFailure, ZYException {
		JsonElement element = PersonalLetterWeb.unreadPersonalLettersForLocal(plGroupId);
		String result = element.toString();

		List<PersonalLetter> pls = constructPersonalLetters(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		// The copy widens List<PersonalLetter> to List<BaseModel>, which generics do not allow by
		// plain assignment.
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * Creates a conversation. The response must be an object with a 'message_group' object and a
	 * 'list' of letters, or the JSONException becomes ZYException. Entries inside the list follow
	 * constructPersonalLetters' skipping rules.
	 */
	public static PersonalLetterInfo createForLocal(String toUids, int orgId, String content, String picJson, String voiceJson) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.createForLocal(toUids, orgId, content, picJson, voiceJson).toString();
		PLMessage plm;
		List<BaseModel> bms = new ArrayList<BaseModel>();
		try {
			JSONObject jo = new JSONObject(result);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			// The 'list' value is taken as text and reparsed as an array by
			// constructPersonalLetters.
			List<PersonalLetter> pls = constructPersonalLetters(jo.getString("list"));
			bms.addAll(pls);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		
		return new PersonalLetterInfo(plm, bms);
	}
	
	/**
	 * A reply response is a bare array of letters, not the group-plus-list object that create
	 * returns.
	 */
	public static List<BaseModel> replyForLocal(int plMessageId, String content, String picJson, String voiceJson) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.replyForLocal(plMessageId, content, picJson, voiceJson).toString();
		List<PersonalLetter> pls = constructPersonalLetters(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * Unread groups arrive as a bare array and go through constructPLMessages, where bad entries
	 * are dropped.
	 */
	public static List<BaseModel> unreadPLGroupsForLocal() throws BizFailure, ZYException  {
		String result = PersonalLetterWeb.unreadPLGroupsForLocal().toString();
		List<PLMessage> pls = constructPLMessages(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * type chooses how the response is read and is not sent to the server. Type 2 leaves the group
	 * null. Any type other than 1 or 2 skips parsing and returns a PersonalLetterInfo with a null
	 * group and an empty list.
	 */
	public static PersonalLetterInfo addMembersForLocal(int type, int orgId, int plGroupId, String uids) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.addMembersForLocal(orgId, plGroupId, uids).toString();
		
		PLMessage plm = null;
		List<BaseModel> bms = new ArrayList<BaseModel>();
		if(type == 1) { // response holds the group and the letter list
			try {
				JSONObject jo = new JSONObject(result);
				plm = new PLMessage(jo.getJSONObject("message_group"));
				List<PersonalLetter> pls = constructPersonalLetters(jo.getString("list"));
				bms.addAll(pls);
			} catch (JSONException e) {
				throw new ZYException(e);
			}
		} else if (type == 2) { // response is only the letter list
			List<PersonalLetter> pls = constructPersonalLetters(result);
			bms.addAll(pls);
		}
		
		return new PersonalLetterInfo(plm, bms);
	}
	
	public static List<BaseModel> kickMemberForLocal(int plGroupId, int uid) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.kickMemberForLocal(plGroupId, uid).toString();

		List<PersonalLetter> pls = constructPersonalLetters(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * The response is ignored; success means only that the web call did not throw.
	 */
	public static void exitPLGroupForLocal(int plGroupId) throws BizFailure, ZYException {
		PersonalLetterWeb.exitPLGroupForLocal(plGroupId);
	}
	
	/**
	 * Renaming returns a letter array, which is parsed the same way as a reply.
	 */
	public static List<BaseModel> modifyPLGroupTitle(int plGroupId, String title) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.modifyPLGroupTitle(plGroupId, title).toString();
		List<PersonalLetter> pls = constructPersonalLetters(result);
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}
	
	/**
	 * The response is one group object, mapped directly into PLMessage.
	 */
	public static PLMessage getPlMessageById(int plGroupId) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.getPlMessageById(plGroupId).toString();
		try {
			return new PLMessage(new JSONObject(result));
		} catch (JSONException e) {
			throw new ZYException("构造返回结果是出错", e);
		}
	}
	
	/**
	 * Shared parser for the push variants and shareWeibo. It expects an object with
	 * 'message_group' and 'message' objects and pairs them. A missing or non-object key raises
	 * ZYException.
	 */
	private static PersonalLetterStruct genPersonalLetterStruct(String jsonResult) throws ZYException {
		PLMessage plm;
		PersonalLetter pl;
		try {
			JSONObject jo = new JSONObject(jsonResult);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			pl = new PersonalLetter(jo.getJSONObject("message"), true);
		} catch (JSONException e) {
			throw new ZYException(e);
		}

		return new PersonalLetterStruct(plm, pl);
	}
	
	/**
	 * Unlike addMembersForLocal, the response here is always read as one group plus one letter.
	 */
	public static PersonalLetterStruct addMembersForPush(int type, int orgId, int plGroupId, String uids) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.addMembersForPush(orgId, plGroupId, uids).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct kickMemberForPush(int plGroupId, int uid) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.kickMemberForPush(plGroupId, uid).toString();
		return genPersonalLetterStruct(result);
	}
	
	public static PersonalLetterStruct modifyTitleForPush(int plGroupId, String title) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.modifyTitleForPush(plGroupId, title).toString();
		return genPersonalLetterStruct(result);
	}
	
	/**
	 * The response text is built but discarded; only exceptions report failure.
	 */
	public static void exitPLGroupForPush(int plGroupId) throws BizFailure, ZYException {
		PersonalLetterWeb.exitPLGroupForPush(plGroupId).toString();
	}
	
	public static PersonalLetterStruct createForPush(String toUids, int orgId, String content, String picJson, String voiceJson) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.createForPush(toUids, orgId, content, picJson, voiceJson).toString();
		return genPersonalLetterStruct(result);
	}
	
	/**
	 * The push reply comes back as a single letter object, not as an array like in replyForLocal.
	 */
	public static PersonalLetter replyForPush(int plMessageId, String content, String picJson, String voiceJson) throws BizFailure, ZYException	 {
		String result = PersonalLetterWeb.replyForPush(plMessageId, content, picJson, voiceJson).toString();
		try {
			JSONObject jo = new JSONObject(result);
			return new PersonalLetter(jo, true);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}
	
	public static void addMembers(int groupId, String uids) throws BizFailure, ZYException {
		PersonalLetterWeb.addMembers(groupId, uids);
	}
	
	public static void deleteMember(int groupId) throws BizFailure, ZYException {
		PersonalLetterWeb.deleteMember(groupId);
	}
	

	/**
	 * Pages groups by type, passing maxId and a fixed 20. The results go through
	 * constructPLMessages.
	 */
	public static List<BaseModel> retrievePLMessages(
			int type, int maxId) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.retrievePLMessages(type, maxId, 20)
				.toString();

		List<PLMessage> pls = constructPLMessages(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;

	}

	/**
	 * Unlike constructPersonalLetters, a non-array response is thrown as ZYException with no cause
	 * and no log entry. Entries that fail to parse are still skipped one by one.
	 */
	private static List<PLMessage> constructPLMessages(String result)
			throws ZYException {
		JSONArray data;
		try {
			data = new JSONArray(result);
		} catch (JSONException e) {
			throw new ZYException();
		}

		List<PLMessage> plMessages = new ArrayList<PLMessage>();
		for (int i = 0; i < data.length(); i++) {
			PLMessage r;
			try {
				r = new PLMessage(data.getJSONObject(i));
			} catch (JSONException e) {
				continue;
			}
			plMessages.add(r);
		}
		return plMessages;
	}

	/**
	 * Same paging as the two-argument overload, but without a type.
	 */
	public static List<BaseModel> retrievePLMessages(int maxId)
			throws BizFailure, ZYException {
		String result = PersonalLetterWeb.retrievePLMessages(maxId, 20)
				.toString();

		List<PLMessage> pls = constructPLMessages(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;

	}

	/**
	 * Pages the letters of one group, passing maxId and a fixed 20.
	 */
	public static List<BaseModel> retrievePersonalLetters(
			int groupId, int maxId) throws BizFailure, ZYException {
		String result = PersonalLetterWeb
				.retrievePersonalLetters(groupId, maxId, 20).toString();

		List<PersonalLetter> pls = constructPersonalLetters(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}

	/**
	 * Uses the same response shape and parsing as createForLocal, against the create endpoint.
	 */
	public static PersonalLetterInfo create(String toUids, int orgId,
			String content, String picJson, String voiceJson) throws BizFailure,
			ZYException {

		String result = PersonalLetterWeb.create(toUids, orgId, content,
				picJson, voiceJson).toString();
		
		PLMessage plm;
		List<BaseModel> bms = new ArrayList<BaseModel>();
		try {
			JSONObject jo = new JSONObject(result);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			List<PersonalLetter> pls = constructPersonalLetters(jo.getString("list"));
			bms.addAll(pls);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		
		return new PersonalLetterInfo(plm, bms);
	}

	/**
	 * Uses the same response shape and parsing as replyForLocal.
	 */
	public static List<BaseModel> reply(int plMessageId, String content,
			String picJson, String voiceJson) throws BizFailure, ZYException {
		String result = PersonalLetterWeb.reply(plMessageId, content,
				picJson, voiceJson).toString();
		List<PersonalLetter> pls = constructPersonalLetters(result);

		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(pls);
		return bms;
	}

	/**
	 * Pairs the raw upload response text with the local file. uploadPicture returns only that
	 * text.
	 */
	public static AddedAttachment uploadPic(File file) throws BizFailure,
			ZYException {
		JsonElement element = PersonalLetterWeb.uploadPic(file);
		return new AddedAttachment(element.toString(), file);
	}

	public static String uploadPicture(File file) throws BizFailure, ZYException {
		return PersonalLetterWeb.uploadPic(file).toString();
	}
	
	/**
	 * Shares an app record as a letter. The text starts with two spaces and then 【summary】 or
	 * 【comment//summary】, and a localized prefix is put in front. For example, comment 'nice' and
	 * summary 'Job X' give the core '  【nice//Job X】'. Pictures and voice are sent as empty
	 * arrays.
	 */
	public static PersonalLetterStruct shareApp(String toUids, String shareComment, AppBaseModel appModel) throws BizFailure, ZYException {
		PersonalLetterStruct pls;
		String content = appModel.getSummary();
		
		if (StringUtil.isEmpty(shareComment)) {
			content = "  【" + content+ "】";
		} else {
			content = "  【" + shareComment + "//" + content + "】";
		}
		
		int relType, relevancy;
		// Callers must pass one of the four handled classes, because the final branch casts
		// everything else to Policy. In each branch the model's id is sent as relevancy, with a
		// relType code chosen by class.
		if (appModel instanceof Recruitment) {
			Recruitment r = (Recruitment) appModel;
			relType = 9;
			relevancy = r.getId();

			content = App.getAppContext().getString(R.string.share_one_recruitment) + content;
		} else if(appModel instanceof SupplyDemand) {
			SupplyDemand sd = (SupplyDemand) appModel;
			
			// Supply and demand get different prefixes and relType codes. Any type other than
			// SUPPLY takes the demand path.
			if (sd.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				content = App.getAppContext().getString(R.string.share_one_supply) + content;
				relType = 10;
			} else {
				content = App.getAppContext().getString(R.string.share_one_demand) + content;
				relType = 11;
			}
			
			relevancy = sd.getId();
		} else if(appModel instanceof Activity) {
			Activity act = (Activity) appModel;
			relType = 12;
			relevancy = act.getId();

			content = App.getAppContext().getString(R.string.share_one_activity) + content;
		} else {// instanceof Policy
			Policy p = (Policy) appModel;
			relevancy = p.getId();
			relType = 13;
			content = App.getAppContext().getString(R.string.share_one_policy) + content;
		}
		
		// The response is the group and letter pair, parsed inline the same way
		// genPersonalLetterStruct does it.
		String result = PersonalLetterWeb.share(toUids, relType, relevancy, content, "[]", "[]").toString();
		
		PLMessage plm;
		PersonalLetter pl;
		try {
			JSONObject jo = new JSONObject(result);
			plm = new PLMessage(jo.getJSONObject("message_group"));
			pl = new PersonalLetter(jo.getJSONObject("message"), true);
		} catch (JSONException e) {
			throw new ZYException(e);
		}
		
		pls = new PersonalLetterStruct(plm, pl);
		
		return pls;
	}
	
	public static PersonalLetterStruct shareWeibo(String toUids, String shareComment, Weibo weibo) throws BizFailure, ZYException {
		String picJson = "[]", fileJson = "[]";
		String result;
		if (weibo.getAttacheFiles().size() > 0) {
			fileJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create().toJson(weibo.getAttacheFiles());
		}

		if (weibo.getAttachPics().size() > 0) {
			picJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.create().toJson(weibo.getAttachPics());
		}

		String content = weibo.getContent();
		// With no comment, the localized share label takes the comment's place, giving
		// '【label//text】'.
		if (StringUtil.isEmpty(shareComment)) {
			content = "【" + App.getAppContext().getString(R.string.share) + "//" + content + "】";
		} else {
			content = "【" + shareComment + "//" + content + "】";
		}
		
		// A non-null Sina Weibo JSON string selects the share overload that forwards it as an
		// extra argument.
		String sinaJson = weibo.getSinaWeiboJsonStr();
		if (sinaJson != null) {
			result = PersonalLetterWeb.share(toUids, 0, -1, content, picJson, fileJson, sinaJson).toString();
		} else {
			result = PersonalLetterWeb.share(toUids, 0, -1, content, picJson, fileJson).toString();
		}
		return genPersonalLetterStruct(result);
	}
}
