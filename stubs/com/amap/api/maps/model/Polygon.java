/* Stand-in for the AMap SDK's Polygon: only the members this app calls. */
package com.amap.api.maps.model;

public class Polygon {
	final PolygonOptions options;
	private boolean visible;

	public Polygon(PolygonOptions options) {
		this.options = options;
		visible = options.visible;
	}

	/**
	 * Only stored; in the AMap SDK this shows or hides the drawn polygon.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
