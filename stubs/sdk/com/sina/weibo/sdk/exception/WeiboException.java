/*
 * Stand-in for the Sina Weibo SDK's WeiboException (no registry serves the SDK): what
 * WeiboAuthListener.onWeiboException receives. The stand-in sign-in never fails, so nothing makes one.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
