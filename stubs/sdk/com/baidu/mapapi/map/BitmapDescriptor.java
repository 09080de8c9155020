/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (no registry serves the SDK). Written from
 * LocationActivity's calls: a marker image from a drawable resource. It is made before any Context
 * exists (a field initializer), so the stand-in MapView loads the image when it first draws it.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
	final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/** 图片：PNG 或 XML 图形都按 Drawable 画成位图，没有固有大小时用 32×32 */
	Bitmap getBitmap(Resources res) {
		if (bitmap == null) {
			Drawable d = res.getDrawable(resId, null);
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
		}
		return bitmap;
	}
}
