/* Stand-in for the Baidu map SDK's Marker: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on a BaiduMap; it starts from its options and keeps every later change. */
public class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotate;
	private String title;

	Marker(MarkerOptions options) {
		super(options);
		position = options.position;
		icon = options.icon;
		rotate = options.rotate;
		title = options.title;
	}

	/**
	 * These setters only store the value; in the SDK they change the marker drawn on the map.
	 */
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
