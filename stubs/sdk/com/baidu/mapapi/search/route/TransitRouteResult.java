/*
 * Stand-in for the Baidu search SDK's TransitRouteResult (no registry serves the SDK).
 * LocationActivity only receives it in a listener method it leaves empty; nothing here sends one.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
