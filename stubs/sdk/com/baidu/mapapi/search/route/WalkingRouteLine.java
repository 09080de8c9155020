/*
 * Stand-in for the Baidu search SDK's WalkingRouteLine (no registry serves the SDK): one walking
 * route, as the points it passes, start first and end last. LocationActivity hands it to
 * WalkingRouteOverlay.setData; the stand-in overlay reads getPoints.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class WalkingRouteLine {
	private final List<LatLng> points;

	WalkingRouteLine(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
