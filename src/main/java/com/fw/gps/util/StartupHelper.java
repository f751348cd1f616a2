/*
 * Runs the AppCore start-up once per process, from whichever activity calls init first.
 */
package com.fw.gps.util;

import android.app.Activity;

/**
 * One-shot start-up hook of the first screen. It only makes sure the core state is ready; the map
 * SDK is left to Application.initSdkIfEnabled, which waits for the privacy consent.
 */
public class StartupHelper {
	private static boolean started = false;

	public static void init(Activity activity) {
		// The static flag lives as long as the process, so later screens and recreated activities
		// skip the call.
		if (started) {
			return;
		}
		started = true;
		AppCore.getInstance().init(activity.getApplicationContext());
	}
}
