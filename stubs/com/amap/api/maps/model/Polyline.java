/* Stand-in for the AMap SDK's Polyline: only the members this app calls. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Polyline {
	private final AMap map;
	final PolylineOptions options;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
