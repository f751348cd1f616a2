/*
 * Keeps two positions, the device's and the phone's, and redraws whenever either changes. The
 * map-loaded callback, the phone location listener and the GetTracking reply all end in updateMap.
 * updateMap does nothing until the map has loaded and a device position exists. A Handler-driven
 * loop requests tracking only while the screen is in front, from onResume to onPause. The first
 * request and any manual refresh show a progress dialog; timed repeats do not.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.CourseHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.map.CameraUpdate;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapListeners;
import com.fw.map.Marker2;
import com.fw.map.MarkerType;
import com.fw.map.Polyline2;
import com.fw.map.utils.DistanceUtil;
import com.fw.skdz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航界面: in-app navigation to the selected device. The device position comes from GetTracking
 * every 15 s, as in DeviceTracking. The map shows it beside the phone's own position, with a line
 * from the phone to the device and the distance between them. btn_nav hands the device position
 * to an outside navigation app as a geo: URI, the way DeviceTracking's btn_nav does.
 */
public class Navigation extends Activity implements View.OnClickListener, SoapWebService.ResultListener {
	/**
	 * Seconds between timed GetTracking requests while the screen is resumed.
	 */
	private static final int REFRESH_SECONDS = 15;

	/**
	 * Copied from AppConfig on each resume and used for every request and for the marker id.
	 */
	private int deviceId;
	private MapFragment2 mapFragment;
	private TextView distanceText;
	private GeoPoint deviceLocation;
	private GeoPoint myLocation;
	private Marker2 deviceMarker;
	private Polyline2 navLine;
	private String positionTime = "";
	private int course;
	private int status;
	/** Cleared by refresh; set once the camera has been moved to show both points. */
	private boolean fitted = false;
	/**
	 * True for the first request and after the refresh button. requestTracking clears it, so timed
	 * repeats run without a dialog.
	 */
	private boolean showProgress = true;
	private boolean mapLoaded;

