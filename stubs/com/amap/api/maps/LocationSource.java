/* Stand-in for the AMap SDK's LocationSource: only the members this app calls. */
package com.amap.api.maps;

import android.location.Location;

/** Supplies the map's own position: activated when my-location is turned on, deactivated when off. */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
