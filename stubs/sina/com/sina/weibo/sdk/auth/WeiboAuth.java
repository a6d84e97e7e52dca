package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's web authorisation (no Weibo service here): every
 * authorisation signs in the one stand-in account at once and answers the listener with its token.
 */
public class WeiboAuth {
	private final AuthInfo mAuthInfo;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this(context, new AuthInfo(appKey, redirectUrl, scope));
	}

	public WeiboAuth(Context context, AuthInfo authInfo) {
		mAuthInfo = authInfo;
	}

	public AuthInfo getAuthInfo() {
		return mAuthInfo;
	}

	/** The web form: the stand-in account is signed in without showing one. */
	public void anthorize(WeiboAuthListener listener) {
		listener.onComplete(standInAccount());
	}

	/** What a successful authorisation returns for the stand-in account: a token valid 30 days. */
	public static Bundle standInAccount() {
		Bundle values = new Bundle();
		values.putString("access_token", "standin-sina-token");
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		values.putString("uid", "1000000001");
		return values;
	}

	/** The app's registration with Sina: key, redirect URL and requested scope. */
	public static class AuthInfo {
		private final String mAppKey;
		private final String mRedirectUrl;
		private final String mScope;

		public AuthInfo(String appKey, String redirectUrl, String scope) {
			mAppKey = appKey;
			mRedirectUrl = redirectUrl;
			mScope = scope;
		}

		public String getAppKey() {
			return mAppKey;
		}

		public String getRedirectUrl() {
			return mRedirectUrl;
		}

		public String getScope() {
			return mScope;
		}
	}
}
