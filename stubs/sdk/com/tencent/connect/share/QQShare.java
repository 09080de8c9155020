/*
 * Stand-in for the Tencent QQ SDK's QQShare (no registry serves the SDK). Written from
 * QQShareUtil's calls: the constructor, shareToQQ and the Bundle keys it fills. There is no QQ here,
 * so a share is sent nowhere: shareToQQ answers the listener's onComplete with what it was asked to
 * share (a JSONObject of the Bundle), posted to the calling thread's Looper (QQShareUtil calls it on
 * a thread of its own that runs one), or to the main thread's when the caller has none.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "target_url";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "image_local_url";
	public static final String SHARE_TO_QQ_AUDIO_URL = "audio_url";
	public static final String SHARE_TO_QQ_KEY_TYPE = "request_type";

	private final QQToken token;

	public QQShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final JSONObject shared = new JSONObject();
		for (String key : params.keySet()) {
			try {
				shared.put(key, JSONObject.wrap(params.get(key)));
			} catch (JSONException e) {
				throw new IllegalArgumentException(key, e);
			}
		}
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(shared);
			}
		});
	}
}
