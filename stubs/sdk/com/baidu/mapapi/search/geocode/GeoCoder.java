/*
 * Stand-in for the Baidu search SDK's GeoCoder (no registry serves the SDK). Written from
 * LocationActivity's calls. There is no address service here: a reverse geocode answers, through
 * the listener on the main thread (posted, as a search answers later), with the given point's
 * coordinates written out as its address.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng p = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
				String.format(Locale.US, "纬度 %.6f，经度 %.6f", p.latitude, p.longitude));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Releases the search: its listener hears no more answers. */
	public void destroy() {
		listener = null;
	}
}
