/* Stand-in for the Baidu map SDK's Overlay: only the members this app calls. */
package com.baidu.mapapi.map;

/** Something on a BaiduMap, made from its options; remove() takes it off the map. */
public class Overlay {
	BaiduMap map;
	final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	public void remove() {
		if (map != null) map.removeOverlay(this);
	}
}
