/*
 * Runs Car A and Truck B of the user demo through the tracking, navigation and fence screens in
 * zh-CN, against the harness's server and Robolectric's shadowed location, maps and clock. home()
 * walks the privacy dialog, map choice, login and device list to reach Home, and open() and tap()
 * follow a menu cell from there. fixNorthOfCar() and phoneNorthOfCar() feed GPS fixes a set
 * distance north of the car. stored() counts commands in the server's store, and
 * truckHasNoPositionYet() edits that store before a test logs in. Map assertions wait for markers,
 * because a reply that arrives before a map has loaded is drawn only by a later request.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fw.gps.model.RingView;
import com.fw.map.GaodeMapFragment;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.skdz.activity.DeviceTracking;
import com.fw.skdz.activity.DeviceZone;
import com.fw.skdz.activity.Home;
import com.fw.skdz.activity.Login;
import com.fw.skdz.activity.Main;
import com.fw.skdz.activity.Navigation;
import com.fw.skdz.activity.PanoViewB;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Pattern;

/** Car A (1001, model 508) of the user demo in zh-CN on the Baidu map: last at 22.5421,114.095. */
@Config(qualifiers = "zh-rCN")
public class TrackingTest extends AppHarness {
	/**
	 * Car A's last point; markerAt compares with exact equality, so these values must match the
	 * server's data to the last digit.
	 */
	private static final double LAT = 22.5421, LNG = 114.095;

	/** Home of the device in the given row, on the Baidu map. */
	private static Home home(int row) throws InterruptedException {
		// Map row 1 selects Baidu.
		return home(1, row);
	}

	/**
	 * The user agrees to the privacy terms Login shows in zh-CN, ticks their box, picks the map in
	 * the given row (0 Google, which shows as Google tiles over Gaode; 1 Baidu), grants the location
	 * permission, logs in as demo and picks the device in the given row of the list (0 Car A,
	 * 1 Truck B); Home, Main's first tab, shows it.
	 */
	private static Home home(int map, int row) throws InterruptedException {
		Login login = startLogin();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		if (terms != null) // only until they are agreed to
			terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
		((Spinner) login.findViewById(R.id.spinner_mapType)).setSelection(map);
		// Lets the spinner's selection run on the main thread before the login reads the map
		// choice.
		ShadowLooper.idleMainLooper();
		((EditText) login.findViewById(R.id.editText_UserName)).setText("demo");
		((EditText) login.findViewById(R.id.editText_Password)).setText("123456");
		// Granted before the login click, so the permission is already held when the screens
		// opened afterwards start.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login.findViewById(R.id.button_login).performClick();
		Main main = next(login, Main.class);
		main.findViewById(R.id.main_tab_bar).getTouchables().get(1).performClick();
		ListView rows = (ListView) main.getLocalActivityManager().getActivity("list").findViewById(R.id.listView);
		// All three devices must be listed before getView is asked for a row.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// The row's position also serves as its id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		waitFor(() -> main.getLocalActivityManager().getCurrentId().equals("home"));
		return (Home) main.getLocalActivityManager().getActivity("home");
	}

	/** The screen that the cell of Home's menu with the given label opens. */
	private static <T extends Activity> T open(Home home, int title, Class<T> type) throws InterruptedException {
		tap(home, title);
		return next(home, type);
	}

	/** Clicks the cell of Home's menu whose label is the given string. */
	private static void tap(Home home, int title) {
		String text = home.getString(title);
		// Clicks the first view whose text equals the label exactly; find can return null
		// (markerAt checks for it), and the click would then throw NullPointerException.
		find(home.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				.performClick();
	}

	/** Whether the screen's Baidu map shows a marker at the point. */
	private static boolean markerAt(Activity screen, double lat, double lng) {
		MapView map = (MapView) find(screen.getWindow().getDecorView(), v -> v instanceof MapView);
		// Positions are compared with exact double equality, so the marker must sit on the very
		// point passed in. The result is false while the layout has no MapView.
		return map != null && map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker
				&& ((Marker) o).getPosition().latitude == lat && ((Marker) o).getPosition().longitude == lng);
	}

