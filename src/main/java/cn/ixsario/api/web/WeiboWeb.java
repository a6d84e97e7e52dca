/*
 * Client calls for the "StatusesApi" module: timelines, reposts, publishing, likes, comments,
 * mentions, notices, categories and media transfer. Request-style methods pass an action name and
 * alternating key/value pairs to the inherited request helper. They return the reply as a JSON
 * string, as the JsonElement itself, or reduced with Gson's getAsInt or getAsBoolean. Paged reads
 * use max_id and count, and several drop max_id when it is not positive. The three upload methods
 * skip request: they build a multipart form with buildRequestUrl and FormPost and take the access
 * token and default organisation id from the application session.
 */
package cn.ixsario.api.web;

import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.binary.FormFile;
import cn.ixsario.api.biz.binary.FormPost;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Weibo;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class WeiboWeb extends BaseWeb {
	
	private static final String MODULE_WEIBO = "StatusesApi";
	
	/**
	 * 获取微博列表
	 * 
	 * @param count
	 *            单页返回的记录条数
	 */
	public static String retrieveWeibos(int companyId, int max_id, int count, int cateid) throws BizFailure,
			ZYException {
		// With max_id at or below 0 the request carries count; a positive max_id is sent instead
		// and the count argument is then ignored. For example (1, 0, 20, 3) sends company_id=1,
		// count=20, cateid=3, while (1, 50, 20, 3) sends company_id=1, max_id=50, cateid=3.
		JsonElement json;
		if (max_id <= 0) {
			json = request(MODULE_WEIBO, "public_timeline", 
					"company_id", companyId, 
					"count", count,
					"cateid", cateid);
		} else {
			json = request(MODULE_WEIBO, "public_timeline", 
					"company_id", companyId,
					"max_id", max_id,
					"cateid", cateid);
		}
		return json.toString();
	}

	/**
	 * 获取转发列表
	 * 
	 * @param weiboId
	 *            微博ID
	 * @param maxId
	 *            转发的开始id
	 * @param count
	 *            每次转发回的条数
	 */
	public static String retrieveTranspondWeibos(int weiboId, int maxId, int count)
			throws BizFailure, ZYException {
		// maxId and count are always sent, even when maxId is 0.
		JsonElement json = request(MODULE_WEIBO, "weibo_transpond", 
				"id", weiboId, 
				"max_id", maxId, 
				"count", count);
		return json.toString();
	}

	/**
	 * 发布微博
	 * 
	 * @param companyIds
	 *            企业ID
	 * @param content
	 *            内容
	 */
	public static String publishWeibo(String companyIds, String content,
			String picJson, String audioJson, String videoJson,
			String fileJson, int publishType, int cateid) throws BizFailure, ZYException {
		// This eight-argument form sends every media JSON plus cateid, and no relevancy or
		// relprivacy key.
		JsonElement json = request(MODULE_WEIBO, "publish",
				"company_id", companyIds,
				"content", content, 
				"reltype", publishType,
				"pic", picJson, 
				"file", fileJson, 
				"voice", audioJson, 
				"video", videoJson, 
				"cateid", cateid);
		// toString is wrapped so that any runtime failure surfaces as the checked ZYException,
		// created without the original exception as its cause.
		try {
			return json.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Variant without video and cateid that also forwards sinaJson under addon_type_data.
	 */
	public static String publishWeiboWithSina(String companyIds, String content,
			String picJson, String audioJson,
			String fileJson, int publishType, String sinaJson) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "publish",
				"company_id", companyIds,
				"content", content, 
				"reltype", publishType,
				"pic", picJson, 
				"file", fileJson, 
				"voice", audioJson, 
				"addon_type_data", sinaJson);
		try {
			return json.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	public static String publishSync(String companyIds, String content, String picJson, String fileJson, int pubType, int categoryId) throws BizFailure, ZYException {
		JsonElement json;
		// A categoryId of -1 means no category, so the relevancy key is left out; any other value,
		// including 0, is sent as relevancy.
		if(categoryId != -1) {
			json = request(MODULE_WEIBO, "publish_sync",
					"company_id", companyIds,
					"content", content, 
					"reltype", pubType,
					"pic", picJson, 
					"file", fileJson, 
					"relevancy", categoryId);
		} else {
			json = request(MODULE_WEIBO, "publish_sync",
					"company_id", companyIds,
					"content", content, 
					"reltype", pubType,
					"pic", picJson, 
					"file", fileJson);
		}
		
		try {
			return json.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	
	/**
	 * 发布微博
	 */
	public static String publishWeibo(String companyIds, String content,
			String picJson, String fileJson, int publishType, String groupIds) throws BizFailure, ZYException {
		// groupIds go under relevancy with relprivacy fixed at 1, and no voice, video or cateid is
		// sent. Java tells this overload from the eight-argument one by its six parameters.
		JsonElement json = request(MODULE_WEIBO, "publish",
				"company_id", companyIds,
				"content", content, 
				"reltype", publishType,
				"relevancy", groupIds,
				"relprivacy", 1,
				"pic", picJson, 
				"file", fileJson);
		try {
			return json.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Same group publish as the six-argument publishWeibo, plus sinaJson under addon_type_data.
	 */
	public static String publishGroupWeiboWithSina(String companyIds, String content,
			String picJson, String fileJson, int publishType, String groupIds, String sinaJson) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "publish",
				"company_id", companyIds,
				"content", content, 
				"reltype", publishType,
				"relevancy", groupIds,
				"relprivacy", 1,
				"pic", picJson, 
				"file", fileJson,
				"addon_type_data", sinaJson);
		try {
			return json.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	/**
	 * 获取微博详情
	 * 
	 * @param weiboId
	 *            微博ID
	 */
	public static String retrieveWeiboDetail(int weiboId) throws BizFailure,
			ZYException {
		// Same "show" action as getWeibo, but without company_id and returned as a string.
		JsonElement json = request(MODULE_WEIBO, "show", "id", weiboId);
		return json.toString();
	}
	
	/**
	 * getAsInt throws an unchecked Gson exception when the reply is not a single number, so that
	 * failure reaches callers outside BizFailure and ZYException.
	 */
	public static int likeWeibo(int companyId, int weiboId) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "weibo_like", "company_id", companyId, "id", weiboId);
		return json.getAsInt();
	}
	
	public static JsonElement getWeibo(int company_id, int id) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "show", "company_id", company_id, "id", id);
		return json;
	}
	
	/**
	 * Unlike likeWeibo, no company_id is sent.
	 */
	public static int unlikeWeibo(int weiboId) throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "weibo_unlike", "id", weiboId);
		return json.getAsInt();
	}

	/**
	 * 删除微博
	 * 
	 * @param weiboId
	 *            微博ID
	 */
	public static boolean deleteWeibo(int weiboId) throws BizFailure,
			ZYException {
		// Gson reads a JSON true or the string "true" as true, and any other string, such as "1",
		// as false.
		JsonElement json = request(MODULE_WEIBO, "destroy", "id", weiboId);
		return json.getAsBoolean();
	}

	/**
	 * 获取联系人
	 */
	public static String retrieveContacts(int companyId) throws BizFailure,
			ZYException {
		return request(MODULE_WEIBO, "getContacts", "company_id", companyId).toString();
	}

	/**
	 * The picture is compressed with Compress.compressPic and sent under form field "pic". The
	 * token and company_id come from the session because this path builds its own parameters
	 * instead of using request.
	 */
	public static JsonElement uploadPic(File file)
			throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_WEIBO, "upload");
		FormFile f = new FormFile(Compress.compressPic(file), file.getName(), "pic", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();

		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");
		
		String rs = FormPost.post(url, param, f);
		JsonElement json = parseResponse(rs);
		return json;
	}

	/**
	 * The voice file is streamed uncompressed from a FileInputStream under form field "voice"; a
	 * missing file throws FileNotFoundException before anything is posted.
	 */
	public static JsonElement uploadVoice(File file)
			throws ZYException, BizFailure, FileNotFoundException {
		String url = buildRequestUrl(MODULE_WEIBO, "upload");
		FormFile f = new FormFile(new FileInputStream(file), file
				.getName(), "voice", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();

		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");

		String rs = FormPost.post(url, param, f);

		JsonElement json = parseResponse(rs);
		return json;
	}
	
	/**
	 * Same as uploadVoice except that the form field is "video".
	 */
	public static JsonElement uploadVoiceMp4(File file)
			throws ZYException, BizFailure, FileNotFoundException {
		String url = buildRequestUrl(MODULE_WEIBO, "upload");
		FormFile f = new FormFile(new FileInputStream(file), file
				.getName(), "video", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();

		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");
		
		
		String rs = FormPost.post(url, param, f);
		
		JsonElement json = parseResponse(rs);
		return json;
	}

	/**
	 * 获取话题
	 * 
	 * @param limit
	 *            获取条数
	 */
	public static String retrieveTopics(int companyId, int limit)
			throws BizFailure, ZYException {
		JsonElement json = request(MODULE_WEIBO, "topics", 
				"company_id", companyId,
				"count", limit);
		return json.toString();
	}

	/**
	 * 获取评论
	 * 
	 * @param weiboId
	 *            微博ID
	 */
	public static String retrieveComments(int weiboId, int maxId)
			throws BizFailure, ZYException {
		// Pages by max_id alone; no count is sent.
		JsonElement json = request(MODULE_WEIBO, "comments", 
				"id", weiboId,
				"max_id", maxId);
		return json.toString();
	}

	/**
	 * 微博评论
	 * 
	 * @param comment
	 *            评论实体
	 */
	public static JsonElement comment(int companyId, Comment comment)
			throws BizFailure, ZYException {
		// transpond carries the ordinal of the comment's type enum, so reordering that enum's
		// constants changes the number sent. comment.getWeibo() must be set, or this throws
		// NullPointerException.
		JsonElement json = request(MODULE_WEIBO, "comment_new", 
				"weibo_id", comment.getWeibo().getWeiboId(), 
				"transpond", comment.getType().ordinal(),
				"comment_content", comment.getContent(), 
				"reply_comment_id", comment.getReplyCommentId(),
				"company_id", companyId);
		return json;
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 *            评论ID
	 */
	public static int deleteComment(int companyId, int commentId)
			throws BizFailure, ZYException {
		// The reply goes through getAsInt, with the same unchecked-exception behaviour as
		// likeWeibo.
		JsonElement json = request(MODULE_WEIBO, "commentDestroy",
				"company_id", companyId,
				"id", commentId);
		return json.getAsInt();
	}

	/**
	 * Both branches send the repost's content and the id of the weibo it forwards; when isComment
	 * is true the same id is also sent as reply_data. weibo.getTranspond() must not be null.
	 */
	public static JsonElement forward(int companyId, Weibo weibo, boolean isComment)
			throws BizFailure, ZYException {
		JsonElement json;
		if(!isComment) {
			json = request(MODULE_WEIBO, "repost_new",
					"content", weibo.getContent(),
					"company_id", companyId, 
					"transpond_id", weibo.getTranspond().getWeiboId());
		} else {
			json = request(MODULE_WEIBO, "repost_new", 
					"content", weibo.getContent(), 
					"company_id", companyId, 
					"transpond_id", weibo.getTranspond().getWeiboId(), 
					"reply_data", weibo.getTranspond().getWeiboId());
		}
		return json;
	}

	public static String retrieveWeibosOfUser(int companyId, int userId,
			int maxId, int count) throws BizFailure, ZYException {
		JsonElement json;
		// Unlike retrieveWeibos, count is always sent and max_id is added only when positive. For
		// example maxId 0 sends just company_id, user_id and count.
		if(maxId > 0) 
			json = request(MODULE_WEIBO, "user_timeline",
					"company_id", companyId,
					"user_id", userId,
					"max_id", maxId, 
					"count", count);
		else
			json = request(MODULE_WEIBO, "user_timeline",
					"company_id", companyId, 
					"user_id", userId, 
					"count", count);
		return json.toString();
	}

	public static String retrieveWeibosOfTopic(String topicId, int companyId,
			int maxId, int count) throws BizFailure, ZYException {
		JsonElement json;
		// Topic search follows the same rule: topicId goes as key, and max_id is added only when
		// maxId is positive.
		if(maxId > 0) {
			json = request(MODULE_WEIBO, "search", 
					"company_id", companyId,
					"key", topicId, 
					"max_id", maxId,
					"count", count);
		}
		else
			json = request(MODULE_WEIBO, "search", 
					"company_id", companyId,
					"key", topicId, 
					"count", count);
		return json.toString();
	}
	
	public static InputStream download(int companyId, String fileId) throws BizFailure, ZYException {
		// Returns the stream from the inherited download helper without reading or closing it, so
		// that falls to the caller.
		return download(MODULE_WEIBO, "downloadFile", "company_id", companyId, "id", fileId);
	}
	
	/**
	 * These four notification lists send only max_id and count, with no company id.
	 */
	public static JsonElement retrieveMentions(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "mentions", "max_id", maxId, "count", count);
	}
	
	public static JsonElement retrieveLikedWeibos(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "notify_like", "max_id", maxId, "count", count);
	}
	
	public static JsonElement retrieveMyAppComments(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "comments_receive_global", "max_id", maxId, "count", count);
	}
	
	public static JsonElement retrieveMyWeiboComments(int maxId, int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "comments_receive_weibo", "max_id", maxId, "count", count);
	}
	
	public static JsonElement retrieveNotices() throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "notify_notice");
	}

	public static JsonElement getWeiboLikePersons(int weiboId, int maxId, int count)
			throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "weibo_like_person", 
				"id", weiboId, 
				"max_id", maxId, 
				"count", count);
	}
	
	/**
	 * Calls the weibo_notlike_person action and sends the company id under orgid rather than
	 * company_id.
	 */
	public static JsonElement getWeiboDetailLikePersons(int companyId, int weiboId, int maxId, int count) 
			throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "weibo_notlike_person", 
				"orgid", companyId,
				"id", weiboId, 
				"max_id", maxId, 
				"count", count);
	}
	
	/**
	 * The company id again goes under orgid.
	 */
	public static JsonElement getWeiboCategory(int companyId) 
			throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "weibo_category", 
				"orgid", companyId);
	}
	
	/**
	 * Takes no parameters, unlike getWeiboCategory, so no company id scopes this list.
	 */
	public static JsonElement retrieveCategorys() throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "getCategoryList");
	}
}
