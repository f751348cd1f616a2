/* Stand-in for the AMap location SDK's AMapLocationClient: only the members this app calls. */
package com.amap.api.location;

import android.content.Context;

/**
 * Keeps its listener and options and can be started, stopped and destroyed, but there is no
 * positioning device or service here, so no fix is ever delivered.
 */
public class AMapLocationClient {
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
		started = true;
	}

	public void stopLocation() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Lets go of the listener; the client is not used after this. */
	public void onDestroy() {
		started = false;
		listener = null;
	}
}
