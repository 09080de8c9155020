/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (no registry serves the SDK). Written from
 * SinaWeiboShareActivity's calls new SsoHandler(activity, weiboAuth), authorize(listener) and
 * authorizeCallBack(...). There is no Weibo sign-in here: authorize answers the listener's onComplete
 * on the main thread (posted, as a sign-in answers later) with a Bundle holding a new random
 * access_token and expires_in (one day, in seconds). authorizeCallBack has nothing left to do.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {
	private static final long EXPIRES_IN_SECONDS = 24 * 60 * 60;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", Utility.generateGUID());
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
