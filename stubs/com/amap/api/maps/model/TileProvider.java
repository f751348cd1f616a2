/* Stand-in for the AMap SDK's TileProvider: only the members this app's WebTileProvider uses. */
package com.amap.api.maps.model;

/** Hands the map the tile at x, y and zoom, or NO_TILE when there is none. */
public interface TileProvider {
	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);

	int getTileWidth();

	int getTileHeight();
}
