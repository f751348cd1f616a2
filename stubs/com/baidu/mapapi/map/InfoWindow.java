/* Stand-in for the Baidu map SDK's InfoWindow: only the members this app calls. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown above a place; yOffset moves it down (negative: up) in pixels. */
public class InfoWindow {
	final View view;
	LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	/** Takes effect the next time the window is shown. */
	public void setPosition(LatLng position) {
		this.position = position;
	}
}
