/*
 * Stand-in for the Baidu map SDK's InfoWindow (no registry serves the SDK). Written from
 * LocationActivity's call new InfoWindow(view, position, yOffset): the stand-in MapView draws the
 * view on a white box centred above the point, its bottom yOffset pixels below the point (the app
 * gives -47, so above the marker).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	void draw(Canvas canvas, MapView map) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		view.layout(0, 0, w, h);
		PointF p = map.toScreen(position);
		float left = p.x - w / 2f;
		float top = p.y + yOffset - h;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(left - 6, top - 6, left + w + 6, top + h + 6, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(left - 6, top - 6, left + w + 6, top + h + 6, paint);
		canvas.save();
		canvas.translate(left, top);
		view.draw(canvas);
		canvas.restore();
	}
}
