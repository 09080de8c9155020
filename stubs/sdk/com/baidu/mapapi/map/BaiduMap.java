/*
 * Stand-in for the Baidu map SDK's BaiduMap (no registry serves the SDK). Written from
 * LocationActivity's calls: the overlays, info window, centre and zoom of one stand-in MapView, and
 * the marker click listener, which MapView calls when a tap lands on a marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	/** 标注点击监听：地图上点中标注时调用 */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	LatLng center = new LatLng(0, 0);
	float zoom = 12;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		view.postInvalidate();
		return overlay;
	}

	/** 清除所有覆盖物和信息窗 */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		view.postInvalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.postInvalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		view.postInvalidate();
	}

	/** 替身不做动画，直接移到新的状态 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 点击 (x, y)：交给最上层被点中的标注的监听 */
	boolean onTap(float x, float y) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay o = overlays.get(i);
			if (o instanceof Marker && ((Marker) o).bounds(view).contains(x, y)) {
				return markerClickListener != null && markerClickListener.onMarkerClick((Marker) o);
			}
		}
		return false;
	}
}
