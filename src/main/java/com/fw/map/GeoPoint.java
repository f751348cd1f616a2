/*
 * Converts a point once, at construction, into all three systems and keeps each result as a {lat,
 * lng} array, so the getters are plain reads. WGS-84 to GCJ-02 adds an offset computed from two
 * polynomial-and-sine series over the distance from 35°N 105°E, scaled to degrees by the
 * ellipsoid's radii. GCJ-02 to WGS-84 reverses that by iteration. BD-09 is a small change of
 * radius and angle applied to GCJ-02, plus a fixed shift.
 */
package com.fw.map;

/**
 * A point in one of three coordinate systems: 1 WGS-84 (GPS), 2 GCJ-02 (Gaode, Google China),
 * 3 BD-09 (Baidu). The point keeps the values it was made with and converts them to the other
 * systems with the public WGS-84/GCJ-02/BD-09 formulas. getLatitude/getLongitude give BD-09, the
 * system BaiduMapView draws in.
 */
public class GeoPoint {
	/**
	 * Ellipsoid constants of the GCJ-02 formula: the semi-major axis in metres and the first
	 * eccentricity squared.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * The coordType the point was made with; originalLat and originalLng keep the values exactly
	 * as given.
	 */
	private int coordType;
	private double originalLat;
	private double originalLng;
	private double[] wgs;
	private double[] gcj;
	private double[] bd;

	public GeoPoint(int coordType, double lat, double lng) {
		this.coordType = coordType;
		this.originalLat = lat;
		this.originalLng = lng;
		// Any type other than 1 or 3, including 2, is read as GCJ-02.
		if (coordType == 1) {
			wgs = new double[] { lat, lng };
			gcj = wgsToGcj(lat, lng);
			// BD-09 is always derived from GCJ-02, so a WGS-84 point goes through both steps.
			bd = gcjToBd(gcj[0], gcj[1]);
		} else if (coordType == 3) {
			bd = new double[] { lat, lng };
			gcj = bdToGcj(lat, lng);
			wgs = gcjToWgs(gcj[0], gcj[1]);
		} else {
			gcj = new double[] { lat, lng };
			wgs = gcjToWgs(lat, lng);
			bd = gcjToBd(lat, lng);
		}
	}

	public double getOriginalLatitude() {
		return originalLat;
	}

	public double getOriginalLongitude() {
		return originalLng;
	}

	public double getWgsLatitude() {
		return wgs[0];
	}

	public double getWgsLongitude() {
		return wgs[1];
	}

	public double getGcjLatitude() {
		return gcj[0];
	}

	public double getGcjLongitude() {
		return gcj[1];
	}

	/** BD-09 latitude. */
	public double getLatitude() {
		return bd[0];
	}

	/** BD-09 longitude. */
	public double getLongitude() {
		return bd[1];
	}

	@Override
	public String toString() {
		return "GeoPoint(" + coordType + "," + originalLat + "," + originalLng + ")";
	}

	// Outside this box GCJ-02 has no offset.
	private static boolean outOfChina(double lat, double lng) {
		// Example: latitude 40, longitude -74 is outside the box (longitude below 72.004), so
		// wgsToGcj returns it unchanged.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		// x and y are degrees east of 105°E and north of 35°N; the result is a raw offset that
		// wgsToGcj scales to degrees.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	static double[] wgsToGcj(double lat, double lng) {
		if (outOfChina(lat, lng))
			return new double[] { lat, lng };
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Divides by the length of one degree: for latitude, the meridian radius of curvature; for
		// longitude, the prime-vertical radius times cos(lat).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	/** The inverse has no closed form: the forward offset is removed, then refined twice. */
	static double[] gcjToWgs(double lat, double lng) {
		double wLat = lat, wLng = lng;
		// Each pass runs the forward conversion on the current guess and subtracts its overshoot
		// past the target. Outside the box the forward step changes nothing, so the guess stays
		// the input.
		for (int i = 0; i < 3; i++) {
			double[] g = wgsToGcj(wLat, wLng);
			wLat -= g[0] - lat;
			wLng -= g[1] - lng;
		}
		return new double[] { wLat, wLng };
	}

	static double[] gcjToBd(double lat, double lng) {
		// Treats the point as radius z and angle theta, nudges each by a small sine or cosine
		// term, converts back, then shifts by 0.006 in latitude and 0.0065 in longitude.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	static double[] bdToGcj(double lat, double lng) {
		// Reverses gcjToBd in the opposite order: the shift is removed first, then the nudges are
		// subtracted, evaluated at the shifted point.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
