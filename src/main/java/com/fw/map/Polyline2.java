/*
 * Line data for putPolyline: colour, width and points. The point list is stored as given, not
 * copied, so later changes to it change this line's points.
 */
package com.fw.map;

import java.util.List;

/**
 * A line through points. putPolyline with an id already on the map replaces that line.
 */
public class Polyline2 extends MarkerType {
	private int color;
	private int width;
	private List<GeoPoint> points;
	// Road style draws a textured arrow line instead of the color and width.
	private boolean roadStyle;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public void setPoints(List<GeoPoint> points) {
		this.points = points;
	}

	public boolean isRoadStyle() {
		return roadStyle;
	}
}
