/*
 * Drives the device-settings screens from login to the server's JSON store. Each test logs a
 * device or user in, reaches a screen through Home's menu and acts on it as a user would. It then
 * checks both the views and the stored item the request changed. The helpers follow one path: open
 * reaches the screen, tap or press clicks, confirm answers the dialog a click raises, toast waits
 * for the reply's message and stored reads the server's copy. Replies arrive off the test thread,
 * so results are awaited with waitFor rather than asserted at once, and the store is only read
 * under its own lock.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.util.AppConfig;
import com.fw.skdz.activity.AlarmSet;
import com.fw.skdz.activity.DeviceTracking;
import com.fw.skdz.activity.DeviceInfo;
import com.fw.skdz.activity.DeviceInfo2;
import com.fw.skdz.activity.DeviceMessage;
import com.fw.skdz.activity.Home;
import com.fw.skdz.activity.Login;
import com.fw.skdz.activity.Main;
import com.fw.skdz.activity.Password;
import com.fw.skdz.activity.PhoneBook;
import com.fw.skdz.activity.PoliceAct;
import com.fw.skdz.activity.Setting;
import com.fw.skdz.activity.Setting2;
import com.fw.skdz.activity.SettingRecord;
import com.fw.skdz.activity.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses the inherited login, next, waitFor, find and server; every test starts with its own login.
 */
public class DeviceSettingsTest extends AppHarness {

	/** Logs a device in with its number, taps a Home menu item and gives the screen it opens. */
	private static <T extends Activity> T open(String sn, int item, Class<T> type) throws Exception {
		// Every device number here logs in with 123456, and next takes the screen the login
		// starts, which must be Home.
		Home home = next(login(sn, "123456"), Home.class);
		// Left in place, this started activity would be the one the later next picks up instead of
		// the menu item's screen.
		Shadows.shadowOf(home).clearNextStartedActivities(); // Home's permission request
		// The label comes from a string resource, so the lookup follows the app's locale; the
		// assertion fails when no clickable label matches or its click runs no listener.
		assertTrue(tap(home.getWindow().getDecorView(), home.getString(item)));
		return next(home, type);
	}

	/** Clicks the clickable text view showing text (menu pages that are hidden included). */
	private static boolean tap(View v, String text) {
		// Only text views with a click listener count, so a caption with the same words is passed
		// over; contentEquals compares the shown CharSequence as it stands, and find gives null
		// when nothing matches.
		View item = find(v, t -> t instanceof TextView && t.hasOnClickListeners() && text.contentEquals(((TextView) t).getText()));
		// performClick is true only when a listener ran, so tap is false both for a missing item
		// and for an unhandled click.
		return item != null && item.performClick();
	}