	/** The Gaode map of a screen, once the screen has placed it. */
	private static AMap amap(Activity screen) throws InterruptedException {
		MapFragment2 map = (MapFragment2) screen.getFragmentManager().findFragmentById(R.id.mapView);
		// Once placed, the fragment holds two children. Index 1 is the Gaode MapFragment whose
		// AMap is returned; index 0 is checked to be a GaodeMapFragment in the Google test.
		waitFor(() -> map.getChildFragmentManager().getFragments().size() == 2);
		return ((com.amap.api.maps.MapFragment) map.getChildFragmentManager().getFragments().get(1)).getMap();
	}

	/**
	 * Ten seconds on (the map asks for a fix every 10 s), the phone's GPS reports the point that
	 * lies the given metres north of the car (BD-09).
	 */
	private void phoneNorthOfCar(double metres) {
		// The main looper is advanced 10 s first, so the map's next fix request is due when the
		// fix arrives.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		fixNorthOfCar(metres);
	}

	/** The phone's GPS reports the point that lies the given metres north of the car (BD-09). */
	private void fixNorthOfCar(double metres) {
		// 111194.93 m is one degree of latitude on a sphere of radius 6371 km, so the point moves
		// due north by the given metres; for example, 305.5 m adds about 0.002747°.
		GeoPoint p = new GeoPoint(3, LAT + metres / 111194.93, LNG);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix is given in WGS-84 coordinates converted from the map's point, as a GPS provider
		// reports them.
		fix.setLatitude(p.getWgsLatitude());
		fix.setLongitude(p.getWgsLongitude());
		fix.setTime(System.currentTimeMillis());
		// Both clocks are stamped with the current time, so the fix reads as fresh.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		// Runs the location callback on the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** How often the text stands in the stand-in server's store. */
	private int stored(String text) {
		// Locked on the store, like every other read and edit of it in these tests, so a request
		// being handled cannot change it mid-read.
		synchronized (server.store()) {
			// A limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
			// number of occurrences even when the text ends the store;
			// "x\"S168JUST\"y\"S168JUST\"" gives 3 pieces, count 2.
			return server.store().toString().split(Pattern.quote(text), -1).length - 1;
		}
	}

	@Test
	public void trackingShowsTheCarAndItsAddressLocatesNowNavigatesAndOpensThePanorama() throws Exception {
		DeviceTracking tracking = open(home(0), R.string.Tracking, DeviceTracking.class);
		TextView address = (TextView) tracking.findViewById(R.id.textView_address);
		// The address arrives after a reply, so the test waits for part of it before comparing the
		// whole.
		waitFor(() -> address.getText().toString().contains("东门"));
		assertEquals("Car A:深圳市罗湖区东门步行街", address.getText().toString());
		MapView map = (MapView) find(tracking.getWindow().getDecorView(), v -> v instanceof MapView);
		// A reply that comes before the map has loaded is not drawn; the next request, within the
		// countdown, draws it.
		waitFor(() -> markerAt(tracking, LAT, LNG));
		// The map is centred on the car's latitude.
		assertEquals(LAT, map.getMap().getMapStatus().target.latitude, 1e-9);

		// Model 508 shows "locate now" (S168JUST); the first request also sends one by itself.
		waitFor(() -> stored("\"S168JUST\"") > 0);
		// Counted after the automatic send, so the button's own send shows as an increase over
		// this baseline.
		int sent = stored("\"S168JUST\"");
		tracking.findViewById(R.id.btn_Locate_now).performClick();
		waitFor(() -> stored("\"S168JUST\"") > sent);
		tracking.findViewById(R.id.ll_update_location).performClick();
		// Tapping the update row starts an animation on the search icon.
		assertNotNull(tracking.findViewById(R.id.iv_search_map).getAnimation());

		tracking.findViewById(R.id.btn_nav).performClick();
		Intent geo = Shadows.shadowOf(tracking).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The navigation intent carries the car's exact coordinates as a geo URI.
		assertEquals("geo:" + LAT + "," + LNG, geo.getDataString());
		tracking.findViewById(R.id.btn_panoview).performClick();
		PanoViewB pano = next(tracking, PanoViewB.class);
		// No panorama exists for this point, so the screen ends showing its no-panorama notice.
		waitFor(() -> pano.findViewById(R.id.tv_no_panorama).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theDistanceIsInMetresBelowAKilometreElseWholeKilometresAndHiddenBeyond3000km() throws Exception {
		DeviceTracking tracking = open(home(0), R.string.Tracking, DeviceTracking.class);
		waitFor(() -> ((TextView) tracking.findViewById(R.id.textView_address)).getText().toString().contains("东门"));
		TextView distance = (TextView) tracking.findViewById(R.id.textView_distance);
		String label = tracking.getString(R.string.distance_between_you_and_car) + " ";
		// The map has loaded once it shows the car.
		MapView map = (MapView) find(tracking.getWindow().getDecorView(), v -> v instanceof MapView);
		waitFor(() -> map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker));
		phoneNorthOfCar(305.5);
		// Below a kilometre, the distance is shown in whole metres.
		assertEquals(label + "305m", distance.getText().toString());
		// Car A's fix is GPS, so the car stays on its own point with a line to the phone.
		assertTrue(map.getMap().getOverlays().stream().anyMatch(o -> o.getClass() == Overlay.class));
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.linearLayout_distance).getVisibility());
		phoneNorthOfCar(2780);
		// 2780 m reads 2km, so the kilometres are whole and the remainder is dropped, not rounded
		// up to 3.
		assertEquals(label + "2km", distance.getText().toString());
		phoneNorthOfCar(3100000);
		// Beyond 3000 km the whole distance row is hidden, not merely emptied.
		assertEquals(View.GONE, tracking.findViewById(R.id.linearLayout_distance).getVisibility());
	}

