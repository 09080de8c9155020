/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (no registry serves the SDK). LocationActivity
 * only receives it in a listener method it leaves empty; the stand-in GeoCoder never sends one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
