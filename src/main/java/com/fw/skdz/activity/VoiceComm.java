/*
 * Runs a voice chat screen for one device: it loads a paged history of voice clips, polls every
 * five seconds for newer clips, uploads recorded clips as hex text, and sends device commands.
 * Every web request carries an integer id, and its reply returns to onResult, which switches on
 * that id: 0 history page, 1 sent clip, 2 new clips, 3 command submit, 4 command response, 5
 * device settings, 100 delete all. voiceList and lastVoiceId are shared by the list and polling
 * paths. commandId, retryCount, timeoutTimer and progressDialog carry one command's wait for a
 * device response. The device model number decides which buttons and options appear.
 */
package com.fw.skdz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.MediaItem;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.AudioRecorder;
import com.fw.gps.util.MListView;
import com.fw.gps.util.RecordButton;
import com.fw.gps.util.SoapWebService;
import com.fw.gps.util.VoiceChatAdapter;
import com.fw.skdz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the ResultListener of every SoapWebService it creates, this activity receives all replies in
 * onResult.
 */
public class VoiceComm extends Activity  implements SoapWebService.ResultListener {
	private TextView titleView;

	/**
	 * Length in seconds of the last recording, kept so the reply to request 1 can label the new
	 * bubble with it.
	 */
	private float recordLength;
	private int  deviceId;
	RecordButton recordButton;
	Button audioButton;
	Button aiRecordButton;
	private MListView lv;
	private VoiceChatAdapter adapter;
	/**
	 * Clips shown by the adapter, oldest first: history pages are inserted at the front, and new
	 * or sent clips are appended.
	 */
	private List<MediaItem> voiceList = new ArrayList<MediaItem>();
	/**
	 * -1 means no history reply yet, which keeps loadNewVoice from polling; 0 means the history
	 * was empty; otherwise it is the newest clip id known.
	 */
	private int lastVoiceId = -1;
	private Thread pollThread = null;
	/**
	 * History page to request; starts at 1 and grows by one on each pull-to-refresh, which fetches
	 * older clips.
	 */
	private int pageNo = 1;
	/**
	 * Set after a refresh request so the reply ends the refresh animation instead of scrolling to
	 * the bottom.
	 */
	private boolean refreshing = false;
	/**
	 * Device model from the intent extras, 0 when absent; it selects the buttons, options and
	 * commands offered.
	 */
	int model;
	/**
	 *智能录音本地模式，接口返回未设置的初始值为1
	 */
	int intelligentMode = 1;
	/**
	 *智能录音选择
	 */
	int intelligentSelection = 1;
	private int permissionRequestCode = 2;

