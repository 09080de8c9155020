/*
 * Stand-in for the Baidu map SDK's OverlayOptions (no registry serves the SDK). Written from
 * LocationActivity, which builds MarkerOptions as OverlayOptions and hands them to addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	/** 由选项生成地图上的覆盖物 */
	abstract Overlay newOverlay();
}
