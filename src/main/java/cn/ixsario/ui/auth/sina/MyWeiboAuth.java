/*
 * Replaces the SDK's web authorization with the app's own screen. anthorize builds a token-type
 * authorize URL from the stored AuthInfo plus this app's package name and signing key hash, and
 * passes it to SinaWebAuthAct as the auth_url extra. Both constructors keep the context because
 * building the Intent and reading the package name need it.
 */
package cn.ixsario.ui.auth.sina;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

import java.util.LinkedHashMap;

/**
 * 自定义新浪微博认证
 */
public class MyWeiboAuth extends WeiboAuth {

	private Context mContext;
	
	public MyWeiboAuth(Context context, String appKey, String redirectUrl,
			String scope) {
		super(context, appKey, redirectUrl, scope);
		this.mContext = context;
	}
	
	public MyWeiboAuth(Context context, AuthInfo authInfo) {
		super(context, authInfo);
		this.mContext = context;
	}

	/**
	 * 弹出自定义界面进行认证
	 */
	@Override
	public void anthorize(WeiboAuthListener listener) {
        Intent intent  = new Intent(mContext, SinaWebAuthAct.class);
        AuthInfo authInfo = getAuthInfo();
        // LinkedHashMap keeps put order, so the query reads client_id, redirect_uri, scope,
        // response_type, display, packagename, key_hash.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("client_id", authInfo.getAppKey());
        map.put("redirect_uri", authInfo.getRedirectUrl());
        map.put("scope", authInfo.getScope());
        // A token, not a code: SinaWebAuthAct reads access_token from the redirect and exchanges
        // no code.
        map.put("response_type", "token");
        map.put("display", "mobile");
        String packagName = mContext.getPackageName();
        map.put("packagename",packagName );
        String key_hash = Utility.getSign(mContext, packagName);
        map.put("key_hash", key_hash);
        String auth_URL = "https://open.weibo.cn/oauth2/authorize?"+ Utility.packUrl(map);
        intent.putExtra("auth_url", auth_URL);
        mContext.startActivity(intent);
	}

}
