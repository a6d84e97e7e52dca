/*
 * Static helpers that start sharing. shareToSina passes a URL built from the weibo ID, plus an
 * optional title and description, to SinaShareAct by intent. ShareWeibo and ShareCare build a
 * link, the text and the first attached picture, then call showShare. showShare configures
 * ShareSDK's one-key share panel from these values and shows it.
 */
package cn.ixsario.ui.share;

import android.content.Context;
import android.content.Intent;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Care;
import cn.ixsario.model.Weibo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;

/**
 * 分享功能
 */
public class ShareUtil {
	public static void shareToWeixin(Context context, int weiboID,
			String title, String description, boolean shareToFreiends) {
	}

	/**
	 * 分享到新浪微博
	 */
	public static void shareToSina(Context context, int weiboID,
			String title, String description) {
		
		Intent i = new Intent(context, SinaShareAct.class);
		// The ID is appended in decimal, so ID 42 gives SHARE_URL followed by "42".
		i.putExtra("share_url", AppConfig.SHARE_URL + weiboID);
		if (title != null) {
			i.putExtra("title", title);
		}
		// Extras are added only when non-null, so SinaShareAct's hasExtra check sees a description
		// only when one was given.
		if (description != null) {
			i.putExtra("description", description);
		}
		context.startActivity(i);
		
	}

	public static void ShareWeibo(Context context, Weibo currentWeibo) //分享
	{
		String sharedUrl = AppConfig.SHARE_HOME_URL +currentWeibo.getWeiboId();
		String shareContent=currentWeibo.getContent();
		ArrayList<AttachPic> attachPics = currentWeibo.getAttachPics();
		// An empty string marks "no picture"; showShare swaps it for the logo URL.
		String shareImageUrl = "";
		if(attachPics!=null && attachPics.size()>0)
		{
			shareImageUrl = attachPics.get(0).getPicUrl();	
		}
		
		String shareTitle = "班级圈";
		// One URL serves as title link, shared link and site URL.
		showShare(context,shareContent,sharedUrl,sharedUrl,sharedUrl,shareImageUrl,shareTitle);
	}
	
	
	public static void ShareCare(Context context, Care currentCare) //分享成长
	{
		// Same pattern as ShareWeibo, but the link is built from the care ID under the growth
		// share URL.
		String sharedUrl = AppConfig.SHARE_GROWUP_URL + currentCare.getCareId();
		String shareContent=currentCare.getContent();
		
		String shareTitle = "成长";
		String shareImageUrl = "";
		
		ArrayList<AttachPic> attachPics = currentCare.getAttachPics();
		if(attachPics!=null && attachPics.size()>0)
		{
			shareImageUrl = attachPics.get(0).getPicUrl();	
		}
		
		showShare(context,shareContent,sharedUrl,sharedUrl,sharedUrl,shareImageUrl,shareTitle);
	}
	
	private static void showShare(Context context,String shareText, String shareTitleUrl,String sharedUrl,String shareSiteUrl,String shareImageUrl,String shareTitle) 
	 {
		// The SDK is initialised on every call, before the panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(shareTitle);
		// 标题的网络链接
		oks.setTitleUrl(shareTitleUrl);

		// 分享文本
		oks.setText(shareText);
		// 分享网络图片，无图片时使用默认图标
		
		if (shareImageUrl == null|| shareImageUrl.equals("")) {
			// Null or empty image URL falls back to the app's share logo, so the panel always has
			// an image.
			oks.setImageUrl(AppConfig.SHARE_LOGO_URL);
		} else {
			oks.setImageUrl(shareImageUrl);
		}
		
		// 分享链接
		oks.setUrl(sharedUrl);
		// 分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(shareSiteUrl);

		// 启动分享GUI
		oks.show(context);
	 }
	
}
