/*
 * Shows Sina's OAuth authorize page in a WebView and turns the final redirect into a result.
 * onCreate broadcasts that this screen exists, so SsoAuthCallbackAct can close, then loads the URL
 * passed as the auth_url extra. WeiboWebViewClient checks each page start; the first URL beginning
 * with the configured redirect URL is stopped and parsed by handleRedirectUrl, which routes to
 * onComplete or onWeiboException. A valid token is saved in AppLocalCache and announced by
 * broadcast, and each listener method ends by finishing the activity.
 */
package cn.ixsario.ui.auth.sina;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvodor.android.widget.WaitingView;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.ui.auth.AuthConfig;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboDialogException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.NetworkHelper;
import com.sina.weibo.sdk.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 新浪第三方web认证Activity
 * */
public class SinaWebAuthAct extends Activity implements WeiboAuthListener {

    private static final String TAG = "sinaWebAuthAct";
    private WebView mWebView;
    private Oauth2AccessToken mAccessToken;
    private WaitingView mWaitingView;
    private String mAuthUrl;

    /**
     * The broadcast goes out before the layout is inflated so the receiver in SsoAuthCallbackAct
     * finishes that activity; initWebView then needs the inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 广播 WebAuth Act已经创建 的Action
        sendBroadcast(new Intent(SsoAuthCallbackAct.ACTION_SINA_WEB_AUTH_ACT_HAS_CREATED));
        
        setContentView(R.layout.sina_web_auth_act);
        initWebView();
    }


    /**
     * 初始化WebView
     * */
  	@SuppressLint("SetJavaScriptEnabled")
  	private void initWebView() {
  		// 接收要加载的Auth URL
        mAuthUrl = getIntent().getStringExtra("auth_url");
  		App.Logger.e("auth_url", mAuthUrl);
  		mWaitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
  		mWebView = (WebView) findViewById(R.id.wv_sina_auth);
  		
  		// 允许JavaScript执行
  		mWebView.getSettings().setJavaScriptEnabled(true);
  		// 设置WebView视图客户端
  		mWebView.setWebViewClient(new WeiboWebViewClient());

  		mWebView.requestFocus();
  		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

  		NetworkHelper.clearCookies(this, mAuthUrl);
  		mWebView.loadUrl(mAuthUrl);
  	}

    /**
     * Builds a token-type authorize URL from AuthConfig. MyWeiboAuth also asks for a token and adds
     * scope, package name and key hash.
     */
    protected static String getAuthURL(Context context) {
    	// 确保Cookie同步
		CookieSyncManager.createInstance(context);
		WeiboParameters mParameters = new WeiboParameters();
		mParameters.add("client_id",AuthConfig.Sina.APP_KEY);//appkey
		mParameters.add("response_type", "token");
		mParameters.add("redirect_uri", AuthConfig.Sina.REDIRECT_URL);//回调地址
		mParameters.add("display", "mobile");
		String authUrl = "https://open.weibo.cn/oauth2/authorize?"+ Utility.encodeUrl(mParameters); 
		return authUrl;  
    }
   
    /**
     * WebViewClient subclass loads all hyperlinks inside the WebView,
     */
    private class WeiboWebViewClient extends WebViewClient {

		/**
		 * 拦截 处理HTTP请求
		 * */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            App.Logger.e(TAG,"load URL: " + url);
            // Example: "sms:12345" becomes address "12345" and opens the messaging app, and true
            // keeps the WebView from loading it; any other URL gets the base class answer.
            boolean ret = true;
            if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", url.replace("sms:", ""));
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
            } else {
            	ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

		/**
		 * 错误处理
		 * */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	App.Logger.e(TAG,"onReceivedError: errorCode = "+errorCode+
        			", description = "+description+", failingUrl = "+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the flow as a failure carrying description, code and failing
            // URL; onWeiboException already finishes the activity.
            onWeiboException(new WeiboDialogException(description, errorCode, failingUrl));
            finish();
        }
        
        /**为防止页面加载完成后重复重定向,加锁*/
        private boolean isCallBacked = false;
        
        /**
         * Redirects are matched by prefix when a page starts: the first match is parsed and its
         * loading stopped without showing the spinner, while later matches fall through like
         * ordinary pages.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	App.Logger.e(TAG,"onPageStarted URL: " + url);
            // 重定向后的url
            if (url.startsWith(AuthConfig.Sina.REDIRECT_URL) && !isCallBacked) {
            	isCallBacked = true;
                handleRedirectUrl(url);
                // The result is already taken from the URL, so the redirect page itself is not
                // loaded.
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
            // The spinner shows for every non-redirect page start and onPageFinished hides it.
            if(!mWaitingView.isShowing())
				mWaitingView.show();
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			App.Logger.e(TAG,"onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			if (mWaitingView.isShowing())
				mWaitingView.hide();
			// Makes the WebView visible after each finished page, whatever its earlier visibility.
			mWebView.setVisibility(View.VISIBLE);
		}

    }

    /**
     * 解析重定向URL：无错误时按认证完成处理，否则按认证异常处理
     * */
    private void handleRedirectUrl(String url) {

      	// Either key being present means failure: a redirect with only error_code set still goes
      	// to onWeiboException, which receives code, error and description in that order.
      	Bundle values = Utility.parseUrl(url);
      	
        String error = values.getString("error");
        String error_code = values.getString("error_code");
        String error_description = values.getString("error_description");
        App.Logger.e("handleRedirectUrl", "error="+error+"\n error_code="+error_code+"\n error_description="+error_description);
        if (error == null && error_code == null) {
        	onComplete(values);
        } else {
        	onWeiboException(new WeiboAuthException(error_code, error, error_description));
 		}
    }
    
    @Override
    public void onComplete(Bundle values) {
    	// The token is built from the parsed redirect parameters, and isSessionValid alone decides
    	// between the success and failure branches.
    	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            App.Logger.t(this, R.string.sina_auth_succeed);
            App.Logger.e("onComplete", "认证成功");
            // 保存token信息
            AppLocalCache.saveSinaAuthExpires(false);
            // Stored together with the expiry flag, which is reset to false just above.
            AppLocalCache.saveSinaToken(mAccessToken.getToken());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
            App.Logger.e("token到期时间", format.format(mAccessToken.getExpiresTime()));
            // 通知已认证
            Intent i=new Intent();
            // Sent only on success, so receivers of this action know a new token is stored.
            i.setAction("ixsario.action.auth.sina.ok");
            sendBroadcast(i);
    	} else {
            // A code in the parameters is only added to the log message; no exchange for a token
            // happens here.
            String code = values.getString("code");
            String message = "认证失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            App.Logger.t(this, R.string.sina_auth_failure);
            App.Logger.e("onComplete", "认证失败  " + message);
        }
    	// Reached on both branches, closing the auth screen whatever the result.
    	finish();
    }

    @Override
    public void onCancel() {
    	// Only shows and logs a cancel notice before closing; nothing is stored or broadcast.
    	App.Logger.t(this, R.string.sina_auth_canceled);
        App.Logger.e("onCancel", "取消认证");
        finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
    	// Shared failure path for load errors and error redirects: a toast, a log line and finish.
    	App.Logger.t(this, R.string.sina_auth_failure);
        App.Logger.e("onWeiboException", "Auth exception : " + e.getMessage());
        finish();	
    }

}
