package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Sina Weibo SDK: request parameters, kept in the order added (no Weibo service
 * here).
 */
public class WeiboParameters extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
