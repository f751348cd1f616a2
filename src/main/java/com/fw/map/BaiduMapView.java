/*
 * Hosts a Baidu MapFragment inside this fragment, polls until its map objects exist, then installs
 * camera and marker-click listeners and replays any location and camera settings stored before the
 * map was ready. Markers and polylines are tracked by item id in itemsById, and markers also by
 * SDK Marker in markerItems, so repeated puts update existing overlays and clicks resolve back to
 * app items. Camera state is mirrored in one CameraUpdate, with zoom converted between the app's
 * scale and Baidu levels by a fixed offset. Location fixes and orientation-sensor azimuth both
 * feed setMyLocationData, and reverse-geocode results are formatted and handed to a listener
 * through a Handler.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fw.gps.util.Application;
import com.fw.skdz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BaiduMapView extends BaseMapFragment implements MapListeners {
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private MapFragment mapFragment = null;
	/**
	 * Last known camera state in app units; setMapStatus may store it before the map exists,
	 * mapLoadHandler replays it, and onMapStatusChange keeps rewriting the same object.
	 */
	private CameraUpdate mapStatus = null;
	/**
	 * Non-null only while polling for the map; cleared once the map is found or the fragment is
	 * destroyed.
	 */
	private Timer mapReadyTimer;
	LocationClient locationClient;

	private TextView popText = null;
	/**
	 * Marker whose info window is currently shown, so putMarker can refresh the popup when that
	 * marker changes; null after hidePopup.
	 */
	private Marker popMarker = null;
	/**
	 * Flat overlay drawn at the last fix while the compass is on, kept rotated with the map;
	 * removeAll and setCompassEnabled(false) reset it to null so it is rebuilt.
	 */
	private Marker compassMarker = null;
	private boolean locationEnabled = false;
	private boolean compassEnabled = false;
	/**
	 * Last fix that passed the zero-coordinate filter; the sensor listener cannot push a heading
	 * until this is set.
	 */
	private com.baidu.location.BDLocation lastLocation = null;
	BitmapDescriptor roadTexture;

	private OnMapStatusChangedListener statusListener = null;
	private OnMapLoadedListener loadedListener = null;
	private OnMyLocationListener myLocationListener = null;
	private OnPopClickListener popClickListener = null;
	private OnGeocodeListener geocodeListener = null;

	private InfoWindow infoWindow = null;
	View popView;
	/**
	 * Raw azimuth of the previous sensor event, compared with the next one to skip small changes.
	 */
	private Double lastAzimuth = 0.0d;
	private int heading = 0;

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			final double azimuth = event.values[0];
			if (Math.abs(azimuth - lastAzimuth) > 1) {
				// The cast truncates, so 123.9 degrees becomes a heading of 123.
				heading = (int) azimuth;
				if (lastLocation != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(lastLocation.getRadius())
							.direction(heading)
							.latitude(lastLocation.getLatitude())
							.longitude(lastLocation.getLongitude()).build();
					baiduMap.setMyLocationData(locData);
				}
			}
			lastAzimuth = azimuth;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * fragment; the Timer thread posts here so that map setup runs on that thread.
	 */
	private Handler mapLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				mapView.showScaleControl(true);
				mapView.showZoomControls(false);
				baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus status) {
					}

					@Override
					public void onMapStatusChangeStart(MapStatus status,
							int reason) {
					}

					@Override
					public void onMapStatusChange(MapStatus status) {
						if (compassMarker != null)
							compassMarker.setRotate(status.rotate);
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						if (compassMarker != null)
							compassMarker.setRotate(mapStatus.rotate);

						BaiduMapView.this.onMapStatusChange(mapStatus);
					}
				});
				baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						Marker2 mapMarker = markerItems.get(marker);
						if (mapMarker != null && mapMarker.clickListener != null)
							mapMarker.clickListener.onMarkerClick(mapMarker);
						return false;
					}
				});

				// setMyLocationEnabled only touches baiduMap when it is non-null, so a value set
				// before loading is applied again now.
				setMyLocationEnabled(locationEnabled);

				// Replays a camera requested through setMapStatus while baiduMap was still null.
				if (mapStatus != null)
					setMapStatus(mapStatus);
				
				if (loadedListener != null)
					loadedListener.onMapLoaded();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static BaiduMapView newInstance() {
		return new BaiduMapView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fmapview_baidu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The commit is asynchronous, so the child fragment's MapView and BaiduMap are not
		// available yet; the timer below waits for them.
		mapFragment = new MapFragment();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.bdMapView, mapFragment);
		fragmentTransaction.commit();

		// Runs on a Timer thread, first after 100 ms and then every 100 ms, until both map objects
		// are non-null; it then cancels itself and posts to mapLoadHandler.
		mapReadyTimer = new Timer();
		mapReadyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mapView = mapFragment.getMapView();
				baiduMap = mapFragment.getBaiduMap();
				if (mapView != null && baiduMap != null) {
					mapReadyTimer.cancel();
					mapReadyTimer = null;
					mapLoadHandler.sendEmptyMessage(0);
				}
			}
		}, 100, 100);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setMyLocationEnabled(boolean value) {
		// The flag is stored even before the map exists so that mapLoadHandler and onResume can
		// honour it later.
		locationEnabled = value;

		if (locationEnabled) {
			// A single client is created on first enable and reused; disabling only stops it.
			if (locationClient == null) {
				locationClient = new LocationClient(context);
				locationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(
							com.baidu.location.BDLocation bdLocation) {
						// Null fixes are dropped, as are fixes whose latitude and longitude both
						// lie within 1E-8 degrees of zero.
						if (bdLocation == null) return;
						if (bdLocation.getLongitude() == 0d && bdLocation.getLatitude() == 0d)
							return;
						if (bdLocation.getLongitude() < 1E-8 && bdLocation.getLatitude() < 1E-8
								&& bdLocation.getLongitude() > -1E-8 && bdLocation.getLatitude() > -1E-8)
							return;
						lastLocation = bdLocation;

						if (myLocationListener != null) {
							final GeoPoint geo = new GeoPoint(3,
									bdLocation.getLatitude(), bdLocation.getLongitude());
							myLocationListener.onMyLocationChanged(geo);
						}

						// The app listener is notified even before the map loads; drawing the fix
						// needs the map.
						if (baiduMap == null) return;

						// 设置定位数据
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(bdLocation.getRadius())
								// 此处设置开发者获取到的方向信息，顺时针0-360
								.direction(heading)
								.latitude(bdLocation.getLatitude())
								.longitude(bdLocation.getLongitude()).build();
						baiduMap.setMyLocationData(locData);
						// The compass marker is created on the first fix after the compass is
						// turned on, then moved to each new fix and turned to the map's current
						// rotation.
						if (compassEnabled) {
							if (compassMarker == null) {
								BitmapDescriptor compassIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_compass);
								MarkerOptions compassOpt = new MarkerOptions().
										position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).
										icon(compassIcon).
										zIndex(9).
										anchor(.5f, .5f).
										draggable(true).flat(true).
										rotate(baiduMap.getMapStatus().rotate);
								compassMarker = (Marker) (baiduMap.addOverlay(compassOpt));
							}
							else {
								compassMarker.setPosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
								compassMarker.setRotate(baiduMap.getMapStatus().rotate);
							}
						}
					}
				});
				com.baidu.location.LocationClientOption locationOption = new com.baidu.location.LocationClientOption();
				locationOption.setOpenGps(true);// 打开gps
				locationOption.setCoorType("bd09ll"); // 设置坐标类型
				// The scan span is in milliseconds, so a fix is requested every 10 seconds.
				locationOption.setScanSpan(10000);
				locationClient.setLocOption(locationOption);
				locationClient.start();
			}
			else
				// A client stopped by an earlier disable starts again; start leaves a running one be.
				locationClient.start();
			if (baiduMap != null)
				baiduMap.setMyLocationEnabled(true);
		} else {
			if (locationClient != null)
				locationClient.stop();
			if (baiduMap != null)
				baiduMap.setMyLocationEnabled(false);
		}
	}

	/**
	 * Dereferences baiduMap directly, so it must be called after the map has loaded.
	 */
	@Override
	public void setCompassEnabled(boolean value) {
		compassEnabled = value;
		if (compassEnabled) {
			// NORMAL mode does not move the camera with the fix; true turns on the direction
			// arrow, and null keeps the SDK's default location icon.
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
					true, null);
			baiduMap.setMyLocationConfiguration(config);
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			if (compassMarker != null) {
				compassMarker.remove();
				compassMarker = null;
			}
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/**
	 * Converts an SDK status to app units, reusing the stored CameraUpdate so that references
	 * handed out earlier see the change. The centre is the midpoint of the visible bounds rather
	 * than the SDK target: north-east (40, 117) and south-west (39, 116) give a centre of (39.5,
	 * 116.5).
	 */
	private void onMapStatusChange(MapStatus mapStatus) {
		GeoPoint ne = new GeoPoint(3,
				mapStatus.bound.northeast.latitude,
				mapStatus.bound.northeast.longitude);
		GeoPoint sw = new GeoPoint(3,
				mapStatus.bound.southwest.latitude,
				mapStatus.bound.southwest.longitude);
		GeoPoint center = new GeoPoint(3,
				(mapStatus.bound.northeast.latitude + mapStatus.bound.southwest.latitude) / 2,
				(mapStatus.bound.northeast.longitude + mapStatus.bound.southwest.longitude) / 2);
		if (this.mapStatus == null) this.mapStatus = new CameraUpdate();
		this.mapStatus.setZoom(toFMapZoom(mapStatus.zoom));
		this.mapStatus.setNortheast(ne);
		this.mapStatus.setSouthwest(sw);
		this.mapStatus.setCenter(center);
		if (Application.debuggable)
			Log.i("MapView", "BDMapView.OnFMapStatusChanged:" + this.mapStatus.toString());
		if (statusListener != null)
			statusListener.onMapStatusChanged(this.mapStatus);
	}

	@Override
	public void setOnFMapStatusChangedListener(OnMapStatusChangedListener listen) {
		statusListener = listen;
	}

	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listen) {
		loadedListener = listen;
	}

	@Override
	public void setOnFMyLocationListener(OnMyLocationListener listen) {
		myLocationListener = listen;
	}

	@Override
	public void setOnPopClickListener(OnPopClickListener listen) {
		popClickListener = listen;
	}

	@Override
	public void setOnGeocodeListener(OnGeocodeListener listen) {
		geocodeListener = listen;
	}

	/**
	 * The caller's object itself becomes the stored state, and its zoom is overwritten with the
	 * clamped value. A null centre keeps the current target, and a zoom of 0 or less keeps the
	 * current zoom. Before the map loads the value is only stored, and mapLoadHandler applies it.
	 */
	@Override
	public void setMapStatus(CameraUpdate mapStatus) {
		if (Application.debuggable)
			Log.i("MapView", "BDMapView.setMapStatus:" + mapStatus.toString());

			this.mapStatus = mapStatus;
			if (this.baiduMap != null) {
				MapStatus.Builder builder = new MapStatus.Builder();

				if (mapStatus.getCenter() != null)
					builder.target(new LatLng(mapStatus.getCenter().getLatitude(), mapStatus.getCenter().getLongitude()));

				if (mapStatus.getZoom() > 0) {
					float zoom = toBaiduZoom(mapStatus.getZoom());
					if (zoom > baiduMap.getMaxZoomLevel())
						zoom = baiduMap.getMaxZoomLevel();
					else if (zoom < baiduMap.getMinZoomLevel())
						zoom = baiduMap.getMinZoomLevel();
					mapStatus.setZoom(toFMapZoom(zoom));
					builder.zoom(zoom);
				}

				this.baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
	}

	/**
	 * mapType is not used. Any layer type other than 2 gives the normal map.
	 */
	@Override
	public void setMapType(int mapType, int layerType) {
		// layer type 2 is satellite
		if (layerType == 2)
			baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		else
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Converts and clamps to the SDK's range, then changes the map and reports the new status only
	 * when the level actually differs from the current one.
	 */
	@Override
	public void setZoom(float zoom) {
		float baiduZoom = toBaiduZoom(zoom);
		if (baiduZoom > baiduMap.getMaxZoomLevel())
			baiduZoom = baiduMap.getMaxZoomLevel();
		else if (baiduZoom < baiduMap.getMinZoomLevel())
			baiduZoom = baiduMap.getMinZoomLevel();

		if (baiduZoom != baiduMap.getMapStatus().zoom) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(baiduZoom));
			if (mapStatus == null) mapStatus = new CameraUpdate();
			mapStatus.setZoom(toFMapZoom(baiduZoom));
			onMapStatusChange(baiduMap.getMapStatus());
		}
	}

	/**
	 * With s = PI times earthRadius over 256 times 2^(z-1), the result reduces to z plus about
	 * 1.744: z = 1 gives s of about 78271.5, log2 of about 16.256, and so 19 - 16.256 = 2.744,
	 * while app zoom 10 maps to Baidu level 11.744.
	 */
	private float toBaiduZoom(float mapZoom) {
		double s = PI * earthRadius / (256 * Math.pow(2, mapZoom - 1));
		double log2Scale = Math.log(s) / Math.log(2);
		return (float) (19 - log2Scale);
	}

	/**
	 * Exact inverse of toBaiduZoom, subtracting about 1.744; Baidu level 19 gives app zoom 17.256.
	 */
	private float toFMapZoom(float baiduMapZoom) {
		double e = Math.pow(2, 19 - baiduMapZoom);
		double s = PI * earthRadius / (256 * e);
		return (float) (Math.log(s) / Math.log(2) + 1);
	}

	/**
	 * Refreshes from the live map when the stored state lacks a centre or bounds, for example
	 * after setMapStatus stored an object with only a centre. It returns null if the map is not
	 * ready and nothing was stored.
	 */
	@Override
	public CameraUpdate getMapStatus() {
		if (baiduMap != null && (mapStatus == null ||
				mapStatus.getCenter() == null ||
				mapStatus.getNortheast() == null ||
				mapStatus.getSouthwest() == null))
			onMapStatusChange(baiduMap.getMapStatus());
		return mapStatus;
	}

	/**
	 * Both zoom bounds read baiduMap directly and so need a loaded map.
	 */
	@Override
	public float getMaxZoomLevel() {
		return baiduMap.getMaxZoomLevel();
	}

	@Override
	public float getMinZoomLevel() {
		return baiduMap.getMinZoomLevel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops polling so that the timer thread cannot post map setup after destruction; the
		// shared road texture is released here.
		if (mapReadyTimer != null) {
			mapReadyTimer.cancel();
			mapReadyTimer = null;
		}
		if (roadTexture != null)
			roadTexture.recycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only stops location and sensor updates; locationEnabled and compassEnabled keep their
		// values so that onResume can restore them.
		if (locationClient != null)
			locationClient.stop();
		if (compassEnabled)
			sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A client that setMyLocationEnabled(false) turned off stays stopped.
		if (locationClient != null && locationEnabled)
			locationClient.start();
		if (compassEnabled)
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
	}

	//*********************************************************
	//maker相关
	//*********************************************************

	private ConcurrentMap<String, MarkerType> itemsById = new ConcurrentHashMap<String, MarkerType>();
	/**
	 * Maps each SDK marker to its app item so the click listener can find it; itemsById holds both
	 * markers and polylines keyed by item id.
	 */
	private ConcurrentMap<Marker, Marker2> markerItems = new ConcurrentHashMap<Marker, Marker2>();
	private SensorManager sensorManager = null;
	/**
	 * Radius and pi used only by the zoom conversions.
	 */
	private int earthRadius = 6378137;
	private double PI = 3.1415926536;
	/**
	 * The application context, not the activity, serves location, sensors and drawables.
	 */
	private Context context = Application.getInstance();

	public BaiduMapView(){
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void putMarker(Marker2 item) {
		// Calls made before the map loads are dropped and are not recorded in itemsById.
		if (baiduMap == null) return;
		
		Marker2 mapItem = (Marker2) itemsById.get(item.getItemId());

		// A new overlay is made when the id is unknown or its stored item has no SDK object;
		// otherwise the existing Marker is updated in place.
		if (mapItem == null || mapItem.getObject() == null) {
			MarkerOptions mo = new MarkerOptions();
			// Markers sit above polylines (zIndex 100) and the compass (zIndex 9).
			mo.zIndex(200);
			mo.position(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));

			if (item.getType() == MarkerType.TYPE_ICON_CENTER) {
				mo.icon(BitmapDescriptorFactory.fromResource(item.getIconRes())).anchor(.5f, .5f);
				// An angle of -1 means the marker is left unrotated.
				if (item.getAngle() != -1)
					mo.rotate(item.getAngle());
			} else if (item.getType() == MarkerType.TYPE_ICON_BOTTOM) {
				mo.icon(BitmapDescriptorFactory.fromResource(item.getIconRes())).anchor(.5f, 1f);
			} else if (item.getType() == MarkerType.TYPE_LABEL_CENTER) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fmapview_google_marker, null);
				TextView txtTitle = view.findViewById(R.id.textView_map_item);
				ImageView imgIcon = view.findViewById(R.id.imageView_map_item);

				Drawable icon = context.getResources().getDrawable(item.getIconRes());
				imgIcon.setImageDrawable(icon);
				txtTitle.setText(item.getTitle());
				item.setView(view);
				Bitmap bmp = viewToBitmap(view);

				// The horizontal anchor is half the icon width as a fraction of the whole label
				// bitmap; a 48 px icon in a 200 px bitmap gives 0.12.
				mo.icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor((float) icon.getIntrinsicWidth() / 2 / (float) bmp.getWidth(), .5f);
			} else if (item.getType() == MarkerType.TYPE_LABEL_BOTTOM) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fmapview_google_marker, null);
				TextView txtTitle = view.findViewById(R.id.textView_map_item);
				ImageView imgIcon = view.findViewById(R.id.imageView_map_item);

				Drawable icon = context.getResources().getDrawable(item.getIconRes());
				imgIcon.setImageDrawable(icon);
				txtTitle.setText(item.getTitle());
				item.setView(view);
				Bitmap bmp = viewToBitmap(view);

				mo.icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor((float) icon.getIntrinsicWidth() / 2 / (float) bmp.getWidth(), 1f);
			}

			if (item.getPopupText() != null && item.getPopupText().length() > 0) {
				mo.title(item.getPopupText());
			}

			Marker marker = (Marker) baiduMap.addOverlay(mo);
			markerItems.put(marker, item);
			item.setObject(marker);
		} else if (mapItem != null && mapItem.getObject() != null) {
			Marker marker = (Marker) mapItem.getObject();
			if (item.getType() == MarkerType.TYPE_ICON_CENTER || item.getType() == MarkerType.TYPE_ICON_BOTTOM) {
				// The icon is rebuilt only when the resource id differs from the one recorded at
				// the previous put.
				if (item.getIconRes() != mapItem.getLastIconRes())
					marker.setIcon(BitmapDescriptorFactory.fromResource(item.getIconRes()));
				if (item.getAngle() != -1)
					marker.setRotate(item.getAngle());
			}
			else if (item.getType() == MarkerType.TYPE_LABEL_CENTER || item.getType() == MarkerType.TYPE_LABEL_BOTTOM) {
				if (item.getIconRes() != mapItem.getLastIconRes()) {
					// Label markers redraw from the view cached on the stored item instead of
					// inflating a new one.
					View view = mapItem.getCachedView();
					ImageView imgIcon = view.findViewById(R.id.imageView_map_item);
					imgIcon.setImageResource(item.getIconRes());
					Bitmap bmp = viewToBitmap(view);
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
				}
				item.setView(mapItem.getCachedView());
			}

			if (item.getPopupText() != null && item.getPopupText().length() > 0) {
				marker.setTitle(item.getPopupText());
			}

			marker.setPosition(new LatLng(item.getPosition().getLatitude(), item.getPosition().getLongitude()));
			item.setObject(marker);
		}
		// The new item replaces the stored one and records its icon id for the next comparison.
		item.setLastIconRes(item.getIconRes());
		itemsById.put(item.getItemId(), item);

		// An open popup on this marker is shown again so that its text and position follow the
		// update.
		if (popMarker == item.getObject())
			showPopup(item);
	}

	@Override
	public void removeMarker(Marker2 item) {
		// Unknown ids are ignored, and only objects whose class is exactly Marker are removed.
		MarkerType mapItem = itemsById.get(item.getItemId());
		if (mapItem != null && mapItem.getObject() != null
				&& mapItem.getObject().getClass() == Marker.class) {
			Marker marker = (Marker) mapItem.getObject();
			marker.remove();

			markerItems.remove(marker);
			itemsById.remove(item.getItemId());
		}
	}

	@Override
	public void removeAll() {
		if (baiduMap != null)
			baiduMap.clear();
		// The compass overlay went with the rest, so the next fix draws it again.
		compassMarker = null;

		// Clearing both maps makes later puts create fresh overlays.
		itemsById.clear();
		markerItems.clear();
	}

	@Override
	public void putPolyline(Polyline2 poly) {
		// Every put removes the previous overlay for the id and draws a new one; with no map, the
		// item is still recorded without an SDK object.
		if (baiduMap != null) {
			Polyline2 mapItem = (Polyline2) itemsById.get(poly.getItemId());
			if (mapItem != null && mapItem.getObject() != null) {
				Overlay polyline = (Overlay) mapItem.getObject();
				polyline.remove();
			}

			List<LatLng> pts = new ArrayList<LatLng>();
			for (int i = 0; i < poly.getPoints().size(); i++) {
				pts.add(new LatLng(poly.getPoints().get(i).getLatitude(), poly.getPoints().get(i).getLongitude()));
			}

			PolylineOptions opt;
			if (poly.isRoadStyle()) {
				// One texture, loaded once, is shared by all road-style lines and recycled in
				// onDestroy.
				if (roadTexture == null)
					roadTexture = BitmapDescriptorFactory.fromAsset("map_bd_road_green_arrow.png");
				opt = new PolylineOptions()
						.points(pts)
						.dottedLine(true)
						.customTexture(roadTexture)
						.width(15)
						.zIndex(100);
			}
			else {
				opt = new PolylineOptions()
						.points(pts)
						.color(poly.getColor())
						.width(poly.getWidth())
						.zIndex(100);
			}

			Overlay polyline = baiduMap.addOverlay(opt);
			poly.setObject(polyline);
		}
		itemsById.put(poly.getItemId(), poly);
	}

	@Override
	public void removePolyline(Polyline2 poly) {
		MarkerType mapItem = itemsById.get(poly.getItemId());
		// Unknown ids return early; the entry is dropped even when it has no overlay.
		if (mapItem == null) return;
		itemsById.remove(poly.getItemId());
		if (mapItem.getObject() != null) {
			Overlay polyline = (Overlay) mapItem.getObject();
			polyline.remove();
		}
	}

	/**
	 * 将一个View转换成Bitmap.
	 *
	 * @param view
	 *            待转换的View.
	 * @return 转换后的Bitmap.
	 */
	public static Bitmap viewToBitmap(View view) {
		// UNSPECIFIED specs let the view take its natural size, and the layout at the origin is
		// required before the drawing cache can be built.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);

		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void zoomToFit(List<GeoPoint> points) {
		// Nothing happens with fewer than two points or before the map loads.
		if (baiduMap == null || points.size() < 2)
			return;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < points.size(); i++)
			builder.include(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		// The stored camera state is refreshed right after the move so that the listener sees the
		// fitted bounds.
		onMapStatusChange(baiduMap.getMapStatus());
	}

	@Override
	public void showPopup(Marker2 markerItem) {
		// Shows nothing unless the item is registered with a Marker overlay.
		MarkerType mapItem = itemsById.get(markerItem.getItemId());
		if (mapItem == null || mapItem.getObject() == null) return;
		if (mapItem.getObject().getClass() != Marker.class) return;

		Marker marker = (Marker) mapItem.getObject();

		// One info window is reused: the first call inflates the view and click handler, and later
		// calls only change text, tag and position.
		if (infoWindow == null) {
			popView = LayoutInflater.from(getActivity())
					.inflate(R.layout.fmapview_pop_view, null);

			popText = popView.findViewById(R.id.textcache);
			popText.setText(markerItem.getPopupText());
			// The tag holds the item id so that a click looks up whichever item the popup
			// currently shows.
			popView.setTag(markerItem.getItemId());

			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopup();
					if (popClickListener != null)
						popClickListener.onPopClick((Marker2) itemsById.get(v.getTag()));
				}
			});

			// The offset is 10 dp in pixels, for example 20 px at density 2.0.
			infoWindow = new InfoWindow(popView, marker.getPosition(), -dpToPx(10));
			baiduMap.showInfoWindow(infoWindow);
		}
		else {
			popText.setText(markerItem.getPopupText());
			popView.setTag(markerItem.getItemId());
			infoWindow.setPosition(marker.getPosition());
			baiduMap.showInfoWindow(infoWindow);
		}
		popMarker = marker;
	}

	@Override
	public void hidePopup() {
		if (infoWindow != null) {
			baiduMap.hideInfoWindow(infoWindow);
			// Clearing popMarker stops putMarker from showing the popup again.
			popMarker = null;
		}
	}

	public int dpToPx(float dip) {
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5, which becomes 11.
		return (int) (dip * scale + 0.5f);
	}

	/** 地址名称 */
	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// Forward geocode results are not used.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On error or null nothing is delivered, so the geocode listener never hears about
			// failures.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			StringBuilder address = new StringBuilder();
			address.append(result.getAddress());
			if (result.getPoiList() != null && result.getPoiList().size() > 0) {
				// Up to two nearby POIs follow the address, each after a comma as name, direction
				// and distance; distances under 2000 are printed in metres, such as 350m, and
				// larger ones are divided by 1000 and printed with km.
				for (int i = 0; i < 2 && i < result.getPoiList().size(); i++) {
					address.append(",");
					if (result.getPoiList().get(i).getDistance() < 2000) {
						address.append(result.getPoiList().get(i).getName()
								+ result.getPoiList().get(i).getDirection()
								+ result.getPoiList().get(i).getDistance() + "m");
					} else {
						address.append(result.getPoiList().get(i).getName()
								+ result.getPoiList().get(i).getDirection()
								+ result.getPoiList().get(i).getDistance() / 1000 + "km");
					}
				}

			}
			// Posting through geocodeHandler runs the listener on that handler's looper rather
			// than the thread that delivered the result.
			Message msg = new Message();
			msg.obj = address.toString();
			geocodeHandler.sendMessage(msg);
		}
	};

	private Handler geocodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (geocodeListener != null) {
					geocodeListener.onGeocode((String) msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void reverseGeocode(final GeoPoint point){
		// Each call starts a thread and a new GeoCoder, and all of them share geoCoderListener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeoCoder coder = GeoCoder.newInstance();
				coder.setOnGetGeoCodeResultListener(geoCoderListener);
				coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(point.getLatitude(), point.getLongitude())));
			}
		}).start();
	}
}
