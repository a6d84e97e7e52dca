/*
 * Wraps RecruitmentWeb calls and turns their JSON into models. Lists and details are mapped with
 * Gson, while a published post comes back as a Weibo through org.json. The detail call hands one
 * response text to both constructRecruitmentInfo and constructCommentInfo, each of which reparses
 * it. Every Recruitment is expanded with genPicsAndFiles after mapping.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.web.RecruitmentWeb;
import cn.ixsario.model.AppComment;
import cn.ixsario.model.AppCommentInfo;
import cn.ixsario.model.PostType;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.RecruitmentInfo;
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

public class RecruitmentBiz extends BaseBiz {

	/**
	 * Publishes under the current user's default org. If the response does not parse as a JSON
	 * object, the exception is dropped and null is returned, so callers must check for null.
	 */
	public static Weibo publish(int job, String description, String workPlace, String email, String picJson)
			throws BizFailure, ZYException {

		int orgId = App.getCurrentUser().getDefaultOrgId();
		Weibo weibo = null;
		try {
			weibo = new Weibo(new JSONObject(RecruitmentWeb.publish(orgId,
					job, description, workPlace, email, picJson).toString()));
		} catch (JSONException e) {
		}

		return weibo;
	}

	/**
	 * @return 招聘种类的列表
	 * @throws ZYException 
	 */
	public static List<PostType> retrieveJobCategories() throws BizFailure, ZYException {
		JsonElement element = RecruitmentWeb.retrieveJobCategories();
		Gson gson = new Gson();
		return gson.fromJson(element, new TypeToken<List<PostType>>(){}.getType());
	}

	/**
	 * @return 招聘的列表
	 * @throws ZYException 
	 */
	public static List<BaseModel> retrieveRecruitments(
			int orgId, int jobCategoryId) throws BizFailure, ZYException {

		return retrieveRecruitments(orgId, jobCategoryId, 0);

	}

	public static RecruitmentInfo retrieveRecruitmentInfo(
			int recruitmentId) throws BizFailure, ZYException {
			// Here the web layer returns text rather than a JsonElement; a fixed 10 is passed with
			// the id.
			String result = RecruitmentWeb.retrieveRecruitmentInfo(recruitmentId, 10);
			return constructRecruitmentInfo(result);

	}

	/**
	 * @return 招聘的列表
	 * @throws ZYException 
	 */
	public static List<BaseModel> retrieveRecruitments(
			int orgId, int jobCategoryId, int maxId) throws BizFailure, ZYException {
		// Passes a fixed 20 along with maxId and maps the array straight into Recruitment objects.
		JsonElement element = RecruitmentWeb.retrieveRecruitments(orgId, jobCategoryId, maxId, 20);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Recruitment> recruits = gson.fromJson(element, new TypeToken<List<Recruitment>>(){}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (Recruitment r : recruits) {
			try {
				// A JSONException from genPicsAndFiles is ignored, and the recruitment is still
				// listed.
				r.genPicsAndFiles();
			} catch (JSONException e) {}
			baseModels.add(r);
		}
		
		return baseModels;
	}

	public static AddedAttachment uploadPic(File file) throws ZYException,
			BizFailure {
		JsonElement element = RecruitmentWeb.uploadPic(file);
		return new AddedAttachment(element.toString(), file);
	}

	private static RecruitmentInfo constructRecruitmentInfo(
			String strMsg) throws ZYException {
		try {
			RecruitmentInfo recruitmentInfo = new RecruitmentInfo();
			// A response of exactly '{}' means no record and yields null. Any other text must hold
			// 'lookperson', 'comments' and 'comment'.
			if (strMsg.equals("{}")) {
				recruitmentInfo = null;
			} else {
				// The 'lookperson' value is read as text and mapped by Gson into Recruitment.
				String strInfo = new JSONObject(strMsg).getString("lookperson");
				
				Gson gson = new GsonBuilder().serializeNulls().create();
				Recruitment recruitment = gson.fromJson(strInfo, Recruitment.class);
				recruitment.genPicsAndFiles();
				
				recruitmentInfo.setRecruitment(recruitment);
				AppCommentInfo comment = constructCommentInfo(strMsg);
				recruitmentInfo.setAppComment(comment);
			}
			return recruitmentInfo;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	private static AppCommentInfo constructCommentInfo(
			String strMsg) throws ZYException {
		try {
			JSONObject jo = new JSONObject(strMsg);
			// 'comments' holds the comment array as text and 'comment' holds the count. The count
			// comes from the response, not from the list size.
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");

			AppCommentInfo comment = new AppCommentInfo();
			Gson gson = new GsonBuilder().serializeNulls().create();
			List<AppComment> commentInfos = gson.fromJson(strComment, new TypeToken<List<AppComment>>(){}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);
			return comment;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}
}
