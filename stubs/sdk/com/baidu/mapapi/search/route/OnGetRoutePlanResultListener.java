/*
 * Stand-in for the Baidu search SDK's route plan listener (no registry serves the SDK), as
 * LocationActivity implements it.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
