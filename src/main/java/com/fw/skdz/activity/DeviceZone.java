/*
 * Turns a fence radius picked on a ten-step bar into a device command and a map preview. onCreate
 * works out the device model, starts the map, and sends GetTracking (action 0). For models 90 and
 * 23 it also sends GetDeviceSetInfo (action 3). Every reply lands in onResult and is handled by
 * its action. The tracking reply fills deviceLocation and deviceMarker, and showDevice draws them
 * only once the map-loaded callback has also set mapLoaded, whichever of the two comes last. Save
 * sends action 1, whose command id starts a chain of GetResponse polls (action 2) through
 * pollHandler, each one scheduled only after the previous answer arrives.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.RingView;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.CourseHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.map.CameraUpdate;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapListeners;
import com.fw.map.Marker2;
import com.fw.map.MarkerType;
import com.fw.skdz.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏界面: the fence of the selected device. Its position (GetTracking, as in DeviceTracking)
 * is put in the map's centre, and a RingView over the centre shows the fence radius at the zoom
 * set here. The radius is one of the ten levels Setting2 offers for models 90 and 23 (80 to
 * 1300 m); save sends it with SendCommandByAPP as 808SF (model 90) or BSJSF (model 23), keeping
 * the alarm linkage of the stored fence, and polls GetResponse for the device's answer. Other
 * models have no fence command.
 */
public class DeviceZone extends Activity implements View.OnClickListener, SoapWebService.ResultListener {
	/** Setting2's fence levels in metres; the SeekBar position is the index. */
	private static final int[] LEVELS = { 80, 200, 300, 400, 500, 600, 700, 900, 1000, 1300 };

	/**
	 * Stays 0 until found. Any value other than 90 or 23 skips the stored-fence request, and save
	 * then shows zone_not_supported.
	 */
	private int model = 0;
	/**
	 * Starts at 0 (80 m). It changes when the bar moves, either by the user or by the stored-fence
	 * reply calling setProgress.
	 */
	private int level = 0;
	/** Alarm linkage of the stored fence: "300-02" gives 2. It is sent back unchanged. */
	private int linkage = 0;
	private MapFragment2 mapFragment;
	private RingView ringView;
	private TextView radiusText;
	private SeekBar radiusBar;
	private GeoPoint deviceLocation;
	private Marker2 deviceMarker;
	/**
	 * Set only by the map-loaded callback. showRadius and showDevice both wait for it, because the
	 * camera and markers can't be placed before the map has loaded.
	 */
	private boolean mapLoaded;
	/**
	 * The id returned by SendCommandByAPP, read by every GetResponse poll. A second save
	 * overwrites it and resets pollCount.
	 */
	private int commandId;
	/**
	 * Counts GetResponse answers that say the command is not answered yet. The tenth such answer
	 * ends polling with a timeout toast.
	 */
	private int pollCount;

