/*
 * Sends one private letter for each job: it marks the letter as sending in the local database,
 * uploads any local pictures and voice recording, then calls the create or reply API. Upload
 * helpers report problems through the shared status flag instead of throwing. doExecute checks the
 * flag after all uploads and throws BizFailure, which the base run loop turns into onFailure.
 * onResult and onFailure rewrite the cached letter and group rows with the final send status, then
 * post the job to the manager's Handler.
 */
package cn.ixsario.service.job;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.api.biz.ApiBiz;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.util.audio.ZYAudio;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetterBackgroundJobTask<Result> extends
		BackgroundJobTask<Result> {

	/**
	 * True while every upload for the current job has worked. Any upload or JSON error sets it to
	 * false, and doExecute sets it back to true just before throwing, so the next job starts with
	 * it true.
	 */
	private boolean status;

	/** Local recording uploaded by the current job, deleted once the letter has been sent. */
	private File uploadedVoiceFile;
	
	public PersonalLetterBackgroundJobTask(Handler handler,
			List<BackgroundJob<Result>> jobQueue) {
		super(handler, jobQueue);
		status = true;
	}

	/**
	 * 功能描述：子类执行具体任务
	 * @param _job
	 * @return 任务结果
	 */
	@SuppressWarnings({ "unchecked"})
	@Override
	public Result doExecute(BackgroundJob<Result> _job) throws BizFailure,
			ZYException {
		Result result = null;
		// Cleared at the start of each job so a file from an earlier job is never deleted by this
		// one.
		uploadedVoiceFile = null;

		@SuppressWarnings("rawtypes")
		PersonalLetterBackgroundJob plJob = (PersonalLetterBackgroundJob) _job;
		// The job's param must be a PersonalLetterJobParam carrying both the letter and its group.
		PersonalLetterJobParam param = (PersonalLetterJobParam) plJob
				.getParam();
		
		// The letter object is changed in place, and updateCache writes this same object, so the
		// stored row shows the sending state before any upload starts.
		PersonalLetter pl = param.getPl();
		// 发送状态：2 发送中
		pl.setSendStatus(2);
		
		// 更新状态
		updateCache(_job, 2);

		// 转换上传图片列表为字符串(原始)
		List<AttachPic> attachPics = pl.getAttachPictures();
		// For two pictures this gives "[{...},{...}]"; a null or empty list gives "[]".
		String picJsonArrayStr = genSrcPicJosnArrayStr(attachPics);
		// 上传，如果有本地资源，更新上传图片列表
		if (picJsonArrayStr.contains("file://"))
			picJsonArrayStr = genTargetPicJsonArrayStr(picJsonArrayStr,attachPics);
	
		ZYAudio zyAudio = pl.getAudio();
		String  zyAudioJsonStr = genSrcAudioJsonStr(zyAudio);
		if(zyAudioJsonStr.contains("file://"))
			zyAudioJsonStr = genTargetAudioJsonStr(zyAudioJsonStr,zyAudio);
		
		// 如果附件全部上传成功
		if(status){
			switch (plJob.getJobTarget()) {
			// 创建
			case PersonalLetterBackgroundJob.JOB_TARGET_CREATE:
				//具体任务消费
				result = (Result) PersonalLetterBiz.createForPush(param.getToUids(), param.getOrgId(),pl.getContent(), picJsonArrayStr,zyAudioJsonStr);
				break;
			case PersonalLetterBackgroundJob.JOB_TARGET_REPLY:
				//具体任务消费
				result = (Result) PersonalLetterBiz.replyForPush(pl.getListId(),
				pl.getContent(), picJsonArrayStr, zyAudioJsonStr);
				break;
			default:
				break;
			}

			//执行成功
			//删除原始文件
			if (uploadedVoiceFile != null && uploadedVoiceFile.exists()) {
				uploadedVoiceFile.delete();
			}
		}else{
			status = true;
			// The run loop catches this, removes the job from the queue and calls onFailure, which
			// stores send status 1.
			throw new BizFailure();
		}
		return result;
	}

	/**
	 * 功能描述：执行成功
	 * @param _job
	 * @param handler
	 */
 	@Override
	public void onResult(BackgroundJob<Result> _job, Handler handler) {
		// 缓存群组的id进行替换
		tryUpdatePersonalLettersWithMinusGroupId(_job);
		// 更新为成功
		updateCache(_job, 0);

		// obj holds the job itself; the manager's Handler casts it to PersonalLetterBackgroundJob
		// for onPersonalLetterJobOK.
		Message msg = Message.obtain();
		msg.what = BackgroundJobTaskManager.WHAT_PERSONAL_LETTER_JOB_OK;
		msg.obj = _job;
		handler.sendMessage(msg);
	}

	/**
	 * 功能描述：执行异常
	 * @param _job
	 * @param handler
	 */
	@Override
	public void onFailure(BackgroundJob<Result> _job, Handler handler) {
		// 更新为失败
		updateCache(_job, 1);
		Message msg = Message.obtain();
		msg.what = BackgroundJobTaskManager.WHAT_PERSONAL_LETTER_JOB_NG;
		msg.obj = _job;
		handler.sendMessage(msg);
	}

	/**
	 * 功能描述：更新 Cache
	 * @param _job
	 * @param sendStatus 0 成功，1 失败，其它 发送中
	 */
	@SuppressWarnings("unchecked")
	private void updateCache(BackgroundJob<Result> _job, int sendStatus) {
		// sendStatus 0 writes the server's returned letter and group. Status 1, or any other
		// value, rewrites the param objects as failed (1) or sending (2). In both cases the local
		// cache ids from the params are copied onto what gets written.
		@SuppressWarnings("rawtypes")
		PersonalLetterBackgroundJob plJob = (PersonalLetterBackgroundJob) _job;
		PersonalLetterJobParam jobParam = (PersonalLetterJobParam) plJob
				.getParam();
		PersonalLetter plParam = jobParam.getPl();
		PLMessage plGroupParam = jobParam.getPlGroup();

		// 缓存ID
		int cacheMessageId = plParam.getCacheMessageId();
		int groupCacheId = plGroupParam.getGroupCacheId();

		// 返回更新的参数
		PersonalLetter plResult = null;
		PLMessage plGroupResult = null;

		// 成功
		if (sendStatus == 0) {

			// 是创建的任务
			if (plJob.getJobTarget() == PersonalLetterBackgroundJob.JOB_TARGET_CREATE) {
				
				//新建群映射到数据库
				PersonalLetterStruct pls = (PersonalLetterStruct) plJob.getResult();
				// A create result bundles the new letter and the newly created group, and both
				// replace the pending local records.
				plResult = pls.getPersonalLetter();
				plGroupResult = pls.getPLMessage();
			} else {
				// 回复群的更新
				plResult = (PersonalLetter) plJob.getResult();
				plGroupResult = plGroupParam;
				// 需要更新为新回复的时间
				plGroupResult.setModifyTime(plResult.getMtime());
			}
			plResult.setSendStatus(0);
		}else{
			plResult = plParam;
			plGroupResult = plGroupParam;
			if(sendStatus == 1)
				plResult.setSendStatus(1);
			else
				plResult.setSendStatus(2);
		}
		// Copying the original cache ids lets the insert-or-update calls below target the same
		// local records as the pending ones written at send time.
		plResult.setCacheMessageId(cacheMessageId);
		plGroupResult.setGroupCacheId(groupCacheId);

		Context context = App.getAppContext();
		PLMsgSqlHelper msgHelper = PLMsgSqlHelper.getInstance(context);
		PLMsgGroupSqlHelper msgGroupHelper = PLMsgGroupSqlHelper.getInstance(context);
		
		// 保存记录到数据库私信记录表
		msgHelper.insertOrUpdatePersonlLetter(plResult);
		// 设置群组的最后一条消息
		plGroupResult.setLastMessage(plResult);
		//保存群组记录到私信组数据库
		msgGroupHelper.insertOrUpdateOnePlMsgGroup(plGroupResult);
	}
	
	/**
	 * 功能描述：如果此任务在私信组创建之前，进行后的数据替换
	 * @param _job
	 */
	@SuppressWarnings("unchecked")
	private void tryUpdatePersonalLettersWithMinusGroupId(BackgroundJob<Result> _job) {

		@SuppressWarnings("rawtypes")
		PersonalLetterBackgroundJob plJob = (PersonalLetterBackgroundJob) _job;
		PersonalLetterJobParam jobParam = (PersonalLetterJobParam) plJob
				.getParam();
		PLMessage plGroupParam = jobParam.getPlGroup();

		// 缓存群组id
		int groupCacheId = plGroupParam.getGroupCacheId();

		//只有缓存群组id为负数的情况才需要更新
		if(groupCacheId<0){
		// 返回群更新内容(如果是创建群任务，则返回内容为新创建群信息)
		PLMessage plGroupResult = null;

		// 是产生了新的群不是原有的群
		if (plJob.getJobTarget() == PersonalLetterBackgroundJob.JOB_TARGET_CREATE) {
			// For a create job the server's new group supplies the id; for a reply the param's
			// group id is used.
			PersonalLetterStruct pls = (PersonalLetterStruct) plJob.getResult();
			plGroupResult = pls.getPLMessage();
		} else {
			// 回复群
			plGroupResult = plGroupParam;
		}

		Context context = App.getAppContext();
		PLMsgSqlHelper msgHelper = PLMsgSqlHelper.getInstance(context);

		//更新缓存id为固定新值的记录群id
		msgHelper.updatePlGroupIdOfFailedPersonalLetters(groupCacheId,plGroupResult.getGroupId());
		}
	}
	
	/**
	 * 功能描述：根据列表生成json数组字符串
	 * @param attachPics
	 * @return String
	 */
	private String genSrcPicJosnArrayStr(List<AttachPic> attachPics) {

		if (attachPics == null || attachPics.size() == 0)
			return "[]";

		String str = "[";
		for (AttachPic attachPic : attachPics) {
			str+=attachPic.toJsonString()+",";
		}
		
		// Drops the trailing comma: "[{a},{b}," becomes "[{a},{b}]".
		str = str.subSequence(0, str.length()-1)+"]";

		return str;
	}
	/**
	 * 功能描述：生成新的json字符串
	 * @param srcPicJsonArrayStr
	 * @param attachPics
	 * @return String
	 */
	private String genTargetPicJsonArrayStr(String srcPicJsonArrayStr,
			List<AttachPic> attachPics) {
		String targetJsonString = "[";
		Gson gson = new Gson();
		// 遍历列表，替换图片
		try {
			// Any JSONException, including a missing "thumbmiddleurl" key, clears status and
			// returns the source string unchanged, so doExecute aborts.
			JSONArray arrayList = new JSONArray(srcPicJsonArrayStr);
			int size = arrayList.length();

			for (int i = 0; i < size; i++) {

				JSONObject obj = arrayList.getJSONObject(i);
				String url = obj.getString("thumbmiddleurl");

				String tmp = null;
				// url是本地资源
				if (url.contains("file://")) {
					try {
						 tmp = PersonalLetterBiz.uploadPicture(new File(url.replace("file://", "")));
						 AttachPic attachPic = gson.fromJson(tmp, AttachPic.class);
						 //设置图片压缩地址
						 attachPic.setThumbMiddleUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + attachPic.getUrl());
						 
						 // Replaces entry i of the list that was passed in, so the list keeps the
						 // server version of each uploaded picture.
						 attachPics.set(i, attachPic);
					} catch (BizFailure e) {
						// A failed upload keeps the original entry and clears status, but the loop
						// goes on, so the remaining pictures are still tried.
						status =false;
						tmp = obj.toString();
					} catch (ZYException e) {
						status = false;
						tmp = obj.toString();
					} 
				} 
				// 已在服务器的图片直接加入
				else {
					tmp = obj.toString();
				}
				targetJsonString += tmp + ",";
			}
			// Removes the last comma before closing the array.
			targetJsonString = targetJsonString.substring(0,
					targetJsonString.length() - 1);
			targetJsonString += "]";

		} catch (JSONException e) {
			status = false;
			targetJsonString =srcPicJsonArrayStr;
		}
		return targetJsonString;
		
	}
	
	/**
	 * 功能描述：根据音频对象生成json字符串
	 * @param zyAudio
	 * @return String
	 */
	private String genSrcAudioJsonStr(ZYAudio zyAudio) {

		if (zyAudio==null) {
			return "[]";
		}
		return zyAudio.toJsonString();
	}
	
	/**
	 * 功能描述：生成新的json字符串
	 * @param srcAudioJsonStr
	 * @param zyAudio
	 * @return String
	 */
	private String genTargetAudioJsonStr(String srcAudioJsonStr,ZYAudio zyAudio) {
		
		try {
			
			String targetJsonString = null;
			JSONObject audio = new JSONObject(srcAudioJsonStr);
			// getString throws if "url" is missing; the outer catch then clears status and returns
			// the source JSON.
			String url = audio.getString("url");
			if (url.contains("file://")){
				try {
					//把每次上传的语音删除本地
					File srcFile = new File(url.replace("file://", ""));
					//上传语音
					ZYAudio obj = ApiBiz.uploadVoice(new File(url.replace("file://", "")));
					
					// The server's audio object gets the duration of the local recording, so it is
					// kept in the new JSON.
					obj.setDuration(zyAudio.getDuration());
					targetJsonString = obj.toJsonString();
					
					//备份到私信表
					zyAudio.setAudioUrl(url);
					
					// The local recording is deleted by doExecute only after the letter is sent.
					uploadedVoiceFile = srcFile;
					
				} catch (BizFailure e) {
					// On upload failure the source JSON is kept and status is cleared, so
					// doExecute throws after this returns.
					status = false;
					targetJsonString = srcAudioJsonStr;
				} catch (ZYException e) {
					status = false;
					targetJsonString = srcAudioJsonStr;
				} 
			}  
			// 已在服务器的语音直接使用
			else {
				targetJsonString = srcAudioJsonStr;
			}

			return targetJsonString;

		} catch (JSONException e) {
			status = false;
			return srcAudioJsonStr;
		}
	}
}
