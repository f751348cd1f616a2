/* Stand-in for the AMap SDK's MyLocationStyle: only the members this app calls. */
package com.amap.api.maps.model;

public class MyLocationStyle {
	/** The map does not follow the fix; the fix's icon turns with the phone. */
	public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

	int myLocationType;
	BitmapDescriptor myLocationIcon;
	long interval;
	boolean showMyLocation = true;

	public MyLocationStyle myLocationType(int type) {
		myLocationType = type;
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle interval(long interval) {
		this.interval = interval;
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		showMyLocation = show;
		return this;
	}
}
