/* Stand-in for the AMap location SDK's AMapLocationClient: only the members this app calls. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.fw.map.GeoPoint;

/**
 * Takes its fixes from the phone's GPS provider (LocationManager), at most one each 2 s as the
 * SDK's default, and hands them to its listener on the main thread in GCJ-02, the system the SDK
 * answers in. Without the location permission or a GPS provider no fix is delivered.
 */
public class AMapLocationClient implements LocationListener {
	private final Context context;
	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) return;
		try {
			// Only GPS is asked, and the option is never read; the SDK also uses network
			// positioning and follows the option's mode.
			manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this, Looper.getMainLooper());
			started = true;
		} catch (RuntimeException e) {
			// No permission or no GPS provider: no fixes.
		}
	}

	public void stopLocation() {
		started = false;
		manager().removeUpdates(this);
	}

	/** Stops and lets go of the listener; the client is not used after this. */
	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onLocationChanged(Location fix) {
		AMapLocationListener l = listener;
		if (l == null) return;
		GeoPoint p = new GeoPoint(1, fix.getLatitude(), fix.getLongitude());
		AMapLocation location = new AMapLocation(fix.getProvider());
		location.setLatitude(p.getGcjLatitude());
		location.setLongitude(p.getGcjLongitude());
		location.setAccuracy(fix.getAccuracy());
		location.setTime(fix.getTime());
		l.onLocationChanged(location);
	}
}
