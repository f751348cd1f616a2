/*
 * Defines the map calls the screens make, so MapFragment2 can pass them on without knowing which
 * map is inside. Implementations take and return GeoPoint, Marker2, Polyline2 and CameraUpdate,
 * and report back through the MapListeners callbacks set here. Markers and lines are kept by their
 * MarkerType item id, so putting an item again with the same id changes the drawn item instead of
 * adding a second one. The two Google tile URL formats give three %d for tile x, y and zoom plus a
 * {$s} server slot, in the form WebTileProvider fills.
 */
package com.fw.map;

import android.app.Fragment;

import java.util.List;

/**
 * The map operations that BaiduMapView and GaodeMapFragment both provide. Zoom levels are on the
 * AMap/Google scale.
 */
public abstract class BaseMapFragment extends Fragment {
	/** Google standard tiles; {$s} is the server number, then x, y and zoom. */
	protected String googleStandardUrl = "https://mt{$s}.google.com/vt/lyrs=m&x=%d&y=%d&z=%d&scale=2";
	/** Google satellite tiles with labels. */
	protected String googleSatelliteUrl = "https://mt{$s}.google.com/vt/lyrs=s,m&x=%d&y=%d&z=%d&scale=2";

	public abstract void setMyLocationEnabled(boolean enabled);

	public abstract void setCompassEnabled(boolean enabled);

	public abstract void setOnFMapStatusChangedListener(MapListeners.OnMapStatusChangedListener listener);

	public abstract void setOnFMapLoadedListener(MapListeners.OnMapLoadedListener listener);

	public abstract void setOnFMyLocationListener(MapListeners.OnMyLocationListener listener);

	public abstract void setOnPopClickListener(MapListeners.OnPopClickListener listener);

	public abstract void setOnGeocodeListener(MapListeners.OnGeocodeListener listener);

	public abstract void setMapStatus(CameraUpdate status);

	public abstract CameraUpdate getMapStatus();

	/**
	 * @param mapType 1 百度，3 高德，4 谷歌瓦片，5 天地图瓦片
	 * @param layerType 1 标准，2 卫星
	 */
	public abstract void setMapType(int mapType, int layerType);

	public abstract void setZoom(float zoom);

	public abstract float getMaxZoomLevel();

	public abstract float getMinZoomLevel();

	/** Adds the marker, or updates the one with the same id. */
	public abstract void putMarker(Marker2 marker);

	public abstract void removeMarker(Marker2 marker);

	public abstract void removeAll();

	/** Adds the line, or replaces the one with the same id. */
	public abstract void putPolyline(Polyline2 polyline);

	public abstract void removePolyline(Polyline2 polyline);

	public abstract void zoomToFit(List<GeoPoint> points);

	public abstract void showPopup(Marker2 marker);

	public abstract void hidePopup();

	/** Looks up the address of the point; it arrives through OnGeocodeListener. */
	public abstract void reverseGeocode(GeoPoint point);
}
