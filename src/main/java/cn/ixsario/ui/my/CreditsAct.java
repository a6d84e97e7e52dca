/*
 * Shows the signed-in user's credits page inside a WebView. The phone number and stored password
 * are read into fields when the activity object is built, before onCreate runs. loadWebView then
 * wires the back button and waiting view, checks the network, turns on JavaScript and turns off
 * zoom, and loads the credits URL with the two values appended as lc and lp. The inner client
 * keeps every navigation in this WebView and shows the waiting view while a page loads.
 */
package cn.ixsario.ui.my;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.android.widget.WaitingView;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

/**
 * 个人中心——易贝
 */
public class CreditsAct extends BaseAct implements View.OnClickListener{
	private Button btnBack;
	private WebView mWebView;
	/**
	 * Read during construction, so App must already hold a current user when this activity is
	 * created.
	 */
	private String phoneNumber = App.getCurrentUser().getPhoneNumber();
	private String password = AppConfig.getPassword();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_act);
		loadWebView();	
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.webViewAlbum);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
		} else {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			if (Integer.parseInt(Build.VERSION.SDK) > 13) {
				webSettings.setDisplayZoomControls(false); //设置缩放控件隐藏
			}
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());
			// A null or blank password ends here after a toast, leaving the configured WebView
			// with no page loaded.
			if (password == null || password.trim().equals("")) {
				App.Logger.t(this, "获取登录密码出错，请重新登录后再试！");
				return;
			}

			// The parameters are appended starting with &, so CREDITS_URL must already carry a
			// query string.
			mWebView.loadUrl(AppConfig.CREDITS_URL + "&lc="+phoneNumber +"&lp=" + password);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * WebViewClient子类
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps each link inside this WebView instead
			// of passing it to another app.
			view.loadUrl(url);
			Log.e("", "url--" + url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// With no network the waiting view is not shown and the superclass call is skipped.
			if (!NetworkDetector.isNetworkAvailable(CreditsAct.this)) {
				App.Logger.t(CreditsAct.this, R.string.network_not_available);
				return;
			}
			waitingView.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			waitingView.hide();
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()
		) {
		case R.id.btn_back:   
			finishWithAnim();
			break;
		default:
			break;
		}		
	}
}
