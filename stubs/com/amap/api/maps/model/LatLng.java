/* Stand-in for the AMap SDK's LatLng: only the members this app calls. */
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	/** Checked: the latitude is held within -90..90 and the longitude wrapped into -180..180. */
	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, true);
	}

	public LatLng(double latitude, double longitude, boolean check) {
		if (check) {
			latitude = Math.max(-90, Math.min(90, latitude));
			if (longitude < -180 || longitude >= 180)
				longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
		}
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
