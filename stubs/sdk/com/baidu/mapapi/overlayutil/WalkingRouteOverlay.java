/*
 * Stand-in for the Baidu map SDK's WalkingRouteOverlay helper (no registry serves the SDK). Written
 * from LocationActivity, which subclasses it (overriding onRouteNodeClick, getStartMarker and
 * getTerminalMarker) and calls setData and addToMap: addToMap puts the route's line on the map, then
 * a start marker and a terminal marker with the icons those methods give (a plain dot for null).
 * Taps on those markers go to the map's one marker click listener like any marker's; nothing in the
 * stand-in calls onRouteNodeClick.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

public class WalkingRouteOverlay {
	private final BaiduMap baiduMap;
	private WalkingRouteLine line;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine line) {
		this.line = line;
	}

	public void addToMap() {
		if (line == null) {
			return;
		}
		List<LatLng> points = line.getPoints();
		baiduMap.addOverlay(new PolylineOptions().points(points));
		baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
		baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
				.icon(getTerminalMarker()));
	}

	/** 路线节点被点击：可覆盖 */
	public boolean onRouteNodeClick(int i) {
		return false;
	}

	/** 起点图标，null 为默认 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标，null 为默认 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
