/*
 * Pairs one Policy with its comment data; both are filled through the setters, since no
 * constructor takes them.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

public class PolicyInfo extends BaseModel
{
	private Policy mPolicy;

	private AppCommentInfo mPolicyComment;

	public Policy getPolicy()
	{
		return mPolicy;
	}

	public void setPolicy(Policy policy)
	{
		mPolicy = policy;
	}

	public AppCommentInfo getPolicyComment()
	{
		return mPolicyComment;
	}

	public void setPolicyComment(AppCommentInfo policyComment)
	{
		mPolicyComment = policyComment;
	}

}
