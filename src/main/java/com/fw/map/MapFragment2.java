/*
 * Wraps one concrete map, chosen from the static map mode when the fragment is built, and forwards
 * calls to it. The same static mode decides which coordinates the server is asked for and how its
 * points are read. getMapTypeName, createGeoPoint and the map in use therefore agree only while
 * the mode stays the same between those calls. The inner map is attached as a child fragment once
 * the activity exists. Its load callback applies the map type, then runs the screen's load
 * listener.
 */
package com.fw.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The map the screens place. It holds a BaiduMapView or a GaodeMapFragment, as the map mode set
 * by setMapMode says, and passes the screens' calls on to it.
 *
 * Map modes: 1 Baidu, 2 Google, 3 Gaode, 4 Google tiles on Gaode, 5 Tianditu tiles on Gaode.
 * There is no native Google map here, so mode 2 shows the Google tiles as well.
 */
public class MapFragment2 extends Fragment {
	/**
	 * Shared by every instance and read at construction and at load time, so setMapMode must come
	 * before newInstance to take effect.
	 */
	private static int mapMode = 1;
	private static int mapLayer = 1;

	private BaseMapFragment map;
	private int mapType;
	private boolean locationUpdatesEnabled;
	private MapListeners.OnMapLoadedListener loadedListener;
	private MapListeners.OnMyLocationListener myLocationListener;

	/**
	 * Picks the map for fragments made from now on.
	 * @param mode 1 百度，2 谷歌，3 高德，4 谷歌瓦片，5 天地图瓦片
	 * @param layer 1 标准，2 卫星
	 */
	public static void setMapMode(int mode, int layer) {
		mapMode = mode;
		mapLayer = layer;
	}

	/**
	 * The map name sent to the server as MapType, so it answers in the coordinates the map draws
	 * in: Baidu for BD-09, Google for GCJ-02.
	 */
	public static String getMapTypeName() {
		// Every mode except 1 asks for "Google", because all of them draw on a GCJ-02 map.
		return mapMode == 1 ? "Baidu" : "Google";
	}

	/** A point as the server gives it for getMapTypeName. */
	public static GeoPoint createGeoPoint(double lat, double lng) {
		// Coordinate type 3 is BD-09 and 2 is GCJ-02, matching the name that getMapTypeName sends.
		return new GeoPoint(mapMode == 1 ? 3 : 2, lat, lng);
	}

	public static MapFragment2 newInstance() {
		return new MapFragment2();
	}

	/**
	 * The map is made here, not in onCreateView, so the screens can set it up as soon as they
	 * have placed this fragment.
	 */
	public MapFragment2() {
		if (mapMode == 1) {
			map = BaiduMapView.newInstance();
			mapType = 1;
		} else {
			map = GaodeMapFragment.newInstance();
			// Mode 2 becomes type 4 (Google tiles), while modes 3 to 5 keep their number; for
			// example, mode 2 gives mapType 4.
			mapType = mapMode == 2 ? 4 : mapMode;
		}
		// The map type is applied once the map exists; setMapType before that is not kept.
		map.setOnFMapLoadedListener(new MapListeners.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Reads the mapType field at load time, so a setMapType made before the map loaded
				// is applied here. The layer, though, comes from the static mapLayer.
				map.setMapType(mapType, mapLayer);
				if (loadedListener != null)
					loadedListener.onMapLoaded();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		// The container needs an id so the child fragment transaction can place the map into it.
		layout.setId(View.generateViewId());
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map fragment already exists from the constructor; here it is placed into this
		// fragment's own view.
		getChildFragmentManager().beginTransaction().replace(getView().getId(), map).commit();
	}

	public void setMyLocationEnabled(boolean enabled) {
		map.setMyLocationEnabled(enabled);
	}

	/** Whether the OnMyLocationListener is told of the phone's location fixes. */
	public void setLocationUpdatesEnabled(boolean enabled) {
		locationUpdatesEnabled = enabled;
	}

	public void setOnFMyLocationListener(MapListeners.OnMyLocationListener listener) {
		myLocationListener = listener;
		// The wrapper checks the flag on every fix, so setLocationUpdatesEnabled takes effect
		// without registering again.
		map.setOnFMyLocationListener(new MapListeners.OnMyLocationListener() {
			@Override
			public void onMyLocationChanged(GeoPoint location) {
				if (locationUpdatesEnabled && myLocationListener != null)
					myLocationListener.onMyLocationChanged(location);
			}
		});
	}

	public void setOnFMapLoadedListener(MapListeners.OnMapLoadedListener listener) {
		// Only stored here; the constructor's load callback calls it after the map type is
		// applied.
		loadedListener = listener;
	}

	public void setOnGeocodeListener(MapListeners.OnGeocodeListener listener) {
		map.setOnGeocodeListener(listener);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType, int layerType) {
		// Kept so that getMapType and the load callback see the latest type.
		this.mapType = mapType;
		map.setMapType(mapType, layerType);
	}

	public void setMapStatus(CameraUpdate status) {
		map.setMapStatus(status);
	}

	public CameraUpdate getMapStatus() {
		return map.getMapStatus();
	}

	public void setZoom(float zoom) {
		map.setZoom(zoom);
	}

	public float getMaxZoomLevel() {
		return map.getMaxZoomLevel();
	}

	public float getMinZoomLevel() {
		return map.getMinZoomLevel();
	}

	public void putMarker(Marker2 marker) {
		map.putMarker(marker);
	}

	public void removeMarker(Marker2 marker) {
		map.removeMarker(marker);
	}

	public void putPolyline(Polyline2 polyline) {
		map.putPolyline(polyline);
	}

	public void removePolyline(Polyline2 polyline) {
		map.removePolyline(polyline);
	}

	public void zoomToFit(List<GeoPoint> points) {
		map.zoomToFit(points);
	}

	public void showPopup(Marker2 marker) {
		map.showPopup(marker);
	}

	public void reverseGeocode(GeoPoint point) {
		map.reverseGeocode(point);
	}
}
