/*
 * Plain holder passed both ways between the screens and the maps: getMapStatus fills one in from
 * the map, and setMapStatus takes one to apply. Until they are set, the points are null and the
 * zoom is 0, which counts as unset.
 */
package com.fw.map;

/**
 * The map's camera as this package sees it: a center, a zoom on the AMap/Google scale, and the
 * visible bounds. A zoom of 0 or less means unset.
 */
public class CameraUpdate {
	private GeoPoint center;
	private float zoom;
	private GeoPoint northeast;
	private GeoPoint southwest;

	public GeoPoint getCenter() {
		return center;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public GeoPoint getNortheast() {
		return northeast;
	}

	public void setNortheast(GeoPoint northeast) {
		this.northeast = northeast;
	}

	public GeoPoint getSouthwest() {
		return southwest;
	}

	public void setSouthwest(GeoPoint southwest) {
		this.southwest = southwest;
	}

	@Override
	public String toString() {
		return "center=" + center + " zoom=" + zoom + " northeast=" + northeast + " southwest=" + southwest;
	}
}
