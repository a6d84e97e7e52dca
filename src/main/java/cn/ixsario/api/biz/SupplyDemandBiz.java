/*
 * Converts SupplyDemandWeb replies into supply and demand posts, following the same pattern as
 * SquareBiz: paged lists, a detail record with its comments, picture upload and publishing. Lists
 * and details are parsed with the Gson from GsonFactory.getSupplyDemandGson rather than a plain
 * builder. The shorter list overloads pass 0 for orgId and maxId. Detail parsing returns null for
 * an exact "{}" reply and reads comments from the same reply through a private helper that matches
 * SquareBiz's. The reply formats this helper expects are the same as there.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.web.SupplyDemandWeb;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.SupplyDemand.SupplyDemandCategory;
import cn.ixsario.model.SupplyDemand.SupplyDemandType;
import cn.ixsario.model.SupplyDemandInfo;
import cn.ixsario.model.Weibo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDemandBiz extends BaseBiz {
	/**
	 * 获取供需信息列表
	 */
	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemandCategory category, SupplyDemandType type)
			throws BizFailure, ZYException {
		// Uses maxId 0.
		return retrieveSupplyDemands(orgId, category, type, 0);
	}

	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemandCategory category, SupplyDemandType type)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, 0);
	}

	/**
	 * 获取供需信息详情
	 */
	public static SupplyDemandInfo retrieveSupplyDemandInfo(int supplyDemandId,
			int commentType) throws BizFailure, ZYException {
		// The caller's commentType and the fixed 10 are passed through unchanged; the reply stays
		// a raw string so it can be parsed for both the post and its comments.
		String result = SupplyDemandWeb.retrieveSupplyDemandInfo(supplyDemandId,
				commentType, 10);
		return constructSupplyDemandInfo(result);
	}

	public static List<BaseModel> retrieveSupplyDemands(int orgId,
			SupplyDemandCategory category, SupplyDemandType type, int maxId)
			throws BizFailure, ZYException {
		JsonElement result = SupplyDemandWeb.retrieveSupplyDemands(orgId, category, type, maxId,
				20);
		// The factory Gson is used for SupplyDemand here and in constructSupplyDemandInfo, so both
		// parse the same way.
		Gson gson = GsonFactory.getSupplyDemandGson();
		List<SupplyDemand> sds = gson.fromJson(result,
				new TypeToken<List<SupplyDemand>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (SupplyDemand sd : sds) {
			try {
				// A failure to build pictures or files is ignored and the post is still listed.
				sd.genPicsAndFiles();
			} catch (JSONException e) {
			}
			models.add(sd);
		}
		return models;
	}

	public static List<BaseModel> retrieveSupplyDemands(
			SupplyDemandCategory category, SupplyDemandType type, int maxId)
			throws BizFailure, ZYException {
		return retrieveSupplyDemands(0, category, type, maxId);
	}

	public static AddedAttachment uploadPic(File file, SupplyDemandType type)
			throws ZYException, BizFailure {
		// The web call receives the numeric value from type.getVal(), not the enum.
		JsonElement element = SupplyDemandWeb.upload(file, type.getVal());
		// The reply's JSON text is kept unparsed with the local file in the AddedAttachment,
		// presumably so it can later be sent as picJson or fileJson to publish.
		return new AddedAttachment(element.toString(), file);
	}

	public static Weibo publish(SupplyDemandCategory category,
			SupplyDemandType type, String content, String picJson,
			String fileJson) throws BizFailure, ZYException {
		// Posts always go to the current user's default organization; App.getCurrentUser must
		// return a user here, or this line throws.
		int orgId = App.getCurrentUser().getDefaultOrgId();
		Weibo weibo = null;

		try {
			// The JsonElement reply is turned back into text and parsed by org.json for the Weibo
			// constructor. If the reply is not a JSON object, or Weibo throws JSONException, the
			// error is dropped and null is returned, so callers must check for null.
			weibo = new Weibo(new JSONObject(SupplyDemandWeb.publish(orgId,
					category, type, content, picJson,
					fileJson).toString()));
		} catch (JSONException e) {
		}
		return weibo;
	}

	private static SupplyDemandInfo constructSupplyDemandInfo(String strMsg)
			throws ZYException {
		try {
			SupplyDemandInfo supplyDemandInfo = new SupplyDemandInfo();
			// Only an exact "{}" reply means no post; this instance is then discarded.
			if (strMsg.equals("{}")) {
				supplyDemandInfo = null;
			} else {

				String strInfo = new JSONObject(strMsg)
						.getString("supplyordemand");
				Gson gson = GsonFactory.getSupplyDemandGson();
				SupplyDemand supplyDemand = gson.fromJson(strInfo,
						SupplyDemand.class);
				// Here an attachment parsing error is not ignored; it aborts the detail call with
				// ZYException.
				supplyDemand.genPicsAndFiles();
				supplyDemandInfo.setSupplyDemand(supplyDemand);

				// A second parse of the same reply; "comments" and "comment" must sit beside
				// "supplyordemand".
				AppCommentInfo comment = constructCommentInfo(strMsg);
				supplyDemandInfo.setAppComment(comment);
			}

			return supplyDemandInfo;
		} catch (JSONException ex) {
			throw new ZYException();
		}
	}

	/**
	 * Reads the comment array text under "comments" and the total under "comment". Any
	 * JSONException, such as a missing key, is rethrown as ZYException.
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
}
