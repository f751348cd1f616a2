/*
 * Shows a selected device's recorded track on a map and replays it point by point. onCreate finds
 * the device model, adds a MapFragment2 and waits for the map-loaded callback, which hands the
 * history JSON to loadHistory. loadHistory fills list and stopPoints, places markers and the route
 * line according to the model, and sets the seek bar range. Every seek bar change goes to
 * showPoint, which moves a single highlight marker and builds its popup text. The play checkbox
 * starts a background thread that posts to playHandler, and the handler advances the seek bar on
 * the thread that created it; list, pointKinds, pointMarkers and focusNext are shared by these
 * steps.
 */
package com.fw.skdz.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.fw.gps.model.GpsDevice;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.CourseHelper;
import com.fw.map.CameraUpdate;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.Marker2;
import com.fw.map.MarkerType;
import com.fw.map.MapListeners;
import com.fw.map.Polyline2;
import com.fw.skdz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every marker this class creates registers the activity as its click listener, so all marker taps
 * arrive at onMarkerClick.
 */
@TargetApi(Build.VERSION_CODES.N)
public class DeviceHistoryView extends Activity implements Marker2.OnMarkerClickListener {
	/**
	 * The progress value is used directly as an index into list; loadHistory sets the maximum to
	 * list.size() - 1.
	 */
	private SeekBar progressSeekBar;
	/**
	 * Holds every parsed track point in the order the JSON array gives them.
	 */
	private List<GpsDevice> list;
	/**
	 * Holds only the points whose position differs from the point just before them.
	 */
	private List<GpsDevice> stopPoints;
	/**
	 * Stays 0 when no cached device matches; it selects the marker layout, icon and popup branches
	 * in loadHistory and showPoint.
	 */
	int model;
	private Button backButton;
	private MapFragment2 mapFragment = null;
	/**
	 * Read only for models outside the seven-model set in loadHistory, where it decides whether
	 * the route line is drawn.
	 */
	private boolean drawRoute;
	/**
	 * Raw history JSON, kept so the screen can rebuild the track after recreation.
	 */
	private String history;
	/**
	 * When true, the next showPoint zooms to 16 and opens the popup, then resets the flag.
	 */
	boolean focusNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		list = new LinkedList<GpsDevice>();
		stopPoints = new ArrayList<GpsDevice>();
		setContentView(R.layout.devicehistoryview);
		// With login type 0 the model is looked up in the cached device array by matching the
		// selected device id; an entry that fails to parse is skipped and the search goes on.
		if (AppConfig.getInstance(DeviceHistoryView.this).getLoginType() == 0) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				try {
					JSONObject device = Application.getCachedArray().getJSONObject(i);
					if (AppConfig.getInstance(DeviceHistoryView.this).getSelectedDevice() == device
							.getInt("id")) {
						model = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppConfig.getInstance(DeviceHistoryView.this)
					.getSelectedDeviceModel();
		}
		backButton = findViewById(R.id.mylocation_button_back);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		drawRoute = AppConfig.getInstance(DeviceHistoryView.this)
				.isRememberLine();
		// The map fragment replaces whatever is in R.id.mapView; history is not loaded here but in
		// the map-loaded callback below.
		mapFragment = MapFragment2.newInstance();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.mapView, mapFragment);
		transaction.commit();
		// A screen recreated on a configuration change gets the history its last instance kept.
		history = (String) getLastNonConfigurationInstance();
		mapFragment.setOnFMapLoadedListener(new MapListeners.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// The history JSON comes through AppConfig.historyReply and is cleared after
				// loading so that it is used only once; the screen keeps it for its recreation.
				if (history == null)
					history = AppConfig.getInstance(DeviceHistoryView.this).historyReply;
				loadHistory(history);
				AppConfig.getInstance(DeviceHistoryView.this).historyReply = null;
			}
		});
		// Checking play at the end of the track rewinds to 0 first, and the seek bar is disabled
		// while playing so a drag cannot compete with the handler's steps.
		play = findViewById(R.id.checkBox_play);
		play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (play.isChecked()) {
					if (progressSeekBar.getProgress() >= progressSeekBar
							.getMax()) {
						progressSeekBar.setProgress(0);

					}
					progressSeekBar.setEnabled(false);
					play();
				} else {
					progressSeekBar.setEnabled(true);
					stop();
				}
			}
		});
		progressSeekBar = findViewById(R.id.seekBar_play);
		speedSeekBar = findViewById(R.id.seekBar_Speed);
		progressSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					// Called for user drags and for programmatic setProgress calls from the
					// handler, marker clicks and loading, so each change routes to showPoint.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						showPoint(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		// Each tap steps the zoom by one, disables zoom-in once the maximum is reached and
		// re-enables zoom-out.
		findViewById(R.id.button_zoomin).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1);
						if (mapFragment.getMapStatus().getZoom() >= mapFragment
								.getMaxZoomLevel()) {
							findViewById(R.id.button_zoomin).setEnabled(false);
						}
						findViewById(R.id.button_zoomout).setEnabled(true);
					}
				});
		// Mirror of zoom-in: steps down by one, disables zoom-out at the minimum level and
		// re-enables zoom-in.
		findViewById(R.id.button_zoomout).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1);
						if (mapFragment.getMapStatus().getZoom() <= mapFragment
								.getMinZoomLevel()) {
							findViewById(R.id.button_zoomout).setEnabled(false);
						}
						findViewById(R.id.button_zoomin).setEnabled(true);
					}
				});
		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Passes the current map type with 2 when checked and 1 when unchecked.
					public void onCheckedChanged(
							CompoundButton checkBox_maptype, boolean isChecked) {
						mapFragment.getMapStatus();
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked()) {
							mapFragment.setMapType(mapFragment.getMapType(), 2);
						} else {
							mapFragment.setMapType(mapFragment.getMapType(), 1);
						}
					}
				});
	}

	/**
	 * Created on the first drawPolyline call and reused afterwards.
	 */
	Polyline2 routeLine;

	/**
	 * Needs two entries, and after consecutive duplicate positions are dropped still two distinct
	 * points; for positions A, A, B the line gets A and B, while A, A gives no line.
	 */
	public void drawPolyline() {
		if (list.size() < 2)
			return;
		if (routeLine == null) {
			routeLine = new Polyline2();
			routeLine.setColor(Color.rgb(0, 255, 51));
			routeLine.setWidth(5);
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < list.size(); i++) {
			GeoPoint point = MapFragment2.createGeoPoint(list.get(i).lat,
					list.get(i).lng);
			// skip consecutive duplicates
			if(points.size() > 0){
				if(points.get(points.size()-1).getLatitude() == point.getLatitude() && points.get(points.size()-1).getLongitude() == point.getLongitude()){
					continue;
				}
			}
			points.add(point);
		}
		if(points.size()<2){
			return;
		}
		routeLine.setPoints(points);
		mapFragment.putPolyline(routeLine);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The returned history is what getLastNonConfigurationInstance yields in onCreate of the
	 * recreated screen.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return history;
	}

	/**
	 * Unchecking play fires its listener, which re-enables the seek bar and calls stop().
	 */
	protected void onPause() {
		play.setChecked(false);
		if (playThread != null) {
			playThread.interrupt();
		}
		mapFragment.onPause();
		super.onPause();
	}

	protected void onResume() {
		mapFragment.onResume();
		super.onResume();
	}

	private CheckBox play;
	private Thread playThread = null;
	private SeekBar speedSeekBar;
	/**
	 * Each message moves the seek bar one step while play is checked; at the maximum it unchecks
	 * play, which stops the playback thread through the checkbox listener.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (play.isChecked()) {
					if (progressSeekBar.getProgress() < progressSeekBar.getMax()) {
						progressSeekBar.setProgress(progressSeekBar
								.getProgress() + 1);
					} else {
						play.setChecked(false);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Each loop iteration posts one step and then sleeps; the delay is recomputed every step, so
	 * moving the speed bar takes effect at once. Speed 50 gives 2^2.5 * 20, about 113 ms.
	 */
	private void play() {
		playThread = new Thread(new Runnable() {
			public void run() {
				for (;;) {
					try {
						// step delay from 20 ms (fastest) to 640 ms (slowest)
						long delay = (long) (Math.pow(2,
								(100D - speedSeekBar.getProgress()) / 100 * 5D) * 20D);
						playHandler.sendEmptyMessage(0);
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		playThread.start();
	}

	/**
	 * Interrupting makes the sleep throw, and the run loop then returns.
	 */
	private void stop() {
		if (playThread != null) {
			playThread.interrupt();
		}
		playThread = null;
	}

	/**
	 * Parses the history JSON and fills list with one entry per track point: course holds the
	 * course "c", speedKmh the speed "s", stopMinutes the stop minutes "stm", stopped the "stop"
	 * flag, positionSource the positioning source "g", deviceId the selected device id.
	 */
	private void loadHistory(String historyJson) {
		// A JSONException anywhere ends loading; the toast, markers and seek bar setup below are
		// then skipped.
		try {
			JSONObject json = new JSONObject(historyJson);
			list.clear();
			// Any state other than 0 adds no points, so the screen shows the no-result toast and
			// finishes.
			if (json.getInt("state") == 0) {
				JSONArray points = json.getJSONArray("devices");
				int stopCount = 0;
				for (int i = 0; i < points.length(); i++) {
					JSONObject point = points.getJSONObject(i);
					GpsDevice gpsDevice = new GpsDevice();
					gpsDevice.deviceId = AppConfig.getInstance(
							DeviceHistoryView.this).getSelectedDevice();
					gpsDevice.name = AppConfig.getInstance(
							DeviceHistoryView.this).getSelectedDeviceName();
					gpsDevice.time = point.getString("pt");
					gpsDevice.lng = Double.parseDouble(point.getString("lng"));
					gpsDevice.lat = Double.parseDouble(point.getString("lat"));
					gpsDevice.course = point.getString("c");
					gpsDevice.speedKmh = Double.parseDouble(point.getString("s"));
					gpsDevice.stopped = point.getInt("stop") == 1;
					gpsDevice.positionSource = point.getInt("g");
					gpsDevice.stopMinutes = point.getString("stm");
					// A stopped point gets statusCode 2 and a moving point gets 1. showPoint passes
					// this value to CourseHelper when it picks the icon.
					if (gpsDevice.stopped)
						gpsDevice.statusCode = 2;
					else
						gpsDevice.statusCode = 1;
					// Only a point whose position differs from the entry just before it goes into
					// stopPoints. Its position is the running count among such points, and listIndex
					// is its index in list. The previous entry is at i - 1 because list is cleared
					// above and filled once per index.
					if (i > 0) {
						if ((gpsDevice.lat == list.get(i - 1).lat && gpsDevice.lng == list
								.get(i - 1).lng) == false) {
							gpsDevice.position = stopCount;
							stopCount++;
							gpsDevice.listIndex = i;
							stopPoints.add(gpsDevice);
						}
					} else {
						gpsDevice.position = stopCount;
						stopCount++;
						gpsDevice.listIndex = i;
						stopPoints.add(gpsDevice);
					}
					list.add(gpsDevice);
				}
			}
			if (list.size() == 0) {
				Toast.makeText(DeviceHistoryView.this, R.string.no_result,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				// These seven models get start, end and parking markers and always the route line;
				// other models get one marker per stopPoints entry and a line only when drawRoute
				// is set.
				if (model == 23 || model == 90 || model == 505 || model == 506
						|| model == 507 || model == 508 || model == 509) {
					drawPolyline();
					pointKinds = new int[list.size()];
					pointMarkers = new Marker2[list.size()];
					// With a single point no markers are placed and pointKinds stays all zero.
					if (list.size() > 1) {
						for (int i = 0; i < list.size(); i++) {
							// Whole minutes from this point to the next; the last point keeps 0.
							// Times 15 minutes 30 seconds apart give 930000 ms / 60000 = 15, so
							// the point becomes kind 3; a gap of exactly 10 stays ordinary, and
							// kind 3 takes precedence over start or end.
							long minutesToNext = 0;
							if (i < list.size() - 1) {
								minutesToNext = timeDifference(list.get(i + 1).time,
										list.get(i).time) / 60000;
							}
							// 0 = plain point, 1 = start, 2 = end, 3 = stop of more than 10 minutes
							if (minutesToNext > 10) {
								pointKinds[i] = 3;
							} else {
								if (i == 0) {
									pointKinds[i] = 1;
								} else if (i == list.size() - 1) {
									pointKinds[i] = 2;
								} else {
									pointKinds[i] = 0;
								}
							}
							// The title holds the list index, which onMarkerClick parses back into
							// a seek bar position; a new start or end marker removes the one
							// stored before it.
							if (pointKinds[i] > 0) {
								Marker2 marker = new Marker2();
								marker.setTitle(String.valueOf(i));
								marker.setType(MarkerType.STANDARD);
								marker.setOnMarkerClickListener(this);
								marker
										.setPosition(MapFragment2.createGeoPoint(
												list.get(i).lat,
												list.get(i).lng));
								if (pointKinds[i] == 1) {
									if (startMarker != null) {
										mapFragment.removeMarker(startMarker);
									}
									marker.setItemId("start");
									marker.setIconRes(R.drawable.start_point);
									startMarker = marker;
								} else if (pointKinds[i] == 2) {
									if (endMarker != null) {
										mapFragment.removeMarker(endMarker);
									}
									marker.setItemId("end");
									marker.setIconRes(R.drawable.end_point);
									endMarker = marker;
								} else if (pointKinds[i] == 3) {
									marker.setItemId("parking_" + i);
									marker.setIconRes(R.drawable.midd_point);
								}

								mapFragment.putMarker(marker);
								pointMarkers[i] = marker;
							}
						}
					}
				} else {
					if (stopPoints.size() > 0) {
						for (int i = 0; i < stopPoints.size(); i++) {
							Marker2 marker = new Marker2();
							// The item id is the position in stopPoints and the title is the list
							// index, so a tap jumps playback to that point.
							marker.setItemId(String.valueOf(i));
							marker.setTitle(String.valueOf(stopPoints.get(i).listIndex));
							marker.setType(MarkerType.STANDARD);
							marker.setOnMarkerClickListener(this);
							marker.setPosition(MapFragment2.createGeoPoint(
									stopPoints.get(i).lat, stopPoints.get(i).lng));
							marker.setIconRes(R.drawable.marker);
							mapFragment.putMarker(marker);
						}
						if (drawRoute) {
							if (stopPoints.size() > 1) {
								drawPolyline();
							}
						}
					}
				}

				// Makes the first point shown after loading zoom in and open its popup.
				focusNext = true;
				progressSeekBar.setProgress(0);
				progressSeekBar.setMax(list.size() - 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns firstTime minus lastTime in milliseconds, both parsed as yyyy-MM-dd HH:mm:ss; times
	 * one hour apart give 3600000, and if either string fails to parse the result is 0.
	 */
	public static long timeDifference(
			String firstTime,
			String lastTime) {
		long diff = 0;
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(firstTime);
			Date d2 = df.parse(lastTime);
			diff = d1.getTime() - d2.getTime();
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * Start and end markers are kept so a later load can remove them; highlightMarker is one
	 * marker reused for whichever point is current.
	 */
	Marker2 startMarker;
	Marker2 endMarker;
	Marker2 highlightMarker;

	/**
	 * Out-of-range indexes and an empty list do nothing. For models 23 and 90 the highlight copies
	 * the overlay marker's type and icon when the point has one, otherwise it uses a direction
	 * icon from the course and statusCode.
	 */
	private void showPoint(int index) {
		if (list.size() > 0) {
			if ((index >= 0) && (index < list.size())) {
				GeoPoint latlng = MapFragment2.createGeoPoint(
						list.get(index).lat, list.get(index).lng);
				if (highlightMarker == null) {
					highlightMarker = new Marker2();
				}
				if (model == 23 || model == 90) {
					if (pointMarkers[index] == null) {
						highlightMarker.setType(MarkerType.DIRECTION);
						highlightMarker.setIconRes(CourseHelper
								.getCourseIconRes(Integer
										.parseInt(list.get(index).course),
										list.get(index).statusCode));
					} else {
						highlightMarker.setType(pointMarkers[index].getType());
						highlightMarker.setIconRes(pointMarkers[index].getIconRes());
					}
				} else {
					highlightMarker.setType(MarkerType.STANDARD);
					highlightMarker.setIconRes(R.drawable.marker);
				}
				highlightMarker.setItemId("marker");
				highlightMarker.setTitle(String.valueOf(index));
				highlightMarker.setOnMarkerClickListener(this);
				highlightMarker.setPosition(latlng);
				// Position source codes other than 0, 1, 2, 4 and 5 leave the source label empty.
				String type = "";
				switch (list.get(index).positionSource) {
				case 1:
					if (model == 23 || model == 90) {
						type = "北斗+GPS";
					} else {
						type = "GPS";
					}
					break;
				case 4:
					type = "北斗";
					break;
				case 0:
					if (model == 502 || model == 504 || model == 509) {
						type = "LBS-GPS";
					} else {
						type = "LBS";
					}
					break;
				case 2:
					type = "WIFI-GPS";
					break;
				case 5:
					type = "GLONASS";
					break;
				}
				// Default popup: device name and position source on one line, the point time on
				// the next.
				String snippet = list.get(index).name + " " + type + "\n"
						+ list.get(index).time;
				// stop duration is given in minutes
				if (model == 23 || model == 90) {
					// Kind 3 is only assigned when a next point exists, so index + 1 is in range
					// for the end time read below.
					if (pointKinds[index] == 3) {
						// stopMinutes holds minutes, and minutes keeps the minute
						// remainder. For 1500 that is 1 day, 1 hour and 0 minutes. Hours are
						// printed whenever days is above 0, even when the hour count is 0.
						int days = Integer.parseInt(list.get(index).stopMinutes)
								/ 1440;
						int hours = (Integer.parseInt(list.get(index).stopMinutes) - ((days * 24 * 60)))
								/ 60;
						int minutes = Integer.parseInt(list.get(index).stopMinutes)
								- (days * 24 * 60 + hours * 60);
						// Days appear only when above 0; minutes are always printed, so 45 gives
						// just the minute count.
						String dayTime = (days > 0 ? days
								+ getResources().getString(R.string.day) : "")
								+ (hours > 0 || days > 0 ? hours
										+ getResources().getString(R.string.hour)
										: "") + minutes
								+ getResources().getString(R.string.minute);
						snippet = getResources().getString(R.string.startTime)
								+ ":" + list.get(index).time.split(" ")[1]
								+ "\n"
								+ getResources().getString(R.string.endTime)
								+ ":" + list.get(index + 1).time.split(" ")[1]
								+ "\n"
								+ getResources().getString(R.string.parkingTime)
								+ ":" + dayTime;
					} else {
						// Non-parking points of these models show speed and course text under the
						// default lines.
						snippet = snippet
								+ "\n"
								+ getResources().getString(R.string.speed) + ":"
								+ list.get(index).speedKmh + "Km/h  "
								+ getResources().getString(R.string.course)
								+ ":"
								+ getResources().getString(CourseHelper
										.getCourseTextRes(Integer.parseInt(list
												.get(index).course)));
						// A stopped point also gets its parking duration, formatted the same way
						// as above.
						if (list.get(index).stopped) {
							int days = Integer.parseInt(list.get(index).stopMinutes)
									/ 1440;
							int hours = (Integer.parseInt(list.get(index).stopMinutes) - ((days * 24 * 60)))
									/ 60;
							int minutes = Integer.parseInt(list.get(index).stopMinutes)
									- (days * 24 * 60 + hours * 60);
							String dayTime = (days > 0 ? days
									+ getResources().getString(R.string.day)
									: "")
									+ (hours > 0 || days > 0 ? hours
											+ getResources().getString(
													R.string.hour) : "")
									+ minutes
									+ getResources().getString(R.string.minute);
							snippet = snippet
									+ "\n"
									+ getResources().getString(
											R.string.parkingTime) + ":"
									+ dayTime;
						}
					}
				} else if (list.get(index).stopped) {
					// For other models only a stopped point gets extra text, its parking duration.
					int days = Integer.parseInt(list.get(index).stopMinutes)
							/ 1440;
					int hours = (Integer.parseInt(list.get(index).stopMinutes) - ((days * 24 * 60)))
							/ 60;
					int minutes = Integer.parseInt(list.get(index).stopMinutes)
							- (days * 24 * 60 + hours * 60);
					String dayTime = (days > 0 ? days
							+ getResources().getString(R.string.day) : "")
							+ (hours > 0 || days > 0 ? hours
									+ getResources().getString(R.string.hour)
									: "")
							+ minutes
							+ getResources().getString(R.string.minute);
					snippet = snippet
							+ "\n"
							+ getResources().getString(R.string.parkingTime)
							+ ":" + dayTime;

				}
				highlightMarker.setPopupText(snippet);
				// Every shown point recenters the map; zoom changes only when focusNext is set.
				CameraUpdate update = new CameraUpdate();
				update.setCenter(latlng);
				if (focusNext) {
					update.setZoom(16);
				}
				mapFragment.setMapStatus(update);
				mapFragment.putMarker(highlightMarker);
				if (focusNext) {

					mapFragment.showPopup(highlightMarker);
				}
				focusNext = false;
			}
		}
	}

	private Marker2[] pointMarkers;
	private int[] pointKinds;

	@Override
	public void onMarkerClick(Marker2 marker) {
		// Tapping the highlight marker only opens its popup; any other marker's title is parsed as
		// a list index and set as the seek bar position, which through onProgressChanged shows
		// that point zoomed in with its popup.
		if (marker.getItemId().equals("marker")) {
			mapFragment.showPopup(marker);
		} else {
			focusNext = true;
			progressSeekBar.setProgress(Integer.parseInt(marker.getTitle()));

		}
	}
}
