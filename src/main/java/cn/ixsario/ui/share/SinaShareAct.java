/*
 * Short-lived activity that shares a link through the Sina Weibo client and then closes itself. On
 * creation it checks that the client is installed and supports the API. It reads the share URL and
 * optional description from its intent, and on a fresh start posts shareToSina so the request goes
 * out after onCreate returns. The client answers with an intent that reaches onNewIntent, or
 * onCreate after re-creation. handleWeiboResponse routes it to onResponse, which shows a toast and
 * finishes. Messages are built from the app name, a bundled icon and the stored URL and
 * description.
 */
package cn.ixsario.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.ixsario.App;
import cn.ixsario.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShareAct extends Activity implements IWeiboHandler.Response {
	
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	private String mShareUrl;
	private String mShareDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created first because both checks below query it, and every later send and response call
		// uses the same instance.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,"YOUR_SINA_APP_KEY");
		
		// If the client is missing or does not support the API, the activity finishes before
		// reading its intent, and the return stops the share from being posted.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {	//判断是否安装新浪微博
			App.Logger.t( this,R.string.not_installed_sina);
			finish();
			return;
		}
		if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {	//判断该jar来支持SDK分享功能
			App.Logger.t( this,R.string.cur_sina_weibo_verson_not_support_share);
			finish();
			return;
		}
		
		Intent i = getIntent();
		// share_url is read unconditionally; mShareDesc stays null when the extra is absent, which
		// getWebpageObj turns into an empty description and no text suffix.
		mShareUrl= i.getStringExtra("share_url");
		if(i.hasExtra("description")){
			mShareDesc= i.getStringExtra("description");
		}
		
		// 注册分享到微博的回调，接收微博向第三方应用分发的微博SDK响应
		if (savedInstanceState != null) {//通过该方法重构包含在 Intent 中的数据，作为与调用分享 SDK 独立的回调
			// With saved state the activity is being re-created, so the intent is handed to the
			// response handler and no new share is sent.
			App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onCreate");
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
		// Posting to the main thread's handler delays the send until after onCreate returns; it
		// happens only on first creation, so re-creation cannot send twice.
		if (savedInstanceState == null) new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				shareToSina();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onNewIntent");
		// When the client returns to this existing activity, its response arrives here and is
		// routed to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	

	@Override
	public void onResponse(BaseResponse baseResp) {
		App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onResponse");
		
		// Codes 0, 1 and 2 map to the success, cancel and failure toasts; only failure logs
		// errMsg. Any other code shows nothing, but the activity still finishes.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this,	R.string.share_succeed, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText( this, R.string.share_cancel, Toast.LENGTH_LONG)	.show();
			break;
		case 2:
			Toast.makeText(this,
					getString(R.string.share_failure),
					Toast.LENGTH_LONG).show();
			App.Logger.e("share_to_sina_failure","Error Message: " + baseResp.errMsg);
			break;
		}
		
		// Every response closes the activity, since it exists only for this one share.
		finish();
		
	}
	
	private void shareToSina(){
		// Clients reporting an API level of at least 10351 get the multi-message with both image
		// and webpage; lower ones get the single-message request.
		if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {	//判断新浪微博客户端版本
			sendMultiMessage();
		} else {
			sendSingleMessage();
		}
		
	}
	
	/**
	 * 第三方应用发送请求消息到微博. 
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Both objects use the same bundled share_icon, decoded separately for each.
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 第三方应用发送请求消息到微博. 
	 */
	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 获取图片
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Decodes the bundled drawable on each call; nothing is cached between calls.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		imageObject.setImageObject(bmp);
		return imageObject;
	}
	
	
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID is generated for each webpage object built.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.app_name);
		mediaObject.description = mShareDesc != null ? mShareDesc : "";
		
		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		mediaObject.setThumbImage(bmp);
		
		mediaObject.actionUrl = mShareUrl;
		// With app name "A" and description "hi" this gives "A: hi"; with no description it is
		// just "A".
		mediaObject.defaultText = getString(R.string.app_name) + (mShareDesc != null ? ": " + mShareDesc : "");
		return mediaObject;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result closes the activity; any other result leaves it open to wait for the
		// client's response.
		if(resultCode == Activity.RESULT_CANCELED){
			finish();
		}
		
	}

	
}
