/*
 * Stores and shows a command log for each device, kept as a JSON array string in
 * SharedPreferences. Senders call addCommand when a command goes out and setAnswer for each reply.
 * Both load the array, change it and save it back whole, and both are synchronized on the class so
 * their reads and writes can't interleave. onCreate only reads, walking the array from the end so
 * the newest entry is on top. The key depends on whichever device is selected at the time of each
 * call.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fw.gps.util.AppConfig;
import com.fw.skdz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令记录界面: the commands this app sent to the selected device from Setting and Setting2, newest
 * first, each with the answer it got. The record is kept in the private "record" preferences
 * file, one JSON array per device, up to MAX_RECORDS entries.
 */
public class SettingRecord extends Activity {
	/**
	 * Once a device's log passes this many entries, the oldest are dropped.
	 */
	private static final int MAX_RECORDS = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_record);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray records = load(this);
		try {
			// A record that fails to parse ends the walk; the rows read before it are still
			// listed.
			for (int i = records.length() - 1; i >= 0; i--) {
				JSONObject record = records.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				row.put("command", record.getString("time") + "  " + record.getString("command") + " " + record.getString("params"));
				row.put("answer", record.getString("answer"));
				rows.add(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = findViewById(R.id.listView_record);
		// Shown instead of the list when there are no rows, including when the stored array is
		// missing or unreadable.
		listView.setEmptyView(findViewById(R.id.textView_record_empty));
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "command", "answer" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private static String key(Context context) {
		// Example: device 1234 is stored under "command1234".
		return "command" + AppConfig.getInstance(context).getSelectedDevice();
	}

	private static JSONArray load(Context context) {
		try {
			// A missing value gives "[]". Text that is not a JSON array also gives an empty array,
			// so the next save replaces it.
			return new JSONArray(context.getSharedPreferences("record", Context.MODE_PRIVATE).getString(key(context), "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Adds a command sent to the selected device (SendCommandByAPP), with the answer still empty.
	 */
	public static synchronized void addCommand(Context context, String command, String params) {
		try {
			JSONArray records = load(context);
			JSONObject record = new JSONObject();
			// Uses the phone's clock in its default time zone and locale.
			record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("command", command);
			record.put("params", params == null ? "" : params);
			// Holds the "sending" text until setAnswer writes the reply.
			record.put("answer", context.getString(R.string.commandsending));
			records.put(record);
			JSONArray kept = new JSONArray();
			// Keeps only the last MAX_RECORDS entries: with 51 entries the copy starts at index 1,
			// dropping the oldest.
			for (int i = Math.max(0, records.length() - MAX_RECORDS); i < records.length(); i++) {
				kept.put(records.get(i));
			}
			save(context, kept);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes every reply of Setting/Setting2: requestCode 1 is the reply of SendCommandByAPP, 2 a
	 * GetResponse poll. The answer is written to the newest command of the selected device, with
	 * the words the screens toast; other replies and "not answered yet" polls change nothing.
	 */
	public static synchronized void setAnswer(Context context, int requestCode, String result) {
		int answer;
		try {
			if (requestCode == 1) {
				if (result.equals("-1")) {
					answer = R.string.device_notexist;
				} else if (result.equals("-2")) {
					answer = R.string.device_offline;
				} else if (result.equals("-3")) {
					answer = R.string.command_send_failed;
				} else if (result.equals("-4")) {
					answer = R.string.command_invalid;
				} else if (result.equals("-5")) {
					answer = R.string.commandsave;
				} else {
					answer = R.string.commandsendwaitresponse;
				}
			} else if (requestCode == 2) {
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				// An answer that is still pending leaves the entry as it is, so the waiting text
				// from requestCode 1 stays until a final answer comes.
				if (state == 0 && json.getInt("isResponse") == 0) {
					return;
				}
				answer = state == 0 ? R.string.commandsendsuccess : state == 2002 ? R.string.no_result : R.string.getdataerror;
			} else {
				return;
			}
			JSONArray records = load(context);
			if (records.length() > 0) {
				// Always writes to the newest entry, not one matched by command, so each reply
				// goes to whatever command was logged last for this device.
				records.getJSONObject(records.length() - 1).put("answer", context.getString(answer));
				save(context, records);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void save(Context context, JSONArray records) {
		SharedPreferences prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		// commit writes synchronously, so the record is stored before the call returns.
		prefs.edit().putString(key(context), records.toString()).commit();
	}
}
