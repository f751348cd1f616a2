/* Stand-in for the AMap SDK's MapsInitializer: only the members this app calls. */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {
	private static Context context;

	/** Keeps the context; the stand-in has no engine to start, so it never throws. */
	public static void initialize(Context ctx) throws RemoteException {
		context = ctx;
	}
}
