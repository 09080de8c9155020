/*
 * Stand-in for the Tencent XG push SDK's XGPushManager (no registry serves the SDK). Written from
 * MainActivity's call registerPush(context, callback). There is no push service here: registering
 * answers the callback's onSuccess on the main thread (posted, as a registration answers later) with
 * a device token made from the app's package name (the same for every run of one app).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = UUID.nameUUIDFromBytes(
				context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}
}
