/* Stand-in for the AMap SDK's UiSettings: only the members this app calls. */
package com.amap.api.maps;

public class UiSettings {
	/**
	 * Stored only; no buttons, scale, logo or compass are drawn, unlike the SDK.
	 */
	private boolean myLocationButtonEnabled, zoomControlsEnabled = true, scaleControlsEnabled, compassEnabled;
	private int logoBottomMargin;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setLogoBottomMargin(int margin) {
		logoBottomMargin = margin;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
