/*
 * Exercises voice messages for device 1001: recording through RecordButton with a shadowed
 * microphone, then sending, listing, downloading and deleting messages, the intelligent-record
 * setting, and the notification the Alert service raises. openVoiceComm() grants the microphone,
 * logs in, picks device 1001 and waits for its two listed messages. The tests then drive touches
 * and dialogs and check the server's "voices" array through voices(), which reads it under the
 * store's lock. rows() and row() allow for the list's header, so that indexes follow the server's
 * order.
 */
package com.fw.skdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.util.RecordButton;
import com.fw.gps.util.VoiceDownloader;
import com.fw.skdz.activity.Home;
import com.fw.skdz.activity.Main;
import com.fw.skdz.activity.VoiceComm;
import com.fw.skdz.service.Alert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VoiceCommTest extends AppHarness {
	// What the shadowed microphone "records": an AMR header and a few frames.
	private static final byte[] AMR = { '#', '!', 'A', 'M', 'R', '\n', 0x04, (byte) 0xf0 };

	/** Logs in as demo and picks device 1001 (model 508) from the list, whichever device an earlier login left selected. */
	private static Main loginToDevice1001() throws Exception {
		Main main = next(login("demo", "123456"), Main.class);
		main.findViewById(R.id.main_tab_bar).getTouchables().get(1).performClick();
		ListView devices = (ListView) main.getLocalActivityManager().getActivity("list").findViewById(R.id.listView);
		waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3);
		// Row 0 is device 1001, which the deviceId assertions in these tests expect.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		waitFor(() -> main.getLocalActivityManager().getCurrentId().equals("home"));
		return main;
	}

	/** Opens VoiceComm from the voice intercom item of Home's menu. */
	private VoiceComm openVoiceComm() throws Exception {
		// Granted before VoiceComm is opened, so the permission is held from the screen's first
		// start.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Main main = loginToDevice1001();
		Home home = (Home) main.getLocalActivityManager().getActivity("home");
		find(home.getWindow().getDecorView(), v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals(home.getString(R.string.voice_intercom))).performClick();
		VoiceComm voice = next(main, VoiceComm.class);
		ListView list = (ListView) voice.findViewById(R.id.listview);
		// Device 1001 starts with two messages, and waiting for them ensures the list request has
		// answered before a test acts.
		waitFor(() -> rows(list) == 2);
		return voice;
	}

	@Test
	public void recordedMessageIsSentAndListed() throws Exception {
		VoiceComm voice = openVoiceComm();
		ListView list = (ListView) voice.findViewById(R.id.listview);
		RecordButton button = (RecordButton) voice.findViewById(R.id.btn_record);
		long down = SystemClock.uptimeMillis();
		TextView remain = press(button, down);
		// Held past one second: the countdown shows 18 seconds left.
		waitFor(() -> remain.getText().toString().contains("18"));
		// The up event is stamped 1500 ms after the down; the new row must then show a length of
		// 1".
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> rows(list) == 3);
		assertEquals("1\"", ((TextView) row(list, 2).findViewById(R.id.tv_time)).getText().toString());
		// The last entry in the store is the message just sent.
		JSONObject sent = voices().get(voices().size() - 1);
		assertEquals(1001, sent.getInt("deviceId"));
		assertEquals(1, sent.getInt("length"));
		// data holds the recorded bytes hex-encoded, two lowercase digits per byte, as hex()
		// builds them.
		assertEquals("2321414d520a04f0", sent.getString("data"));
		// Deleted at once, it goes under the id the server gave it (4), not under Truck B's voice 3.
		row(list, 2).findViewById(R.id.iv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 2);
		// Three entries remain: the new message is gone and Truck B's entry at index 2 is
		// untouched.
		assertEquals(3, voices().size());
		assertEquals(1002, voices().get(2).getInt("deviceId"));
	}

	@Test
	public void heldPastTheLimitTheRecordingStopsAndConfirmSendsIt() throws Exception {
		VoiceComm voice = openVoiceComm();
		ListView list = (ListView) voice.findViewById(R.id.listview);
		RecordButton button = (RecordButton) voice.findViewById(R.id.btn_record);
		TextView remain = press(button, SystemClock.uptimeMillis());
		// The spaces around 9 keep a count such as 19 from matching.
		waitFor(() -> remain.getText().toString().contains(" 9 "));
		// Still held at 20 seconds: the microphone stops and the time-limit dialog asks to send.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Reads RecordButton's private MediaRecorder through the field name "recorder", so
		// renaming that field breaks this test.
		MediaRecorder microphone = ReflectionHelpers.getField(button.getAudioRecorder(), "recorder");
		waitFor(() -> Shadows.shadowOf(microphone).getState() == ShadowMediaRecorder.STATE_RELEASED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 3);
		// The message is sent with the full 20-second length.
		assertEquals(20, voices().get(voices().size() - 1).getInt("length"));
	}

	@Test
	public void listedMessageIsDownloaded() throws Exception {
		VoiceComm voice = openVoiceComm();
		ListView list = (ListView) voice.findViewById(R.id.listview);
		// Downloads are saved under the app's external files directory as Record/<id>.amr.
		File file = new File(Application.getContext().getExternalFilesDir("files"), "Record/1.amr");
		row(list, 0).findViewById(R.id.iv_chatcontent).performClick();
		waitFor(() -> file.length() > 0);
		// The saved bytes, hex-encoded, must equal the server's data for message 0.
		assertEquals(voices().get(0).getString("data"), hex(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void downloadCutOffPartWayLeavesNoFile() throws Exception {
		// A peer that sends 8 of the 100 bytes it announces, then drops the connection.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = peer.accept()) {
					// The request is read before the reply is written, so the client is not cut
					// off while still sending.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n".getBytes());
					s.getOutputStream().write(AMR);
					s.getOutputStream().flush();
					// A linger time of 0 makes close() send a reset instead of an orderly end, so
					// the client sees the connection cut.
					s.setSoLinger(true, 0);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			String url = "http://127.0.0.1:" + peer.getLocalPort() + "/voice/9.amr";
			// downloadVoice reports -1 for the cut-off download.
			assertEquals(-1, VoiceDownloader.downloadVoice(url, "Record/", "9.amr"));
		}
		// So the next tap downloads it again instead of playing a broken file.
		assertFalse(new File(Application.getContext().getExternalFilesDir("files"), "Record/9.amr").exists());
	}

	@Test
	public void oneMessageThenAllAreDeleted() throws Exception {
		VoiceComm voice = openVoiceComm();
		ListView list = (ListView) voice.findViewById(R.id.listview);
		row(list, 0).findViewById(R.id.iv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(2, voices().size());
		// After row 0 is deleted, the message with id 2 comes first.
		assertEquals(2, voices().get(0).getInt("id"));
		// Deleting all removes device 1001's messages only; Truck B's single entry stays.
		voice.findViewById(R.id.button_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(1, voices().size());
		assertEquals(1002, voices().get(0).getInt("deviceId"));
	}

	@Test
	public void intelligentRecordIsSetOnTheDevice() throws Exception {
		VoiceComm voice = openVoiceComm();
		voice.findViewById(R.id.btn_ai_record).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) find(dialog.getWindow().getDecorView(), v -> v instanceof Spinner);
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String waiting = voice.getString(R.string.commandsendwaitresponse);
		// Waits for the latest dialog to show the waiting text.
		waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals(waiting)) != null);
		waitFor(() -> voice.getString(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store()) {
			// Devices index 0 is 1001; spinner position 1 is stored as SAVE "2".
			assertEquals("2", server.store().getJSONArray("devices").getJSONObject(0).getJSONObject("set").getString("SAVE"));
		}
		// The setting is read back from the device: model 508 shows mode 2 as its second entry.
		waitFor(() -> {
			// Each attempt opens the dialog again, so the spinner reflects the latest read-back.
			voice.findViewById(R.id.btn_ai_record).performClick();
			View shown = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
			return ((Spinner) find(shown, v -> v instanceof Spinner)).getSelectedItemPosition() == 1;
		});
	}

	@Test
	public void voiceNotificationOpensTheSendersChat() throws Exception {
		loginToDevice1001();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service Main asked to start is built and started by hand here, with start id 1.
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class, started).create().startCommand(0, 1);
		// The service's first poll only notes the newest voice; then Truck B (1002) records one.
		long primed = System.currentTimeMillis() + 3000;
		// This wait uses wall-clock time, not the shadowed clock.
		waitFor(() -> System.currentTimeMillis() > primed);
		synchronized (server.store()) {
			server.store().getJSONArray("voices").put(new JSONObject().put("id", 4).put("deviceId", 1002).put("source", 1)
					.put("length", 5).put("t", "2024-05-20 04:00:00").put("data", "2321414d520a"));
		}
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// The test expects the notification for voice 4 under id -4.
		waitFor(() -> notifications.getNotification(-4) != null);
		// The notification's PendingIntent gives back its saved Intent, which starts VoiceComm
		// directly.
		Intent tap = Shadows.shadowOf(notifications.getNotification(-4).contentIntent).getSavedIntent();
		VoiceComm voice = Robolectric.buildActivity(VoiceComm.class, tap).setup().get();
		assertEquals("Truck B", ((TextView) voice.findViewById(R.id.textView_Title)).getText().toString());
		ListView list = (ListView) voice.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 2);
		// The new 5-second voice is the second row in Truck B's chat.
		assertEquals("5\"", ((TextView) row(list, 1).findViewById(R.id.tv_time)).getText().toString());
		// Stops the service built above.
		alert.destroy();
	}

	/** Presses the record button down, with what the microphone records; returns the countdown. */
	private static TextView press(RecordButton button, long down) throws Exception {
		// The touch lands at (10, 10) inside the button and opens the recording dialog.
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File file = new File(Application.getContext().getExternalFilesDir("files"), "Record/SendVoice.amr");
		// Written after the down event, so the file the button sends holds exactly these bytes.
		Files.write(file.toPath(), AMR);
		// The countdown is read from the dialog the press opened.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.record_time);
	}

	private List<JSONObject> voices() throws Exception {
		synchronized (server.store()) {
			JSONArray a = server.store().getJSONArray("voices");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = 0; i < a.length(); i++)
				l.add(a.getJSONObject(i));
			return l;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02x", b));
		return s.toString();
	}

	private static int rows(ListView list) {
		// Returns -1 while there is no adapter, so a wait for 0 rows cannot pass before the list
		// has loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The row the list shows for the item at index (after the pull-to-refresh header). */
	private static View row(ListView list, int index) throws InterruptedException {
		// Waits until enough rows are laid out, because getChildAt reaches only views that exist.
		waitFor(() -> list.getChildCount() > index + list.getHeaderViewsCount());
		// getChildAt counts from the first visible row, so that position is subtracted from the
		// header-adjusted index.
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

}
