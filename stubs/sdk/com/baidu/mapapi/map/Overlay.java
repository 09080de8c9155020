/*
 * Stand-in for the Baidu map SDK's Overlay (no registry serves the SDK): what BaiduMap.addOverlay
 * returns, which LocationActivity casts to Marker. The stand-in MapView draws each one.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView view);
}
