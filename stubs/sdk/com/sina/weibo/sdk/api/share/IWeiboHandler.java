/*
 * Stand-in for the Sina Weibo SDK's IWeiboHandler (no registry serves the SDK): the Response
 * interface SinaWeiboShareActivity implements.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
