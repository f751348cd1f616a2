/* Stand-in for the Baidu map SDK's SDKInitializer: only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	/** Keeps the application context; the stand-in has no engine to start. */
	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}
}
