/*
 * Checks the track-history flow: a range chosen on DeviceHistory, the server's points for it, and
 * their playback on the AMap map in DeviceHistoryView. Helpers fill in the date through the
 * CalendarView activity, whose result is handed back by hand, and the times through the time
 * dialog. Each test then waits for the seek bar's maximum, which shows the points arrived. The
 * default time zone is set before each test and restored after, since shown times and day
 * boundaries depend on it.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.fw.skdz.activity.CalendarView;
import com.fw.skdz.activity.DeviceHistory;
import com.fw.skdz.activity.DeviceHistoryView;
import com.fw.skdz.activity.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

public class HistoryTest extends AppHarness {
	/**
	 * The JVM default before the test, put back by restoreZone so other test classes keep it.
	 */
	private TimeZone zone;

	// The phone is in China, where the seeded UTC track falls on the same local day.
	@Before
	public void phoneZone() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void rangeWithPointsReachesPlaybackWithTheirCount() throws Exception {
		DeviceHistoryView view = playbackOfCarA();
		SeekBar progress = (SeekBar) view.findViewById(R.id.seekBar_play);
		// 08:30, 08:45, 09:00 and 09:50 local time; the line, start, two stops, end and the
		// highlight on the first point
		waitFor(() -> progress.getMax() == 3);
		AMap map = amap(view);
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Polyline).count());
		assertEquals(5, map.getOverlays().stream().filter(o -> o instanceof Marker).count());
		// Playback opens centred on the track at zoom 16.
		assertEquals(16f, map.getCameraPosition().zoom, 0f);
		assertEquals(22.533, map.getCameraPosition().target.latitude, 0.01);
		((SeekBar) view.findViewById(R.id.seekBar_Speed)).setProgress(100);
		CheckBox play = (CheckBox) view.findViewById(R.id.checkBox_play);
		// At full speed playback ends within the wait and unchecks the box by itself at the last
		// point.
		play.setChecked(true);
		waitFor(() -> !play.isChecked());
		assertEquals(3, progress.getProgress());
		// The last point's time shows once playback has reached it.
		assertNotNull(textContaining(view, "2024-05-20 09:50:00"));
	}

	@Test
	public void zoomingInDuringPlaybackReachesTheMapsLargestZoom() throws Exception {
		DeviceHistoryView view = playbackOfCarA();
		SeekBar progress = (SeekBar) view.findViewById(R.id.seekBar_play);
		waitFor(() -> progress.getMax() == 3);
		AMap map = amap(view);
		// Playback opens at zoom 16; three taps reach the map's largest, where the button turns off.
		View zoomIn = view.findViewById(R.id.button_zoomin);
		for (int i = 0; i < 3; i++)
			zoomIn.performClick();
		// Three taps from 16 reach the map's largest level, after which the button is disabled.
		assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0f);
		assertFalse(zoomIn.isEnabled());
	}

	@Test
	public void recreatedPlaybackShowsTheSameTrack() throws Exception {
		DeviceHistory history = searchCarA();
		// The search starts DeviceHistoryView; building it by hand from that intent gives a
		// controller that can recreate it.
		waitFor(() -> Shadows.shadowOf(history).peekNextStartedActivity() != null);
		ActivityController<DeviceHistoryView> screen = Robolectric.buildActivity(DeviceHistoryView.class,
				Shadows.shadowOf(history).getNextStartedActivity()).setup();
		waitFor(() -> ((SeekBar) screen.get().findViewById(R.id.seekBar_play)).getMax() == 3);
		// turned to landscape
		screen.recreate();
		SeekBar progress = (SeekBar) screen.get().findViewById(R.id.seekBar_play);
		// The rebuilt screen must show the same four points and its line again.
		waitFor(() -> progress.getMax() == 3);
		assertEquals(1, amap(screen.get()).getOverlays().stream().filter(o -> o instanceof Polyline).count());
		assertNotNull(textContaining(screen.get(), "2024-05-20 08:30:00"));
	}

	@Test
	public void tapOnAStopMarkerShowsItsPoint() throws Exception {
		DeviceHistory history = openHistory("868120301001003");
		history.findViewById(R.id.radioButton_customer).performClick();
		// Only a start date and time are picked here.
		pickDate(history, R.id.mychildhistory_editText_startdate, "2024/05/19");
		pickTime(history, R.id.mychildhistory_editText_starttime, 0, 0);
		history.findViewById(R.id.checkBox_ShowLbs).performClick();
		history.findViewById(R.id.mychildhistory_button).performClick();
		DeviceHistoryView view = next(history, DeviceHistoryView.class);
		SeekBar progress = (SeekBar) view.findViewById(R.id.seekBar_play);
		// Device 1003's points on 19 May give two places, so the maximum is 2.
		waitFor(() -> progress.getMax() == 2);
		// Two places: the first where the bike stood still for two points, then the last point.
		AMap map = amap(view);
		Marker second = null;
		// The second place is found by latitude; the tolerance allows for the value coming back as
		// a double.
		for (Object o : map.getOverlays())
			if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - 22.538) < 1e-6)
				second = (Marker) o;
		// The listener the screen set on the map is taken from its field and called with the
		// marker, as a tap would.
		ReflectionHelpers.<AMap.OnMarkerClickListener>getField(map, "markerClickListener").onMarkerClick(second);
		// Tapping the second place moves playback to index 2, its point.
		assertEquals(2, progress.getProgress());
		assertNotNull(textContaining(view, "2024-05-19 18:20:00"));
	}

	@Test
	public void emptyRangeShowsNoResult() throws Exception {
		DeviceHistory history = openHistory("868120301001001");
		// Device 1001 has no points yesterday.
		history.findViewById(R.id.radioButton_yesterday).performClick();
		history.findViewById(R.id.mychildhistory_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(history.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// No result starts no playback screen.
		assertNull(Shadows.shadowOf(history).peekNextStartedActivity());
	}

	/** Car A's points of 20 May 2024 from 08:00 to 10:00, as the user asks for them. */
	private DeviceHistoryView playbackOfCarA() throws Exception {
		return next(searchCarA(), DeviceHistoryView.class);
	}

	/** History with Car A's search for 20 May 2024 from 08:00 to 10:00 sent. */
	private DeviceHistory searchCarA() throws Exception {
		DeviceHistory history = openHistory("868120301001001");
		history.findViewById(R.id.radioButton_customer).performClick();
		pickDate(history, R.id.mychildhistory_editText_startdate, "2024/05/20");
		pickTime(history, R.id.mychildhistory_editText_starttime, 8, 0);
		pickTime(history, R.id.mychildhistory_editText_endtime, 10, 0);
		history.findViewById(R.id.mychildhistory_button).performClick();
		return history;
	}

	/** Logs the device in and opens History from Home's menu. */
	private DeviceHistory openHistory(String sn) throws Exception {
		Home home = next(login(sn, "123456"), Home.class);
		textContaining(home, home.getString(R.string.History)).performClick();
		DeviceHistory history = next(home, DeviceHistory.class);
		// Home's permission request is left over
		while (Shadows.shadowOf(home).getNextStartedActivity() != null)
			;
		return history;
	}

	/** Taps a date field, turns the calendar back to the month and taps the day. */
	private static void pickDate(DeviceHistory history, int field, String date) {
		history.findViewById(field).performClick();
		ShadowActivity shadow = Shadows.shadowOf(history);
		Intent started = shadow.getNextStartedActivity();
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class, started).setup().get();
		TextView month = (TextView) calendar.findViewById(R.id.tv_calendar_month);
		// The month title drops a leading zero: 2024/05/20 gives 2024/5.
		String shown = date.substring(0, 4) + "/" + Integer.parseInt(date.substring(5, 7));
		// At most 1200 steps back, so a title that never matches can't loop forever.
		for (int i = 0; i < 1200 && !month.getText().toString().startsWith(shown); i++)
			calendar.findViewById(R.id.btn_last_month).performClick();
		// Day cells are tagged with their date string in the form yyyy/MM/dd.
		calendar.findViewById(R.id.calendar).findViewWithTag(date).performClick();
		ShadowActivity result = Shadows.shadowOf(calendar);
		// The calendar was built apart from History, so its result is handed to History's shadow
		// by hand.
		shadow.receiveResult(started, result.getResultCode(), result.getResultIntent());
	}

	private static void pickTime(DeviceHistory history, int field, int hour, int minute) {
		history.findViewById(field).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the dialog's picker, and the positive button reports the time to the
		// field's listener.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AMap amap(Activity activity) {
		// The map sits in a child fragment of the mapView holder.
		Fragment holder = activity.getFragmentManager().findFragmentById(R.id.mapView);
		for (Fragment f : holder.getChildFragmentManager().getFragments())
			if (f instanceof MapFragment)
				return ((MapFragment) f).getMap();
		throw new AssertionError("no map");
	}

	private static View textContaining(Activity activity, String text) {
		// find gives the first text view whose text contains the string, or null.
		return find(activity.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
	}
}
