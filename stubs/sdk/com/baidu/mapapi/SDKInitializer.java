/*
 * Stand-in for the Baidu map SDK's initializer (no registry serves the SDK). Written from its one
 * caller, MyApp.onCreate: the real SDK loads its native engine here; the stand-in map needs nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
