/*
 * Stand-in for the Tencent QQ SDK's QQToken (no registry serves the SDK): what Tencent.getQQToken
 * gives QQShareUtil for the QQShare constructor. It keeps the app id it was made for.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