	/** Asks GetResponse about commandId; the answer arrives as action 2. */
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress flag is false here, unlike the tracking and send requests, so
			// background polls show no dialog.
			SoapWebService ws = new SoapWebService(DeviceZone.this, 2, false, "GetResponse");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("CommandID", commandId);
			params.put("TimeZones", AppConfig.getInstance(DeviceZone.this).getTimeZone());
			ws.addListener(DeviceZone.this);
			ws.requestAsync(params);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezone);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		ringView = findViewById(R.id.ringView);
		radiusText = findViewById(R.id.textView_radius);

		// The model decides the fence command, found as in Setting2.
		if (AppConfig.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				try {
					JSONObject obj = Application.getCachedArray().getJSONObject(i);
					if (AppConfig.getInstance(this).getSelectedDevice() == obj.getInt("id")) {
						model = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppConfig.getInstance(this).getSelectedDeviceModel();
		}

		mapFragment = MapFragment2.newInstance();
		FragmentTransaction ftr = getFragmentManager().beginTransaction();
		ftr.replace(R.id.mapView, mapFragment);
		ftr.commit();
		mapFragment.setOnFMapLoadedListener(new MapListeners.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				mapLoaded = true;
				showDevice();
			}
		});

		radiusBar = findViewById(R.id.seekBar_radius);
		radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				level = progress;
				showRadius();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Only the level text changes at this point. deviceLocation is still null, so the map part
		// waits for the tracking reply.
		showRadius();

		// A single GetTracking request with a progress dialog. Unlike Navigation, nothing repeats
		// it.
		SoapWebService ws = new SoapWebService(this, 0, true, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
		params.put("Model", 0);
		params.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
		params.put("MapType", MapFragment2.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		ws.addListener(this);
		ws.requestAsync(params);
		// The stored fence preselects its level, as Setting2's dialogs do.
		if (model == 90 || model == 23) {
			ws = new SoapWebService(this, 3, false, "GetDeviceSetInfo");
			params = new HashMap<String, Object>();
			params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
			ws.addListener(this);
			ws.requestAsync(params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a poll still waiting in the queue, so no new GetResponse is sent after the
		// screen is gone.
		pollHandler.removeMessages(0);
	}

	/**
	 * Shows the level, and once the device position is known centres the map on it at the largest
	 * whole zoom where the fence fits in 80% of the map's smaller side, and sizes the ring to the
	 * fence radius at that zoom (256 dp tiles on the AMap/Google zoom scale).
	 */
	private void showRadius() {
		int metres = LEVELS[level];
		radiusText.setText(getString(R.string.level) + (level + 1) + ": " + metres + "m");
		if (deviceLocation == null || !mapLoaded) {
			return;
		}
		View map = findViewById(R.id.mapView);
		int side = Math.min(map.getWidth(), map.getHeight());
		// Before layout the map view measures 0, so the screen width in pixels is used instead.
		if (side <= 0) {
			side = getResources().getDisplayMetrics().widthPixels;
		}
		float density = getResources().getDisplayMetrics().density;
		// This value halves at 60° latitude compared with the equator. The log below then drops by
		// 1, so the same fence gets one zoom step less.
		double metresPerDp = 156543.034 * Math.cos(Math.toRadians(deviceLocation.getWgsLatitude()));
		// Example at the equator, with a 1080 px side and density 3: 156543.034 × 1080 × 0.4 / 3 /
		// 300 ≈ 75141, and log2 of that ≈ 16.2, so zoom is 16. At zoom 16 one dp is about 2.389 m,
		// so the 300 m fence is about 125.6 dp. That gives a radius of about 376.8 px and a 754 px
		// ring, which fits within 864 px (80% of 1080).
		int zoom = (int) Math.floor(Math.log(metresPerDp * side * 0.4 / density / metres) / Math.log(2));
		zoom = Math.max(3, Math.min(19, zoom));
		// The radius is computed from the clamped zoom, so the ring still matches the map scale
		// even where the clamp stops it filling 80%.
		double radius = metres / (metresPerDp / Math.pow(2, zoom)) * density;

		CameraUpdate u = new CameraUpdate();
		u.setCenter(deviceLocation);
		u.setZoom(zoom);
		mapFragment.setMapStatus(u);

		// RingView draws around (width/2, width/2), so it is a square centred on the map.
		ringView.radius = radius;
		ViewGroup.LayoutParams lp = ringView.getLayoutParams();
		// Ceil keeps the square at least as wide as the circle, e.g. 753.6 becomes 754.
		lp.width = (int) Math.ceil(2 * radius);
		lp.height = lp.width;
		ringView.setLayoutParams(lp);
		ringView.invalidate();
	}

	/** Puts the device on the map and rings it once both its position and the map are there. */
	private void showDevice() {
		// deviceMarker is created only by the tracking reply, so a non-null marker means the
		// position is known. Both callbacks call this, and the work is done by whichever runs
		// second.
		if (mapLoaded && deviceMarker != null) {
			mapFragment.putMarker(deviceMarker);
			showRadius();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_save:
				// Command strings as in Setting2: model 90 "300-02", model 23 "0300-2".
				if (model == 90) {
					// Example: level 0 with linkage 5 sends "80-05" for model 90. Model 23 pads
					// the radius to four digits and sends "0080-5".
					sendCommand("808SF", LEVELS[level] + String.format(Locale.US, "-%02d", linkage));
				} else if (model == 23) {
					sendCommand("BSJSF", String.format(Locale.US, "%04d-%d", LEVELS[level], linkage));
				} else {
					Toast.makeText(this, R.string.zone_not_supported, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/** Sent as Setting2 sends it; the reply arrives as action 1. */
	private void sendCommand(String type, String command) {
		SoapWebService ws = new SoapWebService(this, 1, true, "SendCommandByAPP");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
		params.put("CommandType", type);
		params.put("Model", 0);
		params.put("Paramter", command);
		ws.addListener(this);
		ws.requestAsync(params);
	}

	@Override
	public void onResult(String tag, int action, String result) {
		if (result == null) {
			return;
		}
		try {
			if (action == 0) {
				JSONObject obj = new JSONObject(result);
				// Any other state leaves the map without a device, and nothing asks again.
				if (obj.getInt("state") == 0) {
					deviceLocation = MapFragment2.createGeoPoint(Double.parseDouble(obj.getString("lat")),
							Double.parseDouble(obj.getString("lng")));
					if (deviceMarker == null) {
						deviceMarker = new Marker2();
						deviceMarker.setItemId("marker_" + AppConfig.getInstance(this).getSelectedDevice());
						deviceMarker.setType(MarkerType.DEVICE);
					}
					deviceMarker.setPosition(deviceLocation);
					// course defaults to 0 when absent. The status code is the part before the
					// first dash.
					deviceMarker.setIconRes(CourseHelper.getCourseIconRes(Integer.parseInt(obj.optString("course", "0")),
							Integer.parseInt(obj.getString("status").split("-")[0])));
					deviceMarker.setPopupText(AppConfig.getInstance(this).getSelectedDeviceName() + "\n"
							+ obj.optString("positionTime"));
					showDevice();
				}
			} else if (action == 3) {
				JSONObject obj = new JSONObject(result);
				// optString gives an empty string when the key is missing; that fails the dash
				// check below and leaves level and linkage at 0.
				String fence = obj.optString(model == 90 ? "808SF" : "BSJSF");
				if (obj.getInt("state") == 0 && fence.contains("-")) {
					// Example: "0300-2" gives linkage 2 and metres 300, since leading zeros parse
					// away, so the bar moves to index 2. setProgress fires onProgressChanged,
					// which updates level and redraws. A radius not in LEVELS leaves the bar where
					// it was, but linkage is still kept.
					linkage = Integer.parseInt(fence.split("-")[1]);
					int metres = Integer.parseInt(fence.split("-")[0]);
					for (int i = 0; i < LEVELS.length; i++) {
						if (LEVELS[i] == metres) {
							radiusBar.setProgress(i);
						}
					}
				}
			} else if (action == 1) {
				// Negative codes are send errors; anything else is the id of the queued command.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave, Toast.LENGTH_LONG).show();
				} else {
					// The toast comes before the parse. A reply that is not a number therefore
					// still shows the waiting toast, then throws, and no poll starts.
					Toast.makeText(this, R.string.commandsendwaitresponse, Toast.LENGTH_LONG).show();
					commandId = Integer.parseInt(result);
					pollCount = 0;
					// The first poll runs 5 s after the send. Each later poll is scheduled only
					// when the previous answer arrives, so the real gap is 5 s plus the request
					// time.
					pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
				}
			} else if (action == 2) {
				JSONObject obj = new JSONObject(result);
				int state = obj.getInt("state");
				if (state == 0 && obj.getInt("isResponse") == 0) {
					// Every 5 s for up to 50 s, the wait Setting2 gives a command.
					if (++pollCount < 10) {
						pollHandler.sendEmptyMessageDelayed(0, 5 * 1000);
					} else {
						Toast.makeText(this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
					}
				} else if (state == 0) {
					Toast.makeText(this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
}
