/*
 * Checks Home, the menu screen reached after login, and the Alert service it starts. home() logs
 * in with Home's permissions granted, and menu() collects the labels from both pages of the
 * ViewFlipper. assertMenu taps each label and expects either a started screen that the manifest
 * declares or a dialog. Commands sent from Home are looked up in the server's store, and the Alert
 * tests start a second poll round through its handlers, found by reflection.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.util.AppConfig;
import com.fw.skdz.activity.*;
import com.fw.skdz.service.Alert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppHarness {

	/** Home after a user login (inside Main) or a device login (alone); Home's permissions granted. */
	private static Home home(String user) throws InterruptedException {
		// Granting these up front lets the tests read the menu's started screens from Home without
		// a permission request in between.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO);
		Login login = login(user, "123456");
		// An all-digit name is a device number, whose login opens Home alone; a user's Home is
		// hosted by Main.
		if (user.matches("\\d+"))
			return next(login, Home.class);
		return (Home) next(login, Main.class).getLocalActivityManager().getActivity("home");
	}

	/** The menu's labels on both pages, in order. */
	private static Map<String, View> menu(Home home) {
		Map<String, View> items = new LinkedHashMap<String, View>();
		ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.viewFlipper);
		for (int p = 0; p < pages.getChildCount(); p++) {
			// Each page's first child is a table whose cells end in their label.
			ViewGroup table = (ViewGroup) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int r = 0; r < table.getChildCount(); r++)
				for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++) {
					ViewGroup cell = (ViewGroup) ((ViewGroup) table.getChildAt(r)).getChildAt(c);
					TextView label = (TextView) cell.getChildAt(cell.getChildCount() - 1);
					// Blank cells are skipped; the LinkedHashMap keeps page and table order, and a
					// repeated label would replace the first.
					if (label.getText().length() > 0)
						items.put(label.getText().toString(), label);
				}
		}
		return items;
	}

	/** Pairs of title and the screen its tap starts (declared in the manifest); null: a dialog. */
	private static void assertMenu(Home home, Object... titleAndScreen) {
		Map<String, View> items = menu(home);
		List<String> titles = new ArrayList<String>();
		// titleAndScreen alternates resource id and class, so even indexes hold titles.
		for (int i = 0; i < titleAndScreen.length; i += 2)
			titles.add(home.getString((Integer) titleAndScreen[i]));
		// Checks the exact titles and their order before any is tapped.
		assertEquals(titles, new ArrayList<String>(items.keySet()));
		for (int i = 0; i < titles.size(); i++) {
			items.get(titles.get(i)).performClick();
			Class<?> screen = (Class<?>) titleAndScreen[2 * i + 1];
			if (screen == null) {
				assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			} else {
				Intent intent = shadowOf(home).getNextStartedActivity();
				// The title is the failure message, so the wrong item is named.
				assertEquals(titles.get(i), screen.getName(), intent.getComponent().getClassName());
				// Resolves only when the manifest declares the screen.
				assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
			}
		}
	}

	/** A dialog button's listener runs from the main looper, as on a device. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the listener queued on the main looper.
		ShadowLooper.idleMainLooper();
	}

	/** The device's last command of this type in the server's store. */
	private JSONObject command(String type) throws Exception {
		synchronized (server.store()) {
			JSONArray commands = server.store().getJSONArray("commands");
			// Searched from the end, so the latest command of that type is found.
			for (int i = commands.length() - 1; i >= 0; i--)
				if (commands.getJSONObject(i).getString("type").equals(type))
					return commands.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void homeShowsTheDeviceAndItsMenuPerModel() throws Exception {
		// Model 508 after a user login: title and alarm banner from GetDeviceStatus.
		Home home = home("demo");
		TextView title = (TextView) home.findViewById(R.id.textView_Title);
		String online = home.getString(R.string.online);
		// The title is complete once the status reply has added the online text.
		waitFor(() -> title.getText().toString().contains(online));
		assertEquals("4G Car A " + online + " ", title.getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" Leave fence alarm"));
		home.findViewById(R.id.linearlayout_alarm).performClick();
		assertEquals(DeviceMessage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Ten items make two pages (Log out stays on the first); a swipe to the left shows the second.
		ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.viewFlipper);
		assertEquals(2, pages.getChildCount());
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			home.onTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 600 - i * 150, 400, 0));
		assertEquals(1, pages.getDisplayedChild());
		// Ten items, with voice monitoring, logout and forced shutdown opening dialogs.
		assertMenu(home, R.string.Tracking, DeviceTracking.class, R.string.History, DeviceHistory.class,
				R.string.Electronic, DeviceZone.class, R.string.Command, Setting.class,
				R.string.DeviceMessage, DeviceMessage.class, R.string.voice_monitoring, null,
				R.string.voice_intercom, VoiceComm.class, R.string.pwd_change, Password.class,
				R.string.logout, null, R.string.forced_shutdown, null);

		// Model 23 after a device login.
		Home truck = home("868120301001002");
		TextView truckTitle = (TextView) truck.findViewById(R.id.textView_Title);
		// Device 1002's title starts with 3G once its status has loaded.
		waitFor(() -> truckTitle.getText().toString().startsWith("3G "));
		assertEquals("3G Truck B " + online + " ACC ON", truckTitle.getText().toString());
		assertMenu(truck, R.string.Tracking, DeviceTracking.class, R.string.History, DeviceHistory.class,
				R.string.Electronic, DeviceZone.class, R.string.Command, Setting2.class,
				R.string.alarmAlert, AlarmSet.class, R.string.DeviceMessage, DeviceMessage.class,
				R.string.record, VoiceComm.class, R.string.pwd_change, Password.class,
				R.string.logout, null, R.string.deviceinfo, DeviceInfo.class);
	}

	@Test
	public void homeLeavesKeysOtherThanBackToTheSystem() throws Exception {
		Home home = home("demo");
		// Not consumed: the window goes on to set the volume.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back still sends the task to the home screen.
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The home-screen intent shows the task was sent to the background.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void monitoringAndShutdownAreAcknowledgedByTheDevice() throws Exception {
		Home home = home("demo");
		// GetDeviceDetail has come back once its loading dialog has closed.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> !d.isShowing()
				&& d.findViewById(R.id.tipTextView) != null
				&& ((TextView) d.findViewById(R.id.tipTextView)).getText().toString().equals(home.getString(R.string.loading))));
		// Model 508 asks for the number to call back, prefilled with the device's phone.
		menu(home).get(home.getString(R.string.voice_monitoring)).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The number field is the second child of the dialog's view, prefilled with the device's
		// phone.
		assertEquals("13800001001", ((EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(1)).getText().toString());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		// Once the device has answered (GetResponse), Home dials the number.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001001", call.getDataString());
		// The command was sent for device 1001 with that number as its parameter.
		assertEquals(home.getString(R.string.commandsendsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("13800001001", command("S168MONITOR").getString("param"));
		assertEquals(1001, command("S168MONITOR").getInt("deviceId"));

		// Forced shutdown is sent only once confirmed.
		menu(home).get(home.getString(R.string.forced_shutdown)).performClick();
		// Cancelling must send nothing.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(command("S168POWERDN"));
		// Cleared so the wait below needs the shutdown's own toast.
		ShadowToast.reset();
		menu(home).get(home.getString(R.string.forced_shutdown)).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(home.getString(R.string.commandsendsuccess), ShadowToast.getTextOfLatestToast());
		// The stored command is marked answered, and shutdown starts no screen.
		assertEquals(1, command("S168POWERDN").getInt("isResponse"));
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	@Test
	public void logoutStopsAlertAndReturnsToLogin() throws Exception {
		Home home = home("868120301001002");
		// Home starts Alert at login.
		assertEquals(Alert.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		menu(home).get(home.getString(R.string.logout)).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.sure_to_logout), shadowOf(sure).getMessage().toString());
		click(sure, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Alert.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// next fails unless Login was started.
		next(home, Login.class);
	}

	@Test
	public void alertBringsNewWarningsAndVoices() throws Exception {
		Home home = home("demo");
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Built by hand from Home's start intent so the test owns the service and can destroy it.
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class, start).create().startCommand(0, 1);
		try {
			// Alert runs in the foreground with a notification of its own.
			assertNotNull(shadowOf(alert.get()).getLastForegroundNotification());
			NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
			ShadowNotificationManager notes = shadowOf(manager);
			// The poll thread's first round shows the newest warning and takes note of the voices.
			waitFor(() -> notes.getNotification(100003) != null
					&& !(Boolean) ReflectionHelpers.getField(alert.get(), "firstPoll"));
			synchronized (server.store()) {
				server.store().getJSONArray("warnings").put(new JSONObject(
						"{\"id\":5,\"deviceId\":1002,\"t\":\"2024-05-20 04:00:00\",\"warn\":{\"en\":\"Overspeed alarm\"}}"));
				server.store().getJSONArray("voices").put(new JSONObject(
						"{\"id\":4,\"deviceId\":1001,\"source\":1,\"length\":1,\"t\":\"2024-05-20 04:00:00\",\"data\":\"2321414d520a\"}"));
			}
			// Its next round, without waiting out the 10 s sleep.
			ReflectionHelpers.<Handler>getField(alert.get(), "warnHandler").sendEmptyMessage(0);
			ReflectionHelpers.<Handler>getField(alert.get(), "voiceHandler").sendEmptyMessage(0);
			// Warning notifications use 100000 plus the warning id and voices the negated voice
			// id, so warning 5 is 100005 and voice 4 is -4.
			waitFor(() -> notes.getNotification(100005) != null && notes.getNotification(-4) != null);

			Notification warn = notes.getNotification(100005);
			// Warning 5 is device 1002's, so the title is Truck B though the user is demo.
			assertEquals("Truck B", warn.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertTrue(warn.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Overspeed alarm "));
			NotificationChannel channel = manager.getNotificationChannel(warn.getChannelId());
			// The channel carries both vibration and sound.
			assertTrue(channel.shouldVibrate() && channel.getSound() != null);
			assertEquals(Main.class.getName(), shadowOf(warn.contentIntent).getSavedIntent().getComponent().getClassName());
			Notification voice = notes.getNotification(-4);
			assertEquals("Car A", voice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(home.getString(R.string.voice), voice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(VoiceComm.class.getName(), shadowOf(voice.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			// Destroyed in finally so the service outlives no test, even a failing one.
			alert.destroy();
		}
	}

	@Test
	public void firstVoiceOfAnAccountWithoutVoicesIsNotified() throws Exception {
		// The fleet account logs in with its own password and starts Alert through Main.
		next(login("fleet", "888888"), Main.class);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class, start).create().startCommand(0, 1);
		try {
			// The first poll finds no voice at all; the first one recorded after it is new.
			waitFor(() -> !(Boolean) ReflectionHelpers.getField(alert.get(), "firstPoll"));
			synchronized (server.store()) {
				server.store().getJSONArray("voices").put(new JSONObject(
						"{\"id\":4,\"deviceId\":1004,\"source\":1,\"length\":1,\"t\":\"2024-05-20 04:00:00\",\"data\":\"2321414d520a\"}"));
			}
			// The next round without waiting out the sleep, as in the test above.
			ReflectionHelpers.<Handler>getField(alert.get(), "voiceHandler").sendEmptyMessage(0);
			ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE));
			waitFor(() -> notes.getNotification(-4) != null);
		} finally {
			alert.destroy();
		}
	}
}
