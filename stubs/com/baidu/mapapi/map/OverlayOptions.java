/* Stand-in for the Baidu map SDK's OverlayOptions: only the members this app calls. */
package com.baidu.mapapi.map;

/** What to draw; BaiduMap.addOverlay turns it into an Overlay. */
public abstract class OverlayOptions {
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
