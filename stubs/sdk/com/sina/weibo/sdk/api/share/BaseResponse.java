/*
 * Stand-in for the Sina Weibo SDK's BaseResponse (no registry serves the SDK): what
 * SinaWeiboShareActivity.onResponse reads (errCode: 0 done, 1 cancelled, 2 failed; errMsg), with
 * the transaction id of the request it answers.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
