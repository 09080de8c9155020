/*
 * Stand-in for the Sina Weibo SDK's TextObject (no registry serves the SDK): the text of a share,
 * as SinaWeiBoShareUtil fills it.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
