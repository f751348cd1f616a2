/* Stand-in for the Baidu map SDK's BaiduMap: only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of one MapView, drawn as nothing. It keeps its overlays in a list and its status
 * (centre, zoom 3..21, rotation); the visible bounds follow from the status and the view size
 * on a Mercator grid where zoom z is 2^(19 - z) metres per pixel. A status change is reported
 * to the listener afterwards on the main thread, as start, change and finish.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;
	private static final double EQUATOR = 2 * Math.PI * 6378137;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	// An arbitrary start: central Beijing.
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12f;
	private float rotate = 0f;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private InfoWindow infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Only stored, since nothing is drawn; in the SDK this switches the shown map, for example to
	 * satellite imagery.
	 */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/**
	 * Kept but never called here, since there is nothing drawn to tap; the SDK calls it when a
	 * marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * This and the two setters below only store their values; the SDK draws the location dot from
	 * them.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(rotate, target, zoom, visibleBounds());
	}

	/**
	 * Bounds move the centre to their middle and pick the largest zoom that shows them; a target
	 * or zoom in the update then wins. The zoom is clamped to the map's range.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null && update.bounds.northeast != null) {
			LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
			target = new LatLng(latitude((mercatorY(ne.latitude) + mercatorY(sw.latitude)) / 2),
					(ne.longitude + sw.longitude) / 2);
			double dx = Math.toRadians(ne.longitude - sw.longitude);
			double dy = mercatorY(ne.latitude) - mercatorY(sw.latitude);
			double worldPx = Math.min(dx > 0 ? width() * 2 * Math.PI / dx : Double.MAX_VALUE,
					dy > 0 ? height() * 2 * Math.PI / dy : Double.MAX_VALUE);
			zoom = (float) (19 - Math.log(EQUATOR / worldPx) / Math.log(2));
		}
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = statusListener;
				if (listener == null) return;
				listener.onMapStatusChangeStart(status);
				listener.onMapStatusChange(status);
				listener.onMapStatusChangeFinish(status);
			}
		});
		mapView.requestLayout();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Stand-in only: what is on the map now, in the order added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays)
			removeOverlay(overlay);
		if (infoWindow != null) hideInfoWindow(infoWindow);
	}

	/** Shows the window's view on the MapView, pinned above its place; one window at a time. */
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null && infoWindow != window) hideInfoWindow(infoWindow);
		infoWindow = window;
		MapViewLayoutParams lp = new MapViewLayoutParams(window.position, 0, 0,
				MapViewLayoutParams.ELayoutMode.mapMode, window.yOffset);
		if (window.view.getParent() == mapView) {
			mapView.updateViewLayout(window.view, lp);
			return;
		}
		if (window.view.getParent() != null)
			((ViewGroup) window.view.getParent()).removeView(window.view);
		mapView.addView(window.view, lp);
	}

	public void hideInfoWindow(InfoWindow window) {
		if (window.view.getParent() == mapView) mapView.removeView(window.view);
		if (infoWindow == window) infoWindow = null;
	}

	/** Where a place falls on the MapView, in pixels from its top left corner. */
	Point toScreen(LatLng place) {
		double pxPerRadian = worldPixels() / (2 * Math.PI);
		double x = Math.toRadians(place.longitude - target.longitude) * pxPerRadian;
		double y = (mercatorY(target.latitude) - mercatorY(place.latitude)) * pxPerRadian;
		return new Point((int) Math.round(width() / 2 + x), (int) Math.round(height() / 2 + y));
	}

	private LatLngBounds visibleBounds() {
		double radiansPerPx = 2 * Math.PI / worldPixels();
		double dLng = Math.toDegrees(width() / 2 * radiansPerPx);
		double y = mercatorY(target.latitude), dy = height() / 2 * radiansPerPx;
		return new LatLngBounds.Builder()
				.include(new LatLng(latitude(y + dy), target.longitude + dLng))
				.include(new LatLng(latitude(y - dy), target.longitude - dLng))
				.build();
	}

	private double worldPixels() {
		return EQUATOR / Math.pow(2, 19 - zoom);
	}

	/** The view's size, or 256 pixels before it is laid out. */
	private double width() {
		return mapView.getWidth() > 0 ? mapView.getWidth() : 256;
	}

	private double height() {
		return mapView.getHeight() > 0 ? mapView.getHeight() : 256;
	}

	private static double mercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
	}
}
