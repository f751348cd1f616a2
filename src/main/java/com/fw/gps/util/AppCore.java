/*
 * Process-wide singleton that keeps the application context and passes it to AppConfig, so later
 * AppConfig users share that context.
 */
package com.fw.gps.util;

import android.content.Context;

/**
 * Core state set up when the process starts. It needs neither the privacy consent nor the map
 * SDK: it keeps the application context and hands it to AppConfig first, since AppConfig keeps
 * the context of its first call.
 */
public class AppCore {
	private static AppCore instance;
	private Context context;

	/**
	 * Created lazily; synchronized so that two threads can't make two instances.
	 */
	public static synchronized AppCore getInstance() {
		if (instance == null) {
			instance = new AppCore();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context outlives any one screen, so keeping it holds no activity alive.
		this.context = context.getApplicationContext();
		AppConfig.getInstance(this.context);
	}
}