	/** Waits for the toast, then forgets it so that a later wait needs a new one. */
	private static void toast(Activity a, int text) throws InterruptedException {
		// Only the latest toast's text is compared, so an earlier toast with the same text would
		// satisfy the wait at once; the reset below stops that carrying into the next wait.
		waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Presses the positive button of the dialog the screen shows. */
	private static void confirm() {
		// Dialogs are shown from main-looper tasks, so the queue is drained first; without it the
		// latest dialog could still be an earlier one.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A copy of the server's stored item, or null when it holds none of that id. */
	private JSONObject stored(String key, int id) {
		// The server writes the store while the app's requests run, so reads hold its monitor; the
		// copy made inside can then be read after the lock is released.
		synchronized (server.store()) {
			try {
				// A missing key throws JSONException, which fails the test instead of giving null.
				JSONArray a = server.store().getJSONArray(key);
				for (int i = 0; i < a.length(); i++)
					if (a.getJSONObject(i).getInt("id") == id)
						return new JSONObject(a.getJSONObject(i).toString());
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
		// Null means no item of that id, as for a deleted warning or a command not yet sent.
		return null;
	}

	/** Taps Setting2's row and gives the stored sleep time its dialog preselects. */
	private static int sleepChoice(ListView rows) {
		// Row 3 opens the sleep-time dialog; the spinner's position is read before the dialog is
		// dismissed, so each call opens a fresh one.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the spinner, and its preselected position stands for the stored
		// value: 1 for 120 minutes at first, 3 once 480 is saved.
		int choice = ((Spinner) Shadows.shadowOf(dialog).getView()).getSelectedItemPosition();
		dialog.dismiss();
		return choice;
	}

	/**
	 * Opens the command record from the given button and gives its first row as "line one / line
	 * two"; callers check only the end, so any text before the command is left unchecked.
	 */
	private static String record(Activity setting, int button) throws Exception {
		setting.findViewById(button).performClick();
		// next requires the button to have started SettingRecord; row 0 is the entry the tests
		// expect to hold their latest command.
		ListView list = (ListView) next(setting, SettingRecord.class).findViewById(R.id.listView_record);
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void setting2CommandIsAnsweredReadBackAndRecorded() throws Exception {
		// Device 1002 gets Setting2 from the Command item, device 1001 gets Setting.
		Setting2 setting = open("868120301001002", R.string.Command, Setting2.class);
		ListView rows = (ListView) setting.findViewById(R.id.listView);
		// Retried because the settings load asynchronously; until they arrive the spinner may
		// preselect another position.
		waitFor(() -> sleepChoice(rows) == 1); // 120 minutes from GetDeviceSetInfo
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) Shadows.shadowOf(dialog).getView()).setSelection(3);
		// Position 3 is what the store then holds as 480.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first positive button only picks the value; a second dialog asks before the command
		// is sent.
		confirm();
		toast(setting, R.string.commandsendsuccess);
		// The server keeps the sent value in the device's set object, so the wait below shows the
		// screen reading the new value back.
		assertEquals("480", stored("devices", 1002).getJSONObject("set").getString("BSJSLEEP"));
		waitFor(() -> sleepChoice(rows) == 3);
		// The first line ends with type and parameter, the second with the result text.
		assertTrue(record(setting, R.id.button_list).endsWith("BSJSLEEP 480 / " + setting.getString(R.string.commandsendsuccess)));
	}

	@Test
	public void setting2StopsPollingACommandTheDeviceLeavesUnanswered() throws Exception {
		Setting2 setting = open("868120301001002", R.string.Command, Setting2.class);
		ListView rows = (ListView) setting.findViewById(R.id.listView);
		// Row 4 sends at once after confirmation, with no value to pick.
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4); // BSJSLEEPOFF
		confirm();
		ShadowLooper.shadowMainLooper().runOneTask(); // the button's click sends; its reply waits on the main looper
		// One 20 s budget covers both the command reaching the store and the polls that follow.
		long end = System.currentTimeMillis() + 20000;
		// Command 1 is the first the server stores in this test.
		while (stored("commands", 1) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		synchronized (server.store()) {
			// With the stored command marked unanswered, every later poll finds no reply.
			server.store().getJSONArray("commands").getJSONObject(0).put("isResponse", 0);
		}
		// Three polls 5 s apart, then the timeout toast (the 50 s timer can't have fired yet).
		while (!setting.getString(R.string.commandsendtimeout).equals(ShadowToast.getTextOfLatestToast())) {
			// Fails instead of looping forever when the timeout toast never shows within the
			// budget.
			assertTrue("still polling", System.currentTimeMillis() < end);
			// Idling runs the reply and poll tasks queued on the main looper; the short sleep lets
			// the server thread answer between rounds.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void settingCommandIsAnsweredAfterItsWaitAndRecorded() throws Exception {
		Setting setting = open("868120301001001", R.string.Command, Setting.class);
		// press asserts the button is wholly on screen first, so a button laid out beyond the
		// visible area fails rather than being clicked.
		press(setting, R.id.bt_scenarios2);
		toast(setting, R.string.commandsendsuccess);
		// This button sends PROFILE 2, kept in the device's set object.
		assertEquals("2", stored("devices", 1001).getJSONObject("set").getString("PROFILE"));
		// The record shows the type with its S168 prefix.
		assertTrue(record(setting, R.id.bt_instruction_record).endsWith("S168PROFILE 2 / " + setting.getString(R.string.commandsendsuccess)));
		// The last button of the shock-sensitivity and regular-upload rows, the remote switch and the restart row.
		press(setting, R.id.button_vibration_close);
		// Vibration and regular-upload buttons ask for confirmation; the remote switch and restart
		// rows send at once.
		confirm();
		press(setting, R.id.bt_iv_regular_upload4);
		confirm();
		press(setting, R.id.bt_remote_switch_on_off_pen);
		press(setting, R.id.ll_online_restart);
		// PROFILE was command 1, so these four are 2 to 5; command 5 in the store means all four
		// have arrived.
		waitFor(() -> stored("commands", 5) != null);
		StringBuilder sent = new StringBuilder();
		for (int id = 2; id <= 5; id++)
			sent.append(stored("commands", id).getString("type")).append(' ').append(stored("commands", id).getString("param")).append(';');
		assertEquals("S168GSENSOR 0;S168WORKMODE 0,600;S168OFFLINE 1;S168REBOOT ;", sent.toString());
	}

	@Test
	public void timingSwitchDurationTakesDigitsOnly() throws Exception {
		Setting setting = open("868120301001001", R.string.Command, Setting.class);
		press(setting, R.id.ll_timing_switch);
		ViewGroup fields = (ViewGroup) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The duration field is the second child of the dialog view's second row.
		EditText duration = (EditText) ((ViewGroup) fields.getChildAt(1)).getChildAt(1);
		// An input connection edits the field the way a keyboard does, so the field's own input
		// handling sees the text.
		InputConnection keyboard = duration.onCreateInputConnection(new EditorInfo());
		// The prefilled text is selected so the commit replaces it rather than appending.
		keyboard.setSelection(0, duration.length());
		keyboard.commitText("90+", 1);
		Thread.sleep(3500); // the field's check runs 3 s after the last edit
		confirm();
		waitFor(() -> stored("commands", 1) != null);
		// The typed 90+ reaches the command as 90, the plus sign removed.
		assertEquals("S168SPOF 0,90", stored("commands", 1).getString("type") + " " + stored("commands", 1).getString("param"));
	}

	/** Scrolls the screen to the view and presses it as a user can: all of it shows. */
	private static void press(Activity screen, int id) {
		View v = screen.findViewById(id);
		// immediate=true asks the scrolling parents to bring the whole view into sight without
		// animation; idling then settles the layout.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		ShadowLooper.idleMainLooper();
		Rect shown = new Rect();
		// getGlobalVisibleRect gives the part not clipped by parents, which must match the full
		// size, so a half-hidden or zero-size view fails.
		assertTrue(v.isShown() && v.getGlobalVisibleRect(shown) && v.getWidth() > 0
				&& shown.width() == v.getWidth() && shown.height() == v.getHeight());
		v.performClick();
	}

	@Test
	public void alarmSwitchesAreSavedAndReadBack() throws Exception {
		DeviceMessage messages = open("868120301001001", R.string.DeviceMessage, DeviceMessage.class);
		messages.findViewById(R.id.bt_call_the_police).performClick();
		ListView rows = (ListView) next(messages, PoliceAct.class).findViewById(R.id.lv);
		// The five switch rows come from the server, so the count is awaited.
		waitFor(() -> rows.getAdapter().getCount() == 5);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.bt_police_open).performClick(); // vibration on
		// The string is looked up through messages, since both screens share the app's resources.
		toast(messages, R.string.commandsendsuccess);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.bt_police_close).performClick(); // SOS off, confirmed
		confirm();
		// warnStr is the dash-joined switch string the server keeps; waiting for its final value
		// covers the confirmed SOS change too.
		waitFor(() -> stored("devices", 1001).optString("warnStr").equals("1-1-1-0-1-1-0-0-1-1-1-1-1"));
		// A new PoliceAct must read the switches back from the server rather than keep its own
		// state.
		messages.findViewById(R.id.bt_call_the_police).performClick();
		ListView again = (ListView) next(messages, PoliceAct.class).findViewById(R.id.lv);
		waitFor(() -> again.getAdapter().getCount() == 5);
		// A chosen on or off button shows the pressed checkbox drawable, and getCreatedFromResId
		// names the resource its background came from.
		assertEquals(R.drawable.setting_checkbox2_pressed, Shadows.shadowOf(again.getAdapter().getView(0, null, again)
				.findViewById(R.id.bt_police_open).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.setting_checkbox2_pressed, Shadows.shadowOf(again.getAdapter().getView(1, null, again)
				.findViewById(R.id.bt_police_close).getBackground()).getCreatedFromResId());

		// Device 1002's menu has the alarm item that opens AlarmSet.
		AlarmSet alarms = open("868120301001002", R.string.alarmAlert, AlarmSet.class);
		((CheckBox) alarms.findViewById(R.id.checkBox_alertSound)).setChecked(false);
		// Unchecking the box saves at once, with no save button.
		toast(alarms, R.string.saveSucess);
		assertEquals("1-0-1-1-1-1-1-1-1-1-1-1-1", stored("devices", 1002).getString("warnStr"));
		alarms = open("868120301001002", R.string.alarmAlert, AlarmSet.class); // the login reads warnStr back
		assertFalse(((CheckBox) alarms.findViewById(R.id.checkBox_alertSound)).isChecked());
	}

	@Test
	public void warningsAreClearedOneAndAll() throws Exception {
		DeviceMessage messages = open("868120301001001", R.string.DeviceMessage, DeviceMessage.class);
		ListView rows = (ListView) messages.findViewById(R.id.listView);
		// Two of the four stored warnings are listed for device 1001; 1 and 4 stay stored through
		// both deletes.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// A null view is passed, so only the position picks the warning.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0); // newest first: warning 3
		confirm();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(null, stored("warnings", 3));
		// The delete button clears every listed warning after its confirmation.
		messages.findViewById(R.id.button_delete).performClick();
		confirm();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals(null, stored("warnings", 2));
		assertTrue(stored("warnings", 1) != null && stored("warnings", 4) != null);
	}

	@Test
	public void twoWarningsDeletedBeforeEitherReplyBothGo() throws Exception {
		DeviceMessage messages = open("868120301001001", R.string.DeviceMessage, DeviceMessage.class);
		ListView rows = (ListView) messages.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// The main looper runs no reply until both deletes are confirmed.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0); // warning 3
		// Pressed without idling, so the second delete is sent before the first reply runs on the
		// main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first reply has not updated the list, so position 1 is still warning 2.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1); // warning 2
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both must be gone from the store and the list, whichever reply lands last.
		waitFor(() -> stored("warnings", 3) == null && stored("warnings", 2) == null && rows.getAdapter().getCount() == 0);
		assertTrue(stored("warnings", 1) != null && stored("warnings", 4) != null);
	}

	@Test
	public void deviceEditsAreSaved() throws Exception {
		DeviceInfo info = open("868120301001002", R.string.deviceinfo, DeviceInfo.class);
		TextView carNo = (TextView) info.findViewById(R.id.textView_devicecarno);
		// The edits wait for the loaded car number, so the load can't overwrite them afterwards.
		waitFor(() -> carNo.getText().toString().equals("粤B67890"));
		info.findViewById(R.id.button_save).performClick();
		((EditText) info.findViewById(R.id.editText_devicename)).setText("Car A");
		// Car A is device 1001's name, so the server refuses it for 1002.
		info.findViewById(R.id.button_save).performClick();
		toast(info, R.string.nickname_exists);
		((EditText) info.findViewById(R.id.editText_devicename)).setText("Truck E");
		((EditText) info.findViewById(R.id.editText_devicecarno)).setText("粤B11111");
		info.findViewById(R.id.button_save).performClick();
		toast(info, R.string.saveSucess);
		// The shown car number takes the saved value after the reply.
		assertEquals("粤B11111", carNo.getText().toString());
		assertEquals("Truck E", stored("devices", 1002).getString("name"));
		assertEquals("粤B11111", stored("devices", 1002).getString("carNum"));

		Setting setting = open("868120301001001", R.string.Command, Setting.class);
		// The LBS-filter off button saves directly and is stored as isLBS 0.
		setting.findViewById(R.id.bt_filtering_lbs_close).performClick();
		toast(setting, R.string.saveSucess);
		assertEquals(0, stored("devices", 1001).getJSONObject("set").getInt("isLBS"));
		setting.findViewById(R.id.linearLayout_deviceinfo).performClick();
		DeviceInfo2 info2 = next(setting, DeviceInfo2.class);
		// Edits wait for the loaded ICCID, as above.
		waitFor(() -> ((TextView) info2.findViewById(R.id.tv_ICCID)).getText().toString().equals("89860012345678901001"));
		info2.findViewById(R.id.button_save).performClick();
		((EditText) info2.findViewById(R.id.et_devicename)).setText("Car Z");
		info2.findViewById(R.id.button_save).performClick();
		toast(info2, R.string.saveSucess);
		assertEquals("Car Z", stored("devices", 1001).getString("name"));
		// The fields DeviceInfo2 sends empty are kept.
		assertEquals("粤B12345", stored("devices", 1001).getString("carNum"));
		// Device 1001's phone numbers stay as seeded after the save.
		assertEquals("13800001001", stored("devices", 1001).getString("phone"));
		assertEquals("13900001001", stored("devices", 1001).getString("cellPhone"));
	}

	@Test
	public void passwordChangeChecksTheRepeatAndSaves() throws Exception {
		// The demo user reaches Main, which hosts Home as the local activity named home.
		Main main = next(login("demo", "123456"), Main.class);
		Home home = (Home) main.getLocalActivityManager().getActivity("home");
		assertTrue(tap(home.getWindow().getDecorView(), home.getString(R.string.pwd_change)));
		// Home runs inside Main, so the started Password screen is taken from main.
		Password password = next(main, Password.class);
		((EditText) password.findViewById(R.id.editText_password)).setText("123456");
		((EditText) password.findViewById(R.id.editText_newpassword)).setText("654321");
		((EditText) password.findViewById(R.id.editText_newpassword2)).setText("654320");
		password.findViewById(R.id.button_save).performClick();
		// The mismatch is caught before any request, so the toast is there at once with no wait.
		assertEquals(password.getString(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.editText_newpassword2)).setText("654321");
		((EditText) password.findViewById(R.id.editText_password)).setText("111111");
		password.findViewById(R.id.button_save).performClick();
		// A wrong current password is refused by the server.
		toast(password, R.string.change_password_fail);
		((EditText) password.findViewById(R.id.editText_password)).setText("123456");
		password.findViewById(R.id.button_save).performClick();
		toast(password, R.string.change_password_success);
		// Success finishes the screen, and the server keeps the new password for user 1.
		assertTrue(password.isFinishing());
		assertEquals("654321", stored("users", 1).getString("pass"));
	}

	@Test
	public void webPageShowsTiandituTrackingAndSendsItsRefresh() throws Exception {
		Login login = startLogin();
		((Spinner) login.findViewById(R.id.spinner_mapType)).setSelection(2); // Tianditu
		// Idling lets the spinner's selection listener run before login, so the map type is in
		// place.
		ShadowLooper.idleMainLooper();
		((EditText) login.findViewById(R.id.editText_UserName)).setText("868120301001003");
		((EditText) login.findViewById(R.id.editText_Password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		Home home = next(login, Home.class);
		Shadows.shadowOf(home).clearNextStartedActivities();
		assertTrue(tap(home.getWindow().getDecorView(), home.getString(R.string.Tracking)));
		Web web = next(home, Web.class);
		// Tianditu tracking loads the track-tdt page with the device's id, 1003.
		assertTrue(Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().contains("track-tdt.html?did=1003"));
		web.findViewById(R.id.button_refresh).performClick();
		waitFor(() -> stored("commands", 1) != null);
		// Refresh asks the device for its position with a CR command.
		assertEquals("CR", stored("commands", 1).optString("type"));
		web.findViewById(R.id.btn_map_switch).performClick();
		View choices = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The map-type dialog preselects the type chosen at login.
		assertEquals(R.id.rbtn_tian, ((RadioGroup) choices.findViewById(R.id.rg)).getCheckedRadioButtonId());
		((RadioGroup) choices.findViewById(R.id.rg)).check(R.id.rbtn_gaode);
		// Picking Gaode stores map type 3 and switches tracking to DeviceTracking.
		assertEquals(3, AppConfig.getInstance(web).getMapType());
		assertEquals(DeviceTracking.class.getName(), Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneBookEditsTheBookItIsGiven() {
		// dhb holds entries joined by -, each a number and a name joined by a comma.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhoneBook.class).putExtra("dhb", "123,Ann-456,Bob");
		PhoneBook book = Robolectric.buildActivity(PhoneBook.class, intent).setup().get();
		assertEquals("Bob", ((EditText) book.findViewById(R.id.et_name2)).getText().toString());
		((EditText) book.findViewById(R.id.et_phone3)).setText("789");
		book.findViewById(R.id.button_confirm).performClick();
		// The result always lists ten entries: the two given, 789 with an empty name, and seven
		// empty ones written as a bare comma.
		assertEquals("123,Ann-456,Bob-789,-,-,-,-,-,-,-,", Shadows.shadowOf(book).getResultIntent().getStringExtra("dhbs"));
	}
}
