/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (no registry serves the SDK). Written
 * from LocationActivity's calls to fromResource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
