/*
 * Stand-in for the Sina Weibo SDK's IWeiboDownloadListener (no registry serves the SDK), as
 * SinaWeiboShareActivity implements it. The stand-in client counts as installed, so nothing calls it.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
