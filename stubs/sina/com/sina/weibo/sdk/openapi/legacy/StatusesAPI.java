package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's statuses API (no Weibo service here): every post is accepted
 * and reported complete at once, with the new status as JSON ({"id", "text"}). Nothing leaves the
 * device.
 */
public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/** Posts text; lat and lon are the optional position. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onComplete(newStatus(content));
	}

	/** Posts text with the picture at file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		listener.onComplete(newStatus(content));
	}

	private static String newStatus(String content) {
		try {
			return new JSONObject().put("id", System.currentTimeMillis()).put("text", content).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
