/*
 * Gives the screen width in pixels from the display metrics, following the current orientation.
 */
package com.vc.managephone.sharefriend.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
