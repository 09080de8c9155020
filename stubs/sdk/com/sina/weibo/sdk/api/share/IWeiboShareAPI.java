/*
 * Stand-in for the Sina Weibo SDK's IWeiboShareAPI (no registry serves the SDK), with the members
 * SinaWeiboShareActivity and SinaWeiBoShareUtil call. WeiboShareSDK.createWeiboAPI makes one.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean checkEnvironment(boolean showDownloadDialog);

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean registerApp();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
