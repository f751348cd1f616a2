/*
 * Serves one tile per request: it formats the tile URL, fetches it over HTTP and returns the bytes
 * as a 256-pixel tile. Any failure yields NO_TILE, so the map shows no tile there. Each instance
 * is either the low or the high half of a pair.
 */
package com.fw.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches map tiles from a web tile service. The URL format takes x, y and zoom as three %d in
 * that order; {$s} in it is replaced by a server number from 0 to servers - 1, spread by tile.
 * Overlays come in pairs over one URL: the low one serves the zoom levels below LOW_ZOOM_LIMIT,
 * the high one the levels from it up.
 */
public class WebTileProvider implements TileProvider {
	/**
	 * Width and height declared for every fetched tile image.
	 */
	private static final int TILE_SIZE = 256;
	private static final int LOW_ZOOM_LIMIT = 10;

	private Context context;
	private String name;
	private String urlFormat;
	private int servers;
	private boolean low;

	public WebTileProvider(Context context, String name, String urlFormat, int servers, boolean low) {
		this.context = context;
		this.name = name;
		this.urlFormat = urlFormat;
		this.servers = servers;
		this.low = low;
	}

	/**
	 * Returns no tile for a zoom level the other overlay of the pair serves, while offline, or
	 * when the fetch fails.
	 */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		// Example: at zoom 12 the low overlay returns no tile and the high one fetches; at zoom 9
		// it is the other way round.
		if (low != (zoom < LOW_ZOOM_LIMIT) || !isOnline())
			return NO_TILE;
		// Formatting runs first and the placeholder is replaced afterwards; this works because the
		// placeholder contains no %. For the server, tile x 3, y 5 and 4 servers give server 0.
		// servers must be at least 1.
		String url = String.format(urlFormat, x, y, zoom)
				.replace("{$s}", String.valueOf((x + y) % servers));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A tile fetch waits at most 5 s to connect and 10 s for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return NO_TILE;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; the loop also stops on 0.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return new Tile(TILE_SIZE, TILE_SIZE, out.toByteArray());
		} catch (Exception e) {
			Log.w("WebTileProvider", name + " " + x + "," + y + "," + zoom + ": " + e);
			return NO_TILE;
		} finally {
			// Runs on every path, including the early returns inside the try, so the connection is
			// always released.
			if (conn != null)
				conn.disconnect();
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, or no active network, counts as offline.
		return info != null && info.isConnected();
	}

	@Override
	public int getTileWidth() {
		return TILE_SIZE;
	}

	@Override
	public int getTileHeight() {
		return TILE_SIZE;
	}
}
