/*
 * Adds two fields to the generic background job: an integer target code and a cache id.
 * WeiboBackgroundJobTask switches on the target code to choose which request it sends. That task
 * handles the constants 1 to 8; any other value reaches its default branch and gives a null
 * result.
 */
package cn.ixsario.service.job;

public class WeiboBackgroundJob<Result> extends BackgroundJob<Result> {
    
    /** 发布 */
    public final static int JOB_TARGET_PUBLISH = 1;
    /** 同步 */
    public final static int JOB_TARGET_PUBLISH_SYNC_ORGS = 2;
    /** 转播 */
    public final static int JOB_TARGET_TRANSPOND = 3;
    /** 评论 */
    public final static int JOB_TARGET_COMMENT = 4;
    /**
     * Recruitment and supply/demand publishing both send the uploaded picture JSON and store the
     * returned weibo in the local cache.
     */
    public final static int JOB_TARGET_RECRUITMENT = 5;
    public final static int JOB_TARGET_SUPPLY_DEMAND = 6;
    
    
    /** 发布 */
    public final static int JOB_TARGET_PUBLISH_FOR_GROUP = 7;
    /** 同步 */
    public final static int JOB_TARGET_PUBLISH_SYNC_ORGS_FOR_GROUP = 8;
    
    
    /** 工作内容 */
    private int jobTarget;
    private int cacheId; 

    public int getJobTarget() {
        return jobTarget;
    }

    public void setJobTarget(int jobTarget) {
        this.jobTarget = jobTarget;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

}
