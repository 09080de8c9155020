/*
 * Stand-in part of the Baidu map SDK (no registry serves the SDK): a line on the map, drawn by the
 * stand-in MapView as a blue stroke through its points. Made from PolylineOptions.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

class Polyline extends Overlay {
	private final List<LatLng> points;

	Polyline(List<LatLng> points) {
		this.points = points;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF p = view.toScreen(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(0x30, 0x60, 0xE0));
		canvas.drawPath(path, paint);
	}
}