	@Test
	public void theMapSwitchReopensTrackingOnGoogleTilesOverGaode() throws Exception {
		DeviceTracking tracking = open(home(0), R.string.Tracking, DeviceTracking.class);
		tracking.findViewById(R.id.btn_map_switch).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup maps = (RadioGroup) dialog.findViewById(R.id.rg);
		// The dialog opens with the current map, Baidu, checked.
		assertEquals(R.id.rbtn_baidu, maps.getCheckedRadioButtonId());
		maps.check(R.id.rbtn_google);
		// Checking another map finishes the screen at once, without any confirm button.
		assertTrue(tracking.isFinishing());

		// A new DeviceTracking is started in its place, now on the Google map.
		DeviceTracking google = next(tracking, DeviceTracking.class);
		AMap amap = amap(google);
		MapFragment2 map = (MapFragment2) google.getFragmentManager().findFragmentById(R.id.mapView);
		// Google is shown inside the Gaode fragment, with child 0 a GaodeMapFragment.
		assertTrue(map.getChildFragmentManager().getFragments().get(0) instanceof GaodeMapFragment);
		waitFor(() -> amap.getOverlays().stream().anyMatch(o -> o instanceof com.amap.api.maps.model.Marker
				&& ((com.amap.api.maps.model.Marker) o).getPosition().latitude == LAT));
		// Google's tiles come as a tile overlay on the AMap.
		assertTrue(amap.getOverlays().stream().anyMatch(o -> o instanceof com.amap.api.maps.model.TileOverlay));
	}

	@Test
	public void navigationShowsTheDistanceAndHandsTheCarOnAsAGeoIntent() throws Exception {
		Navigation nav = open(home(0), R.string.Navigation, Navigation.class);
		// The first reply is drawn once the map has loaded; the clock stands, so no second request is sent.
		waitFor(() -> markerAt(nav, LAT, LNG));
		TextView distance = (TextView) nav.findViewById(R.id.textView_distance);
		phoneNorthOfCar(1500);
		// Only a distance computed from the fix ends in km.
		waitFor(() -> distance.getText().toString().endsWith("km"));
		// 1500 m reads 1km with the device name in front.
		assertEquals("Car A: " + nav.getString(R.string.distance_between_you_and_car) + " 1km", distance.getText().toString());
		nav.findViewById(R.id.btn_nav).performClick();
		Intent geo = Shadows.shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:" + LAT + "," + LNG, geo.getDataString());
	}

