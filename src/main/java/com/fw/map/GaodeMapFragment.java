/*
 * Wraps an AMap map in a fragment so the rest of the app can drive it through the MapListeners
 * calls: camera status, base-layer choice, markers, polylines, popups, own-location tracking and
 * reverse geocoding. Calls made before onActivityCreated builds the map are recorded in fields
 * (myLocationEnabled, mapStatus, mapType), and onActivityCreated applies the first two once the
 * map exists. Markers and polylines are stored by item id in itemsById, while markerItems maps
 * each AMap marker back to its Marker2 for click handling. Every coordinate going to or from the
 * map passes through coordinateType, which picks the Wgs or Gcj side of a GeoPoint. Camera changes
 * and geocode results reach their listeners through Handlers rather than directly.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fw.gps.util.Application;
import com.fw.skdz.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registers itself with AMap as camera, marker and info-window listener and as the location
 * source, so AMap calls activate and deactivate when own-location display is switched on or off.
 */
public class GaodeMapFragment extends BaseMapFragment implements AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		LocationSource, MapListeners {

	/**
	 * Application context from the app singleton, used for SDK initialisation, the location
	 * client, the geocoder, tile providers and label drawables.
	 */
	private Context context;
	private AMap aMap;
	/**
	 * Kept so a value set before the map exists, or before a pause, can be applied again in
	 * onActivityCreated and onResume.
	 */
	private boolean myLocationEnabled;
	/**
	 * Marker drawn at each location fix while compassEnabled is true; onLocationChanged creates it
	 * lazily, and setCompassEnabled(false) or removeAll drops it.
	 */
	private Marker compassMarker;
	private boolean compassEnabled;
	private OnMapStatusChangedListener mapStatusListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMyLocationListener myLocationListener;
	private OnPopClickListener popClickListener;
	private OnGeocodeListener geocodeListener;
	/**
	 * Maps an item id to the Marker2 or Polyline2 last put under it; the stored item's getObject
	 * holds the AMap Marker or Polyline drawn for it.
	 */
	private ConcurrentMap<String, MarkerType> itemsById;
	/**
	 * Reverse lookup from an AMap marker to the Marker2 that created it, used by the click
	 * callbacks; it holds only markers added by putMarker.
	 */
	private ConcurrentMap<Marker, Marker2> markerItems;
	/**
	 * Opaque polygon spanning the whole globe at z 1, shown under the tile layers for mapTypes 4
	 * and 5 and hidden for mapType 3.
	 */
	private Polygon backgroundPolygon;
	/**
	 * Each tile source has a Low overlay at z 40 and a High overlay at z 50 that are created and
	 * toggled as a pair; only the High field is checked for null.
	 */
	private TileOverlay googleStandardLow;
	private TileOverlay googleStandardHigh;
	private TileOverlay googleSatelliteLow;
	private TileOverlay googleSatelliteHigh;
	/**
	 * Base and Mark pairs used by mapType 5; each Mark High overlay uses z 60, so it draws over
	 * its Base High at z 50.
	 */
	private TileOverlay tdtStandardBaseLow;
	private TileOverlay tdtStandardBaseHigh;
	private TileOverlay tdtStandardMarkLow;
	private TileOverlay tdtStandardMarkHigh;
	private TileOverlay tdtSatelliteBaseLow;
	private TileOverlay tdtSatelliteBaseHigh;
	private TileOverlay tdtSatelliteMarkLow;
	private TileOverlay tdtSatelliteMarkHigh;
	/**
	 * Last known camera state: setMapStatus and setZoom write it, onCameraChangeFinish refreshes
	 * it, and getMapStatus returns it.
	 */
	private CameraUpdate mapStatus;
	/**
	 * 1 selects the Wgs getters of GeoPoint and anything else the Gcj getters; setMapType sets 1
	 * for mapType 5 and 2 for mapTypes 3 and 4, and until then the field is 0, which also means
	 * Gcj.
	 */
	private int coordinateType;
	private int mapType;
	/**
	 * Callback AMap passes to activate; each valid fix goes to it so AMap draws the own-location
	 * icon. deactivate clears it.
	 */
	private OnLocationChangedListener locationChangedListener;
	/**
	 * activate applies a style to AMap only while this is null.
	 */
	private MyLocationStyle myLocationStyle;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * AMap marker whose info window is open; onCameraChange re-shows it, and putMarker reopens it
	 * after updating that marker.
	 */
	private Marker selectedMarker;
	/**
	 * Texture shared by every road-style polyline, loaded on first use and recycled in onDestroy.
	 */
	BitmapDescriptor roadArrowTexture;
	/**
	 * Pending debounce timer from onCameraChangeFinish; null when no status notification is
	 * waiting.
	 */
	private Timer refreshTimer;
	
	public static GaodeMapFragment newInstance() {
		return new GaodeMapFragment();
	}
	
