/* Stand-in for Google Play services' GooglePlayServicesUtil: only the members this app calls. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	private static final String SERVICES_PACKAGE = "com.google.android.gms";

	/** SUCCESS if the Google Play services package is installed, else SERVICE_MISSING. */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
