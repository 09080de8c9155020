/*
 * Builds a new image loader options set: the launcher icon while loading and on failure, memory
 * and disk caching, and RGB_565 bitmaps at 2 bytes per pixel with no alpha.
 */
package com.vc.managephone.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.vc.managephone.R;

/**
 * 图片加载的显示选项
 */
public class Options {
	/**
	 * 列表中应用图标、孩子头像的显示选项：加载中和失败时显示默认图标，内存和本地缓存
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
