package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboParameters;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's utilities (no Weibo service here).
 */
public class Utility {

	/** The app's key hash for the sign-in page; no page checks it here, so it is empty. */
	public static String getSign(Context context, String packageName) {
		return "";
	}

	/** Query string of params in their order, each part URL-encoded: a=1&b=x%20y. */
	public static String packUrl(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
		}
		return sb.toString();
	}

	public static String encodeUrl(WeiboParameters params) {
		return packUrl(params);
	}

	/** The parameters of url's query and fragment (a token comes back in the fragment). */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		decodeInto(values, uri.getEncodedQuery());
		decodeInto(values, uri.getEncodedFragment());
		return values;
	}

	private static void decodeInto(Bundle values, String encoded) {
		if (encoded == null) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
