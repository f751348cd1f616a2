/* Stand-in for the Baidu location SDK's BDLocation: only the members this app calls. */
package com.baidu.location;

/** A position fix: latitude and longitude in degrees, radius its accuracy in metres. */
public class BDLocation {
	double latitude;
	double longitude;
	float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
