/*
 * Pairs a job posting with the comment information shown alongside it, as a plain holder whose
 * getters and setters read and write the two fields directly.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

/**
 * 招选聘查看招聘信息的信息
 */
public class RecruitmentInfo extends BaseModel {
	// 招聘信息
	private Recruitment mRecruitment;
	// 应用中心评论信息
	private AppCommentInfo mAppCommentInfo;
	
	public Recruitment getRecruitment() {
		return mRecruitment;
	}
	
	public void setRecruitment(Recruitment recruitment) {
		this.mRecruitment = recruitment;
	}
	
	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}
	
	public void setAppComment(AppCommentInfo appCommentInfo) {
		this.mAppCommentInfo = appCommentInfo;
	}
}
