/* Stand-in for the AMap location SDK's AMapLocationClientOption: only the members this app calls. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		/**
		 * The SDK also has Battery_Saving and Device_Sensors modes.
		 */
		Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}
}
