/*
 * Stand-in for the Baidu map SDK's Marker (no registry serves the SDK). Written from
 * LocationActivity's calls (getPosition, and markers as keys of its map). The stand-in MapView draws
 * it as its icon standing on its point (bottom centre on the point), or as a plain dot without icon,
 * and a tap inside that picture goes to the map's marker click listener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** 标注在屏幕上所占的矩形 */
	RectF bounds(MapView view) {
		PointF p = view.toScreen(position);
		if (icon == null) {
			return new RectF(p.x - 8, p.y - 8, p.x + 8, p.y + 8);
		}
		Bitmap b = icon.getBitmap(view.getResources());
		return new RectF(p.x - b.getWidth() / 2f, p.y - b.getHeight(), p.x + b.getWidth() / 2f, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		RectF r = bounds(view);
		if (icon == null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
		} else {
			canvas.drawBitmap(icon.getBitmap(view.getResources()), r.left, r.top, null);
		}
	}
}
