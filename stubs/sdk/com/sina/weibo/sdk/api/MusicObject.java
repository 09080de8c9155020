/*
 * Stand-in for the Sina Weibo SDK's MusicObject (no registry serves the SDK): an audio share, as
 * SinaWeiBoShareUtil fills it.
 */
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
}
