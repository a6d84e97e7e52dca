/*
 * Pairs a comment on an app item with the raw JSON of that item, then converts the JSON into a
 * typed entity chosen by the comment's type. genAppEntity must run before getPromptContent or
 * getAppEntity, because both read mAppEntity, which stays null until then. getPromptContent casts
 * the entity by the same type code to get its text.
 */
package cn.ixsario.model;

import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.GsonFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;

/**
 * 业务插件评论
 */
public class MyAppComment extends BaseModel {

	@SerializedName("app_comment")
	private AppComment mAppComment;

	@SerializedName("app_status")
	private JsonElement mAppEntityJson;

	private AppBaseModel mAppEntity;

	public AppComment getAppComment() {
		return mAppComment;
	}

	public void setAppComment(AppComment appComment) {
		this.mAppComment = appComment;
	}

	/**
	 * 生成业务实体
	 */
	public void genAppEntity() {
		// mAppEntityJson must be non-null here. A JSON value of false or null is treated as no
		// entity.
		String entityJson = mAppEntityJson.toString();
		if (StringUtil.isEmpty(entityJson) || entityJson.equals("false")
				|| entityJson.equals("null")) {
			this.mAppEntity = null;
		} else {
			Gson gson = new GsonBuilder().serializeNulls().create();
			// Type codes 9 to 13 pick the entity class. Codes 10 and 11 share SupplyDemand, parsed
			// with its own Gson from GsonFactory, and any other code leaves no entity.
			switch (mAppComment.getType()) {
			case 9:
				Recruitment r = gson.fromJson(mAppEntityJson,
						Recruitment.class);
				// A JSONException from genPicsAndFiles is swallowed, so the parsed entity is kept
				// even when that step fails.
				try {
					r.genPicsAndFiles();
				} catch (JSONException e) {
				}
				mAppEntity = r;
				break;
			case 10:
			case 11:
				gson = GsonFactory.getSupplyDemandGson();
				SupplyDemand sd = gson.fromJson(mAppEntityJson,
						SupplyDemand.class);
				try {
					sd.genPicsAndFiles();
				} catch (JSONException e) {
				}
				mAppEntity = sd;
				break;
			case 12:
				Activity act = gson.fromJson(mAppEntityJson, Activity.class);
				try {
					act.genPicsAndFiles();
				} catch (JSONException e) {
				}
				mAppEntity = act;
				break;
			case 13:
				Policy p = gson.fromJson(mAppEntityJson, Policy.class);
				try {
					p.genPicsAndFiles();
				} catch (JSONException e) {
				}
				mAppEntity = p;
				break;
			default:
				mAppEntity = null;
				break;
			}

		}
	}

	/**
	 * 获取框内的内容
	 * 
	 * @return 内容
	 */
	public String getPromptContent() {
		String content;
		// Returns "" both when no entity was built and for unknown types. The casts below rely on
		// genAppEntity having chosen the class by the same type code.
		if (mAppEntity == null) {
			return "";
		}
		switch (mAppComment.getType()) {
		case 9:
			content = ((Recruitment) mAppEntity).getDescription();
			break;
		case 10:
		case 11:
			content = ((SupplyDemand) mAppEntity).getContent();
			break;
		case 12:
			content = ((Activity) mAppEntity).getContent();
			break;
		case 13:
			content = ((Policy) mAppEntity).getContent();
			break;
		default:
			content = "";
			break;
		}
		return content;
	}

	public AppBaseModel getAppEntity() {
		return mAppEntity;
	}

}
