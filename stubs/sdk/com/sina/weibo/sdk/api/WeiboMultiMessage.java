/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage (no registry serves the SDK): the text, image
 * and media parts of one share, as SinaWeiBoShareUtil fills them.
 */
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;

	/** 是否有可分享的内容（替身的 sendRequest 用） */
	public boolean hasContent() {
		return (textObject != null && !TextUtils.isEmpty(textObject.text))
				|| (imageObject != null && imageObject.image != null) || mediaObject != null;
	}
}
