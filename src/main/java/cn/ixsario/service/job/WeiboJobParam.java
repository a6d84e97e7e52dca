/*
 * Carries the inputs for any weibo background job: text, local media to upload, organisation and
 * group targets, forward and comment payloads, recruitment fields, supply/demand category and
 * type, and cache ids. WeiboBackgroundJobTask reads the three media lists for every job and reads
 * the other fields according to the job's target code. Fields a target does not use keep their
 * defaults of null, 0 or false. Setters keep the given lists and objects by reference, so changes
 * a caller makes after setting them are seen when the job runs.
 */
package cn.ixsario.service.job;

import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.model.Comment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.util.ui.video.Video;

import java.io.File;
import java.util.List;

public class WeiboJobParam extends JobParam {
    /**
     * Post text, sent by plain, organisation-sync, group and supply/demand publishing.
     */
    private String content;
    /**
     * Local pictures; a null or empty list makes the task upload nothing and send "[]".
     */
    private List<ImageInFolder> addedPicList;
    /**
     * Voice files are uploaded as given, unlike pictures and videos, which are rebuilt from a
     * path.
     */
    private List<File> addedAudioList;
    /**
     * Holds the Video items that the task uploads through uploadVideo by their paths.
     */
    private List<Video> addedAudioMp4List;
    private String picJson;
    private String audioJson;
    private String fileJson;
    private String sinaJson;
    /**
     * Organisation ids as one string, passed unchanged to publishSync.
     */
    private String orgIds;
    /**
     * Used only by the two group targets; stays 0 if never set.
     */
    private int groupId;
    private String groupIds;
    /**
     * Passed with transWeiboParam to the forward call.
     */
    private boolean commentWhenTrans;
    /** 转播操作的目标微博 */
    private Weibo transWeiboParam;
    /** 评论操作的参数 */
    private Comment commentParam;
    /** 缓存的转播微博 */
    private Weibo cacheTransWeibo;
    /** 缓存的评论 */
    private Comment cacheComment;
    /** 操作的目标微博 */
    private Weibo operatedWeibo;
    
    /** 招聘发布参数  */
    // 职位Id，
    private int postId;
    // 具体描述
    private String jobDescription;
    // 工作地点
    private String workplace;
    // 应聘者邮箱
    private String email;
    /**
     * Category id, sent only by plain publishing.
     */
    private int cateId;
    
    /**
     * Category and type, used only for supply/demand publishing.
     */
    private SupplyDemand.SupplyDemandCategory category;
    private SupplyDemand.SupplyDemandType     type    ;
    
    
    // 缓存到本地的id
    private int cacheId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageInFolder> getAddedPicList() {
        return addedPicList;
    }

    public void setAddedPicList(List<ImageInFolder> addedPicList) {
        this.addedPicList = addedPicList;
    }

    public String getPicJson() {
        return picJson;
    }

    public void setPicJson(String picJson) {
        this.picJson = picJson;
    }

    public String getFileJson() {
        return fileJson;
    }

    public void setFileJson(String fileJson) {
        this.fileJson = fileJson;
    }

    public String getSinaJson() {
        return sinaJson;
    }

    public void setSinaJson(String sinaJson) {
        this.sinaJson = sinaJson;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    public String getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(String orgIds) {
        this.orgIds = orgIds;
    }
    
    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public boolean isCommentWhenTrans() {
        return commentWhenTrans;
    }

    public void setCommentWhenTrans(boolean commentWhenTrans) {
        this.commentWhenTrans = commentWhenTrans;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public SupplyDemand.SupplyDemandCategory getCategory() {
        return category;
    }

    public void setCategory(SupplyDemand.SupplyDemandCategory category) {
        this.category = category;
    }

    public SupplyDemand.SupplyDemandType getType() {
        return type;
    }

    public void setType(SupplyDemand.SupplyDemandType type) {
        this.type = type;
    }

    /**
     * Read by onResult only for comment and forward jobs, which write it into the local weibo
     * table.
     */
    public Weibo getOperatedWeibo() {
        return operatedWeibo;
    }

    public void setOperatedWeibo(Weibo operatedWeibo) {
        this.operatedWeibo = operatedWeibo;
    }

    /**
     * The sole argument to WeiboBiz.comment.
     */
    public Comment getCommentParam() {
        return commentParam;
    }

    public void setCommentParam(Comment commentParam) {
        this.commentParam = commentParam;
    }

    public Weibo getTransWeiboParam() {
        return transWeiboParam;
    }

    public void setTransWeiboParam(Weibo transWeiboParam) {
        this.transWeiboParam = transWeiboParam;
    }

    public Weibo getCacheTransWeibo() {
        return cacheTransWeibo;
    }

    public void setCacheTransWeibo(Weibo cacheTransWeibo) {
        this.cacheTransWeibo = cacheTransWeibo;
    }

    public Comment getCacheComment() {
        return cacheComment;
    }

    public void setCacheComment(Comment cacheComment) {
        this.cacheComment = cacheComment;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public List<File> getAddedAudioList() {
        return addedAudioList;
    }

    public void setAddedAudioList(List<File> addedAudioList) {
        this.addedAudioList = addedAudioList;
    }

    public List<Video> getAddedAudioMp4List() {
        return addedAudioMp4List;
    }

    public void setAddedAudioMp4List(List<Video> addedAudioMp4List) {
        this.addedAudioMp4List = addedAudioMp4List;
    }

    public String getAudioJson() {
        return audioJson;
    }

    public void setAudioJson(String audioJson) {
        this.audioJson = audioJson;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

}
