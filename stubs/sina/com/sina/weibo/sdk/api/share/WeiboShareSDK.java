package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK's share entry (no Weibo service here). Its "Weibo client" is
 * always installed and takes every share: it answers the calling activity with a new intent,
 * as the real client does, carrying errCode 0 (done). Nothing leaves the device.
 */
public class WeiboShareSDK {

	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new StandInShareAPI(context);
	}

	private static class StandInShareAPI implements IWeiboShareAPI {
		private final Context mContext;

		StandInShareAPI(Context context) {
			mContext = context;
		}

		public boolean isWeiboAppInstalled() {
			return true;
		}

		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		public int getWeiboAppSupportAPI() {
			return 10351;
		}

		/** The share is taken as done; the answer reaches the caller's onNewIntent. */
		public boolean sendRequest(BaseRequest request) {
			Intent answer = new Intent(mContext, mContext.getClass());
			answer.addFlags(mContext instanceof Activity ? Intent.FLAG_ACTIVITY_SINGLE_TOP
					: Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			answer.putExtra(EXTRA_ERR_CODE, 0);
			answer.putExtra(EXTRA_ERR_MSG, "");
			answer.putExtra(EXTRA_TRANSACTION, request.transaction);
			mContext.startActivity(answer);
			return true;
		}

		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}
	}
}
