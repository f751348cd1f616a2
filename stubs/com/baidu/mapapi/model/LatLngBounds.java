/* Stand-in for the Baidu map SDK's LatLngBounds: only the members this app calls. */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	/** Grows a box around every point included; with no point, both corners stay null. */
	public static final class Builder {
		private double north = -Double.MAX_VALUE, south = Double.MAX_VALUE;
		private double east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
		private boolean empty = true;

		public Builder include(LatLng point) {
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			empty = false;
			return this;
		}

		public LatLngBounds build() {
			if (empty) return new LatLngBounds(null, null);
			return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
