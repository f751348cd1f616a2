/* Stand-in for the AMap location SDK's AMapLocation: only the members this app calls. */
package com.amap.api.location;

import android.location.Location;

/** A position fix; an error code of 0 means the fix is good. */
public class AMapLocation extends Location {
	/**
	 * Always 0 in this stub; the SDK sets a nonzero code here when a fix fails.
	 */
	private int errorCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
