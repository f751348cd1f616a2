/* Stand-in for the AMap SDK's TileOverlayOptions: only the members this app calls. */
package com.amap.api.maps.model;

public class TileOverlayOptions {
	float zIndex;
	TileProvider tileProvider;

	public TileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
