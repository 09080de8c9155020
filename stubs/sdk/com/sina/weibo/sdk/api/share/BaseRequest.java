/*
 * Stand-in for the Sina Weibo SDK's BaseRequest (no registry serves the SDK): a share request with
 * the transaction id SinaWeiBoShareUtil sets.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
