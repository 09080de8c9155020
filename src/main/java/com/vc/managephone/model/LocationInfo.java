/*
 * Plain holder for one reported location of a child: a map coordinate and the report time, kept as
 * text.
 */
package com.vc.managephone.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 孩子的一个位置点：坐标和上报时间
 */
public class LocationInfo {
	private LatLng point;
	private String time;

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