	/**
	 * Initialises the AMap SDK with the application context before any map view is built; a
	 * RemoteException is only printed, so construction still succeeds.
	 */
	public GaodeMapFragment() {
		context = Application.getInstance();
		try {
			MapsInitializer.initialize(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		itemsById = new ConcurrentHashMap<String, MarkerType>();
		markerItems = new ConcurrentHashMap<Marker, Marker2>();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // The layout must contain R.id.gdMapView, which onActivityCreated fills with the AMap
        // MapFragment.
        return inflater.inflate(R.layout.fmapview_gaode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Places a child AMap MapFragment into the container and takes its AMap straight after
		// commit; the setup below dereferences aMap, so it relies on getMap returning a map at
		// this point.
		MapFragment mapFragment = new MapFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.gdMapView, mapFragment);
		transaction.commit();
		aMap = mapFragment.getMap();
		
        // Installs the shared popup view and routes camera, marker and info-window events to this
        // fragment; AMap's own location and zoom buttons are hidden while the scale bar stays.
        aMap.setInfoWindowAdapter(new PopInfoWindowAdapter());
		aMap.setOnCameraChangeListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		// Makes this fragment the location source, so turning my-location on and off through
		// setMyLocationEnabled leads AMap to call activate and deactivate.
		aMap.setLocationSource(this);
		// Puts AMap's labels at z 3, above the background polygon at z 1 and below the tile
		// overlays, which start at z 40.
		aMap.setMapTextZIndex(3);
		// 初始化myLocationEnabled
		setMyLocationEnabled(myLocationEnabled);
		// 初始化mapStatus
		if (mapStatus != null) setMapStatus(mapStatus);
        // OnLoad
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();

    }

    /**
     * 设置当前位置是否可用。
     * @param enabled true说明可用,反之不可用.
     */
    @Override
    public void setMyLocationEnabled(boolean enabled) {
    	myLocationEnabled = enabled;
    	if (aMap!= null) aMap.setMyLocationEnabled(myLocationEnabled);
    }

    /**
     * 设置是否使用图标模拟指南针效果
     * @param enabled true说明需要使用,反之不需要.
     */
    @Override
    public void setCompassEnabled(boolean enabled) {
    	// Only disabling acts at once, by removing the marker; enabling waits for the next
    	// location fix in onLocationChanged to create it.
    	compassEnabled = enabled;
    	if (compassEnabled == false && compassMarker != null) {
    		compassMarker.remove();
    		compassMarker = null;
    	}
    }
    
	/**
	 * 设置地图状态变化事件监听器。
	 * @param listener 地图状态变化事件监听器
	 */
	@Override
	public void setOnFMapStatusChangedListener(OnMapStatusChangedListener listener) {
		mapStatusListener = listener;
	}
	
	/**
	 * 设置地图加载完成事件监听器。
	 */
	@Override
	public void setOnFMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}
	
	/**
	 * 设置地图当前位置变化事件监听器。
	 */
	@Override
	public void setOnFMyLocationListener(OnMyLocationListener listener) {
		myLocationListener = listener;
	}
	
	/**
	 * 设置地图标记点击事件监听器。
	 */
	@Override
	public void setOnPopClickListener(OnPopClickListener listener) {
		popClickListener = listener;
	}
	
	/**
	 * 设置地图地理编码事件监听器。
	 */
	@Override
	public void setOnGeocodeListener(OnGeocodeListener listener) {
		geocodeListener = listener;
	}
    
	/**
	 * 设置地图状态。
	 */
	@Override
	public void setMapStatus(CameraUpdate status) {
		if (Application.debuggable) Log.i("MapView", "GDMapView.setMapStatus:" + status.toString());
		// Recorded even without a map, so onActivityCreated can apply it once aMap exists.
		mapStatus = status;
		if (aMap != null) {
			// The camera listener is detached around moveCamera so this fragment's camera
			// callbacks do not handle the move at that time; it is reattached at the end.
			aMap.setOnCameraChangeListener(null);
			// Takes the first case that applies: bounds when both corners exist, then center with
			// zoom, then center alone, then zoom alone about the current target. A zoom of 0 or
			// less counts as unset, and with nothing set the camera does not move.
			if(status.getNortheast() != null && status.getSouthwest() != null){
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(new LatLng(coordinateType == 1 ? status.getNortheast().getWgsLatitude() : status.getNortheast().getGcjLatitude(),
						coordinateType == 1 ? status.getNortheast().getWgsLongitude() : status.getNortheast().getGcjLongitude()));
				builder.include(new LatLng(coordinateType == 1 ? status.getSouthwest().getWgsLatitude() : status.getSouthwest().getGcjLatitude(),
						coordinateType == 1 ? status.getSouthwest().getWgsLongitude() : status.getSouthwest().getGcjLongitude()));
				// Zero padding fits the bounds edge to edge, unlike zoomToFit, which uses 100.
				aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
			}else if(status.getCenter() != null && status.getZoom() > 0){
				aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(
						coordinateType == 1 ? status.getCenter().getWgsLatitude() : status.getCenter().getGcjLatitude(),
						coordinateType == 1 ? status.getCenter().getWgsLongitude() : status.getCenter().getGcjLongitude()), status.getZoom()));
			}else if(status.getCenter() != null){
				aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLng(new LatLng(
						coordinateType == 1 ? status.getCenter().getWgsLatitude() : status.getCenter().getGcjLatitude(),
						coordinateType == 1 ? status.getCenter().getWgsLongitude() : status.getCenter().getGcjLongitude())));
			}else if(status.getZoom() > 0){
				aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, status.getZoom()));
			}
			aMap.setOnCameraChangeListener(this);
		}
	}
	
	/**
	 * 设置地图类型。
	 * @param mapType 3 高德，4 谷歌瓦片，5 天地图瓦片
	 * @param layerType 1 标准，2 卫星
	 */
	@Override
	public void setMapType(int mapType, int layerType) {
		// When the map does not exist yet, only the type is recorded; no layer or coordinate
		// change happens then.
		this.mapType = mapType;
		if (aMap == null) return;
		// mapType 3 uses AMap's own tiles in Gcj coordinates: every overlay created so far and the
		// background polygon are hidden, and AMap's normal or satellite type is chosen. Any other
		// layerType leaves the AMap type unchanged.
		if (mapType == 3) {
			coordinateType = 2;
			aMap.getUiSettings().setLogoBottomMargin(0);
			aMap.showBuildings(true);
			aMap.showIndoorMap(false);
			aMap.showMapText(true);
			if (backgroundPolygon != null) backgroundPolygon.setVisible(false);
			if (googleStandardHigh != null) {
				googleStandardHigh.setVisible(false);
				googleStandardLow.setVisible(false);
			}
			if (googleSatelliteHigh != null) {
				googleSatelliteHigh.setVisible(false);
				googleSatelliteLow.setVisible(false);
			}
			if (tdtStandardBaseHigh != null) {
				tdtStandardBaseHigh.setVisible(false);
				tdtStandardBaseLow.setVisible(false);
			}
			if (tdtStandardMarkHigh != null) {
				tdtStandardMarkHigh.setVisible(false);
				tdtStandardMarkLow.setVisible(false);
			}
			if (tdtSatelliteBaseHigh != null) {
				tdtSatelliteBaseHigh.setVisible(false);
				tdtSatelliteBaseLow.setVisible(false);
			}
			if (tdtSatelliteMarkHigh != null) {
				tdtSatelliteMarkHigh.setVisible(false);
				tdtSatelliteMarkLow.setVisible(false);
			}
			if (layerType == 2) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else if (layerType == 1) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		} else if (mapType == 4) {
			// mapType 4 draws tile overlays in Gcj coordinates over the opaque background polygon,
			// with AMap's buildings, labels and indoor maps turned off.
			coordinateType = 2;
			// Built once on first use as invisible, then shown; corners at latitude ±90 and
			// longitude ±180 cover the whole globe with an opaque fill.
			if (backgroundPolygon == null) {
				PolygonOptions po = new PolygonOptions().zIndex(1).visible(false)
						.fillColor(0xFFFBF8F3).strokeWidth(0);
				po.add(new LatLng(-90, -180, false));
				po.add(new LatLng(-90, 180, false));
				po.add(new LatLng(90, 180, false));
				po.add(new LatLng(90, -180, false));
				backgroundPolygon = aMap.addPolygon(po);
			}
			backgroundPolygon.setVisible(true);
			aMap.getUiSettings().setLogoBottomMargin(-50);
			aMap.showBuildings(false);
			aMap.showIndoorMap(false);
			aMap.showMapText(false);
			aMap.setMapType(AMap.MAP_TYPE_NAVI);
			
			// The mapType 5 overlays are hidden so they do not stack with these tiles.
			if (tdtStandardBaseHigh != null) {
				tdtStandardBaseHigh.setVisible(false);
				tdtStandardBaseLow.setVisible(false);
			}
			if (tdtStandardMarkHigh != null) {
				tdtStandardMarkHigh.setVisible(false);
				tdtStandardMarkLow.setVisible(false);
			}
			if (tdtSatelliteBaseHigh != null) {
				tdtSatelliteBaseHigh.setVisible(false);
				tdtSatelliteBaseLow.setVisible(false);
			}
			if (tdtSatelliteMarkHigh != null) {
				tdtSatelliteMarkHigh.setVisible(false);
				tdtSatelliteMarkLow.setVisible(false);
			}
			
			// Shows the existing standard pair or creates it on first use; the layerType 2 branch
			// does the same for the satellite pair, and each hides the other pair first.
			if (layerType == 1) {
				if (googleSatelliteHigh != null) {
					googleSatelliteHigh.setVisible(false);
					googleSatelliteLow.setVisible(false);
				}
				if (googleStandardHigh != null) {
					googleStandardHigh.setVisible(true);
					googleStandardLow.setVisible(true);
				} else if (Locale.getDefault().toString().toLowerCase().contains("zh") &&
						Locale.getDefault().toString().toLowerCase().contains("cn")) {
					// The Low overlay at z 40 and the High overlay at z 50 share one tile template
					// and differ only in the boolean passed to WebTileProvider.
					googleStandardLow = aMap.addTileOverlay(new TileOverlayOptions()
							.zIndex(40).tileProvider(new WebTileProvider(context, "googlestandard",
							"http://tileproxy.example/api/Tile?lyrs=m&x=%d&y=%d&z=%d&scale=2",
							4, true)));
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "googlestandard",
							"http://tileproxy.example/api/Tile?lyrs=m&x=%d&y=%d&z=%d&scale=2",
							4, false));
					googleStandardHigh = aMap.addTileOverlay(options);
				} else {
					googleStandardLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "googlestandard",
						googleStandardUrl, 4, true)));
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "googlestandard",
						googleStandardUrl, 4, false));
					googleStandardHigh = aMap.addTileOverlay(options);
				}
			} else if (layerType == 2) {
				if (googleStandardHigh != null) {
					googleStandardHigh.setVisible(false);
					googleStandardLow.setVisible(false);
				}
				if (googleSatelliteHigh != null) {
					googleSatelliteHigh.setVisible(true);
					googleSatelliteLow.setVisible(true);
				} else if (Locale.getDefault().toString().toLowerCase().contains("zh") &&
						Locale.getDefault().toString().toLowerCase().contains("cn")) {
					googleSatelliteLow = aMap.addTileOverlay(new TileOverlayOptions()
							.zIndex(40).tileProvider(new WebTileProvider(context, "googlesatelite",
							"http://tileproxy.example/api/Tile?lyrs=s,m&x=%d&y=%d&z=%d&scale=2",
                            4, true)));
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "googlesatelite",
							"http://tileproxy.example/api/Tile?lyrs=s,m&x=%d&y=%d&z=%d&scale=2",
							4, false));
					googleSatelliteHigh = aMap.addTileOverlay(options);
				} else {
					googleSatelliteLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "googlesatelite",
						googleSatelliteUrl, 4, true)));
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "googlesatelite",
						googleSatelliteUrl, 4, false));
					googleSatelliteHigh = aMap.addTileOverlay(options);
				}
			}
		} else if (mapType == 5) {
			// mapType 5 is the only type that uses Wgs coordinates, so markers and lines put from
			// now on use the Wgs getters; items already drawn keep their positions until they are
			// put again.
			coordinateType = 1;
			if (backgroundPolygon == null) {
				PolygonOptions po = new PolygonOptions().zIndex(1).visible(false)
						.fillColor(0xFFFBF8F3).strokeWidth(0);
				po.add(new LatLng(-90, -180, false));
				po.add(new LatLng(-90, 180, false));
				po.add(new LatLng(90, 180, false));
				po.add(new LatLng(90, -180, false));
				backgroundPolygon = aMap.addPolygon(po);
			}
			backgroundPolygon.setVisible(true);
			aMap.getUiSettings().setLogoBottomMargin(-50);
			aMap.showBuildings(false);
			aMap.showIndoorMap(false);
			aMap.showMapText(false);
			aMap.setMapType(AMap.MAP_TYPE_NAVI);

			if (googleStandardHigh != null) {
				googleStandardHigh.setVisible(false);
				googleStandardLow.setVisible(false);
			}
			if (googleSatelliteHigh != null) {
				googleSatelliteHigh.setVisible(false);
				googleSatelliteLow.setVisible(false);
			}
			
			// Standard layer: hides the satellite Base and Mark pairs, then shows the standard
			// pairs, or creates all four overlays when either High field is null.
			if (layerType == 1) {
				if (tdtSatelliteBaseHigh != null) {
					tdtSatelliteBaseHigh.setVisible(false);
					tdtSatelliteBaseLow.setVisible(false);
				}
				if (tdtSatelliteMarkHigh != null) {
					tdtSatelliteMarkHigh.setVisible(false);
					tdtSatelliteMarkLow.setVisible(false);
				}
				
				if (tdtStandardBaseHigh != null && tdtStandardMarkHigh != null) {
					tdtStandardBaseHigh.setVisible(true);
					tdtStandardBaseLow.setVisible(true);
					tdtStandardMarkHigh.setVisible(true);
					tdtStandardMarkLow.setVisible(true);
				} else {
					// Each Base and Mark source gets a Low overlay at z 40 and a High one, with
					// Mark High at z 60 over Base High at z 50.
					tdtStandardBaseLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "tdtstandardbase",
						"https://t{$s}.tianditu.gov.cn/vec_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, true)));
					tdtStandardMarkLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "tdtstandardmark",
						"https://t{$s}.tianditu.gov.cn/cva_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, true)));
					
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "tdtstandardbase",
						"https://t{$s}.tianditu.gov.cn/vec_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, false));
					tdtStandardBaseHigh = aMap.addTileOverlay(options);
					
					TileOverlayOptions markOptions = new TileOverlayOptions();
					markOptions.zIndex(60);
					markOptions.tileProvider(new WebTileProvider(context, "tdtstandardmark",
						"https://t{$s}.tianditu.gov.cn/cva_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, false));
					tdtStandardMarkHigh = aMap.addTileOverlay(markOptions);
				}
			} else if (layerType == 2) {
				if (tdtStandardBaseHigh != null) {
					tdtStandardBaseHigh.setVisible(false);
					tdtStandardBaseLow.setVisible(false);
				}
				if (tdtStandardMarkHigh != null) {
					tdtStandardMarkHigh.setVisible(false);
					tdtStandardMarkLow.setVisible(false);
				}
				
				if (tdtSatelliteBaseHigh != null && tdtSatelliteMarkHigh != null) {
					tdtSatelliteBaseHigh.setVisible(true);
					tdtSatelliteBaseLow.setVisible(true);
					tdtSatelliteMarkHigh.setVisible(true);
					tdtSatelliteMarkLow.setVisible(true);
				} else {
					tdtSatelliteBaseLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "tdtsatelitebase",
						"https://t{$s}.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, true)));
					tdtSatelliteMarkLow = aMap.addTileOverlay(new TileOverlayOptions()
						.zIndex(40).tileProvider(new WebTileProvider(context, "tdtsatelitemark",
						"https://t{$s}.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, true)));
					
					TileOverlayOptions options = new TileOverlayOptions();
					options.zIndex(50);
					options.tileProvider(new WebTileProvider(context, "tdtsatelitebase",
						"https://t{$s}.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, false));
					tdtSatelliteBaseHigh = aMap.addTileOverlay(options);
					
					TileOverlayOptions markOptions = new TileOverlayOptions();
					markOptions.zIndex(60);
					markOptions.tileProvider(new WebTileProvider(context, "tdtsatelitemark",
						"https://t{$s}.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY",
						8, false));
					tdtSatelliteMarkHigh = aMap.addTileOverlay(markOptions);
				}
			}
		}
	}
	
	/**
	 * 设置缩放等级。
	 */
	@Override
	public void setZoom(float zoom) {
		// Clamps into the map's zoom range; for example, 25 becomes the maximum. Needs aMap to be
		// set.
		if (zoom > aMap.getMaxZoomLevel()) zoom = aMap.getMaxZoomLevel();
		else if (zoom < aMap.getMinZoomLevel()) zoom = aMap.getMinZoomLevel();
		// The camera moves and the status is recorded only when the clamped zoom differs from the
		// current one; the target stays where it is. Unlike setMapStatus, the camera listener
		// stays attached here.
		if (zoom != aMap.getCameraPosition().zoom) {
			aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
					aMap.getCameraPosition().target, zoom));
			// Only the zoom is written to mapStatus; its center and corners stay as they were.
			if (mapStatus == null) mapStatus = new CameraUpdate();
			mapStatus.setZoom(zoom);
		}
	}
	
	/**
	 * 获取地图状态。
	 * @return 地图状态
	 */
	@Override
	public CameraUpdate getMapStatus() {
		// Without a map, the recorded status is returned as is, which may be null.
		if (aMap == null) return mapStatus;
		// When any of center, northeast or southwest is missing, all three and the zoom are read
		// from the live camera and visible region. A complete cached status is returned unchanged,
		// because onCameraChangeFinish keeps it current.
		if (mapStatus == null || mapStatus.getCenter() == null ||
				mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null) {
			// The tag passed to GeoPoint is 1 when coordinateType is 1 and 2 otherwise, matching
			// the getter side the map was fed.
			GeoPoint ne = new GeoPoint(coordinateType == 1 ? 1 : 2,
					aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,
					aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
			GeoPoint sw = new GeoPoint(coordinateType == 1 ? 1 : 2,
					aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,
					aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
			GeoPoint center = new GeoPoint(coordinateType == 1 ? 1 : 2,
					aMap.getCameraPosition().target.latitude,
					aMap.getCameraPosition().target.longitude);
			if (mapStatus == null) mapStatus = new CameraUpdate();
			mapStatus.setZoom(aMap.getCameraPosition().zoom);
			mapStatus.setCenter(center);
			mapStatus.setNortheast(ne);
			mapStatus.setSouthwest(sw);
		}
		return mapStatus;
	}

	/**
	 * 获取允许的最大缩放等级。
	 * @return 最大缩放等级
	 */
	@Override
	public float getMaxZoomLevel() {
		// Needs aMap to be set, as getMinZoomLevel does.
		return aMap.getMaxZoomLevel();
	}

	/**
	 * 获取允许的最小缩放等级。
	 * @return 最小缩放等级
	 */
	@Override
	public float getMinZoomLevel() {
		return aMap.getMinZoomLevel();
	}

	/**
	 * 销毁地图视图。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client may already be null here after onPause called deactivate.
		if (locationClient != null) locationClient.onDestroy();
		if (roadArrowTexture != null) roadArrowTexture.recycle();
	}

	/**
	 * 地图暂停事件。
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Turns off AMap's location layer, then stops the location client; onResume turns the
		// layer back on only if myLocationEnabled is set.
		if (aMap != null) aMap.setMyLocationEnabled(false);
		deactivate();
	}

	/**
	 * 地图恢复事件。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the style makes the next activate build one and apply it to AMap again.
		myLocationStyle = null;
		if (aMap != null) aMap.setMyLocationEnabled(myLocationEnabled);
	}

    /**
     * 地图状态变化中事件监听。
     * @param camera 更新地图状态
     */
	@Override
	public void onCameraChange(CameraPosition camera) {
		// AMap's built-in compass appears only while the map is rotated, for example at bearing
		// 30, and is hidden at bearing 0.
		if (camera.bearing != 0f) aMap.getUiSettings().setCompassEnabled(true);
		else aMap.getUiSettings().setCompassEnabled(false);
		// Keeps the compass marker turned with the map during the gesture, and reopens the
		// selected marker's info window on every change.
		if (compassMarker != null) compassMarker.setRotateAngle(camera.bearing);
		if (selectedMarker != null) selectedMarker.showInfoWindow();
	}

    /**
     * 地图状态变化完成后事件监听。
     * @param camera 更新地图状态
     */
	@Override
	public void onCameraChangeFinish(CameraPosition camera) {
		// Rebuilds the whole cached status from the final camera and visible region, tagging
		// points the same way getMapStatus does.
		GeoPoint ne = new GeoPoint(coordinateType == 1 ? 1 : 2,
				aMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude,
				aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
		GeoPoint sw = new GeoPoint(coordinateType == 1 ? 1 : 2,
				aMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude,
				aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
		GeoPoint center = new GeoPoint(coordinateType == 1 ? 1 : 2,
				camera.target.latitude, camera.target.longitude);
		if (mapStatus == null) mapStatus = new CameraUpdate();
		mapStatus.setZoom(camera.zoom);
		mapStatus.setCenter(center);
		mapStatus.setNortheast(ne);
		mapStatus.setSouthwest(sw);
		// Debounces notifications: each finish cancels any pending timer and schedules a new one
		// 100 ms out, so finishes less than 100 ms apart lead to a single onMapStatusChanged. The
		// timer thread only posts to mapStatusHandler, so the listener runs on the handler's
		// thread.
		if (refreshTimer != null) refreshTimer.cancel();
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			public void run() {
				mapStatusHandler.sendEmptyMessage(0);
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}, 100);
	}
    
	/**
	 * 添加一个标记到地图视图。
	 * @param marker 标记
	 */
	@Override
	public void putMarker(Marker2 marker) {
		// Nothing happens without a map, and the item is not recorded either, unlike in
		// putPolyline.
		if (aMap == null) return;
		// An id that already holds a drawn marker is updated in place; otherwise a new AMap marker
		// is made.
		Marker2 markerInMap = (Marker2) itemsById.get(marker.getItemId());
		if (markerInMap != null && markerInMap.getObject() != null) {
			Marker mapMarker = (Marker) markerInMap.getObject();
			// Icon types rebuild the bitmap only when the icon resource changed since the last
			// put, compared through getLastIconRes.
			if (marker.getType() == MarkerType.TYPE_ICON_CENTER ||
					marker.getType() == MarkerType.TYPE_ICON_BOTTOM) {
				if (marker.getIconRes() != markerInMap.getLastIconRes()) {
					mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
							drawableToBitmap(getResources().getDrawable(
							marker.getIconRes()))));
				}
				// An angle of -1 leaves the rotation as it was. Otherwise the angle is mirrored
				// into AMap's rotation: 90 becomes 270, and 0 becomes (360 - 0) % 360 = 0.
				if (marker.getAngle() != -1)
					mapMarker.setRotateAngle((360 - marker.getAngle()) % 360);
			} else if (marker.getType() == MarkerType.TYPE_LABEL_CENTER || marker.getType() == MarkerType.TYPE_LABEL_BOTTOM) {
				// Label types redraw from the view cached on the stored marker and change only its
				// image; the title text stays as first set.
				if (marker.getIconRes() != markerInMap.getLastIconRes()) {
					View v = markerInMap.getCachedView();
					ImageView icon = v.findViewById(R.id.imageView_map_item);
					icon.setImageResource(marker.getIconRes());
					mapMarker.setIcon(BitmapDescriptorFactory.fromView(v));
				}
				// Hands the cached view to the incoming Marker2, which replaces the stored one in
				// itemsById below, so the next update finds the view again.
				marker.setView(markerInMap.getCachedView());
			}
			// A null or empty popup text leaves the earlier title, so an open info window keeps
			// its old text.
			if (marker.getPopupText() != null && marker.getPopupText().length() > 0) {
				mapMarker.setTitle(marker.getPopupText());
			}
			mapMarker.setPosition(new LatLng(
					coordinateType == 1 ? marker.getPosition().getWgsLatitude() : marker.getPosition().getGcjLatitude(),
					coordinateType == 1 ? marker.getPosition().getWgsLongitude() : marker.getPosition().getGcjLongitude()));
			// The new Marker2 takes over the same AMap marker; markerItems is not touched on this
			// path, so click callbacks still receive the Marker2 instance from the first put.
			marker.setObject(mapMarker);
		} else {
			Marker mapMarker;
			MarkerOptions mOptions = new MarkerOptions();
			// New markers: center types anchor at the icon's middle (0.5, 0.5), and bottom types
			// at the middle of its bottom edge (0.5, 1.0).
			mOptions.position(new LatLng(
					coordinateType == 1 ? marker.getPosition().getWgsLatitude() : marker.getPosition().getGcjLatitude(),
					coordinateType == 1 ? marker.getPosition().getWgsLongitude() : marker.getPosition().getGcjLongitude()));
			if (marker.getType() == MarkerType.TYPE_ICON_CENTER) {
				mOptions.icon(BitmapDescriptorFactory.fromBitmap(
						drawableToBitmap(getResources().getDrawable(
						marker.getIconRes())))).anchor(0.5f, 0.5f);
				// Only the center icon type takes a rotation at creation; the bottom type gets one
				// only on later updates.
				if (marker.getAngle() != -1)
					mOptions.rotateAngle((360 - marker.getAngle()) % 360);
			} else if (marker.getType() == MarkerType.TYPE_ICON_BOTTOM) {
				mOptions.icon(BitmapDescriptorFactory.fromBitmap(
						drawableToBitmap(getResources().getDrawable(
						marker.getIconRes())))).anchor(0.5f, 1.0f);
			} else if (marker.getType() == MarkerType.TYPE_LABEL_CENTER) {
				// Label markers draw an inflated icon-plus-title view, which is kept on the
				// Marker2 for later icon updates.
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
				TextView text = v.findViewById(R.id.textView_map_item);
				ImageView icon = v.findViewById(R.id.imageView_map_item);
				Drawable d = context.getResources().getDrawable(marker.getIconRes());
				icon.setImageDrawable(d);
				text.setText(marker.getTitle());
				marker.setView(v);
				// The x anchor puts the icon's center on the point: with a 40 px icon in a view
				// 200 px wide it is 40 / 2 / 200 = 0.1. The info window offset of 40/2 - 200/2 =
				// -80 px shifts the popup to match.
				mOptions.icon(BitmapDescriptorFactory.fromView(v)).anchor(
						(float) (d.getIntrinsicWidth() / 2d / v.getWidth()), 0.5f);
				mOptions.setInfoWindowOffset(d.getIntrinsicWidth()/2-v.getWidth()/2, 0);
			} else if (marker.getType() == MarkerType.TYPE_LABEL_BOTTOM) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
				TextView text = v.findViewById(R.id.textView_map_item);
				ImageView icon = v.findViewById(R.id.imageView_map_item);
				Drawable d = context.getResources().getDrawable(marker.getIconRes());
				icon.setImageDrawable(d);
				text.setText(marker.getTitle());
				marker.setView(v);
				mOptions.icon(BitmapDescriptorFactory.fromView(v)).anchor(
						(float) (d.getIntrinsicWidth() / 2d / v.getWidth()), 1.0f);
				mOptions.setInfoWindowOffset(d.getIntrinsicWidth()/2-v.getWidth()/2, 0);
			}
			if (marker.getPopupText() != null && marker.getPopupText().length() > 0) {
				mOptions.title(marker.getPopupText());
			}
			// z 200 keeps markers above polylines at 100 and the compass at 80.
			mOptions.zIndex(200);
			mapMarker = aMap.addMarker(mOptions);
			// Only new markers enter markerItems. Updates reuse the same AMap marker, so the
			// key stays valid for click lookups.
			markerItems.put(mapMarker, marker);
			marker.setObject(mapMarker);
		}
		// The icon resource is remembered for the next update's comparison, and the item replaces
		// any earlier entry under its id.
		marker.setLastIconRes(marker.getIconRes());
		itemsById.put(marker.getItemId(), marker);
		// If this marker is the selected one, its info window is reopened so it shows the new
		// title and position.
		if (selectedMarker == marker.getObject()) showPopup(marker);
	}
	
	/**
	 * Renders a drawable at its intrinsic size into a new bitmap, with alpha unless the drawable
	 * reports itself opaque. Drawables without an intrinsic size report -1, which
	 * Bitmap.createBitmap rejects, so callers must pass sized drawables.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		// 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
        		Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);

        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
	}

	/**
	 * 从地图视图中移除一个标记。
	 * @param marker 标记
	 */
	@Override
	public void removeMarker(Marker2 marker) {
		// Removes only when the stored object's class is exactly Marker, so an unknown id or a
		// polyline id does nothing; both lookup maps lose the entry.
		MarkerType mapItem = itemsById.get(marker.getItemId());
		if (mapItem != null && mapItem.getObject() != null &&
			mapItem.getObject().getClass() == Marker.class) {
			Marker mapMarker = ((Marker) mapItem.getObject());
			mapMarker.remove();
			markerItems.remove(mapMarker);
			itemsById.remove(marker.getItemId());
		}
	}

	/**
	 * 添加一个多义线。
	 */
	@Override
	public void putPolyline(Polyline2 polyline) {
		// Without a map, the polyline is still recorded in itemsById with no drawn object, so a
		// later removePolyline only drops the entry.
		if (aMap != null) {
			Polyline2 polylineInMap = (Polyline2) itemsById.get(polyline.getItemId());
			// A polyline already drawn under this id is removed, and a new one is built from
			// scratch with the current points, style and coordinate side.
			if (polylineInMap != null && polylineInMap.getObject() != null)
				((Polyline) polylineInMap.getObject()).remove();
			PolylineOptions polylineOptions = new PolylineOptions();
			for(int j=0; j < polyline.getPoints().size(); j++)
				polylineOptions.add(new LatLng(coordinateType == 1 ? polyline.getPoints().get(j).getWgsLatitude() :
					polyline.getPoints().get(j).getGcjLatitude(), 
						coordinateType == 1 ? polyline.getPoints().get(j).getWgsLongitude() :
							polyline.getPoints().get(j).getGcjLongitude()));
			// Road style ignores the Polyline2 colour and width and uses a dotted line carrying
			// the arrow texture at width 32.
			if (polyline.isRoadStyle()) {
				if (roadArrowTexture == null)
					roadArrowTexture = BitmapDescriptorFactory
			            .fromResource(R.drawable.map_gd_road_green_arrow);
				polylineOptions.setDottedLine(true);
				polylineOptions.setCustomTexture(roadArrowTexture);
				polylineOptions.width(32);
			} else {
				polylineOptions.color(polyline.getColor());
				polylineOptions.width(polyline.getWidth());
			}
			// z 100 draws lines above the tile overlays at 40 to 60 and below the markers at 200.
			polylineOptions.zIndex(100);
			polyline.setObject(aMap.addPolyline(polylineOptions));
		}
		itemsById.put(polyline.getItemId(), polyline);
	}

    /**
     * 从地图视图中移除一个多义线。
     * @param polyline 多义线
     */
	@Override
	public void removePolyline(Polyline2 polyline) {
		// Unknown ids do nothing; the entry is dropped before the drawn polyline is removed.
		MarkerType mapItem = itemsById.get(polyline.getItemId());
		if (mapItem != null) {
			itemsById.remove(polyline.getItemId());
			if (mapItem.getObject() != null)
				((Polyline) mapItem.getObject()).remove();
		}
	}

	/**
	 * 从地图视图中移除所有图层。
	 */
	@Override
	public void removeAll() {
		// aMap.clear drops every overlay on the map, and both lookup maps are emptied to match.
		// The compass marker went with them, so the next fix draws it again.
		if (aMap != null) aMap.clear();
		compassMarker = null;
		itemsById.clear();
		markerItems.clear();
	}

	/**
	 * 地图视图自适应显示坐标列表。
	 */
	@Override
	public void zoomToFit(List<GeoPoint> points) {
		// Fewer than two points, an empty list included, leave the camera unchanged; the 100 px
		// padding keeps edge points off the border.
		if (aMap == null) return;
		if (points.size() < 2) return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i=0;i<points.size();i++) {
			builder.include(new LatLng(
					coordinateType == 1 ? points.get(i).getWgsLatitude() : points.get(i).getGcjLatitude(),
					coordinateType == 1 ? points.get(i).getWgsLongitude() : points.get(i).getGcjLongitude()));
		}
		aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
	}

	/**
	 * Called by AMap as the location source. A running client is kept, so repeated calls only swap
	 * the callback. The own-location icon rotates with heading without re-centering the camera and
	 * is refreshed every 2000 ms.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		if (locationClient == null) {
			if (myLocationStyle == null) {
				myLocationStyle = new MyLocationStyle();
				myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
				myLocationStyle.myLocationIcon(
						BitmapDescriptorFactory.fromResource(R.drawable.map_gps_direction));
				myLocationStyle.interval(2000);
				myLocationStyle.showMyLocation(true);
				aMap.setMyLocationStyle(myLocationStyle);
			}
			// The client reports to onLocationChanged in high-accuracy mode until deactivate stops
			// it.
			locationClient = new AMapLocationClient(context);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			// 设置高精度模式
			locationOption.setLocationMode(
					AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		// Stops and destroys the client, so the next activate builds a fresh one.
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only fixes with error code 0 reach any listener.
		if (locationChangedListener != null && location != null) {
			if (location != null && location.getErrorCode() == 0) {
				// In Wgs mode the fix is read as a type-2 GeoPoint and rewritten with its Wgs
				// values before any use, so AMap's icon, the compass marker and myLocationListener
				// all get the same coordinates as the items placed through the Wgs getters.
				if (coordinateType == 1) {
					GeoPoint gp = new GeoPoint(2, location.getLatitude(), location.getLongitude());
					location.setLatitude(gp.getWgsLatitude());
					location.setLongitude(gp.getWgsLongitude());
				}
				locationChangedListener.onLocationChanged(location);
				// The compass marker is created on the first fix after enabling and then moved on
				// each fix, turned to the current camera bearing.
				if (compassEnabled) {
					if (compassMarker == null) {
						MarkerOptions options = new MarkerOptions();
						options.position(new LatLng(
								location.getLatitude(), location.getLongitude()));
						options.icon(BitmapDescriptorFactory.fromBitmap(
								drawableToBitmap(getResources().getDrawable(
								R.drawable.map_compass)))).anchor(0.5f, 0.5f);
						options.zIndex(80);
						options.rotateAngle(aMap.getCameraPosition().bearing);
						compassMarker = aMap.addMarker(options);
					} else {
						compassMarker.setPosition(new LatLng(
								location.getLatitude(), location.getLongitude()));
						compassMarker.setRotateAngle(aMap.getCameraPosition().bearing);
					}
				}
				// The tag matches coordinateType, so in Wgs mode the listener gets a point built
				// from the rewritten values.
				if (myLocationListener != null) {
					GeoPoint myLocation = new GeoPoint(coordinateType == 1 ? 1 : 2,
							location.getLatitude(),
							location.getLongitude());
					myLocationListener.onMyLocationChanged(myLocation);
				}
			}
		}
	}

	/**
	 * 显示指定标记的泡泡。
	 */
	@Override
	public void showPopup(Marker2 marker) {
		// Only items drawn as AMap markers can be shown; a different marker that was selected
		// before is closed first.
		MarkerType mapItem = itemsById.get(marker.getItemId());
		if (mapItem != null && mapItem.getObject() != null
				&& mapItem.getObject().getClass() == Marker.class) {
			Marker mapMarker = ((Marker) mapItem.getObject());
			if (selectedMarker != null && selectedMarker != mapMarker)
				selectedMarker.hideInfoWindow();
			selectedMarker = mapMarker;
			selectedMarker.showInfoWindow();
		}
	}

	/**
	 * 隐藏泡泡。
	 */
	@Override
	public void hidePopup() {
		// Clearing the selection stops camera changes and marker updates from reopening the
		// window.
		if (selectedMarker != null) selectedMarker.hideInfoWindow();
		selectedMarker = null;
	}

	/**
	 * 标记被点击事件触发事件监听。
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Looks up the Marker2 for the clicked AMap marker; clicks on markers that putMarker did
		// not add, such as the compass, reach no listener. Returning false leaves AMap's default
		// click handling in place.
		Marker2 marker2 = markerItems.get(marker);
		if (marker2 != null && marker2.clickListener != null) {
			marker2.clickListener.onMarkerClick(marker2);
		}
		return false;
	}

	/**
	 * 显示泡泡点击事件监听。
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Closes both the clicked window and the tracked selection before notifying, so the popup
		// stays closed after the listener runs unless the listener reopens it.
		marker.hideInfoWindow();
		if (selectedMarker != null) selectedMarker.hideInfoWindow();
		selectedMarker = null;
		// The listener receives null for a marker not in markerItems, such as the compass
		// marker.
		if (popClickListener != null)
			popClickListener
				.onPopClick(markerItems.get(marker));
	}

	@Override
	public void reverseGeocode(final GeoPoint geoPoint) {
		// Geocoder lookups block, so this runs on a new thread and hands the result to
		// geocodeHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geoCoder = new Geocoder(context);
				try {
					List<Address> addressList;
						// Always queries with the Gcj coordinates, whatever coordinateType is; up
						// to 5 results are requested, but only the first line of the first address
						// is delivered.
						addressList = geoCoder.getFromLocation(
								geoPoint.getGcjLatitude(), geoPoint.getGcjLongitude(), 5);
					// A null or empty result or an IOException produces no callback at all.
					if (addressList != null && addressList.size() > 0) {
						Message msg = new Message();
						msg.obj = addressList.get(0).getAddressLine(0);
						geocodeHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that built the fragment, and timer callbacks reach the status listener there. It reads
     * mapStatus when the message is handled, so it reports the latest state.
     */
    private Handler mapStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (Application.debuggable) Log.i("MapView", "GDMapView.OnFMapStatusChanged:" + mapStatus.toString());
			if (mapStatusListener != null) mapStatusListener.onMapStatusChanged(mapStatus);
		}
	};
	
    /**
     * Delivers the address text on the handler's thread; exceptions thrown by the listener are
     * caught and printed.
     */
    private Handler geocodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (geocodeListener != null) geocodeListener.onGeocode((String) msg.obj);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
    // 实现info window 接口的类
	class PopInfoWindowAdapter implements AMap.InfoWindowAdapter {
		/**
		 * One popup view is inflated per adapter and refilled for each marker AMap asks about.
		 */
		private final View popView;

		PopInfoWindowAdapter() {
			// 泡泡的视图
			popView = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_pop_view, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			View view = null;
			// Markers without a title get no custom view; putMarker sets titles only from
			// non-empty popup text, so markers put without popup text fall here.
			if (marker.getTitle() != null && marker.getTitle().length() > 0) {
				renderInfoWindow(marker, popView);
				view = popView;
			}
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	
		/**
		 * Fills only the popup's text view, with the marker title.
		 */
		private void renderInfoWindow(Marker marker, View view) {
			TextView popupContentTextCache = view.findViewById(R.id.textcache);
			popupContentTextCache.setText(marker.getTitle());
		}
	}
}
