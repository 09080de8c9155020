/*
 * Stand-in for the Sina Weibo SDK's media object base (no registry serves the SDK): the fields that
 * SinaWeiBoShareUtil fills on WebpageObject, MusicObject and VideoObject alike.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
