/* Stand-in for the AMap SDK's Marker: only the members this app calls. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** A marker on an AMap; it starts from its options and keeps every later change. */
public class Marker {
	private final AMap map;
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotateAngle;
	private String title;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		rotateAngle = options.rotateAngle;
		title = options.title;
	}

	/**
	 * These setters only store the value; in the AMap SDK they change the marker drawn on the map.
	 */
	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		map.removeOverlay(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}
}
