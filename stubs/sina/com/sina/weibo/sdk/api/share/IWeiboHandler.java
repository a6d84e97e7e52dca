package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK: receivers of the Weibo client's answers (no Weibo service here).
 */
public interface IWeiboHandler {

	public interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
