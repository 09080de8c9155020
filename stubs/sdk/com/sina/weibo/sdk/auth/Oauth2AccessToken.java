/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken (no registry serves the SDK). Written from
 * SinaWeiboShareActivity's calls parseAccessToken(values), isSessionValid() and getExpiresTime()
 * (milliseconds since the epoch). The sign-in Bundle uses the OAuth 2.0 names access_token and
 * expires_in (seconds). The public constructor, getToken and the setters are for the app's own
 * sina.AccessTokenKeeper, which keeps a token between runs and gives an empty one when none is kept.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null && !TextUtils.isEmpty(values.getString("access_token"))) {
			t.token = values.getString("access_token");
			try {
				t.expiresTime = System.currentTimeMillis()
						+ Long.parseLong(values.getString("expires_in")) * 1000;
			} catch (NumberFormatException e) {
				t.expiresTime = 0;
			}
		}
		return t;
	}

	/** 有令牌且未过期 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
