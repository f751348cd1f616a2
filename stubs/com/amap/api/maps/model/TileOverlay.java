/* Stand-in for the AMap SDK's TileOverlay: only the members this app calls. */
package com.amap.api.maps.model;

/** A layer of tiles from a provider; the stand-in draws nothing, so it asks for no tile. */
public class TileOverlay {
	final TileOverlayOptions options;
	private boolean visible = true;

	public TileOverlay(TileOverlayOptions options) {
		this.options = options;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
