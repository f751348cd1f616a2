/*
 * Application subclass that keeps static handles to itself and its context, sets up multidex and
 * the shared core, and starts the Baidu map SDK only once the privacy flag in AppConfig is set. It
 * also caches the device list JSON array parsed from AppConfig's stored string, and saveArray
 * replaces both the cache and the stored copy so the two stay in step.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends MultiDexApplication {
	private static Application instance;
	private static Context context;
	public static boolean debuggable;
	private static JSONArray cachedArray;
	public boolean enabled = true;

	static class PermissionListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int iError) {}
	}	
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
		// Set here so getContext works before onCreate runs; onCreate later replaces it with the
		// application context.
		context = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MultiDex.install(this);
		context = getApplicationContext();

		AppCore.getInstance().init(getApplicationContext());
		debuggable = isDebuggable(context);

		initSdkIfEnabled();
	}
	
	// The map SDK is only started once the privacy terms were accepted
	public void initSdkIfEnabled() {
		if (!AppConfig.getInstance(context).isPrivacy()) {
			return;
		}
		SDKInitializer.initialize(getApplicationContext());
		initEngineManager(this);
	}

	public BMapManager mapManager = null;
 	
	/**
	 * Reuses an existing manager, and a failed init only shows a toast while the manager is kept.
	 */
	public void initEngineManager(Context context) {
		if (mapManager == null) {
			mapManager = new BMapManager(context);
		}
		
		if (!mapManager.init(new PermissionListener())) {
			Toast.makeText(getApplicationContext(),"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
		
		Log.d("mapdbg", "initEngineManager");
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Any failure reading the application info is reported as not debuggable.
	 */
	public static boolean isDebuggable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return 0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (Exception e) {
			return false;
		}
	}

	public static JSONArray getCachedArray() {
		// Parsed lazily on first use; on a parse error the cache stays null, so this returns null
		// and the next call retries.
		if (cachedArray == null) {
			try {
				cachedArray = new JSONObject(AppConfig.getInstance(instance).getDeviceListArray()).getJSONArray("arr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cachedArray;
	}

	public void saveArray(JSONArray arr, String str) {
		cachedArray = arr;
		AppConfig.getInstance(instance).setDeviceListArray(str);
	}

	public static Application getInstance() {
		return instance;
	}
}
