/*
 * onCreate reads "url" and "title" and wires the header and tab buttons to onClick, which maps
 * them onto WebView history calls. A WebViewClient keeps each navigation inside this view, shows
 * the loading label while a page loads, and refreshes back and forward after it. A WebChromeClient
 * fills the header when no title was given. The page loads at once, or only after the SSO task
 * succeeds.
 */
package cn.ixsario.util.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.ApiBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.ui.BaseAct;

/**
 * Shows the page at extra "url" in a WebView, with back, forward and refresh buttons. The header
 * shows extra "title", or the page's own title when there is none. With extra "need_sso" true,
 * Api/WebSSO is called first and the page is loaded once it succeeds.
 */
public class WebAct extends BaseAct implements View.OnClickListener {

	private WebView webView;
	private TextView tvTitle;
	private TextView tvLoading;
	private View btnTabBack;
	private View btnTabForward;
	/**
	 * This is null when the intent has no "title" extra, which lets the page's own title fill the
	 * header.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		// The variable is final so the anonymous SSO task can load it later.
		final String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		findViewById(R.id.btn_back).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_header_center_text);
		tvTitle.setText(title);
		tvLoading = (TextView) findViewById(R.id.tv_web_view_loading);
		btnTabBack = findViewById(R.id.btn_webview_tab_back);
		btnTabForward = findViewById(R.id.btn_webview_tab_forward);
		btnTabBack.setOnClickListener(this);
		btnTabForward.setOnClickListener(this);
		findViewById(R.id.btn_webview_tab_refresh).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				tvLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				tvLoading.setVisibility(View.GONE);
				// The tab buttons are updated only when a page finishes, so they reflect the
				// history after each load.
				btnTabBack.setEnabled(view.canGoBack());
				btnTabForward.setEnabled(view.canGoForward());
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// An explicit title extra always wins over the page's title.
				if (title == null) {
					tvTitle.setText(pageTitle);
				}
			}
		});

		// ApiBiz.webSSO runs in doExecute, and the url is loaded only in onExecuteSucceeded. If
		// the task fails, this code loads no page.
		if (getIntent().getBooleanExtra("need_sso", false)) {
			new BizDataAsyncTask<Void>() {
				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					ApiBiz.webSSO();
					return null;
				}

				@Override
				protected void onExecuteSucceeded(Void result) {
					webView.loadUrl(url);
				}
			}.execute();
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_webview_tab_back:
			webView.goBack();
			break;
		case R.id.btn_webview_tab_forward:
			webView.goForward();
			break;
		case R.id.btn_webview_tab_refresh:
			webView.reload();
			break;
		}
	}
}