	@Test
	public void navigationFitsThePhoneAndTheCarWhenThePhoneKnewItsPlaceFirst() throws Exception {
		Home home = home(0);
		tap(home, R.string.Navigation);
		// The activity is built by hand below instead of through next(), so a fix can be injected
		// between create() and start().
		waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
		ActivityController<Navigation> opening = Robolectric.buildActivity(Navigation.class,
				Shadows.shadowOf(home).getNextStartedActivity()).create();
		// The phone has its fix while the screen is made, before the car's position is asked for.
		fixNorthOfCar(1500);
		Navigation nav = opening.start().postCreate(null).resume().visible().get();
		waitFor(() -> markerAt(nav, LAT, LNG));
		TextView distance = (TextView) nav.findViewById(R.id.textView_distance);
		waitFor(() -> distance.getText().toString().endsWith("km"));
		assertEquals("Car A: " + nav.getString(R.string.distance_between_you_and_car) + " 1km", distance.getText().toString());
		// The map was fitted to both, so it is centred halfway between them.
		MapView map = (MapView) find(nav.getWindow().getDecorView(), v -> v instanceof MapView);
		// 750 / 111194.93 is half the 1500 m offset in degrees; 1e-5° (about 1 m) leaves room for
		// the map's fitting arithmetic.
		assertEquals(LAT + 750 / 111194.93, map.getMap().getMapStatus().target.latitude, 1e-5);
	}

	/** Truck B has not reported a position yet: GetTracking answers that there is none. */
	private void truckHasNoPositionYet() throws Exception {
		synchronized (server.store()) {
			// Device index 1's track is replaced by an empty array before home() logs in, so the
			// very first GetTracking reply already has no position.
			server.store().getJSONArray("devices").getJSONObject(1).put("track", new JSONArray());
		}
	}

	@Test
	public void beforeTheTruckHasAPositionTheZoomButtonsZoomTheGoogleMap() throws Exception {
		truckHasNoPositionYet();
		DeviceTracking tracking = open(home(0, 1), R.string.Tracking, DeviceTracking.class);
		AMap amap = amap(tracking);
		float zoom = amap.getCameraPosition().zoom;
		tracking.findViewById(R.id.button_zoomin).performClick();
		// Each zoom button moves exactly one level.
		assertEquals(zoom + 1, amap.getCameraPosition().zoom, 0f);
		tracking.findViewById(R.id.button_zoomout).performClick();
		assertEquals(zoom, amap.getCameraPosition().zoom, 0f);
	}

	@Test
	public void beforeTheTruckHasAPositionTheUserCanDragTheGoogleMapAndZoomInThere() throws Exception {
		truckHasNoPositionYet();
		DeviceTracking tracking = open(home(0, 1), R.string.Tracking, DeviceTracking.class);
		AMap amap = amap(tracking);
		// The user drags the map to Shenzhen: the SDK moves its camera and tells the map.
		amap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
		float zoom = amap.getCameraPosition().zoom;
		tracking.findViewById(R.id.button_zoomin).performClick();
		assertEquals(zoom + 1, amap.getCameraPosition().zoom, 0f);
		// Zooming in keeps the centre where the user dragged it.
		assertEquals(LAT, amap.getCameraPosition().target.latitude, 1e-9);
		// Zoom-out stays enabled after one step in.
		assertTrue(tracking.findViewById(R.id.button_zoomout).isEnabled());
	}

	@Test
	public void theFenceScreenRingsTheCarAndSendsTheFenceOfModel23() throws Exception {
		DeviceZone zone = open(home(1), R.string.Electronic, DeviceZone.class);
		SeekBar level = (SeekBar) zone.findViewById(R.id.seekBar_radius);
		RingView ring = (RingView) zone.findViewById(R.id.ringView);
		// Its one GetTracking reply is drawn once the map has loaded: Truck B at its last point.
		waitFor(() -> markerAt(zone, 22.54, 113.99));
		// Truck B's stored fence is "0300-1": 300 m, alarm linkage 1.
		waitFor(() -> level.getProgress() == 2 && ring.radius > 0);
		// Progress 4 is saved as 500 m, as the command awaited below shows, and the alarm linkage
		// 1 is kept.
		level.setProgress(4);
		zone.findViewById(R.id.button_save).performClick();
		// Exactly one such command must be stored, so a second send of it would fail the wait.
		waitFor(() -> stored("\"BSJSF\":\"0500-1\"") == 1);
		// The poll is timed from the queued reply, so the clock moves on only once it has come.
		waitFor(() -> zone.getString(R.string.commandsendwaitresponse).equals(ShadowToast.getTextOfLatestToast()));
		// Five seconds on, the poll for the reply runs and reports success.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> zone.getString(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()));
	}
}
