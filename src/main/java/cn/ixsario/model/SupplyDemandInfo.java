/*
 * Pairs one supply or demand posting with its comment information in a plain holder; both fields
 * start null and change only through their setters.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

public class SupplyDemandInfo extends BaseModel {
	private SupplyDemand mSupplyDemand;
	private AppCommentInfo mAppCommentInfo;

	public SupplyDemand getSupplyDemand() {
		return mSupplyDemand;
	}

	public void setSupplyDemand(SupplyDemand supplyDemand) {
		this.mSupplyDemand = supplyDemand;
	}

	public AppCommentInfo getAppComment() {
		return mAppCommentInfo;
	}

	public void setAppComment(AppCommentInfo appComment) {
		this.mAppCommentInfo = appComment;
	}
}
