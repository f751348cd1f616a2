/* Stand-in for the Baidu location SDK's LocationClient: only the members this app calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.fw.map.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes its fixes from the phone's GPS provider (LocationManager), at most once per scan span,
 * and hands them to its listeners on the main thread. The provider gives WGS-84; for the coorType
 * "bd09ll" or "gcj02" the fix is converted first, as the SDK does. Without the location
 * permission or a GPS provider no fix is delivered.
 */
public class LocationClient implements LocationListener {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		try {
			// A scan span under 1000 ms, or no option at all, gives a fix every second here; in
			// the Baidu SDK a span under 1000 ms asks for a single fix.
			manager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
					Math.max(option == null ? 0 : option.scanSpan, 1000), 0, this, Looper.getMainLooper());
			started = true;
		} catch (RuntimeException e) {
			// No permission or no GPS provider: no fixes.
		}
	}

	public void stop() {
		started = false;
		manager().removeUpdates(this);
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onLocationChanged(Location fix) {
		String type = option == null ? null : option.coorType;
		GeoPoint p = new GeoPoint(1, fix.getLatitude(), fix.getLongitude());
		BDLocation location = new BDLocation();
		location.latitude = "bd09ll".equals(type) ? p.getLatitude() : "gcj02".equals(type) ? p.getGcjLatitude() : fix.getLatitude();
		location.longitude = "bd09ll".equals(type) ? p.getLongitude() : "gcj02".equals(type) ? p.getGcjLongitude() : fix.getLongitude();
		location.radius = fix.getAccuracy();
		for (BDLocationListener l : listeners)
			l.onReceiveLocation(location);
	}
}
