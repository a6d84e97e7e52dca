/*
 * Entry screen for Sina login. onCreate registers a receiver for
 * ACTION_SINA_WEB_AUTH_ACT_HAS_CREATED, then starts authorization through an SsoHandler wrapping
 * MyWeiboAuth; if MyWeiboAuth.anthorize runs, SinaWebAuthAct opens and its broadcast finishes this
 * screen. SSO results return through onActivityResult, which passes them to the handler, and end
 * in this class's listener methods. Success stores the token in AppLocalCache and broadcasts the
 * same ok action as SinaWebAuthAct, each listener method finishes the activity, and onDestroy
 * unregisters the receiver.
 */
package cn.ixsario.ui.auth.sina;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.ui.auth.AuthConfig;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;

public class SsoAuthCallbackAct extends Activity implements WeiboAuthListener {

    public static final String ACTION_SINA_WEB_AUTH_ACT_HAS_CREATED = "action.sina.web.auth.act.has.created";

    private SsoHandler ssoHandler;
    private Oauth2AccessToken mAccessToken;
	private BroadcastReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// 由WebAuthAct广播过来Action，WebAuthAct已经创建，此Act退出
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
	    };
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SINA_WEB_AUTH_ACT_HAS_CREATED);
		registerReceiver(receiver, filter);
		
        ssoHandler = new SsoHandler(this, new MyWeiboAuth(this, 
        		AuthConfig.Sina.APP_KEY, 
        		AuthConfig.Sina.REDIRECT_URL, 
        		new String()));
        // SSO results reach this listener only through the onActivityResult forwarding below.
        ssoHandler.authorize(this);
    }

    
    @Override
    public void onComplete(Bundle values) {
    	// Same success test and storage as SinaWebAuthAct.onComplete, except the expiry time is
    	// logged before saving and formatted with the default-locale SimpleDateFormat constructor.
    	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            App.Logger.t(this, R.string.sina_auth_succeed);
            App.Logger.e("onComplete", "认证成功");
            // 保存token信息
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            App.Logger.e("token到期时间",format.format(mAccessToken.getExpiresTime()));
            AppLocalCache.saveSinaAuthExpires(false);
            AppLocalCache.saveSinaToken(mAccessToken.getToken());
            // 通知已认证
            Intent i=new Intent();
            i.setAction("ixsario.action.auth.sina.ok");
            sendBroadcast(i);
    	} else {
            String code = values.getString("code");
            String message = "认证失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            App.Logger.t(this, R.string.sina_auth_failure);
            App.Logger.e("onComplete", "认证失败  " + message);
        }
    	finish();
    }

    @Override
    public void onCancel() {
    	App.Logger.t(this, R.string.sina_auth_canceled);
        App.Logger.e("onCancel", "取消认证");
        finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
    	App.Logger.t(this, R.string.sina_auth_failure);
        App.Logger.e("onWeiboException", "Auth exception : " + e.getMessage());
        finish();	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// The receiver is unregistered here because it was registered in onCreate.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding an SSO result would never reach onComplete, onCancel or
        // onWeiboException.
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
