/*
 * Stand-in for the Tencent QQ SDK's Tencent entry class (no registry serves the SDK). Written from
 * QQShareUtil's calls createInstance(appId, context) and getQQToken().
 */
package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}
}
