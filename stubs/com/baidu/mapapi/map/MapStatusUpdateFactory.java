/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		// Drops the status's rotation, which the SDK applies.
		return new MapStatusUpdate(status.target, status.zoom, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, Float.NaN, bounds);
	}
}
