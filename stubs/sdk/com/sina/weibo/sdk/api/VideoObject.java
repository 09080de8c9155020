/*
 * Stand-in for the Sina Weibo SDK's VideoObject (no registry serves the SDK): a video share, as
 * SinaWeiBoShareUtil fills it.
 */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
}
