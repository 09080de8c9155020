/*
 * Stand-in for the Sina Weibo SDK's ImageObject (no registry serves the SDK): the image of a share,
 * set by SinaWeiBoShareUtil through setImageObject.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}
}
