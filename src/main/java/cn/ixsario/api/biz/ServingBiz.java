/*
 * Wraps ServingWeb calls. Lists of servings and serving messages are mapped from JSON with Gson,
 * follow and unfollow return the server's boolean, and uploads are paired with their file.
 * Publishing, keyword publishing and paging all go through constructServingMessage, so each
 * returns the message list from its response, expanded with genPicsAndFiles.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.web.ServingWeb;
import cn.ixsario.model.Serving;
import cn.ixsario.model.ServingMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServingBiz extends BaseBiz {
	/**
	 * Every filter argument is forwarded unchanged; the array is mapped into Serving objects and
	 * copied into List<BaseModel>.
	 */
	public static List<BaseModel> retrieveServings(int userId,
			int strProvince, int strCity, boolean all, int maxId,
			String key, int count) throws BizFailure, ZYException {
		JsonElement element = ServingWeb.retrieveServings(userId, strProvince,
				strCity, all, maxId, key, count);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Serving> servings = gson.fromJson(element,
				new TypeToken<List<Serving>>() {
				}.getType());
		List<BaseModel> models = new ArrayList<BaseModel>();
		models.addAll(servings);
		return models;
	}

	public static boolean subscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = ServingWeb.doFollow(servingId, userId);
		// The response is read as a boolean; unSubscribe reads its response the same way.
		return element.getAsBoolean();
	}

	public static boolean unSubscribe(int servingId, int userId)
			throws BizFailure, ZYException {
		JsonElement element = ServingWeb.cancelFollow(servingId, userId);
		return element.getAsBoolean();
	}

	public static List<BaseModel> publish(int servingId, int servingOrgId, String content, String pic) throws BizFailure, ZYException {
		JsonElement result = ServingWeb.publishInfo(servingId, servingOrgId, content,pic);
		return constructServingMessage(result);
	}
	
	public static List<BaseModel> publishByKeyword(int servingId, int servingOrgId, String keyword) throws BizFailure, ZYException {
		JsonElement result = ServingWeb.publishByKeyword(servingId, servingOrgId, keyword);
		return constructServingMessage(result);
	}

	/**
	 * Pages messages with maxId and a fixed 20.
	 */
	public static List<BaseModel> retrieveMessages(int servingId, int maxId) throws BizFailure, ZYException {
		JsonElement element = ServingWeb.retrieveServingMessages(servingId, maxId, 20);
		return constructServingMessage(element);
	}

	/**
	 * A message whose genPicsAndFiles throws JSONException is kept in the list regardless. The
	 * order follows the response array.
	 */
	private static List<BaseModel> constructServingMessage(JsonElement element) throws ZYException {
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<ServingMessage> sms = gson.fromJson(element,
				new TypeToken<List<ServingMessage>>() {
				}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (ServingMessage sm : sms) {
			try {
				sm.genPicsAndFiles();
			} catch (JSONException e) {
			}
			baseModels.add(sm);
		}

		return baseModels;
	}

	/**
	 * Pairs the raw response text with the local file.
	 */
	public static AddedAttachment uploadPic(File file) throws BizFailure, ZYException {
		JsonElement element = ServingWeb.uploadPic(file);
		return new AddedAttachment(element.toString(), file);
	}
}
