/* Stand-in for the AMap SDK's Tile: only the members this app's WebTileProvider uses. */
package com.amap.api.maps.model;

/** One map tile: its size in pixels and its encoded image bytes. */
public class Tile {
	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
