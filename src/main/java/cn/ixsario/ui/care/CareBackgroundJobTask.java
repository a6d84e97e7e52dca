/*
 * Runs a care-publishing job off the main thread. doExecute uploads the job's pictures, voice
 * files and videos one at a time, turns each group into a JSON array string, and then calls the
 * action chosen by the job target. onResult and onFailure post the job to the handler with message
 * codes 8 and 9. Any upload that throws stops the job before anything is published.
 */
package cn.ixsario.ui.care;

import android.os.Handler;
import android.os.Message;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.service.job.BackgroundJob;
import cn.ixsario.service.job.BackgroundJobTask;
import cn.ixsario.util.ui.video.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CareBackgroundJobTask<Result> extends BackgroundJobTask<Result> {

	public CareBackgroundJobTask(Handler handler, List<BackgroundJob<Result>> jobQueue) {
		super(handler, jobQueue);
	}

	@Override
	public Result doExecute(BackgroundJob<Result> job) throws BizFailure, ZYException {

		CareBackgroundJob<Result> wJob = (CareBackgroundJob<Result>) job;

		// The param must be a CareJobParam; a null or empty list for any attachment type yields
		// "[]".
		CareJobParam param = (CareJobParam) wJob.getParam();

		/* 图片处理 */
		String fnameListJsonStr = "[]";
		List<ImageInFolder> addedImages = param.getAddedPicList();
		if (addedImages != null) {
			int size = addedImages.size();
			if (size > 0) {
				List<AddedAttachment> addedAttachments = new ArrayList<AddedAttachment>();
				for (ImageInFolder imageInFolder : addedImages) {
					// Uploads run in list order, so the JSON array keeps the order in which the
					// user added the files.
					AddedAttachment addedAttachment = WeiboBiz.uploadPic(new File(imageInFolder.getPath()));
					addedAttachments.add(addedAttachment);
				}

				fnameListJsonStr = genPicJosnStr(addedAttachments);
			}
		}

		/* 语音处理 */
		String fnameListJsonStr_voice = "[]";
		List<File> addedAudios = param.getAddedAudioList();

		if (addedAudios != null) {
			int size = addedAudios.size();
			if (size > 0) {
				List<AddedAttachment> addedAttachments = new ArrayList<AddedAttachment>();
				for (File audio : addedAudios) {
					AddedAttachment addedAttachment = WeiboBiz.uploadVoice(audio);
					addedAttachments.add(addedAttachment);
				}
				// Voice and video results reuse the picture JSON builder, since all three are
				// lists of AddedAttachment.
				fnameListJsonStr_voice = genPicJosnStr(addedAttachments);
			}
		}

		/* 视频上传 */
		String fnameListJsonStr_video = "[]";
		List<Video> addedAudioAmrs = param.getAddedAudioMp4List();

		if (addedAudioAmrs != null) {
			int size = addedAudioAmrs.size();
			if (size > 0) {
				List<AddedAttachment> addedAttachments = new ArrayList<AddedAttachment>();
				for (Video video : addedAudioAmrs) {
					AddedAttachment addedAttachment = WeiboBiz.uploadVideo(new File(video.getPath()));
					addedAttachments.add(addedAttachment);
				}
				fnameListJsonStr_video = genPicJosnStr(addedAttachments);
			}
		}

		// Uploads happen before the target is checked, so an unknown target still uploads the
		// files and then returns null.
		Result result = null;
		switch (wJob.getJobTarget()) {
		case CareBackgroundJob.JOB_TARGET_PUBLISH_CARE:
			result = (Result) CareBiz.publishCare(param.getType(), param.getContent(), param.getReceiver(),
					param.getOrgId(), fnameListJsonStr, fnameListJsonStr_voice, fnameListJsonStr_video);
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void onResult(BackgroundJob<Result> job, Handler handler) {
		Message msg = Message.obtain();
		msg.obj = job;
		// Code 8 tells the handler the job succeeded, and the job itself travels in msg.obj.
		msg.what = 8;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(BackgroundJob<Result> job, Handler handler) {
		Message msg = Message.obtain();
		// Code 9 marks failure, with the job again in msg.obj.
		msg.what = 9;
		msg.obj = job;
		handler.sendMessage(msg);
	}

	/**
	 * Joins each attachment's JSON with commas, then cuts the trailing comma and closes the
	 * bracket: items {a} and {b} give "[{a},{b}," and then "[{a},{b}]".
	 */
	private String genPicJosnStr(List<AddedAttachment> addedAttachments) {
		if (addedAttachments == null || addedAttachments.size() == 0) {
			return "[]";
		} else {
			String picStr = "[";
			for (AddedAttachment item : addedAttachments) {
				picStr += item.getJsonString() + ",";
			}
			picStr = (picStr.subSequence(0, picStr.length() - 1)).toString() + "]";
			return picStr;
		}
	}

}
