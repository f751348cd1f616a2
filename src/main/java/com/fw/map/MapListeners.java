/*
 * Callback types the maps use to report to the screens, shared by every map implementation and by
 * MapFragment2.
 */
package com.fw.map;

/**
 * The callbacks a map view gives to its screen.
 */
public interface MapListeners {
	public interface OnMapStatusChangedListener {
		void onMapStatusChanged(CameraUpdate status);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMyLocationListener {
		void onMyLocationChanged(GeoPoint location);
	}

	/** The marker may be null when the popup belongs to no known marker. */
	public interface OnPopClickListener {
		void onPopClick(Marker2 marker);
	}

	/** Receives the address found by reverseGeocode. */
	public interface OnGeocodeListener {
		void onGeocode(String address);
	}
}
