/*
 * Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest (no registry serves the SDK), as
 * SinaWeiBoShareUtil fills it.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;
}