	/** Asks GetTracking at once on resume and then every REFRESH_SECONDS until onPause. */
	private Handler refreshHandler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			requestTracking();
			// The task reposts itself, so the single post in onResume keeps the loop running until
			// onPause removes it.
			refreshHandler.postDelayed(this, REFRESH_SECONDS * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		findViewById(R.id.btn_nav).setOnClickListener(this);
		distanceText = findViewById(R.id.textView_distance);
		distanceText.setText(AppConfig.getInstance(this).getSelectedDeviceName() + ":" + getString(R.string.loading));

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction ftr = getFragmentManager().beginTransaction();
		ftr.replace(R.id.mapView, mapFragment);
		ftr.commit();
		mapFragment.setOnFMapLoadedListener(new MapListeners.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				mapLoaded = true;
				updateMap();
			}
		});
		// Shows the phone's own position on the map and asks for updates, which arrive through the
		// listener below.
		mapFragment.setMyLocationEnabled(true);
		mapFragment.setLocationUpdatesEnabled(true);
		mapFragment.setOnFMyLocationListener(new MapListeners.OnMyLocationListener() {
			@Override
			public void onMyLocationChanged(GeoPoint location) {
				// A fix within 1e-8 degrees of 0,0 is no fix, as in DeviceTracking.
				if (location != null && (Math.abs(location.getLatitude()) > 0.00000001
						|| Math.abs(location.getLongitude()) > 0.00000001)) {
					myLocation = location;
					updateMap();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a selection made elsewhere takes effect.
		deviceId = AppConfig.getInstance(this).getSelectedDevice();
		// post runs the first request as soon as the main thread is free, not after the 15 s
		// delay.
		refreshHandler.post(refreshTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeCallbacks(refreshTask);
	}

	/** The same request as DeviceTracking's; the reply arrives as action 0. */
	private void requestTracking() {
		SoapWebService ws = new SoapWebService(this, 0, showProgress, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Model", 0);
		params.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment2.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		ws.addListener(this);
		ws.requestAsync(params);
		showProgress = false;
	}

	@Override
	public void onResult(String tag, int action, String result) {
		if (action != 0 || result == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			// Any other state keeps the previous position and marker.
			if (obj.getInt("state") == 0) {
				deviceLocation = MapFragment2.createGeoPoint(Double.parseDouble(obj.getString("lat")),
						Double.parseDouble(obj.getString("lng")));
				positionTime = obj.optString("positionTime");
				course = Integer.parseInt(obj.optString("course", "0"));
				// "3-text" gives status code 3, as in DeviceTracking.
				status = Integer.parseInt(obj.getString("status").split("-")[0]);
				updateMap();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the device marker and, once the phone's position is known, the line from the phone to
	 * the device and the distance. The first device fix centres the map on the device; the first
	 * time both points are known the camera is moved to show them both. Nothing is drawn before
	 * the map has loaded; its loading draws what has come by then.
	 */
	private void updateMap() {
		if (deviceLocation == null || !mapLoaded) {
			return;
		}
		String name = AppConfig.getInstance(this).getSelectedDeviceName();
		// The marker is made only once. Only this first call, and only while there is no phone
		// fix, centres the map on the device.
		boolean first = deviceMarker == null;
		if (first) {
			deviceMarker = new Marker2();
			deviceMarker.setItemId("marker_" + deviceId);
			deviceMarker.setType(MarkerType.DEVICE);
		}
		deviceMarker.setPosition(deviceLocation);
		deviceMarker.setIconRes(CourseHelper.getCourseIconRes(course, status));
		deviceMarker.setPopupText(name + "\n" + positionTime);
		mapFragment.putMarker(deviceMarker);

		CameraUpdate u = new CameraUpdate();
		if (myLocation == null) {
			if (first) {
				u.setCenter(deviceLocation);
				// Zoom 16 is used only for the device-only view. Once the phone fix exists,
				// zoomToFit chooses the camera.
				u.setZoom(16);
				mapFragment.setMapStatus(u);
			}
			// Without a phone fix there is no line or distance, and the text keeps its loading
			// message.
			return;
		}
		// The line is made once and only its two points are replaced, so the same Polyline2 is
		// passed to putPolyline every time.
		if (navLine == null) {
			navLine = new Polyline2();
			navLine.setColor(Color.rgb(0, 255, 51));
			navLine.setWidth(5);
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(myLocation);
		points.add(deviceLocation);
		navLine.setPoints(points);
		mapFragment.putPolyline(navLine);

		// Example: 850.7 m shows "850m", and 1999 m shows "1km", because the cast drops the
		// fraction before the unit is added.
		double distance = DistanceUtil.getDistance(deviceLocation.getLatitude(), deviceLocation.getLongitude(),
				myLocation.getLatitude(), myLocation.getLongitude());
		// Whole metres below 1000 m, else truncated kilometres, as in DeviceTracking.
		distanceText.setText(name + ": " + getString(R.string.distance_between_you_and_car) + " "
				+ (distance < 1000 ? (int) distance + "m" : (int) (distance / 1000) + "km"));

		// The camera is fitted once per refresh. Later fixes move the marker and line but leave
		// the camera where the user put it.
		if (!fitted) {
			fitted = true;
			mapFragment.zoomToFit(points);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_refresh:
				// A manual refresh shows the dialog again, and its reply refits the camera to both
				// points.
				showProgress = true;
				fitted = false;
				requestTracking();
				break;
			case R.id.btn_nav:
				// No device position has been received yet
				if (deviceLocation == null) {
					break;
				}
				try {
					Uri uri;
					// The same choice of coordinates as DeviceTracking's btn_nav.
					if (Locale.getDefault().toString().toLowerCase().contains("zh")
							&& Locale.getDefault().toString().toLowerCase().contains("hk")
							&& MapFragment2.getMapTypeName().toLowerCase().equals("google")) {
						uri = Uri.parse("geo:" + deviceLocation.getOriginalLatitude()
								+ "," + deviceLocation.getOriginalLongitude());
					} else {
						uri = Uri.parse("geo:" + deviceLocation.getLatitude() + ","
								+ deviceLocation.getLongitude());
					}
					// With no app for geo: URIs, startActivity throws, which is caught below with
					// a toast.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, R.string.navigation_no_app, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
