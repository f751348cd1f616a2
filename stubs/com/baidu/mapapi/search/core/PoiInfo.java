/* Stand-in for the Baidu map SDK's PoiInfo: only the members this app calls. */
package com.baidu.mapapi.search.core;

/** A place near a searched point: its name, direction and distance in metres from that point. */
public class PoiInfo {
	String name;
	String direction;
	int distance;

	public String getName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public int getDistance() {
		return distance;
	}
}
