package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.ixsario.R;

/**
 * Stand-in for ShareSDK's one-key share sheet (no sharing service here): show() opens a plain dialog with
 * the title, text, picture address and link set; its confirm takes the share as done and says so in a
 * toast. The app sets no share callback, so there is no one else to tell.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text + "\n" + imageUrl + "\n" + url)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, R.string.share_succeed, Toast.LENGTH_SHORT).show();
					}
				}).show();
	}
}
