/*
 * Stand-in for the Baidu map SDK's MapView (no registry serves the SDK). Written from
 * LocationActivity's calls and its layout: a plain View (inflatable from XML) that draws, on a light
 * background, its BaiduMap's route lines, markers and info window, each point placed by the Web
 * Mercator projection around the map's centre at its zoom (256 << zoom pixels round the world). A
 * tap (down then up) on a marker's picture calls the map's OnMarkerClickListener with that marker.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** 经纬度到视图坐标：墨卡托投影，地图中心在视图中心 */
	PointF toScreen(LatLng p) {
		double world = 256 * Math.pow(2, map.zoom);
		return new PointF((float) ((mercX(p) - mercX(map.center)) * world + getWidth() / 2.0),
				(float) ((mercY(p) - mercY(map.center)) * world + getHeight() / 2.0));
	}

	private static double mercX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double mercY(LatLng p) {
		double s = Math.sin(Math.toRadians(p.latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xF2, 0xE4));
		for (Overlay o : map.overlays) {
			o.draw(canvas, this);
		}
		if (map.infoWindow != null) {
			map.infoWindow.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			performClick();
			map.onTap(event.getX(), event.getY());
		}
		return true;
	}
}
