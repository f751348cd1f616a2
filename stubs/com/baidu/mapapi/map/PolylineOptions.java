/* Stand-in for the Baidu map SDK's PolylineOptions: only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	List<LatLng> points = new ArrayList<LatLng>();
	boolean dottedLine;
	BitmapDescriptor customTexture;
	int width = 5;
	int color = 0xFF000000;
	int zIndex;

	/**
	 * Takes any list, unlike Baidu's SDK, which throws IllegalArgumentException for fewer than two
	 * points.
	 */
	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions customTexture(BitmapDescriptor customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
