/*
 * Stand-in for the Baidu search SDK's SearchResult (no registry serves the SDK). Written from
 * LocationActivity, which reads a result's error and compares it with the ERRORNO values below.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only two of the Baidu SDK's ERRORNO values are here; the SDK's own enum has more, such as
	 * RESULT_NOT_FOUND and NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;
}
