/*
 * Stores an OAuth token in the app's private preferences file as two entries, the token text and
 * its expiry time, and rebuilds a token from them.
 */
package com.vc.managephone.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博授权令牌的存取，存在应用的偏好文件里
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "VcManagePhone";
	private static final String KEY_TOKEN = "Weibo_Token";
	private static final String KEY_EXPIRES_TIME = "Weibo_Expires_Time";

	/**
	 * 保存授权令牌
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously before returning, so a read straight afterwards sees the new
		// values.
		pref.edit().putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * 读取授权令牌，没有存过时返回一个空令牌（不为 null）
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Missing entries fall back to an empty token and an expiry of 0.
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