	/**
	 * Created during construction on the main thread, so messages sent from pollThread run
	 * loadNewVoice on that thread.
	 */
	private Handler pollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadNewVoice();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voicecomm);
		Intent i = getIntent();
		titleView = findViewById(R.id.textView_Title);
		// A voice notification names the device that sent it; otherwise the selected device.
		if (i.getIntExtra("deviceId", 0) != 0) {
			deviceId = i.getIntExtra("deviceId", 0);
			titleView.setText(i.getStringExtra("deviceName"));
		}
		else {
			deviceId = AppConfig.getInstance(this).getSelectedDevice();
			titleView.setText(AppConfig.getInstance(this).getSelectedDeviceName());
		}
		// Read before the button visibility checks below, which all depend on it.
		model = i.getIntExtra("model", 0);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// Asks for confirmation, then deletes every clip of the device on the server through
		// request 100.
		findViewById(R.id.button_del).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(VoiceComm.this);
				builder.setMessage(R.string.del_all_des);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SoapWebService soap = new SoapWebService(VoiceComm.this, 100, null, "DeletedVoiceByDeviceID");
						java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
						params.put("DeviceID", deviceId);
						soap.addListener(VoiceComm.this);
						soap.requestAsync(params);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}

		});

		recordButton = findViewById(R.id.btn_record);
		recordButton.setAudioRecorder(new AudioRecorder());
		// The recorder reports the clip length in seconds, which is sent with the upload.
		recordButton.setOnFinish(new RecordButton.RecordFinishListener()
		{
			public void onRecordFinish(String path, float time) {
				sendVoice(time);
			}
		});
		loadVoiceList();
		lv = findViewById(R.id.listview);
		adapter = new VoiceChatAdapter(this, voiceList);
		lv.setAdapter(adapter);
		// Starts the list scrolled to its last, newest row.
		lv.setSelection(lv.getCount() - 1);
		lv.setOnRefreshListener(new MListView.OnRefreshListener()
		{
			// Asks for the next older page; the reply, with refreshing set, closes the refresh
			// header.
			public void onRefresh() {
				pageNo++;
				loadVoiceList();
				refreshing = true;
			}
		});
		audioButton = findViewById(R.id.btn_audio);
		// Only these models offer the listen or timed-recording button.
		if (model == 505 || model == 506 ||model == 507 || model == 21 || model == 510 || model == 503|| model == 23||model==508||model==509) {
			audioButton.setVisibility(View.VISIBLE);
		}
		// Models 23, 21 and 510 drop hold-to-record, leaving only the device-side recording
		// options.
		if (model == 23 || model == 21 ||model == 510) {
			recordButton.setVisibility(View.GONE);
		}
		audioButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showAudioOptions();
			}
		});

		aiRecordButton = findViewById(R.id.btn_ai_record);
		// These models offer intelligent recording, so their current SAVE setting is fetched
		// through request 5 to preselect the dialog.
		if (model == 505 || model == 506 ||model == 507 ||model == 21 ||model == 510||model ==508||model ==509 ) {
			aiRecordButton.setVisibility(View.VISIBLE);
			loadDeviceInfo();
		}
		aiRecordButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showIntelligentRecordDialog();
			}
		});

		checkRecordPermission();
	}

	/**
	 * Returns true on releases before runtime permissions or when recording is granted; otherwise
	 * it requests the permission and returns false, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private boolean checkRecordPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied microphone request makes the recheck return false, and the screen closes.
		if (requestCode == permissionRequestCode && !checkRecordPermission()) {
			finish();
		}
	}

	/**
	 * Reads the recorded clip in 1024-byte chunks, turns each into hex, and uploads the text as
	 * request 1. If reading fails, whatever was read so far is still sent.
	 */
	private void sendVoice(float time) {
		recordLength = time;
		String result = "";
		try {
			File soundFile = new File(Application.getContext().getExternalFilesDir("files").getPath() + "/Record/SendVoice.amr");
			InputStream in = new FileInputStream(soundFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0) {
				// Only the len bytes actually read are converted, so a short last chunk adds
				// nothing from the previous read.
				result += bytesToHex(buffer, len);
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		SoapWebService soap = new SoapWebService(this, 1, null, "SendVoice");
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("Type", "0");
		params.put("Voice", result);
		// The length is truncated to whole seconds; for example, 3.7 becomes 3.
		params.put("Length", (int) recordLength);
		soap.addListener(this);
		soap.requestAsync(params);
	}

	/**
	 * Writes two lowercase hex digits for each of the first length bytes. It returns null for a
	 * null or empty array or a length outside 1 to bytes.length. For example, {0x0A, (byte) 0xFF}
	 * with length 2 gives "0aff".
	 */
	public static String bytesToHex(byte[] bytes, int length)
	{
		StringBuilder hexString = new StringBuilder("");
		if (bytes == null || bytes.length <= 0 || length <= 0 || length > bytes.length) {
			return null;
		}
		for (int i = 0; i < length; i++) {
			// Masking turns a signed byte such as -1 into 255, so it prints as "ff" rather than a
			// sign-extended value.
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Values under 16 get a leading zero; for example, 10 gives "a", written as "0a".
			if (hv.length() < 2) {
				hexString.append(0);
			}
			hexString.append(hv);
		}
		return hexString.toString();
	}

	/**
	 * Builds local time as year-month-day hour:minute without zero padding; for example, month 3,
	 * day 5 at 9:07 gives "-3-5 9:7" after the year.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0, hence the +1.
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}


	/**
	 * Requests page pageNo of the history, 30 clips per page, as request 0.
	 */
	private void loadVoiceList() {
		SoapWebService soap = new SoapWebService(this, 0, null, "GetVoiceList");
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		soap.addListener(this);
		soap.requestAsync(params);
	}


	/**
	 * Asks for clips after lastVoiceId as request 2; polling has no effect until the history reply
	 * has set that id.
	 */
	private void loadNewVoice() {
		if (lastVoiceId == -1) {
			//not load list
			return;
		}
		SoapWebService soap = new SoapWebService(this, 2, false, "GetVoiceNew");
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("VoiceId", lastVoiceId);
		soap.addListener(this);
		soap.requestAsync(params);
	}

	@Override
	protected void onResume() {
		// Records which device's chat is showing while the screen is visible; onPause resets it to
		// 0.
		AppConfig.getInstance(this).setVoiceShowDevice(deviceId);
		// Sends one poll message at once and then one every 5000 ms until interrupted.
		pollThread = new Thread(new Runnable()
		{
			public void run() {
				try {
					while (true) {
						pollHandler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		pollThread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppConfig.getInstance(this).setVoiceShowDevice(0);
		// Stops polling while the screen is hidden; onResume starts a new thread.
		if (pollThread != null) {
			pollThread.interrupt();
		}
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The listed models get an immediate listen command with an empty parameter. Model 23 first
	 * chooses a 15 or 30 second recording. Any other model gets no action.
	 */
	private void showAudioOptions() {
		if (model == 503 || model == 505 || model == 506 ||model == 507 || model == 21 || model == 510 || model == 508 || model == 509) {
			sendCommand("S168LISTEN", "");
		}
		else if (model == 23) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			final Spinner recordTimeSpinner = new Spinner(this);
			String[] recordTimes = {getResources().getString(R.string.record_time_15),
					getResources().getString(R.string.record_time_30)};

			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, recordTimes);
			recordTimeSpinner.setAdapter(typeAdapter);

			layout.addView(recordTimeSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.record_time).setView(layout).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Spinner row 0 is the 15 second option; any other row sends 30.
							if (recordTimeSpinner.getSelectedItemPosition() == 0) {
								sendCommand("BSJSOUND", "15");
							}
							else {
								sendCommand("BSJSOUND", "30");
							}

						}
					});
			builder.create();
			builder.show();
		}
	}

	/**
	 * Shows a tip and a spinner of recording modes, preselects the device's current mode, and on
	 * confirm sends it as a SAVE command. The option list depends on the model: 510 has vibration,
	 * vox and close; 505 to 509 have sport, vox and off, with 508 lacking vox; the rest have close
	 * and open.
	 */
	private void showIntelligentRecordDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView tips = new TextView(this);
		final Spinner selectionSpinner = new Spinner(this);

		//set layout
		LinearLayout.LayoutParams tipsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsLP.bottomMargin = 5;
		tips.setLayoutParams(tipsLP);
		//set style
		tips.setTextSize(16);
		tips.setTextColor(getResources().getColor(R.color.blue));
		tips.setPadding(5, 5, 5, 5);

		layout.addView(tips);
		layout.addView(selectionSpinner);



		if (model == 510) {
			String[] options = {getString(R.string.vibration_record), getString(R.string.vox), getString(R.string.close_record)};
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
			selectionSpinner.setAdapter(typeAdapter);
			// For model 510, the tip follows the chosen mode instead of staying fixed.
			selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							tips.setText(R.string.PS_vibration_record);
							break;
						case 1:
							tips.setText(R.string.PS_vox);
							break;
						case 2:
							tips.setText(R.string.PS_close_record);
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// intelligentMode is used directly as the row index; it stays 1 unless request 5
			// returned a SAVE value.
			selectionSpinner.setSelection(intelligentMode);
		}
		else {

			if (model == 505 || model == 506 ||model == 507 || model == 508 ||model == 509) {
				tips.setText(R.string.audio_note_sk5);
				String[] options;
				if (model == 508) {
					options = new String[]{getResources().getString(R.string.sport_audio), getResources().getString(R.string.Intelligent_audio_off)};
				}
				else {
					options = new String[]{getResources().getString(R.string.sport_audio), getResources().getString(R.string.vox), getResources().getString(R.string.Intelligent_audio_off)};
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
				selectionSpinner.setAdapter(adapter);
			}
			else {
				tips.setText(R.string.PS_Intelligent_record);
				String[] options = {getResources().getString(R.string.close), getResources().getString(R.string.open)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options);
				selectionSpinner.setAdapter(adapter);
			}


			/*get current config of intelligent record*/


			//model 508 has no vox option, so its mode 2 is shown as the second entry
			if (model == 508 && intelligentMode > 1) {
				selectionSpinner.setSelection(1);
			}
			else {
				// For the three-option lists, mode and row index match; for example, mode 2
				// selects the off row.
				selectionSpinner.setSelection(intelligentMode);
			}

		}


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Intelligent_record).setView(layout).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The row index itself becomes the SAVE parameter.
						intelligentSelection = selectionSpinner.getSelectedItemPosition();
						//model 508 has no vox option, so its second entry maps to mode 2
						if (model == 508 && intelligentSelection == 1) {
							intelligentSelection = 2;
						}

						sendCommand("SAVE", String.valueOf(intelligentSelection));
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Submits a device command as request 3 with an empty SN and model 0; a successful reply
	 * yields a command id that is then polled for the device's response.
	 */
	private void sendCommand(String type, String parameter) {
		SoapWebService soap = new SoapWebService(this, 3, true, "SendCommandByAPP");
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", deviceId);
		params.put("CommandType", type);
		params.put("Model", 0);
		params.put("Paramter", parameter);
		soap.addListener(this);
		soap.requestSyncCallback(params);
	}


	/**
	 * Fetches the device's settings as request 5, whose reply updates intelligentMode.
	 */
	private void loadDeviceInfo() {
		SoapWebService soap = new SoapWebService(this, 5, true, "GetDeviceSetInfo");
		java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		soap.addListener(this);
		soap.requestAsync(params);
	}





	/**
	 * Dispatches each reply on its request id. A JSON error is printed and leaves all state
	 * unchanged.
	 */
	@Override
	public void onResult(String methodName, int id, String result) {

		try {
			if (id == 0) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");
				// State 0 carries clips, and 2002 means no clips.
				if (state == 0) {
					JSONArray arr = data.getJSONArray("arr");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						MediaItem item = new MediaItem();
						item.setId(json.getString("VoiceId"));
						// Only the first clip of a reply to an empty list sets lastVoiceId, so on
						// the first page the id comes from the first array element.
						if (voiceList.size() == 0) {
							lastVoiceId = Integer.parseInt(item.getId());
						}
						item.setPath(json.getString("Path"));
						item.setDate(json.getString("CreateTime"));
						item.setTime(json.getString("Length") + "\"");
						item.setSource(Integer.parseInt(json.getString("Source")));
						if (voiceList.size() == 0) {
							lastVoiceId = Integer.parseInt(item.getId());
						}

						// Inserting at the front reverses each page. For example, [c, b, a]
						// becomes [a, b, c], and a later page [z, y] turns it into [y, z, a, b,
						// c].
						voiceList.add(0, item);
					}
					adapter.notifyDataSetChanged();
					// A refresh keeps the reader where they were; the initial load jumps to the
					// newest clip.
					if (refreshing) {
						lv.onRefreshComplete();
						refreshing = false;
					}
					else {
						lv.setSelection(lv.getCount() - 1);
					}
				}
				else if (state == 2002) {
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
					if (refreshing) {
						lv.onRefreshComplete();
						refreshing = false;
					}
					// An empty first history still starts polling, asking for clips after id 0.
					if (lastVoiceId == -1) {
						lastVoiceId = 0;
					}
				}
			}
			else if (id == 100) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");
				if (state == 0) {
					// lastVoiceId is kept, so polling resumes after the last clip seen before
					// deletion.
					voiceList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(this, R.string.deleteSuccess, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(this, R.string.deleteFailed, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == 2) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");
				if (state == 0) {
					JSONArray arr = data.getJSONArray("arr");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = arr.getJSONObject(i);
						MediaItem item = new MediaItem();
						item.setId(json.getString("VoiceId"));
						item.setPath(json.getString("Path"));
						item.setDate(json.getString("CreateTime"));
						item.setSource(Integer.parseInt(json.getString("Source")));
						item.setTime(json.getString("Length") + "\"");
						// Set for each appended clip, so it ends at the last element's id, the
						// next poll's starting point.
						lastVoiceId = Integer.parseInt(item.getId());
						voiceList.add(item);
					}
					adapter.notifyDataSetChanged();
					lv.setSelection(lv.getCount() - 1);
				}
			}
			else if (id == 1) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");

				if (state == 0) {
					MediaItem item = new MediaItem();
					// A sent voice takes the id the server stored it under, as the listed ones do.
					item.setId(data.getString("VoiceId"));
					item.setDate(getDate());
					item.setPath(data.getString("Path"));
					// Source 2 marks the clip as sent from this side; the date is the phone's
					// local time, not the server's.
					item.setSource(2);
					item.setTime(((int) recordLength) + "\"");
					voiceList.add(item);
					adapter.notifyDataSetChanged();
					lv.setSelection(lv.getCount() - 1);
				}
			}
			else if (id == 3) {
				// The submit reply is plain text: -1 to -5 are error codes, and any other value is
				// the command id.
				if (result.equals("-1")) {
					Toast.makeText(VoiceComm.this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				}
				else if (result.equals("-2")) {
					Toast.makeText(VoiceComm.this, R.string.device_offline, Toast.LENGTH_LONG).show();
				}
				else if (result.equals("-3")) {
					Toast.makeText(VoiceComm.this, R.string.command_send_failed, Toast.LENGTH_LONG).show();

				}
				else if (result.equals("-4")) {
					Toast.makeText(VoiceComm.this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				}
				else if (result.equals("-5")) { // 已经保存的指令
					Toast.makeText(VoiceComm.this, R.string.commandsave, Toast.LENGTH_LONG).show();
				}
				else {
					// Shows the waiting dialog, replaces any earlier 50 s timeout, waits 5 s, then
					// starts polling for the device response with the counter reset.
					showProgressHandler.sendEmptyMessage(0);
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					timeoutTimer = new Timer();
					// After 50000 ms, if the dialog is still up, it reports the command as saved
					// and hides the dialog.
					timeoutTimer.schedule(new TimerTask()
					{
						public void run() {
							// The timer runs on its own thread, and Toast needs a Looper there.
							// loopForToast then runs it until the toast has had its time.
							Looper.prepare();

							if (progressDialog != null) {
								Toast.makeText(VoiceComm.this, R.string.commandsave, Toast.LENGTH_LONG)
										.show();
								hideProgressHandler.sendEmptyMessage(0);
							}
							// Cleared so later cancel checks skip a timer that has already fired.
							timeoutTimer = null;

							SoapWebService.loopForToast();
						}
					}, 50000);
					try {
						// Gives the device five seconds before the first response check.
						Thread.sleep(5000);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					// retryHandler increments this before each check, so the first check counts as
					// 1.
					retryCount = 0;

					commandId = Integer.parseInt(result);
					retryHandler.sendEmptyMessage(0);
				}


			}
			else if (id == 4) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");
				if (state == 0) {
					int isResponse = data.getInt("isResponse");
					if (isResponse == 0) {
						// not have response, resend
						if (retryCount < 4) {
							try {
								Thread.sleep(5000);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							retryHandler.sendEmptyMessage(0);
						}
						else {
							Toast.makeText(VoiceComm.this, R.string.commandsave, Toast.LENGTH_LONG).show();

							if (timeoutTimer != null) {
								timeoutTimer.cancel();
								timeoutTimer.purge();
							}
							hideProgressHandler.sendEmptyMessage(0);
						}
					}
					else {
						// A device response ends the wait and reloads the settings, so
						// intelligentMode reflects the new SAVE value.
						Toast.makeText(VoiceComm.this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();

						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
						hideProgressHandler.sendEmptyMessage(0);
						deviceInfoHandler.sendEmptyMessage(0);

					}
				}
				else if (state == 2002) {
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(VoiceComm.this, R.string.no_result, Toast.LENGTH_LONG).show();
				}
				else {
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(VoiceComm.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			}

			// An absent or empty SAVE keeps the local default of 1; org.json's getInt also accepts
			// a numeric string.
			if (id == 5) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("state");
				if (state == 0) {
					if (data.has("SAVE") && data.getString("SAVE").length() > 0) {
						intelligentMode = data.getInt("SAVE");
					}
				}
			}


		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-null exactly while the waiting dialog is up; the timeout task checks it to see whether
	 * the wait is still open.
	 */
	private Dialog progressDialog;
	/**
	 * Number of response checks made for the current command.
	 */
	private int retryCount;
	private final int sendRetryLimit = 3;
	/**
	 * Server id of the last submitted command, used by each response check.
	 */
	private int commandId;
	private final int pollSeconds = 5;
	/**
	 * Pending 50 s timeout of the current command; it is cancelled when a response, a final
	 * failure or a new command ends the wait.
	 */
	Timer timeoutTimer;

	/**
	 * Reloads device settings on the main thread after a command succeeds.
	 */
	private Handler deviceInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadDeviceInfo();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Creates and shows the waiting dialog on the main thread.
	 */
	private Handler showProgressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = createProgressDialog(VoiceComm.this, getResources()
						.getString(R.string.commandsendwaitresponse));
				progressDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Also triggered from the timer thread; the handler moves the dismissal to the main thread,
	 * and the null check lets repeated hides pass.
	 */
	private Handler hideProgressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Counts the check, then asks for the response to commandId as request 4, sending the
	 * configured time zone.
	 */
	private Handler retryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				retryCount++;
				SoapWebService soap = new SoapWebService(VoiceComm.this, 4, false, "GetResponse");
				java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppConfig.getInstance(VoiceComm.this).getTimeZone());
				soap.addListener(VoiceComm.this);
				soap.requestSyncCallback(params);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Inflates the loading layout, starts its spin animation, and sets the message. The dialog
	 * cannot be cancelled, so only the hide handler closes it.
	 */
	static public Dialog createProgressDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
		LinearLayout layout = v.findViewById(R.id.dialog_view);
		ImageView img = v.findViewById(R.id.img);
		TextView tipTextView = v.findViewById(R.id.tipTextView);
		Animation progressdialogAnim = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
		img.startAnimation(progressdialogAnim);
		tipTextView.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}


}
