/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (no registry serves the SDK). Written from
 * SinaWeiboShareActivity's call createWeiboAPI(activity, appKey).
 *
 * There is no Weibo client here; the stand-in plays one that is installed and new enough. A share
 * is sent nowhere: sendRequest answers the way a client answers, by starting the activity given to
 * createWeiboAPI again with an Intent (FLAG_ACTIVITY_SINGLE_TOP, so it arrives in onNewIntent) that
 * carries the response; handleWeiboResponse(intent, handler) reads that response out of the Intent
 * and calls handler.onResponse. The response has errCode 0 when the request carries something to
 * share (text, image or media), else errCode 2 with an errMsg.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	private static final String EXTRA_ERR_CODE = "weibo_resp_err_code";
	private static final String EXTRA_ERR_MSG = "weibo_resp_err_msg";
	private static final String EXTRA_TRANSACTION = "weibo_resp_transaction";
	/** 替身客户端的 API 版本 */
	private static final int CLIENT_API = 10500;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(context);
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final Context context;

		ShareAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return CLIENT_API;
		}

		@Override
		public boolean checkEnvironment(boolean showDownloadDialog) {
			return true;
		}

		@Override
		public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(BaseRequest request) {
			boolean ok = request instanceof SendMultiMessageToWeiboRequest
					&& ((SendMultiMessageToWeiboRequest) request).multiMessage != null
					&& ((SendMultiMessageToWeiboRequest) request).multiMessage.hasContent();
			Intent intent = new Intent(context, context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_ERR_CODE, ok ? 0 : 2);
			if (!ok) {
				intent.putExtra(EXTRA_ERR_MSG, "分享内容为空");
			}
			intent.putExtra(EXTRA_TRANSACTION, request.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}
	}
}
