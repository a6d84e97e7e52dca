/*
 * Runs one queued weibo job. doExecute first uploads every picture, voice file and video listed in
 * the job's WeiboJobParam and joins each group's upload JSON into an array string. It then sends
 * the request chosen by the job's target code and returns the bean that request gives back.
 * onResult writes comment and forward results back to the local weibo table, then posts what 1
 * with the job to the handler; onFailure posts what 2.
 */
package cn.ixsario.service.job;

import android.os.Handler;
import android.os.Message;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.SupplyDemandBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.Weibo;
import cn.ixsario.util.ui.video.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WeiboBackgroundJobTask<Result> extends BackgroundJobTask<Result> {

    public WeiboBackgroundJobTask(Handler handler, List<BackgroundJob<Result>> jobQueue) {
        super(handler, jobQueue);
    }

    /**
     * Returns null when the target code matches no case, because bean starts as null. The final
     * cast to Result is unchecked under erasure, so a mismatched Result type fails only later,
     * where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Result doExecute(BackgroundJob<Result> job) throws BizFailure, ZYException {
        WeiboBackgroundJob<?> wJob = (WeiboBackgroundJob<Result>) job;
        BaseModel bean = null;
        // The param must be a WeiboJobParam; any other type makes this cast throw
        // ClassCastException.
        WeiboJobParam param = (WeiboJobParam) wJob.getParam();
        String templatePicJson = null;
        String templateAttJson = null;
        String templateVideoJson = null;
        
        // 待发布的 【照片】
        List<ImageInFolder> addedPics = param.getAddedPicList();
        // A null list and an empty list both give "[]", so each of the three JSON strings is a
        // non-null array by the time the switch runs.
        if (addedPics != null) {
            int picNum = addedPics.size();
            if (picNum > 0) {
                // 需要先上传图片
                List<AddedAttachment> attachments = new ArrayList<AddedAttachment>();
                // Files upload one at a time in list order, so the array keeps that order. If an
                // upload throws, the exception leaves doExecute before any publish request is
                // sent.
                for (ImageInFolder item : addedPics) {
                    File file = new File(item.getPath());
                    attachments.add(WeiboBiz.uploadPic(file));
                }
                templatePicJson = genPicJosnStr(attachments);
            } else {
                templatePicJson = "[]";
            }
        } else {
            templatePicJson = "[]";
        }
        
        
        //待发布的【语音】
        List<File> addedAudios = param.getAddedAudioList();
        if (addedAudios != null) {
            int videoNum = addedAudios.size();
            if (videoNum > 0) {
                // 需要先上传语音
                List<AddedAttachment> attachments = new ArrayList<AddedAttachment>();
                for (File item : addedAudios) {
                    AddedAttachment up = WeiboBiz.uploadVoice(item);
                    attachments.add(up);
                }
                // Voice uploads reuse genPicJosnStr, which only joins each attachment's JSON and
                // so works for any kind of attachment.
                templateAttJson = genPicJosnStr(attachments);
            } else {
                templateAttJson = "[]";
            }
        } else {
            templateAttJson = "[]";
        }
        
        
        //待发布的【视频】
        List<Video> addedVideos = param.getAddedAudioMp4List();
        // Video items come from getAddedAudioMp4List and are uploaded through their file paths.
        if (addedVideos != null) {
            int videoNum = addedVideos.size();
            if (videoNum > 0) {
                // 需要先上传视频
                List<AddedAttachment> attachments = new ArrayList<AddedAttachment>();
                for (Video item : addedVideos) {
                    File file = new File(item.getPath());
                    AddedAttachment up = WeiboBiz.uploadVideo(file);
                    attachments.add(up);
                }
                templateVideoJson = genPicJosnStr(attachments);
            } else {
                templateVideoJson = "[]";
            }
        } else {
            templateVideoJson = "[]";
        }
        
        int cateId = param.getCateId();
        switch (wJob.getJobTarget()) {
            // Only plain publishing sends the voice JSON, the video JSON and cateId. The result is
            // cast to Weibo and added to the local weibo table, so a non-Weibo return would throw
            // ClassCastException here.
            case WeiboBackgroundJob.JOB_TARGET_PUBLISH:
                // 发布微博
                bean = WeiboBiz.publishWeibo(param.getContent(), templatePicJson, templateAttJson, templateVideoJson,cateId);
                // 发布成功
                // 1. 写到缓存中
                WeiboSqlHelper.getInstance(App.getAppContext()).addOneWeibo((Weibo) bean);
                break;
            // Organisation sync passes a literal "[]" as its fourth argument instead of any
            // uploaded attachment JSON.
            case WeiboBackgroundJob.JOB_TARGET_PUBLISH_SYNC_ORGS:
                // 同步发布到多个组织
                bean = WeiboBiz.publishSync(param.getOrgIds(), param.getContent(), templatePicJson, "[]");
                // 发布成功
                // 1. 写到缓存中
                WeiboSqlHelper.getInstance(App.getAppContext()).addOneWeibo((Weibo) bean);
                break;
            // Forward and comment results are not cached here; onResult updates the operated weibo
            // in the local table instead.
            case WeiboBackgroundJob.JOB_TARGET_TRANSPOND:
                // 转播微博
                bean = WeiboBiz.forward(param.getTransWeiboParam(), param.isCommentWhenTrans());
                break;
            case WeiboBackgroundJob.JOB_TARGET_COMMENT:
                // 评论微博
                bean = WeiboBiz.comment(param.getCommentParam());
                break;
            case WeiboBackgroundJob.JOB_TARGET_RECRUITMENT:
                bean = RecruitmentBiz.publish(param.getPostId(), param.getJobDescription(), param.getWorkplace(), param.getEmail(),templatePicJson);
                // 发布成功
                // 1. 写到缓存中
                WeiboSqlHelper.getInstance(App.getAppContext()).addOneWeibo((Weibo) bean);
                break;
            case WeiboBackgroundJob.JOB_TARGET_SUPPLY_DEMAND:
                bean = SupplyDemandBiz.publish(param.getCategory(), param.getType(), param.getContent(), templatePicJson, "[]");
                // 发布成功
                // 1. 写到缓存中
                WeiboSqlHelper.getInstance(App.getAppContext()).addOneWeibo((Weibo) bean);
                break;
                
            // Both group targets add the group id and do not write the result to the local cache.
            case WeiboBackgroundJob.JOB_TARGET_PUBLISH_FOR_GROUP:
                // 群组微博
                bean = WeiboBiz.publishWeibo(param.getContent(), templatePicJson, param.getGroupId());
                break;
            case WeiboBackgroundJob.JOB_TARGET_PUBLISH_SYNC_ORGS_FOR_GROUP:
                bean = WeiboBiz.publishSync(param.getOrgIds(), param.getContent(), templatePicJson, "[]", param.getGroupId());
                break;
            default:
                break;
        }
        return (Result) bean;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(BackgroundJob<Result> job, Handler handler) {
        // For comment and forward targets, stores param.getOperatedWeibo() back into the local
        // weibo table before the handler is notified, so the database is already updated when the
        // message arrives.
        WeiboBackgroundJob<Result> weiboJob = (WeiboBackgroundJob<Result>) job;
        int jobTarget = weiboJob.getJobTarget();
        // 数据库操作，对微博的信息进行更新
        if (jobTarget == WeiboBackgroundJob.JOB_TARGET_COMMENT || jobTarget == WeiboBackgroundJob.JOB_TARGET_TRANSPOND) {
            WeiboJobParam param = (WeiboJobParam) job.getParam();
            WeiboSqlHelper.getInstance(App.getAppContext()).updateOneWeibo(param.getOperatedWeibo());
        }
        Message msg = Message.obtain();
        // 1. 让Queue知道成功了，进行回调以更新队列
        msg.obj = job;
        // what 1 marks success and onFailure uses 2; obj carries the job itself, so the handler
        // can tell the outcomes apart and find the job.
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(BackgroundJob<Result> job, Handler handler) {
        // Failure
        Message msg = Message.obtain();
        // A failure posts only this message and writes nothing to the database.
        msg.what = 2;
        msg.obj = job;
        handler.sendMessage(msg);
    }

    // 将已上传的附件拼接成JSON数组字符串
    private String genPicJosnStr(List<AddedAttachment> items) {
        // Without this check, an empty list would leave just "[", and cutting the trailing comma
        // would return "]". For two items whose JSON is {"a":1} and {"b":2}, the loop builds
        // [{"a":1},{"b":2}, and cutting the last comma gives [{"a":1},{"b":2}].
        if (items==null || items.size() == 0)
            return "[]";
        String jsonStr = "[";
        for (AddedAttachment item : items) {
            jsonStr += item.getJsonString() + ",";
        }
        // 最后一个逗号 去掉
        return jsonStr.subSequence(0, jsonStr.length() - 1) + "]";
    }
}
