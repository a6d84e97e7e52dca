package cn.ixsario.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.ixsario.R;

/**
 * Hands a text to a mail app of the user's choice.
 */
public class SendMailUtil {

	public static void sendMailByIntent(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_mail)));
	}
}
