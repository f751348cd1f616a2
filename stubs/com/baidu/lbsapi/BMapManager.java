/* Stand-in for the Baidu panorama SDK's BMapManager: only the members this app calls. */
package com.baidu.lbsapi;

import android.content.Context;

/**
 * The SDK's engine manager. Here there is no engine and no key server: init keeps the listener,
 * which is never called, and succeeds when there is a context.
 */
public class BMapManager {
	private final Context context;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return context != null;
	}
}
