/* Stand-in for the AMap SDK's AMap: only the members this app calls. */
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.amap.api.maps.model.VisibleRegion;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map of one MapFragment, drawn as nothing. It keeps its overlays in a list and its camera
 * (target, zoom 3..19, bearing); the visible bounds follow from the camera and the view size on
 * the Web Mercator grid (256 << zoom pixels round the world). A camera move tells the camera
 * listener at once, change then finish. Turning my-location on activates the location source,
 * turning it off deactivates it. An info window is the adapter's view, shown in the middle of the
 * map box; a click on it goes to the info window click listener.
 */
public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_NAVI = 4;

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Object> overlays = new CopyOnWriteArrayList<Object>();
	private FrameLayout view;
	private int mapType = MAP_TYPE_NORMAL;
	// An arbitrary start: central Beijing.
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private OnCameraChangeListener cameraListener;
	/**
	 * Stored only: nothing is drawn, so no marker is ever tapped and this is never called, unlike
	 * the SDK.
	 */
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	private boolean buildingsShown = true, indoorMapShown, mapTextShown = true;
	private int mapTextZIndex;
	private Marker infoWindowMarker;
	private View infoWindowView;

	private final LocationSource.OnLocationChangedListener locationListener =
			new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			};

	AMap() {
	}

	void setView(FrameLayout view) {
		if (view == null && infoWindowView != null && infoWindowView.getParent() == this.view)
			this.view.removeView(infoWindowView);
		this.view = view;
		// A window asked for before the map had a view shows once it has one.
		if (view != null && infoWindowMarker != null) showInfoWindow(infoWindowMarker);
	}

	/**
	 * Stored only and never read, as are the text, building and indoor settings below; the SDK
	 * redraws the map for each.
	 */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMapTextZIndex(int zIndex) {
		mapTextZIndex = zIndex;
	}

	public void showBuildings(boolean show) {
		buildingsShown = show;
	}

	public void showIndoorMap(boolean show) {
		indoorMapShown = show;
	}

	public void showMapText(boolean show) {
		mapTextShown = show;
	}

	/**
	 * Stored only; no my-location dot is drawn, where the SDK draws one in this style.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	/** Only a change activates or deactivates the location source. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) return;
		myLocationEnabled = enabled;
		if (locationSource == null) return;
		if (enabled) locationSource.activate(locationListener);
		else locationSource.deactivate();
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/**
	 * Bounds move the target to their middle and pick the largest zoom that shows them inside the
	 * padding; a target or zoom in the update then wins. The zoom is clamped to the map's range.
	 */
	public void moveCamera(CameraUpdate update) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (update.bounds != null && update.bounds.northeast != null) {
			LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
			target = new LatLng(latitude((mercatorY(ne.latitude) + mercatorY(sw.latitude)) / 2),
					(ne.longitude + sw.longitude) / 2, false);
			double dx = Math.toRadians(ne.longitude - sw.longitude);
			double dy = mercatorY(ne.latitude) - mercatorY(sw.latitude);
			double w = Math.max(1, width() - 2 * update.padding), h = Math.max(1, height() - 2 * update.padding);
			double worldPx = Math.min(dx > 0 ? w * 2 * Math.PI / dx : Double.MAX_VALUE,
					dy > 0 ? h * 2 * Math.PI / dy : Double.MAX_VALUE);
			zoom = (float) (Math.log(worldPx / 256) / Math.log(2));
		}
		if (update.target != null) target = update.target;
		if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
		OnCameraChangeListener listener = cameraListener;
		if (listener != null) {
			listener.onCameraChange(camera);
			listener.onCameraChangeFinish(camera);
		}
	}

	public Projection getProjection() {
		// Bearing and tilt are ignored, so the region is the unrotated box round the target; the
		// SDK's visible region follows the rotated, tilted view.
		double radiansPerPx = 2 * Math.PI / (256 * Math.pow(2, camera.zoom));
		double dLng = Math.toDegrees(width() / 2 * radiansPerPx);
		double y = mercatorY(camera.target.latitude), dy = height() / 2 * radiansPerPx;
		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(latitude(y + dy), camera.target.longitude + dLng, false))
				.include(new LatLng(latitude(y - dy), camera.target.longitude - dLng, false))
				.build();
		return new Projection(new VisibleRegion(bounds));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		overlays.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		overlays.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		overlays.add(polygon);
		return polygon;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options);
		overlays.add(overlay);
		return overlay;
	}

	/** Stand-in only: what is on the map now, in the order added. */
	public List<Object> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Stand-in glue for Marker.remove() and Polyline.remove(). */
	public void removeOverlay(Object overlay) {
		if (overlay == infoWindowMarker) hideInfoWindow(infoWindowMarker);
		overlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		hideInfoWindow(infoWindowMarker);
		overlays.clear();
	}

	/** Stand-in glue for Marker.showInfoWindow(): one window at a time. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(infoWindowMarker);
		infoWindowMarker = marker;
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null || view == null) return;
		if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		// Centred in the map box; the SDK places the window above its marker.
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindowView = window;
	}

	/** Stand-in glue for Marker.hideInfoWindow(): hides the window if it belongs to the marker. */
	public void hideInfoWindow(Marker marker) {
		if (marker == null || marker != infoWindowMarker) return;
		if (infoWindowView != null && view != null && infoWindowView.getParent() == view)
			view.removeView(infoWindowView);
		infoWindowView = null;
		infoWindowMarker = null;
	}

	/** The view's size, or 256 pixels before it is laid out. */
	private double width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : 256;
	}

	private double height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : 256;
	}

	private static double mercatorY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
	}
}
