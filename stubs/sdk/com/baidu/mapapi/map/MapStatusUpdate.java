/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (no registry serves the SDK): a new centre for
 * the map and, when given, a new zoom level. Made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;
	/** NaN：缩放级别不变 */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
