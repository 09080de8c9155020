/*
 * Stand-in for the Baidu map SDK's LatLng (no registry serves the SDK). Written from its callers in
 * LocationActivity and model.LocationInfo: a point made from latitude and longitude.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
