/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch (no registry serves the SDK). Written from
 * LocationActivity's calls. There is no route service here: a walking search answers, through the
 * listener on the main thread (posted, as a search answers later), with one line straight from the
 * start node's point to the end node's.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		// 起终点在调用时取下，之后改动 option 不影响这次查询
		WalkingRouteLine line = new WalkingRouteLine(Arrays.<LatLng>asList(option.from.location,
				option.to.location));
		final WalkingRouteResult result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(line));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
	}

	/** Releases the search: its listener hears no more answers. */
	public void destroy() {
		listener = null;
	}
}
