/*
 * Stand-in for the Baidu search SDK's WalkingRoutePlanOption (no registry serves the SDK). Written
 * from LocationActivity's calls from(...).to(...), each returning the option.
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
