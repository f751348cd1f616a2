/*
 * Settings screen for one tracking device. It loads the device's current settings from a SOAP web
 * service, shows them as highlighted option buttons and prefilled dialogs, and sends each change
 * back as a device command. onCreate gets the model number from the cached device list or
 * AppConfig, hides or shows rows per model, wires the listeners, then calls loadDeviceSettings;
 * the reply reaches onResult under request code 0, which copies the JSON into fields and repaints
 * every button group. Changes go through sendCommand with request code 1. A numeric command id in
 * that reply starts up to four GetResponse polls (request code 2), bounded by a progress dialog
 * and a 50-second timer, and a confirmed answer reloads the settings. Alert-reminder, app-shake
 * and LBS/WiFi filter changes use their own web methods and request codes, and their replies are
 * routed through onResult in the same way.
 */
package com.fw.skdz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity presents some settings for this app and user
 */
public class Setting extends Activity implements OnClickListener, OnCheckedChangeListener, SoapWebService.ResultListener{
	
	/**
	 * Comma-separated SOS numbers copied from the "SOS" key of the settings reply. The SOS dialog
	 * splits them into its three fields only when the string is longer than two characters, so a
	 * value like "," prefills nothing.
	 */
	private String sosNumbers;
	/**
	 * The three SOS fields joined by commas when the dialog is confirmed, then sent as the S168SOS
	 * parameter.
	 */
	private String sosNumbersInput;
	/**
	 * Center number from the "CENTER" key; it becomes the initial text of the center-number
	 * dialog, and stays null until a reply carries the key.
	 */
	private String centerNumber;
	/**
	 * Text of the center-number field at confirm time, sent unchanged as the S168CENTER parameter.
	 */
	private String centerNumberInput;
	/**
	 * Command type of the latest sendCommand call; it is written there and nothing in this class
	 * reads it back.
	 */
	private String command;
	/**
	 * Raw "type,duration" string from the "WORKMODE" key, split in onResult into workModeType and
	 * workModeDuration.
	 */
	private String workModeValue;
	/**
	 * Raw "UP" string in seconds. showWorkModeDialog matches it against 60, 600, 3600, 18000 and
	 * 36000; any other value is shown as a custom entry in minutes.
	 */
	private String uploadIntervalText;
	/**
	 * Raw "OPEN" value. The lighting dialog selects its Close entry for 0 and Open for any other
	 * number; a null or non-numeric value leaves the spinner at position 0.
	 */
	private String openStatus;
	/**
	 * Raw "SOUND" value, read with the opposite sense of openStatus: 0 selects the Open entry of
	 * the sound-and-light dialog and any other number selects Close.
	 */
	private String soundStatus;
	/**
	 * Raw "SPOF" value shaped "switch,duration"; the timing-switch dialog uses it only when it
	 * splits into exactly two parts.
	 */
	private String timingSwitchText;
	
	//SK5
	private int shockSensitivity;
	/**
	 * G-sensor level from "GSENSOR": 0 marks the Close button, 1 High, 2 Normal and 3 Low, so
	 * larger numbers mean a lower setting.
	 */
	private int vibrationLevel;
	/**
	 * Value chosen by the theft buttons just before S168ALARMMODE is sent (0 mute, 1 alarm); the
	 * highlight itself follows alarmMode from the server.
	 */
	private int theftMode;
	/**
	 * Theft mode as reported by the "ALARMMODE" key; refreshTheftModeButtons highlights the mute
	 * button for 0 and the alarm button for 1.
	 */
	private int alarmMode;
	/**
	 * Value of the "URGENT" key; 0 highlights the real-time Close button and 1 the Open button.
	 */
	private int realTimeTracking;
	/**
	 * Value of "isLBS" from the settings reply, echoed back by the LBS filter buttons through
	 * UpdateDeviceLBS.
	 */
	private int lbsFilter;
	/**
	 * Value of "isWIFI" from the settings reply, echoed back by the WiFi filter buttons through
	 * UpdateDeviceWIFI.
	 */
	private int wifiFilter;
	/**
	 * Value of the "GPHONE" key. It drives both the phone-alert pair and the shock pair, because
	 * both pairs send the same S168GPHONE command.
	 */
	private int policeCall;
	///SK5
	private int dormantModeInput;
	/**
	 * Count of GetResponse polls made for the current command id. It is reset to 0 when a new id
	 * arrives and incremented before each poll; once it reaches 4 an unanswered poll stops the
	 * loop.
	 */
	private int retryCount;
	/**
	 * Command id parsed from a positive SendCommandByAPP reply and sent as "CommandID" in every
	 * poll.
	 */
	private int commandId;
	/**
	 * Upload interval in seconds from the "UP" key, starting at 30 before any reply. The interval
	 * dialog recognizes only 60 and 43200, so any other value leaves its spinner at the first
	 * entry.
	 */
	private int uploadInterval = 30;
	/**
	 * Dormant mode from the "VIBR" key; 0, 1 and 2 select spinner positions 2, 0 and 1 in the
	 * dormant dialog.
	 */
	private int dormantMode;
	/**
	 * Holds the spinner position and then, in the same confirm handler, the seconds sent as
	 * S168UP: position 0 becomes 43200 and position 1 becomes 60.
	 */
	private int uploadIntervalInput = 60;
	/**
	 * Device model number. Almost every visibility rule, dialog text and payload format in this
	 * class branches on it, and it stays 0 when no cached device matches the selected id.
	 */
	int model;
	/**
	 * Request code for UpdateDeviceLBS. onResult checks it against the reply code, so it must
	 * differ from 0, 1, 2, 10, 11 and 100.
	 */
	private int lbsRequestCode = 103;
	/**
	 * Request code for UpdateDeviceWIFI; its reply is handled in the same branch as the LBS reply.
	 */
	private int wifiRequestCode = 104;
	/**
	 * Raw "APOF" value "switch,close,open" with GMT times. The automatic-switch dialog converts
	 * both times to local time before showing them.
	 */
	private String autoSwitchTime;
	/**
	 * Payload built when the automatic-switch dialog is confirmed. It is assigned only for the
	 * listed models, so for any other model it keeps its previous value, which may be null.
	 */
	private String autoSwitchTimeInput;
	/**
	 * Thirteen dash-separated flags as used by SetWarn. Only index 12, the last flag, drives the
	 * app-shake buttons. The app-shake handlers swap its final character, so it must keep ending
	 * in a single digit; the literal is used until a request-code-10 reply replaces it.
	 */
	private String warnString = "1-1-1-0-1-1-0-0-1-1-1-1-0";
	
	/**
	 * Timeout timer for the command being polled. A new send cancels and replaces it, and every
	 * final poll outcome cancels it so the 50-second toast does not fire after the result is
	 * already known.
	 */
	Timer commandTimer;
	// SK5
	private Button vibrationCloseButton;
	/**
	 * The four G-sensor buttons share vibrationModeListener, which compares the clicked view to
	 * these fields to choose the value to send.
	 */
	private Button vibrationLowButton;
	private Button vibrationNormalButton;
	private Button vibrationHighButton;
	/**
	 * Theft-mode pair; clicking either one sends S168ALARMMODE at once, without a confirmation
	 * dialog.
	 */
	private Button theftMuteButton;
	private Button theftAlarmButton;
	/**
	 * Phone-alert pair; each button opens a confirm dialog that sends S168GPHONE with "1" or "0".
	 */
	private Button phoneAlertCloseButton;
	private Button phoneAlertOpenButton;
	/**
	 * App-shake pair. It changes the last flag of warnString through SetWarn instead of sending a
	 * device command.
	 */
	private Button appShockCloseButton;
	private Button appShockOpenButton;
	/**
	 * Real-time tracking pair; each confirm sends S168URGENT with "1" or "0".
	 */
	private Button realTimeCloseButton;
	private Button realTimeOpenButton;
	/**
	 * LBS filter pair; onClick maps close to setLbsFilter(0) and open to setLbsFilter(1).
	 */
	private Button lbsFilterCloseButton;
	private Button lbsFilterOpenButton;
	/**
	 * WiFi filter pair, mapped to setWifiFilter(0) and setWifiFilter(1) in the same way.
	 */
	private Button wifiFilterCloseButton;
	private Button wifiFilterOpenButton;
	/**
	 * Shock pair; onClick opens showVibrationOffDialog or showVibrationOnDialog, which send
	 * S168GPHONE.
	 */
	private Button shockCloseButton;
	private Button shockOpenButton;
	/**
	 * Regular-upload buttons. They fill slots 0–3 of workModeButtons, and onClick gives them fixed
	 * ranges or a custom range.
	 */
	private Button regularUpload1Button;
	private Button regularUpload2Button;
	private Button regularUpload3Button;
	private Button regularUpload4Button;
	/**
	 * Power-saving buttons in slots 4–7 of workModeButtons; the first takes a custom range and the
	 * others fixed minutes.
	 */
	private Button powerSaving1Button;
	private Button powerSaving2Button;
	private Button powerSaving3Button;
	private Button powerSaving4Button;
	/**
	 * Opens the SettingRecord activity. sendCommand and onResult store each command and reply
	 * through SettingRecord's static methods.
	 */
	private Button instructionRecordButton;
	
	/**
	 * Row that opens showLightingDialog; onCreate shows it only for model 509.
	 */
	private LinearLayout lightingLayout;
	/**
	 * Clickable rows registered with this activity as OnClickListener; onClick tells them apart by
	 * view id.
	 */
	private LinearLayout 
		remoteRestartLayout,
		rebootLayout,
		powerOnLayout,
		workModeLayout,
		acoustoOpticLayout,
		timingSwitchLayout,
		regularUploadLayout,
		powerSavingLayout,
		scenariosLayout,
		onlineRestartLayout,
		remoteSwitchLayout;
	
	///SK5
	
	private LinearLayout 
		voiceMonitoringLayout,
		voiceIntercomLayout,
		findDevicesLayout,
		lbsFilterLayout;
	
	/**
	 * Profile buttons. onClick sends S168PROFILE with 3, 2, 1 and 4 for buttons 1 to 4, so buttons
	 * 1 and 3 are swapped relative to their labels' order.
	 */
	private Button scenarioButton1;
	private Button scenarioButton2;
	private Button scenarioButton3;
	private Button scenarioButton4;
	/**
	 * Remote switch pair; off sends S168OFFLINE "0" and on sends "1".
	 */
	private Button remoteSwitchOffButton;
	private Button remoteSwitchOnButton;
	/**
	 * Kept as the raw "OFFLINE" string. The default "1" highlights the On button until a reply
	 * says otherwise.
	 */
	private String offlineMode = "1";//默认为1
	/**
	 * Raw "PROFILE" string; the default "1" highlights scenarioButton3 before any reply arrives.
	 */
	private String profile = "1";
	
	/** the progressDialog is used to show the message when loading or downloading or other time-consuming operations */
	private Dialog progressDialog;
	
	// alarm是否使用系统默认铃声
	CheckBox alarmSoundCheckBox;
	// alarm是否震动
	CheckBox alarmVibrationCheckBox;
	/**
	 * Title label of the G-sensor row; onCreate swaps its text for model 511.
	 */
	TextView vibrationLabel;

	/**
	 * Latest text of the timing-switch duration field, written by the text watcher and read 3 s
	 * later on the UI thread by the timer task.
	 */
	private String inputText;
	/**
	 * Timer of the latest duration edit. Each edit cancels the previous one so only the final
	 * value is checked.
	 */
	private Timer inputTimer;
	/**
	 * Shared by toLocalTime and the time pickers. toLocalTime changes its time zone and leaves it
	 * set to the local zone, so later parse and format calls on it run in local time.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Shared by the automatic-switch time pickers: each picker opens at the time it holds and
	 * writes the chosen hour and minute back into it. Its zone and DST offsets also drive the
	 * local-to-GMT conversion on confirm.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Converts an "HH:mm" GMT time to local "HH:mm" text, e.g. "22:00" becomes "06:00" on a device
	 * at UTC+8. Because the pattern has no date, the offset applied is the one the zone had on 1
	 * January 1970. Null or unparsable input yields the current local time.
	 */
	public static String toLocalTime(String dateString,SimpleDateFormat format){
        long localTime;
        //将传入的日期字符串格式化为时间戳
        if (dateString == null) {
            // Null input skips parsing; the current instant is formatted in the local zone below.
            localTime = System.currentTimeMillis();
        }else{
            try {
                // Parses in GMT so that the millisecond value below represents the GMT clock time.
                format.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                localTime = format.parse(dateString).getTime();
            } catch (Exception e) {
                // On a parse failure the method falls back to the current instant and returns
                // early, after switching the format back to the local zone.
                localTime = System.currentTimeMillis();
                format.setTimeZone(TimeZone.getDefault()); //转回本地时区显示
                return format.format(localTime);
            }
        }
        //将GMT时间戳转换为本地时区的日期字符串
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format.format(localTime);
    }
	
	/**
	 * Converts dp to whole pixels, rounding to nearest: 40 dp at density 2.0 gives 80 + 0.5 =
	 * 80.5, truncated to 80.
	 */
	public int dpToPx(float dp){
	    float pixels = dp * this.getResources().getDisplayMetrics().density + 0.5f;
	    return (int)pixels;
	}
	/**
	 * Requests GetDeviceSetInfo for the selected device under request code 0; onResult parses the
	 * reply into fields and repaints all button groups. Called from onCreate, from refreshHandler
	 * after a confirmed command, and after a successful LBS/WiFi filter change.
	 */
	private void loadDeviceSettings(){
		SoapWebService requester = new SoapWebService(Setting.this,0, (String)getResources().getText(R.string.loading), "GetDeviceSetInfo");
		
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("DeviceID", AppConfig.getInstance(Setting.this).getSelectedDevice());
		
		requester.addListener(Setting.this);
		requester.requestAsync(request);
	}
	
	/**
	 * Resets both theft buttons to the normal background, then highlights the one matching
	 * alarmMode; any value other than 0 or 1 leaves both unselected.
	 */
	private void refreshTheftModeButtons(){
		theftMuteButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		theftAlarmButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(alarmMode){
		case 0://静音
			theftMuteButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1://声音报警
			theftAlarmButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights one of the four G-sensor buttons from vibrationLevel, using the same codes
	 * vibrationModeListener sends: 0 Close, 1 High, 2 Normal, 3 Low. Uses the checkbox1 drawable,
	 * unlike the two-button groups.
	 */
	private void refreshVibrationButtons(){
		vibrationCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		vibrationLowButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		vibrationNormalButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		vibrationHighButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(vibrationLevel){
		case 0:
			vibrationCloseButton.setBackgroundResource(R.drawable.setting_checkbox1_pressed);
			break;
		case 1:
			vibrationHighButton.setBackgroundResource(R.drawable.setting_checkbox1_pressed);
			break;
		case 2:
			vibrationNormalButton.setBackgroundResource(R.drawable.setting_checkbox1_pressed);
			break;
		case 3:
			vibrationLowButton.setBackgroundResource(R.drawable.setting_checkbox1_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the phone-alert pair from policeCall: 0 marks Close and 1 marks Open; other
	 * values clear both.
	 */
	private void refreshAlarmButtons(){		
		phoneAlertCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		phoneAlertOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(policeCall){
		case 0:
			phoneAlertCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1:
			phoneAlertOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the real-time pair from realTimeTracking with the same 0 Close / 1 Open rule.
	 */
	private void refreshRealTimeButtons(){
		realTimeOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		realTimeCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(realTimeTracking){
		case 0:
			realTimeCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1:
			realTimeOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the LBS filter pair from lbsFilter, which comes from "isLBS" in the settings
	 * reply.
	 */
	private void refreshLbsFilterButtons(){
		lbsFilterCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		lbsFilterOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(lbsFilter){
		case 0:
			lbsFilterCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1:
			lbsFilterOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the WiFi filter pair from wifiFilter, read from "isWIFI".
	 */
	private void refreshWifiFilterButtons(){
		wifiFilterCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		wifiFilterOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(wifiFilter){
		case 0:
			wifiFilterCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1:
			wifiFilterOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the shock pair. It reads policeCall rather than a separate field, so it always
	 * matches the phone-alert pair.
	 */
	private void refreshShockButtons(){
		shockCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		shockOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(policeCall){
		case 0:
			shockCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case 1:
			shockOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights one profile button from the profile string: "1" marks button 3, "2" button 2, "3"
	 * button 1, "4" button 4, which is the same mapping onClick uses when sending.
	 */
	private void refreshScenarioButtons(){
		scenarioButton1.setBackgroundResource(R.drawable.setting_checkbok_normal);
		scenarioButton2.setBackgroundResource(R.drawable.setting_checkbok_normal);
		scenarioButton3.setBackgroundResource(R.drawable.setting_checkbok_normal);
		scenarioButton4.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(profile){
		case "1": scenarioButton3.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case "2": scenarioButton2.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case "3": scenarioButton1.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case "4": scenarioButton4.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Highlights the remote switch pair from offlineMode: "0" marks Off and "1" marks On.
	 */
	private void refreshRemoteSwitchButtons(){
		remoteSwitchOffButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		remoteSwitchOnButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
		switch(offlineMode){
		case "0": remoteSwitchOffButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		case "1": remoteSwitchOnButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			break;
		}
	}
	
	/**
	 * Sends a device command under the given request code (every caller passes 1). The reply goes
	 * to onResult, which for code 1 either shows an error toast or starts polling for the device's
	 * answer.
	 */
	private void sendCommand(String command,String params,int requestCode){
		this.command = command;
		// The command is logged in SettingRecord before it is sent, so the log gets an entry even
		// when the send fails.
		SettingRecord.addCommand(this, command, params);
		
		// Uses requestSyncCallback rather than requestAsync, unlike the read requests.
		SoapWebService requester = new SoapWebService(Setting.this, requestCode, true, "SendCommandByAPP");
		
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("SN", "");
		request.put("DeviceID", AppConfig.getInstance(Setting.this).getSelectedDevice());
		request.put("CommandType", command);
		// Model is always 0 here, whatever the model field holds, and SN is sent empty; the device
		// is identified by DeviceID alone.
		request.put("Model", 0);
		request.put("Paramter", params);
		
		requester.addListener(Setting.this);
		requester.requestSyncCallback(request);
	}
	
	/**
	 * Reads the alert flag string for the selected device under request code 10; onResult stores
	 * it in warnString and sets the app-shake buttons from its last flag.
	 */
	private void loadWarnSettings(){
		SoapWebService requester = new SoapWebService(Setting.this, 10, true, "GetWarnSetBySK5");
		
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("DeviceID", AppConfig.getInstance(Setting.this).getSelectedDevice());
		
		requester.addListener(Setting.this);
		requester.requestAsync(request);
	}
	
	/**
	 * Single callback for every request this screen makes; requestCode picks the branch. Every
	 * reply is first handed to SettingRecord.setAnswer, including the settings reads and SetWarn
	 * replies.
	 */
	@Override
	public void onResult(String tag, int requestCode, String result) {
		SettingRecord.setAnswer(this, requestCode, result);
		// Code 0: settings reply. Fields change only when state is 0. Keys that are absent, or
		// blank where checked, keep their previous value, so a partial reply updates only what it
		// contains.
		if(requestCode == 0){
			//状态获取结果
			try{
				JSONObject json = new JSONObject(result);
				
				int state = json.getInt("state");
				if(state == 0){//获取状态成功
					// GSENSOR, ALARMMODE, URGENT, GPHONE and UP arrive as strings and are parsed
					// to int only when non-blank.
					if(json.has("GSENSOR") && !TextUtils.isEmpty(json.getString("GSENSOR")))
						vibrationLevel = Integer.parseInt(json.getString("GSENSOR"));
					// SK5
					if (json.has("ALARMMODE") && !TextUtils.isEmpty(json.getString("ALARMMODE"))) {
						alarmMode = Integer.parseInt(json.getString("ALARMMODE"));
					}
					if (json.has("URGENT") && !TextUtils.isEmpty(json.getString("URGENT"))) {
						realTimeTracking = Integer.parseInt(json.getString("URGENT"));
					}
					if (json.has("GPHONE") && !TextUtils.isEmpty(json.getString("GPHONE"))) {
						policeCall = Integer.parseInt(json.getString("GPHONE"));
					}
					// SOS and CENTER are taken as-is, even when blank, so the dialogs may prefill
					// an empty value.
					if (json.has("SOS")) {
						sosNumbers = json.getString("SOS");
					}
					if (json.has("CENTER")) {
						centerNumber = json.getString("CENTER");
					}
					// UP is stored twice: as an int for the upload-interval dialog and as raw text
					// for the work-mode dialog.
					if (json.has("UP") && !TextUtils.isEmpty(json.getString("UP"))) {
						uploadInterval = Integer.parseInt(json.getString("UP"));
					}
					// VIBR is read with getInt after the blank check.
					if (json.has("VIBR") && !TextUtils.isEmpty(json.getString("VIBR"))) {
						dormantMode = json.getInt("VIBR");
					}
					if (json.has("APOF")) {
						autoSwitchTime = json.getString("APOF");
					}
					if (json.has("SPOF")) {
						timingSwitchText = json.getString("SPOF");
					}
					if (json.has("SOUND")) {
						soundStatus = json.getString("SOUND");
					}
					if (json.has("UP")) {
						uploadIntervalText = json.getString("UP");
					}
					if (json.has("OPEN")) {
						openStatus = json.getString("OPEN");
					}
					///SK5
					
					if(json.has("isLBS"))
						lbsFilter = json.getInt("isLBS");
					// isLBS and isWIFI are read with getInt and have no blank check.
					if(json.has("isWIFI"))
						wifiFilter = json.getInt("isWIFI");
					///SK5
					// SK5
					if (json.has("WORKMODE")) {
						// WORKMODE is "type,duration". Type 0 is regular upload with duration in
						// seconds; any other type is power saving with duration in minutes.
						workModeValue = json.getString("WORKMODE");
						String[] results = workModeValue.split(",");
						// With fewer than two parts the work-mode fields and workModeIndex keep
						// their earlier values.
						if (results.length > 1) {
							workModeType = Integer.parseInt(results[0]);
							workModeDuration = Integer.parseInt(results[1]);
							
							// The index is a slot in workModeButtons. For type 0, 600 selects slot
							// 3 (regularUpload4Button, which sends 600), 3600 slot 2, 10800 slot
							// 1, and any other duration slot 0, the custom button.
							if(workModeType == 0){//常规工作状态
								if (workModeDuration == 600) {
									workModeIndex = 3;
								}else if(workModeDuration == 3600){
									workModeIndex = 2;
								}else if(workModeDuration == 10800){
									workModeIndex = 1;
								}else{
									workModeIndex = 0;
								}
							}
							else{
								// For power saving, 60 selects slot 7 (powerSaving4Button), 180
								// slot 6, 360 slot 5, and any other value slot 4, the custom
								// button; e.g. "1,180" lights powerSaving3Button.
								if (workModeDuration == 60) {
									workModeIndex = 7;
								}else if(workModeDuration == 180){
									workModeIndex = 6;
								}else if(workModeDuration == 360){
									workModeIndex = 5;
								}else{
									workModeIndex = 4;
								}
							}
						}
					}
					// OFFLINE and PROFILE stay strings because their refresh methods switch on
					// string values.
					if (json.has("OFFLINE")) {
						offlineMode = json.getString("OFFLINE");
					}
					if (json.has("PROFILE")) {
						profile = json.getString("PROFILE");
					}
					///SK5
				}
				
				// Set for every parsed reply, whatever its state. The repaint below follows, so a
				// non-zero state redraws all groups from the existing field values.
				loaded = true;
				
				///SK5
				refreshAlarmButtons();
				refreshTheftModeButtons();
				refreshVibrationButtons();
				refreshRealTimeButtons();
				refreshLbsFilterButtons();
				refreshWifiFilterButtons();
				refreshShockButtons();
				highlightWorkModeButton(workModeIndex);
				refreshScenarioButtons();
				refreshRemoteSwitchButtons();
				///SK5
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(requestCode == 1){
			//发送指令结果
			if(result.equals("-1")){
				// Code 1: reply of SendCommandByAPP. "-1" to "-5" are failure codes, each with its
				// own toast; any other text is taken as the new command id.
				Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
			}else if(result.equals("-2")){
				Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
			}else if(result.equals("-3")){
				Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG).show();
			}else if(result.equals("-4")){
				Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
			}else if(result.equals("-5")){
				Toast.makeText(this, R.string.commandsave, Toast.LENGTH_LONG).show();
			}else{
				// The handlers post to the thread that created this activity, so the dialog is
				// created there even if this callback runs elsewhere.
				showProgressHandler.sendEmptyMessage(0);
				// Cancels the timeout of a previous command before starting a new one, so an older
				// timer cannot close the new progress dialog.
				if(commandTimer!=null){
					commandTimer.cancel();
					commandTimer.purge();
				}
				commandTimer = new Timer();
				// Fallback after 50 s: if the progress dialog is still set, the user is told the
				// command was saved and the dialog is hidden. The check is on progressDialog,
				// which hideProgressHandler clears when polling ends on its own.
				commandTimer.schedule(new TimerTask(){
					@Override
					public void run(){
						// Toast.makeText needs a Looper on the calling thread, and a Timer thread
						// has none until prepare is called.
						Looper.prepare();           //调用Looper的prepare()方法为当前线程创建一个Looper
		                if (progressDialog != null) {
		                	Toast.makeText(Setting.this, R.string.commandsave, Toast.LENGTH_LONG).show();
		                	hideProgressHandler.sendEmptyMessage(0);
		                }
						// Cleared so later cancel blocks skip this spent timer.
						commandTimer = null;
		                SoapWebService.loopForToast();
					}
				},50000);
				// Pauses the thread running this callback for 5 s before the first poll, giving
				// the device time to answer.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A new command id resets the poll count, so each command gets the full four
				// polls.
				retryCount = 0;
				// Any reply outside "-1" to "-5" must be a plain integer here.
				commandId = Integer.parseInt(result);
				// The first poll is posted through pollHandler, which increments retryCount to 1
				// and calls GetResponse under code 2.
				pollHandler.sendEmptyMessage(0);
			}
		}else if(requestCode == 2){
			//查询指令发送结果
			try{
				// Code 2: GetResponse reply. State 0 with isResponse 0 means the device has not
				// answered yet; other states end polling with an error toast.
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if(state == 0){//success
					int isResponse = json.getInt("isResponse");
					// Not answered: while retryCount is below 4, the code waits 5 s and polls
					// again. After the fourth unanswered poll the user is told the command was
					// saved and the dialog closes.
					if(isResponse==0){//not finish
						if(retryCount<4){
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The next poll runs on the handler's thread, which increments
							// retryCount before sending.
							pollHandler.sendEmptyMessage(0);
						}else{
							// Reached only when the fourth poll is still unanswered: retryCount
							// goes 1, 2, 3, 4 across the polls, and 4 < 4 is false.
							Toast.makeText(Setting.this, R.string.commandsave, Toast.LENGTH_LONG).show();
							if(commandTimer!=null){
								commandTimer.cancel();
								commandTimer.purge();
							}
							hideProgressHandler.sendEmptyMessage(0);
						}
					}else{
						// The device answered: the timeout is cancelled, the dialog closed, and
						// refreshHandler reloads the settings so the buttons show the new state.
						Toast.makeText(Setting.this, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
						if(commandTimer!=null){
							commandTimer.cancel();
							commandTimer.purge();
						}
						hideProgressHandler.sendEmptyMessage(0);
						// Posted through a handler rather than calling loadDeviceSettings
						// directly, so the reload runs on the handler's thread.
						refreshHandler.sendEmptyMessage(0);
					}
				}else if(state == 2002){
					// State 2002 ends polling with the no_result toast; any other non-zero state
					// below ends it with getdataerror.
					if(commandTimer!=null){
						commandTimer.cancel();
						commandTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, R.string.no_result, Toast.LENGTH_LONG).show();
				}else{
					if(commandTimer!=null){
						commandTimer.cancel();
						commandTimer.purge();
					}
					hideProgressHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(requestCode == 100){//保存提醒设置结果
			// Code 100: SetWarn reply for the reminder checkboxes. The local sound and vibration
			// flags are saved only when state is 0; otherwise the boxes stay toggled on screen
			// without being persisted.
			try {
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 0) {
					// Reads the checkbox states at reply time, so a toggle made while the request
					// was pending is what gets saved.
					AppConfig.getInstance(this).setAlertSound(alarmSoundCheckBox.isChecked());
					AppConfig.getInstance(this).setAlertVibration(alarmVibrationCheckBox.isChecked());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestCode == 10){
			//SK5查询各报警状态
			try {
				// Code 10: stores the server's flag string, which the app-shake handlers later
				// edit and send back.
				JSONObject json = new JSONObject(result);
				if(json.getInt("state") == 0){
					warnString = json.getString("warnStr");
					String[] array = warnString.split("-");
					// Strings with fewer than 13 flags are stored but leave the app-shake buttons
					// untouched.
					if(array.length >= 13){
						if(array[12].equals("1")){
							appShockOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
							appShockCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
						}else{
							appShockOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
							appShockCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestCode == 11){
			// Code 11: reply to an app-shake SetWarn. warnString was already edited before
			// sending, so on state 0 the buttons are repainted from it to show the requested
			// value.
			try{
				JSONObject json = new JSONObject(result);
				if(json.getInt("state")==0){
					// Uses the local string, not a value from the reply, to choose the highlight.
					String[] array = warnString.split("-");
					if(array.length >= 13){
						if(array[12].equals("1")){
							appShockOpenButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
							appShockCloseButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
						}else{
							appShockOpenButton.setBackgroundResource(R.drawable.setting_checkbok_normal);
							appShockCloseButton.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if (requestCode == lbsRequestCode || requestCode == wifiRequestCode) {
			// LBS and WiFi filter replies share this branch. State 2005 counts as saved and
			// triggers a settings reload so isLBS/isWIFI repaint from the server; any other state
			// only shows the failure toast.
			try {
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 2005) {
					loadDeviceSettings();
					Toast.makeText(Setting.this, R.string.saveSucess, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Setting.this, R.string.savefailed, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//保存报警提醒设置
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires for either reminder checkbox and sends one SetWarn under code 100 with both
		// current states. The reply branch saves the local flags only on success.
		SoapWebService requester = new SoapWebService(this, 100,
				false, "SetWarn");
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Login type 0 identifies the owner by user id; any other login type uses the selected
		// device id.
		if (AppConfig.getInstance(this).getLoginType() == 0) {
			request.put("ID", AppConfig.getInstance(this).getUserId());
		} else {
			request.put("ID", AppConfig.getInstance(this).getSelectedDevice());
		}
		request.put("TypeID", AppConfig.getInstance(this).getLoginType());
		// Builds 13 flags: the first is 1 if either box is checked, then sound, then vibration,
		// then ten fixed 1s. Sound on and vibration off gives "1-1-0-1-1-1-1-1-1-1-1-1-1".
		request.put(
				"WarnStr",
				((alarmSoundCheckBox.isChecked() || alarmVibrationCheckBox.isChecked()) ? "1" : "0")
						+ "-"
						+ (alarmSoundCheckBox.isChecked() ? "1" : "0")
						+ "-"
						+ (alarmVibrationCheckBox.isChecked() ? "1" : "0")
						+ "-1-1-1-1-1-1-1-1-1-1");

		requester.addListener(this);
		requester.requestAsync(request);
	}

	/**
	 * Builds, but does not show, a non-cancelable loading dialog with a spinning image and the
	 * given message; the caller shows and dismisses it.
	 */
	public static Dialog createProgressDialog(Context context, String message){
		View loadingView = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
    	LinearLayout loadingLayout = loadingView.findViewById(R.id.dialog_view);
    	ImageView loadingImg = loadingView.findViewById(R.id.img);
    	TextView messageTextView = loadingView.findViewById(R.id.tipTextView);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
        loadingImg.startAnimation(animation);
        messageTextView.setText(message);
        // Uses the loading_dialog style and fills the window with the inflated layout.
        Dialog progressDialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so only hideProgressHandler or the timeout task closes it.
        progressDialog.setCancelable(false);
        progressDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                      LinearLayout.LayoutParams.MATCH_PARENT));
        return progressDialog;
	}
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread constructing the
	 * activity. Each message builds a new dialog and stores it in progressDialog, replacing any
	 * earlier reference.
	 */
	private Handler showProgressHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
	        try{
				super.handleMessage(msg);
				// The dialog text tells the user the command was sent and a response is awaited.
				progressDialog =createProgressDialog(Setting.this, getResources().getString(R.string.commandsendwaitresponse));
				progressDialog.show();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    };
	};
	
	/**
	 * Dismisses the current progress dialog and clears the field. The null value is the signal the
	 * 50-second task checks before showing its toast.
	 */
	private Handler hideProgressHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
	        try{
				super.handleMessage(msg);
				// Both the final poll outcomes and the timeout may post here; the null check makes
				// the second message harmless.
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    };
	};
	
	/**
	 * Sends one GetResponse poll for commandId under code 2. Its reply lands in onResult, which
	 * decides whether to post here again.
	 */
	private Handler pollHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
	        try{
				super.handleMessage(msg);
				// Counted before the request, so the first poll runs with retryCount 1.
				retryCount++;
				// Uses requestSyncCallback, as sendCommand does, instead of requestAsync.
				SoapWebService requester = new SoapWebService(Setting.this, 2, false, "GetResponse");
				
				HashMap<String , Object> request = new HashMap<String, Object>();
				request.put("CommandID", commandId);
				// The user's configured time zone is sent with each poll.
				request.put("TimeZones", AppConfig.getInstance(Setting.this).getTimeZone());
				
				requester.addListener(Setting.this);
				requester.requestSyncCallback(request);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    };
	};
	/**
	 * Reloads the settings after the device confirms a command; posted from the code-2 branch of
	 * onResult.
	 */
	private Handler refreshHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
	        try{
				super.handleMessage(msg);
				loadDeviceSettings();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    };
	};
	
	/**
	 * Set after every parsed settings reply.
	 */
	boolean loaded;
	/**
	 * Builds the screen in this order: find the model, look up views, apply per-model visibility,
	 * attach listeners and dialogs, start the settings and warn reads, then paint default
	 * highlights until the replies arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features have to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		// Login type 0 searches the cached device list for the selected id and takes its "model";
		// other login types read the model straight from AppConfig. With no match, model stays 0.
		if (AppConfig.getInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				try {
					JSONObject device = Application.getCachedArray().getJSONObject(i);
					// A device entry that fails to parse is skipped and the search continues.
					if (AppConfig.getInstance(this).getSelectedDevice() == device
							.getInt("id")) {
						model = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppConfig.getInstance(this).getSelectedDeviceModel();
		}
		// A second back-button listener is set later in onCreate and replaces this one; both just
		// finish the activity.
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// SK5
		vibrationHighButton = findViewById(R.id.button_vibration_high);
		// The view lookups must run before any refresh method or highlightWorkModeButton, which
		// dereference these fields without null checks.
		vibrationNormalButton = findViewById(R.id.button_vibration_normal);
		vibrationLowButton = findViewById(R.id.button_vibration_low);
		vibrationCloseButton = findViewById(R.id.button_vibration_close);
		theftMuteButton = findViewById(R.id.button_theftmode_mute);
		theftAlarmButton = findViewById(R.id.button_theftmode_alarm);
		realTimeOpenButton = findViewById(R.id.button_real_time_tracking_open);
		realTimeCloseButton = findViewById(R.id.button_real_time_tracking_close);
		phoneAlertOpenButton = findViewById(R.id.button_phone_alert_open);
		phoneAlertCloseButton = findViewById(R.id.button_phone_alert_close);
		appShockOpenButton = findViewById(R.id.button_app_shock_open);
		appShockCloseButton = findViewById(R.id.button_app_shock_close);
		voiceMonitoringLayout = findViewById(R.id.ll_voice_monitoring);
		voiceIntercomLayout = findViewById(R.id.ll_voice_intercom);
		findDevicesLayout = findViewById(R.id.ll_find_devices);
		lbsFilterLayout = findViewById(R.id.ll_filtering_lbs);
		lbsFilterCloseButton = findViewById(R.id.bt_filtering_lbs_close);
		lbsFilterOpenButton = findViewById(R.id.bt_filtering_lbs_open);
		wifiFilterCloseButton = findViewById(R.id.bt_filtering_wifi_close);
		wifiFilterOpenButton = findViewById(R.id.bt_filtering_wifi_open);
		shockCloseButton = findViewById(R.id.bt_shock_close);
		shockOpenButton = findViewById(R.id.bt_shock_open);
		lightingLayout = findViewById(R.id.ll_lighting);
		remoteRestartLayout = findViewById(R.id.ll_remote_restart);
		rebootLayout = findViewById(R.id.linearLayout_reboot);
		powerOnLayout = findViewById(R.id.linearLayout_power_on);
		workModeLayout = findViewById(R.id.ll_working_mode);
		acoustoOpticLayout = findViewById(R.id.ll_acousto_optic_equipment);
		timingSwitchLayout = findViewById(R.id.ll_timing_switch);
		regularUploadLayout = findViewById(R.id.ll_regular_upload);
		powerSavingLayout = findViewById(R.id.ll_power_saving);
		regularUpload1Button = findViewById(R.id.bt_iv_regular_upload1);
		regularUpload2Button = findViewById(R.id.bt_iv_regular_upload2);
		regularUpload3Button = findViewById(R.id.bt_iv_regular_upload3);
		regularUpload4Button = findViewById(R.id.bt_iv_regular_upload4);
		powerSaving1Button = findViewById(R.id.bt_power_saving1);
		powerSaving2Button = findViewById(R.id.bt_power_saving2);
		powerSaving3Button = findViewById(R.id.bt_power_saving3);
		powerSaving4Button = findViewById(R.id.bt_power_saving4);

		// The record button is always registered, whatever the model.
		instructionRecordButton = findViewById(R.id.bt_instruction_record);
		scenariosLayout = findViewById(R.id.ll_scenarios);
		scenarioButton1 = findViewById(R.id.bt_scenarios1);
		scenarioButton2 = findViewById(R.id.bt_scenarios2);
		scenarioButton3 = findViewById(R.id.bt_scenarios3);
		scenarioButton4 = findViewById(R.id.bt_scenarios4);
		
		// These buttons route to onClick, which sends S168PROFILE; their highlight comes from
		// refreshScenarioButtons.
		scenarioButton1.setOnClickListener(this);
		scenarioButton2.setOnClickListener(this);
		scenarioButton3.setOnClickListener(this);
		scenarioButton4.setOnClickListener(this);
		
		instructionRecordButton.setOnClickListener(this);
		
		// The remote switch buttons also route to onClick.
		remoteSwitchLayout = findViewById(R.id.ll_remote_switch_on_off);
		remoteSwitchOffButton = findViewById(R.id.bt_remote_switch_on_off_close);
		remoteSwitchOnButton = findViewById(R.id.bt_remote_switch_on_off_pen);
		
		remoteSwitchOffButton.setOnClickListener(this);
		remoteSwitchOnButton.setOnClickListener(this);
		
		// Online restart sends S168REBOOT straight away from onClick, without the confirmation
		// that showRestartDialog gives.
		onlineRestartLayout = findViewById(R.id.ll_online_restart);
		onlineRestartLayout.setOnClickListener(this);
		
	    
		// These rows and buttons are all handled by onClick through their view ids.
		lightingLayout.setOnClickListener(this);
		remoteRestartLayout.setOnClickListener(this);
		rebootLayout.setOnClickListener(this);
		powerOnLayout.setOnClickListener(this);
		workModeLayout.setOnClickListener(this);
		acoustoOpticLayout.setOnClickListener(this);
		timingSwitchLayout.setOnClickListener(this);
		regularUpload1Button.setOnClickListener(this);
		regularUpload2Button.setOnClickListener(this);
		regularUpload3Button.setOnClickListener(this);
		regularUpload4Button.setOnClickListener(this);
		voiceMonitoringLayout.setOnClickListener(this);
		voiceIntercomLayout.setOnClickListener(this);
		findDevicesLayout.setOnClickListener(this);
		lbsFilterCloseButton.setOnClickListener(this);
		lbsFilterOpenButton.setOnClickListener(this);
		wifiFilterCloseButton.setOnClickListener(this);
		wifiFilterOpenButton.setOnClickListener(this);
		shockCloseButton.setOnClickListener(this);
		shockOpenButton.setOnClickListener(this);
		// Slot order is fixed: 0–3 are regular-upload buttons 1–4 and 4–7 are power-saving buttons
		// 1–4. onResult's workModeIndex and highlightWorkModeButton both rely on this order.
		workModeButtons = new Button[8];
		workModeButtons[0] = regularUpload1Button;
		workModeButtons[1] = regularUpload2Button;
		workModeButtons[2] = regularUpload3Button;
		workModeButtons[3] = regularUpload4Button;
		workModeButtons[4] = powerSaving1Button;
		workModeButtons[5] = powerSaving2Button;
		workModeButtons[6] = powerSaving3Button;
		workModeButtons[7] = powerSaving4Button;
		
		
		// Model 507 shows regular-upload, voice, find-device and LBS rows and hides number,
		// phone-alert, power-saving and app-shake rows. The rules below run after this block, and
		// each setVisibility overrides any earlier one for the same view.
		if(model == 507){
			regularUploadLayout.setVisibility(View.VISIBLE);
			regularUpload1Button.setVisibility(View.VISIBLE);
			regularUpload2Button.setVisibility(View.VISIBLE);
			regularUpload3Button.setVisibility(View.VISIBLE);
			regularUpload4Button.setVisibility(View.VISIBLE);
			voiceMonitoringLayout.setVisibility(View.VISIBLE);
			voiceIntercomLayout.setVisibility(View.VISIBLE);
			findDevicesLayout.setVisibility(View.VISIBLE);
			lbsFilterLayout.setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.tv_shock_alarm)).setText(getResources().getString(R.string.vibration_alarm));
			// Model 507 also relabels the shock row and shows the WiFi filter and vibration-alarm
			// rows.
			findViewById(R.id.v_deviceinfo).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_filtering_wifi).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_vibration_alarm).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_shock_sensitivity).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_sosnumber).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_centernumber).setVisibility(View.GONE);
			findViewById(R.id.ll_phone_alert).setVisibility(View.GONE);
			findViewById(R.id.ll_voice_monitoring).setVisibility(View.GONE);
			findViewById(R.id.ll_voice_intercom).setVisibility(View.GONE);
			findViewById(R.id.ll_power_saving).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_app_shock).setVisibility(View.GONE);
		}else{
			// Every other model starts with the work-mode buttons, voice rows, find-device and LBS
			// filter rows hidden; the 508 and 509 blocks below turn some of them back on.
			regularUploadLayout.setVisibility(View.GONE);
			regularUpload1Button.setVisibility(View.GONE);
			regularUpload2Button.setVisibility(View.GONE);
			regularUpload3Button.setVisibility(View.GONE);
			regularUpload4Button.setVisibility(View.GONE);
			powerSavingLayout.setVisibility(View.GONE);
			powerSaving1Button.setVisibility(View.GONE);
			powerSaving2Button.setVisibility(View.GONE);
			powerSaving3Button.setVisibility(View.GONE);
			powerSaving4Button.setVisibility(View.GONE);
			
			voiceMonitoringLayout.setVisibility(View.GONE);
			voiceIntercomLayout.setVisibility(View.GONE);
			findDevicesLayout.setVisibility(View.GONE);
			lbsFilterLayout.setVisibility(View.GONE);
		}
		
		
		// Per-model removals follow. Only GONE is set here, so a row hidden in this stretch stays
		// hidden unless the 508 or 509 block below shows it again.
		if(model == 502 || model == 504 || model == 506 || model == 21 || model == 510){
			findViewById(R.id.linearLayout_sosnumber).setVisibility(View.GONE);
		}
		if(model == 506){
			findViewById(R.id.linearLayout_centernumber).setVisibility(View.GONE);
		}
		if(model == 509){
			findViewById(R.id.ll_shock_sensitivity).setVisibility(View.GONE);
		}
		if(model == 511 || model == 506){
			findViewById(R.id.ll_phone_alert).setVisibility(View.GONE);
		}
		// For these models the shutdown row and the regular-work and interval rows are hidden.
		if (model == 504 || model == 505 || model == 506 || model == 507 || model == 508 || model == 509 || model == 21 || model == 510 || model == 511) {
			findViewById(R.id.linearLayout_reboot).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_regular_work).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_interval).setVisibility(View.GONE);
		}
		// The regular-work row is kept only for 505–511 (except 510 and 511 are included) and 21;
		// every other model loses it here too.
		if(model != 505 && model != 506 && model != 507 && model != 508 && model != 509 && model != 21 && model != 510 && model != 511){
			findViewById(R.id.linearLayout_regular_work).setVisibility(View.GONE);
		}
		// The dormant row exists only for models 21 and 510, and its dialog has a separate
		// single-option form for 510.
		if(model != 21 && model != 510){
			findViewById(R.id.linearLayout_dormant).setVisibility(View.GONE);
		}
		if(model != 505 && model != 506 && model != 507 && model != 508 && model != 509 && model != 21 && model != 510 && model != 511){
			findViewById(R.id.linearLayout_automatic_switch_machine).setVisibility(View.GONE);
		}
		if(model != 505 && model != 506 && model != 507 && model != 508 && model != 509 && model != 21 && model != 510){
			findViewById(R.id.linearLayout_app_shock).setVisibility(View.GONE);
		}
		
		// Models 21 and 510 get a different label on the automatic switch row; their confirm
		// handler also sends "2" instead of "1" for the open option.
		if (model == 21 || model == 510) {
			((TextView) findViewById(R.id.tv_automatic_switch_machine)).setText(R.string.remote_automatic_switch_machine);
		}
		
		// The device-info row is kept for the listed models, including 503, and hidden for all
		// others.
		if (model != 505 && model != 506 && model != 507 && model != 508 && model != 509 && model != 21 && model != 510 && model != 503 && model != 511) {
			findViewById(R.id.linearLayout_deviceinfo).setVisibility(View.GONE);
		}
		// Power on and power off rows are hidden for every model, although click listeners are
		// attached to them further down.
		findViewById(R.id.linearLayout_power_on).setVisibility(View.GONE);
		findViewById(R.id.linearLayout_power_off).setVisibility(View.GONE);

		// For model 511 the G-sensor row title is replaced with the upload-track-frequency text.
		vibrationLabel = findViewById(R.id.tv_vibration);
		if (model == 511) {
			vibrationLabel.setText(R.string.upload_track_frequency);
		}
		// The reminder boxes start from the locally saved flags, not from the server.
		alarmSoundCheckBox = findViewById(R.id.checkBox_alarm_sound);
		alarmVibrationCheckBox = findViewById(R.id.checkBox_alarm_vibration);
		// The saved states are set before the listener is attached, so restoring them does not
		// trigger a SetWarn request.
		alarmSoundCheckBox.setChecked(AppConfig.getInstance(this).isAlertSound());
		alarmVibrationCheckBox.setChecked(AppConfig.getInstance(this).isAlertVibration());
		alarmSoundCheckBox.setOnCheckedChangeListener(this);
		alarmVibrationCheckBox.setOnCheckedChangeListener(this);
		// SK5
		findViewById(R.id.ll_police).setOnClickListener(this);
		// Model 508 re-enables rows an earlier rule may have hidden, including the SOS number and
		// shock sensitivity rows, and relabels the middle G-sensor button.
		if(model == 508){
			vibrationNormalButton.setText(getResources().getString(R.string.centre));
			regularUpload1Button.setVisibility(View.VISIBLE);
			regularUpload2Button.setVisibility(View.VISIBLE);
			regularUpload3Button.setVisibility(View.VISIBLE);
			regularUpload4Button.setVisibility(View.VISIBLE);
			instructionRecordButton.setVisibility(View.VISIBLE);
			
			timingSwitchLayout.setVisibility(View.VISIBLE);
			acoustoOpticLayout.setVisibility(View.VISIBLE);
			findDevicesLayout.setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.tv_shock_alarm)).setText(getResources().getString(R.string.vibration_alarm));
			findViewById(R.id.linearLayout_sosnumber).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_shock_sensitivity).setVisibility(View.VISIBLE);
			findViewById(R.id.v_deviceinfo).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_vibration_alarm).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_filtering_lbs).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_police).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout_automatic_switch_machine).setVisibility(View.GONE);
		
			findViewById(R.id.linearLayout_centernumber).setVisibility(View.GONE);
			findViewById(R.id.ll_phone_alert).setVisibility(View.GONE);
			findViewById(R.id.ll_voice_monitoring).setVisibility(View.GONE);
			findViewById(R.id.ll_voice_intercom).setVisibility(View.GONE);
			findViewById(R.id.ll_power_saving).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_app_shock).setVisibility(View.GONE);
		}
		// Model 509 shows the work-mode, shutdown, remote restart and lighting rows and hides the
		// two number rows and the phone-alert row.
		if(model == 509){
			workModeLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout_sosnumber).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_centernumber).setVisibility(View.GONE);
			findViewById(R.id.ll_phone_alert).setVisibility(View.GONE);
			rebootLayout.setVisibility(View.VISIBLE);
			remoteRestartLayout.setVisibility(View.VISIBLE);
			lightingLayout.setVisibility(View.VISIBLE);
		}
		// SK5
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//上传间隔 SK5
		findViewById(R.id.relativeLayout_interval).setOnClickListener(new OnClickListener() {
			// Interval dialog offering 12 hours (position 0) or 60 seconds (position 1); confirm
			// sends S168UP with 43200 or 60.
			@Override
			public void onClick(View v) {
				// Each click builds a fresh layout and spinner, so nothing from a cancelled dialog
				// carries over.
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				// Spinner order fixes the mapping below: position 0 is 43200 s and position 1 is
				// 60 s.
				String[] periods = new String[]{
						getResources().getString(R.string.gps_location_12hours),
						getResources().getString(R.string.gps_location_60)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
				
				Spinner spinner = new Spinner(Setting.this);
				spinner.setAdapter(adapter);
				// Only the two offered values preselect; 30 or any other interval leaves position
				// 0 (12 hours) selected.
				switch(uploadInterval){
				case 60:
					spinner.setSelection(1);
					break;
				case 43200:
					spinner.setSelection(0);
					break;
				}
				linearLayout.addView(spinner);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.upload_interval).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// The field first holds the spinner position and is then
									// overwritten with seconds, e.g. position 1 becomes 60.
									uploadIntervalInput = spinner.getSelectedItemPosition();
									switch (uploadIntervalInput) {
				                    case 0:
				                    	uploadIntervalInput = 43200;
				                        break;
				                    case 1:
				                    	uploadIntervalInput = 60;
				                        break;
				                	}
								// Code 1 sends the reply through the command polling in onResult.
								sendCommand("S168UP", String.valueOf(uploadIntervalInput), 1);
							}
						});
						dialog.create();
						dialog.show();
				}
			
		});	
		
		//休眠选项
		findViewById(R.id.relativeLayout_dormant).setOnClickListener(new OnClickListener() {
			// Model 510 gets a single-choice dialog that can only turn dormancy off (VIBR "0").
			// Other models choose all-day, night or off, mapped to VIBR 1, 2 and 0.
			@Override
			public void onClick(View v) {
				// The 510 branch ignores the spinner on confirm and always sends "0".
				if(model == 510){
					LinearLayout linearLayout = new LinearLayout(Setting.this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					
					TextView mTextView2 = new TextView(Setting.this);
					LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.gravity=Gravity.CENTER;
					lp2.setMargins(5, 5, 5, 5);
					mTextView2.setLayoutParams(lp2);
					mTextView2.setText(R.string.PS_close_auto_dormant);
					mTextView2.setTextSize(14);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
					
					// One-entry list, so the spinner shows the close option alone.
					String[] periods = new String[]{
							getResources().getString(R.string.close_auto_dormant),};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
					
					Spinner spinner = new Spinner(Setting.this);
					spinner.setAdapter(adapter);
					linearLayout.addView(spinner);

					AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
					dialog.setTitle(R.string.dormant_mode).setView(linearLayout)
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										// Note that VIBR here has no "S168" prefix, unlike the
										// other commands.
										sendCommand("VIBR", "0", 1);
								}
							});
					dialog.create();
					dialog.show();
				}else{
					// Non-510 branch: spinner positions are all-day, night, off.
					LinearLayout linearLayout = new LinearLayout(Setting.this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					
					TextView mTextView2 = new TextView(Setting.this);
					LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.gravity=Gravity.CENTER;
					lp2.setMargins(5, 5, 5, 5);
					mTextView2.setLayoutParams(lp2);
					mTextView2.setText(R.string.PS_dormant_mode);
					mTextView2.setTextSize(14);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
					
					
					String[] periods = new String[]{
							getResources().getString(R.string.all_day_auto_dormant),
							getResources().getString(R.string.night_auto_dormant),
							getResources().getString(R.string.close_auto_dormant)};
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
					
					final Spinner spinner = new Spinner(Setting.this);
					spinner.setAdapter(adapter);
					// Preselects from the server value: 0 selects position 2 (off), 1 position 0
					// (all day), 2 position 1 (night); other values leave position 0.
					switch(dormantMode){
					case 0:
						spinner.setSelection(2);
						break;
					case 1:
						spinner.setSelection(0);
						break;
					case 2:
						spinner.setSelection(1);
						break;
					}
					linearLayout.addView(spinner);

					AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
					dialog.setTitle(R.string.dormant_mode).setView(linearLayout)
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										// Inverse of the preselect mapping: position 0 sends 1, 1
										// sends 2, 2 sends 0.
										switch (spinner.getSelectedItemPosition()) {
					                    case 0:
					                    	dormantModeInput = 1;
					                        break;
					                    case 1:
					                    	dormantModeInput = 2;
					                        break;
					                    case 2:
					                    	dormantModeInput = 0;
					                        break;
					                 }

									// Sent through the same command path as the other settings, so
									// the result arrives via code 1.
									sendCommand("VIBR", String.valueOf(dormantModeInput), 1);
								}
							});
					dialog.create();
					dialog.show();
				}
			}
			
		});	
		// 预设报警号码 SK5
		findViewById(R.id.relativeLayout_sosnumber).setOnClickListener(new OnClickListener() {
			// SOS dialog with three phone fields prefilled from sosNumbers; confirm joins them
			// with commas and sends S168SOS.
			@Override
			public void onClick(View v) {
				
				// Null when there are no stored numbers, so every field starts empty.
				final String[] numbersArray;
				// "13800000000,," splits to one element, because Java's split drops trailing empty
				// strings; only the first field is then filled.
				if(sosNumbers != null && sosNumbers.length()>2)
					numbersArray = sosNumbers.split(",");
				else
					numbersArray = null;
				
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				// The note is skipped for any locale whose language code contains "it".
				if (!getResources().getConfiguration().locale.getLanguage().contains("it")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.setMargins(5, 5, 5, 5);
					
					TextView mTextView = new TextView(Setting.this);
					mTextView.setLayoutParams(layoutParams);
					// Models 505–509 get an SK5 note, with a separate variant for 508; others get
					// the generic SOS hint.
					if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
						if(model == 508){
							mTextView.setText(R.string.sosSet_sk5_note2);
						}else{
							mTextView.setText(R.string.sosSet_sk5_note);
						}
					} else {
						mTextView.setText(R.string.PS_setting_SOS_num);
					}
					mTextView.setTextSize(16);
					mTextView.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView);
				}
		        
				// Phone input type opens the dialer keypad; no length or format check is applied.
				final EditText editText = new EditText(Setting.this);
				editText.setHint(getResources().getString(R.string.phoneNumber) + "1");
				editText.setFocusable(true);
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				// Each field is filled only when that position exists in the split array.
				if(numbersArray != null && numbersArray.length>=1){
					editText.setText(numbersArray[0]);
				}
				linearLayout.addView(editText);

				final EditText editText2 = new EditText(Setting.this);
				editText2.setHint(getResources().getString(R.string.phoneNumber) + "2");
				editText2.setFocusable(true);
				editText2.setInputType(InputType.TYPE_CLASS_PHONE);
				if(numbersArray != null && numbersArray.length>=2){
					editText2.setText(numbersArray[1]);
				}
				linearLayout.addView(editText2);

				final EditText editText3 = new EditText(Setting.this);
				editText3.setHint(getResources().getString(R.string.phoneNumber) + "3");
				editText3.setFocusable(true);
				editText3.setInputType(InputType.TYPE_CLASS_PHONE);
				if(numbersArray != null && numbersArray.length>=3){
					editText3.setText(numbersArray[2]);
				}
				linearLayout.addView(editText3);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.setting_SOS_num).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Always three entries: empty fields stay as empty slots, e.g. one
								// number gives "123,,".
								sosNumbersInput = editText.getText().toString() + "," + editText2.getText().toString() + "," + editText3.getText().toString();
								// The typed text is sent as-is, with no validation.
								sendCommand("S168SOS", sosNumbersInput, 1);
							}
						});
						dialog.create();
						dialog.show();

			}
	    
		});
												
		//设置中心号码 SK5
		findViewById(R.id.relativeLayout_centernumber).setOnClickListener(new OnClickListener() {
			// Center-number dialog prefilled from centerNumber; confirm sends the field text as
			// S168CENTER, even when empty.
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.setMargins(5, 5, 5, 5);
				
				TextView mTextView = new TextView(Setting.this);
				mTextView.setLayoutParams(layoutParams);
				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					mTextView.setText(R.string.centerNumber_sk5);
				} else {
					mTextView.setText(R.string.PS_setting_center_num);
				}
				mTextView.setTextSize(16);
				mTextView.setTextColor(getResources().getColor(R.color.blue));

				linearLayout.addView(mTextView);
		        
				final EditText editText = new EditText(Setting.this);
				editText.setHint(getResources().getString(R.string.phoneNumber));
				editText.setFocusable(true);
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				// A null centerNumber leaves the field empty.
				editText.setText(centerNumber);
				linearLayout.addView(editText);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.setting_center_num).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Stored before sending; the reply itself goes through the code-1
								// polling path.
								centerNumberInput = editText.getText().toString();
								sendCommand("S168CENTER", centerNumberInput, 1);
							}
						});
						dialog.create();
						dialog.show();
			}
	    
		});
				// 关机  SK5
		findViewById(R.id.relativeLayout_reboot).setOnClickListener(new OnClickListener(){
			// Confirmation dialog that sends S168POWERDN with an empty parameter.
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.shutdown)
						.setMessage(R.string.sure_send_command)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Empty parameter; the command type alone carries the request.
								sendCommand("S168POWERDN","", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		// 常规工作  SK5
		findViewById(R.id.relativeLayout_regular_work).setOnClickListener(new OnClickListener(){
			// Regular-work dialog: a work time (0–60), a shutdown time (0–24) and a four-option
			// mode spinner, sent as S168SPOF "mode,work,shutdown", e.g. "2,30,8".
			@Override
			public void onClick(View v) {

				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout workLayout = new LinearLayout(Setting.this);
				// Row height is 40 dp converted to pixels, with weight 1.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40),1);
				layoutParams.setMargins(0, 5, 0, 0);
				linearLayout.addView(workLayout, layoutParams);

				TextView workTv = new TextView(Setting.this);
				workTv.setText(R.string.work_time);
				workLayout.addView(workTv);
				
				final EditText workEditText = new EditText(Setting.this);
				workEditText.setHint(getResources().getString(R.string.work_ps));
				workEditText.setFocusable(true);
				workEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				workLayout.addView(workEditText);
				
				LinearLayout shutdownLayout = new LinearLayout(Setting.this);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
				lParams.setMargins(0, 5, 0, 0);
				linearLayout.addView(shutdownLayout, lParams);

				TextView shutdownTv = new TextView(Setting.this);
				shutdownTv.setText(R.string.shutdown_time);
				shutdownLayout.addView(shutdownTv);
				
				final EditText shutdownEditText = new EditText(Setting.this);
				shutdownEditText.setHint(getResources().getString(R.string.shutdown_ps));
				shutdownEditText.setFocusable(true);
				shutdownEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				shutdownLayout.addView(shutdownEditText);
				
				// Spinner position is sent as the first parameter, so position 0 (the "prohibit"
				// entry) is sent as 0.
				String[] periods = new String[]{
						getResources().getString(R.string.prohibit),
						getResources().getString(R.string.model_1),
						getResources().getString(R.string.model_2),
						getResources().getString(R.string.model_3)
						};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
				
				final Spinner spinner = new Spinner(Setting.this);
				spinner.setAdapter(adapter);
				linearLayout.addView(spinner);
				
				

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.regular_work).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel sets mShowing back to true before dismissing. This undoes
								// any false left behind by a failed confirm, which would otherwise
								// stop the dialog from closing.
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 通过反射将此属性设置为true．说明弹出框还没有调用dismiss方法．
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each confirm first sets mShowing true. Every validation failure
								// sets it false before returning, and the dialog's own dismissal
								// checks that flag, so the dialog stays open for correction.
								// Success leaves it true and the dialog closes.
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 通过反射将此属性设置为true．说明弹出框还没有调用dismiss方法．
									field.set(dialog, true);
									// Empty work time is rejected with the work_enter toast.
									if(workEditText.getText().toString().trim().length() == 0){
										Toast.makeText(Setting.this, R.string.work_enter, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}
									// Digits only via the input type, but a value too large for
									// int throws; the outer catch then logs it, and with mShowing
									// still true the dialog closes with nothing sent.
									int workTime = Integer.parseInt(workEditText.getText().toString().trim());
									// Accepted work time is 0 to 60 inclusive.
									if(workTime < 0 || workTime > 60){
										Toast.makeText(Setting.this, R.string.work_enter, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}
									if(shutdownEditText.getText().toString().trim().length()==0){
										Toast.makeText(Setting.this, R.string.shutdown_enter, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}
									// Parsed the same way as the work time; an empty field is
									// rejected first.
									int shutdownTime = Integer.parseInt(shutdownEditText.getText().toString().trim());
									// Accepted shutdown time is 0 to 24 inclusive.
									if(shutdownTime < 0 || shutdownTime > 24){
										Toast.makeText(Setting.this, R.string.shutdown_enter, Toast.LENGTH_LONG).show();
										field.set(dialog, false);
										return;
									}
									// The mode value is simply the spinner position, 0 to 3.
									int selectedindex = spinner.getSelectedItemPosition();
									// Sends the raw field texts rather than the parsed ints, so
									// leading zeros such as "05" are kept.
									sendCommand("S168SPOF",selectedindex + "," + workEditText.getText().toString() + "," + shutdownEditText.getText().toString(), 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		//定时开关机 SK5
		findViewById(R.id.relativeLayout_automatic_switch_machine).setOnClickListener(new OnClickListener(){
			// Automatic on/off dialog. Close and open times are shown in local time, converted to
			// GMT on confirm, and sent as S168APOF "switch,close,open".
			@Override
			public void onClick(View v) {
				// Shared by both time fields: opens a 24-hour TimePickerDialog at the field's
				// current time and writes the picked time back into that field.
				final OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText timeText = (EditText)v;
						// Parses the field with the shared format into the shared calendar, so the
						// picker opens at that time.
						try {
							calendar.setTime(timeFormat.parse(timeText.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							// Unparsable text opens the picker at midnight today.
							Date date = new Date();
							date.setHours(0);
							date.setMinutes(0);
							date.setSeconds(0);
							calendar.setTime(date);
						}
						// The shared calendar keeps the picked time after the dialog closes, and
						// the confirm step reads its offsets.
						TimePickerDialog timePickerDialog = new TimePickerDialog(Setting.this, R.style.DialgTheme, new TimePickerDialog.OnTimeSetListener() {
	                        @Override
	                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                            // Only hour and minute change; the date part stays whatever the
	                            // calendar held.
	                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	                            calendar.set(Calendar.MINUTE, minute);
	                            timeText.setText(timeFormat.format(calendar.getTime()));
	                        }
	                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
						timePickerDialog.show();
					}
				};
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.setMargins(5, 5, 5, 5);
				
				TextView textView = null;
				// Models 505–509 get an extra note before and after the common hint.
				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					textView = new TextView(Setting.this);
					textView.setLayoutParams(layoutParams);
					textView.setText(R.string.tureOff_sk5_note);
					textView.setTextSize(16);
					textView.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(textView);
				}
				
				textView = new TextView(Setting.this);
				textView.setLayoutParams(layoutParams);
				textView.setText(R.string.PS_automatic_switch_machine);
				textView.setTextSize(16);
				textView.setTextColor(getResources().getColor(R.color.blue));
				linearLayout.addView(textView);

				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					textView = new TextView(Setting.this);
					textView.setLayoutParams(layoutParams);
					textView.setText(R.string.tureOff_sk5_note1);
					textView.setTextSize(16);
					textView.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(textView);
				}
				LinearLayout shutdownLayout = new LinearLayout(Setting.this);
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
				layoutParams3.setMargins(0, 5, 0, 0);
				linearLayout.addView(shutdownLayout, layoutParams3);

				TextView shutdownTv = new TextView(Setting.this);
				shutdownTv.setText(R.string.shutdown_time);
				shutdownLayout.addView(shutdownTv);

				// The field accepts no typing; it acts as a button that opens the picker, so its
				// text is always in HH:mm form unless prefilled otherwise.
				final EditText closeText = new EditText(Setting.this);
				closeText.setCursorVisible(false);
				closeText.setFocusable(false);
				closeText.setFocusableInTouchMode(false);
				closeText.setOnClickListener(onClickListener); 
				// Default close time 23:00, replaced below when a valid APOF value exists.
				closeText.setText("23:00");
				shutdownLayout.addView(closeText);
				
				LinearLayout workLayout = new LinearLayout(Setting.this);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
				layoutParams2.setMargins(0, 5, 0, 0);
				linearLayout.addView(workLayout, layoutParams2);
				
				TextView workTv = new TextView(Setting.this);
				workTv.setText(R.string.open_time);
				workLayout.addView(workTv);
				
				final EditText openText = new EditText(Setting.this);
				openText.setCursorVisible(false);
				openText.setFocusable(false);
				// Default open time 06:00.
				openText.setText("06:00");
				openText.setFocusableInTouchMode(false);
				openText.setOnClickListener(onClickListener);
				workLayout.addView(openText);
				
				
				String[] periods = new String[]{
						getResources().getString(R.string.close),
						getResources().getString(R.string.open)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
				
				final Spinner spinner = new Spinner(Setting.this);
				spinner.setAdapter(adapter);
				linearLayout.addView(spinner);
				
				// A stored value must contain commas and split into exactly three parts; otherwise
				// the defaults stay.
				if(!TextUtils.isEmpty(autoSwitchTime) && autoSwitchTime.contains(",")){
					String [] result = autoSwitchTime.split(",");
					if(result.length == 3) {
						// Switch 0 selects Close (position 0); any other number, including the "2"
						// used by models 21 and 510, selects Open.
						spinner.setSelection(Integer.valueOf(result[0]) == 0 ? 0 : 1);
                        // Stored times are GMT; toLocalTime shifts them to the phone's zone, e.g.
                        // "15:00" becomes "23:00" at UTC+8.
                        closeText.setText(toLocalTime(result[1], timeFormat));
                        openText.setText(toLocalTime(result[2], timeFormat));
					}
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.automatic_switch_machine).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same reflection pattern as the regular-work dialog: cancel
								// restores mShowing to true so dismiss works.
								try {
									Field field = dialog.getClass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 通过反射将此属性设置为true．说明弹出框还没有调用dismiss方法．
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sets mShowing true first; this dialog has no validation branch
								// that sets it to false.
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									// 当前时区
									int zoneOffsetCurrent = calendar.get(Calendar.ZONE_OFFSET);
				                    // 夏时令
				                    int dstOffsetCurrent = calendar.get(Calendar.DST_OFFSET);
									
									// Converts local to GMT by subtracting the offsets: at UTC+8
									// with no DST, open 06:00 minus 8 h gives 22:00. The offsets
									// come from the shared calendar, so the DST part depends on
									// the instant it last held.
									String openTimeString = openText.getText().toString();
									Date remoteOpenTime = timeFormat.parse(openTimeString);
									Calendar openCalendar = Calendar.getInstance();
									openCalendar.setTime(remoteOpenTime);
									// Adding a negative millisecond amount wraps past midnight:
									// 06:00 − 8 h lands on 22:00 of the previous day, and only
									// HH:mm is kept.
									openCalendar.add(Calendar.MILLISECOND, -zoneOffsetCurrent - dstOffsetCurrent);
									
									openTimeString = timeFormat.format(openCalendar.getTime());
									
									String closeTimeString = closeText.getText().toString();
									Date remoteCloseTime = timeFormat.parse(closeTimeString);
									Calendar closeCalendar = Calendar.getInstance();
									closeCalendar.setTime(remoteCloseTime);
									closeCalendar.add(Calendar.MILLISECOND, -zoneOffsetCurrent - dstOffsetCurrent);
									
									closeTimeString = timeFormat.format(closeCalendar.getTime());
									
									// These models send the spinner position directly, e.g.
									// "1,15:00,22:00" for 23:00 close and 06:00 open at UTC+8.
									// Close time comes before open time, matching how the stored
									// value is read back.
									if (model == 505 || model == 511 || model == 506 || model == 507 || model == 508 || model == 509) {
										autoSwitchTimeInput = spinner.getSelectedItemPosition() + 
												"," + closeTimeString + "," + openTimeString;
									}else if(model == 21 || model == 510){
										// Models 21 and 510 send "0" for off and "2" for on
										// instead of the spinner position.
										String switchs = spinner.getSelectedItemPosition() == 0 ? "0" : "2";
										autoSwitchTimeInput = switchs + "," + closeTimeString + "," + openTimeString;
									}
									
									// Sent even for models outside both branches, in which case
									// autoSwitchTimeInput holds whatever it held before.
									sendCommand("S168APOF", autoSwitchTimeInput, 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		
		//震动
	    OnClickListener vibrationModeListener = new OnClickListener() {
			// Shared by the four G-sensor buttons. It shows a confirm dialog naming the clicked
			// button and, on confirm, sends S168GSENSOR with 0 for Close, 1 High, 2 Normal or 3
			// Low.
			@Override
			public void onClick(View v) {
				final Button button = (Button)v;
				
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				// Non-Italian locales get a model-specific note; model 508 has its own variant.
				if (!getResources().getConfiguration().locale.getLanguage().contains("it")) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.setMargins(5, 5, 5, 5);
					
					TextView mTextView2 = new TextView(Setting.this);
					mTextView2.setLayoutParams(layoutParams);
					if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
						if (model == 508) {
							mTextView2.setText(getResources().getString(R.string.PS_shock_sensitivity_sk52));
						} else {
							mTextView2.setText(getResources().getString(R.string.PS_shock_sensitivity_sk5));
						}
					} else {
						mTextView2.setText(getResources().getString(R.string.PS_shock_sensitivity));
					}
					mTextView2.setTextSize(13);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
				}
		        
		        TextView mTextView = new TextView(Setting.this);
		        // Italian locales see only the button text, centered with a larger top margin,
		        // instead of "selected:" plus the text.
		        if (!getResources().getConfiguration().locale.getLanguage().contains("it")) {
		        	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity=Gravity.CENTER;
					lp.setMargins(5, 5, 5, 5);
					mTextView.setLayoutParams(lp);
					mTextView.setText(getResources().getString(R.string.selected)+":"+button.getText().toString());
		        } else {
		        	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity=Gravity.CENTER;
					lp.setMargins(5, 35, 5, 5);
					mTextView.setLayoutParams(lp);
					mTextView.setGravity(Gravity.CENTER);
					mTextView.setText(button.getText().toString());
		        }
				linearLayout.addView(mTextView);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.shock_sensitivity).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The button is matched by reference against the fields. Close
								// maps to 0 and the rest follow refreshVibrationButtons' inverted
								// scale (1 High, 2 Normal, 3 Low).
								if(button == vibrationCloseButton){
									shockSensitivity = 0;
								}else{
									if(button == vibrationLowButton){
										shockSensitivity = 3;
									}else if(button == vibrationNormalButton){
										shockSensitivity = 2;
									}else if(button == vibrationHighButton){
										shockSensitivity = 1;
									}
								}
								// A click on any other view would send the previous
								// shockSensitivity, since none of the branches would assign it.
								sendCommand("S168GSENSOR", String.valueOf(shockSensitivity), 1);
							}
						});
						dialog.create();
						dialog.show();
			}
	    };
		// 震动 SK5
		vibrationCloseButton.setOnClickListener(vibrationModeListener);
		// All four buttons share one listener instance.
		vibrationLowButton.setOnClickListener(vibrationModeListener);
		vibrationNormalButton.setOnClickListener(vibrationModeListener);
		vibrationHighButton.setOnClickListener(vibrationModeListener);
		
		//防盗模式
		OnClickListener theftModeListener = new OnClickListener() {
			// Sends the theft mode immediately on click: the mute button sends 0 and the alarm
			// button sends 1.
			@Override
			public void onClick(View v) {
				final Button button = (Button)v;
				
				// Reference comparison against the two fields chooses the value.
				if(button == theftMuteButton){
					theftMode = 0;
				}else if(button == theftAlarmButton){
					theftMode = 1;
				}
				// The highlight changes only after the settings reload that follows a confirmed
				// command.
				sendCommand("S168ALARMMODE", String.valueOf(theftMode), 1);
			}
	    };
		// 防盗模式 SK5
		theftMuteButton.setOnClickListener(theftModeListener);
		theftAlarmButton.setOnClickListener(theftModeListener);
		
		// 报警器 SK5
		phoneAlertOpenButton.setOnClickListener(new OnClickListener() {
			// Phone-alert Open: confirm dialog with an extra SK5 note for models 505–509, then
			// S168GPHONE "1".
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				TextView mTextView = new TextView(Setting.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				lp.setMargins(5, 5, 5, 5);
				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					TextView mTextView2 = new TextView(Setting.this);
					mTextView2.setLayoutParams(lp);
					mTextView2.setText(R.string.call_alarm_sk5);
					mTextView2.setTextSize(16);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
				}
				
				mTextView.setLayoutParams(lp);
				mTextView.setText(R.string.PS_call_the_police);
				mTextView.setTextSize(16);
				mTextView.setTextColor(getResources().getColor(R.color.blue));

				TextView mTextView3 = new TextView(Setting.this);
		        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp3.gravity=Gravity.CENTER;
				lp3.setMargins(5, 5, 5, 5);
				mTextView3.setLayoutParams(lp3);
				mTextView3.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.open));
				linearLayout.addView(mTextView3);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.call_the_police).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same command and value as the shock Open dialog, so both button
								// pairs track the same setting.
								sendCommand("S168GPHONE", "1", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
	    
		});
		
		// Phone-alert Close: same layout without the police-call hint, then S168GPHONE "0".
		phoneAlertCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				TextView mTextView = new TextView(Setting.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				lp.setMargins(5, 5, 5, 5);
				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					TextView mTextView2 = new TextView(Setting.this);
					mTextView2.setLayoutParams(lp);
					mTextView2.setText(R.string.call_alarm_sk5);
					mTextView2.setTextSize(16);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
				}
				mTextView.setLayoutParams(lp);
				mTextView.setText(getResources().getString(R.string.selected)+":"+getResources().getString(R.string.close));
				linearLayout.addView(mTextView);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.call_the_police).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Through the command path, so success reloads the settings and
								// repaints both GPHONE pairs.
								sendCommand("S168GPHONE", "0", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
	    
		});
		
		// app摇一摇SK5
		appShockOpenButton.setOnClickListener(new OnClickListener() {
			// App-shake Open: on confirm, sets the last flag of warnString to 1 and saves the
			// whole string through SetWarn under code 11.
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				TextView mTextView = new TextView(Setting.this);
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				lp.setMargins(5, 5, 5, 5);
				mTextView.setLayoutParams(lp);
				mTextView.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.open));
				linearLayout.addView(mTextView);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.app_shock_alarm).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// SetWarn here always uses the device id and TypeID 1, whatever
								// the login type, unlike the reminder checkboxes.
								SoapWebService requester = new SoapWebService(Setting.this, 11, false, "SetWarn");
								
								HashMap<String , Object> request = new HashMap<String , Object>();
								request.put("ID", AppConfig.getInstance(Setting.this).getSelectedDevice());
								request.put("TypeID", 1);
								
								// Replaces the final character, e.g. "1-1-1-0-1-1-0-0-1-1-1-1-0"
								// becomes "...-1-1-1". The field changes before the reply arrives,
								// and code 11 repaints from it on success.
								warnString = warnString.substring(0, warnString.length() - 1) + "1";
								
								request.put("WarnStr", warnString);
								
								requester.addListener(Setting.this);
								requester.requestAsync(request);
							}
						});
						dialog.create();
						dialog.show();
			}
	    
		});				
		
		// App-shake Close: same flow as Open, but writes 0 into the last flag; models 505–509 also
		// see the SK5 note.
		appShockCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				TextView mTextView = new TextView(Setting.this);
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				lp.setMargins(5, 5, 5, 5);
				if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509) {
					TextView mTextView2 = new TextView(Setting.this);
					mTextView2.setLayoutParams(lp);
					mTextView2.setText(R.string.shake_app_sk5);
					mTextView2.setTextSize(16);
					mTextView2.setTextColor(getResources().getColor(R.color.blue));

					linearLayout.addView(mTextView2);
				}
				
				mTextView.setLayoutParams(lp);
				mTextView.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.close));
				linearLayout.addView(mTextView);

				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.app_shock_alarm).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// SK5
								SoapWebService requester = new SoapWebService(Setting.this, 11, false, "SetWarn");
								
								HashMap<String , Object> request = new HashMap<String , Object>();
								request.put("ID", AppConfig.getInstance(Setting.this).getSelectedDevice());
								request.put("TypeID", 1);
								
								// Same single-character replacement, with "0"; the string must end
								// in one flag digit for this to hit index 12.
								warnString = warnString.substring(0, warnString.length() - 1) + "0";
								
								request.put("WarnStr", warnString);
								
								requester.addListener(Setting.this);
								requester.requestAsync(request);
							}
						});
						dialog.create();
						dialog.show();
			}
	    
		});		
		
		// 实时追踪 SK5
		realTimeOpenButton.setOnClickListener(new OnClickListener() {
			// Real-time tracking Open: a plain confirm dialog that sends S168URGENT "1".
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.real_time_tracking)
						.setView(linearLayout)
						.setMessage(R.string.open)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The new state shows only after the settings reload that follows
								// the device's confirmation.
								sendCommand("S168URGENT", "1", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		
		// Real-time tracking Close: the same dialog, sending S168URGENT "0".
		realTimeCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = new LinearLayout(Setting.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.real_time_tracking)
						.setView(linearLayout)
						.setMessage(R.string.close)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("S168URGENT", "0", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		// Opens DeviceInfo2; the row itself is hidden above for models outside the device-info
		// list.
		findViewById(R.id.linearLayout_deviceinfo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, DeviceInfo2.class));
			}
		});
		// The warn flags are fetched only for these models, so for others warnString keeps its
		// built-in literal.
		if (model == 505 || model == 506 || model == 507 || model == 508 || model == 509 || model == 21 || model == 510 || model == 511) {
			loadWarnSettings();
		}
		// Listener for the remote power-on row, which is hidden above for every model; confirm
		// sends S168KJ.
		findViewById(R.id.linearLayout_power_on).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.remote_power_on)
						.setMessage(R.string.sure_send_command)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("S168KJ", "", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		// Listener for the forced shutdown row, also hidden above; confirm sends S168GJ.
		findViewById(R.id.linearLayout_power_off).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
				dialog.setTitle(R.string.forced_shutdown)
						.setMessage(R.string.device_trueOff_sk5)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendCommand("S168GJ", "", 1);
							}
						});
						dialog.create();
						dialog.show();
			}
		});
		// load the device settings from the server
		loadDeviceSettings();
		
		// Runs right after the asynchronous settings request starts, so the first paint uses field
		// defaults (e.g. offlineMode "1", profile "1"). onResult repaints once the reply arrives.
		refreshAlarmButtons();
		refreshTheftModeButtons();
		refreshVibrationButtons();
		refreshRealTimeButtons();
		refreshLbsFilterButtons();
		refreshWifiFilterButtons();
		refreshShockButtons();
		// Starts on slot 0, regularUpload1Button, until WORKMODE is parsed.
		highlightWorkModeButton(0);
		refreshScenarioButtons();
		refreshRemoteSwitchButtons();
	}

	/**
	 * Dispatches clicks for every view registered with this activity, by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_working_mode:
			showWorkModeDialog();
			break;
		case R.id.ll_acousto_optic_equipment:
			showAcoustoOpticDialog();
			break;
		case R.id.ll_timing_switch:
			showTimingSwitchDialog();
			break;
		// The first regular-upload and power-saving buttons pass range -1, which makes
		// showRangeDialog ask for a custom value; the others pass fixed seconds or minutes that
		// are sent directly.
		case R.id.bt_iv_regular_upload1:
			workModeIndex = 3;
			// The workModeIndex set here is overwritten on the next settings reply; the highlight
			// does not use it until then.
			showRangeDialog(REGULAR_UPLOAD, -1, getResources().getString(R.string.regular_upload), getResources().getString(R.string.upload_range));
			break;
		case R.id.bt_iv_regular_upload2:
			workModeIndex = 2;
			showRangeDialog(REGULAR_UPLOAD, 10800, getResources().getString(R.string.regular_upload), getResources().getString(R.string.upload_range));
			break;
		case R.id.bt_iv_regular_upload3:
			workModeIndex = 1;
			showRangeDialog(REGULAR_UPLOAD, 3600, getResources().getString(R.string.regular_upload), getResources().getString(R.string.upload_range));
			break;
		case R.id.bt_iv_regular_upload4:
			workModeIndex = 0;
			showRangeDialog(REGULAR_UPLOAD, 600, getResources().getString(R.string.regular_upload), getResources().getString(R.string.upload_range));
			break;
		// Power-saving ranges are in minutes (360, 180, 60), sent with type 1.
		case R.id.bt_power_saving1:
			workModeIndex = 7;
			showRangeDialog(POWER_SAVING, -1, getResources().getString(R.string.power_saving), getResources().getString(R.string.shut_down_range));
			break;
		case R.id.bt_power_saving2:
			workModeIndex = 6;
			showRangeDialog(POWER_SAVING, 360, getResources().getString(R.string.power_saving), getResources().getString(R.string.shut_down_range));
			break;
		case R.id.bt_power_saving3:
			workModeIndex = 5;
			showRangeDialog(POWER_SAVING, 180, getResources().getString(R.string.power_saving), getResources().getString(R.string.shut_down_range));
			break;
		case R.id.bt_power_saving4:
			workModeIndex = 4;
			showRangeDialog(POWER_SAVING, 60, getResources().getString(R.string.power_saving), getResources().getString(R.string.shut_down_range));
			break;
		case R.id.ll_remote_restart:
			showRestartDialog();
			break;
		// Sends the reboot command with no confirmation, unlike the remote restart row.
		case R.id.ll_online_restart:
			sendCommand("S168REBOOT", "", 1);
			break;
		case R.id.ll_voice_monitoring:
			sendCommand("S168BCALL", "", 1);
			break;
		case R.id.ll_voice_intercom:
			// Passes the model to VoiceComm as the "model" extra.
			Intent intent = new Intent();
			intent.setClass(this, VoiceComm.class);
			intent.putExtra("model", model);
			startActivity(intent);
			break;
		case R.id.ll_find_devices:
			showFindDevicesDialog();
			break;
		// Filter buttons go straight to the web service, with no confirmation dialog.
		case R.id.bt_filtering_lbs_close:
			setLbsFilter(0);
			break;
		case R.id.bt_filtering_lbs_open:
			setLbsFilter(1);
			break;
		case R.id.bt_filtering_wifi_close:
			setWifiFilter(0);
			break;
		case R.id.bt_filtering_wifi_open:
			setWifiFilter(1);
			break;
		// The shock buttons open the GPHONE dialogs, not a separate shock command.
		case R.id.bt_shock_close:
			showVibrationOffDialog();
			break;
		case R.id.bt_shock_open:
			showVibrationOnDialog();
			break;
		case R.id.ll_lighting:
			showLightingDialog();
			break;
		case R.id.ll_police:
			startActivity(new Intent(this, PoliceAct.class));
			break;
        // Button 1 sends profile 3 and button 3 sends profile 1, the same mapping
        // refreshScenarioButtons uses to highlight.
        case R.id.bt_scenarios1:
        		sendCommand("S168PROFILE", "3", 1);
    			break;
        case R.id.bt_scenarios2:
    		sendCommand("S168PROFILE", "2", 1);
			break;
        case R.id.bt_scenarios3:
    		sendCommand("S168PROFILE", "1", 1);
			break;
        case R.id.bt_scenarios4:
    		sendCommand("S168PROFILE", "4", 1);
			break;
        // Remote switch: off sends "0", on sends "1", again without confirmation.
        case R.id.bt_remote_switch_on_off_close:
        		sendCommand("S168OFFLINE", "0", 1);
        	break;
        case R.id.bt_remote_switch_on_off_pen:
        		sendCommand("S168OFFLINE", "1", 1);
			break;
        // Opens the command history kept by SettingRecord.
        case R.id.bt_instruction_record:
        	Intent intentRecord = new Intent();
			intentRecord.setClass(this, SettingRecord.class);
			startActivity(intentRecord);
        	break;
		}
	}
	
	/**
	 * Lighting dialog with Close/Open entries preselected from openStatus; confirm sends the
	 * position as S168OPEN, so Close sends 0 and Open sends 1.
	 */
	private void showLightingDialog(){
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		String[] periods = new String[]{
				getResources().getString(R.string.close),
				getResources().getString(R.string.open)
				
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
		Spinner spinner = new Spinner(Setting.this);
		spinner.setAdapter(adapter);
		// A null or non-numeric openStatus throws here; the catch keeps the spinner at position 0.
		try {
			if(Integer.parseInt(openStatus) == 0){
				spinner.setSelection(0);
			}else{
				spinner.setSelection(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		linearLayout.addView(spinner);

		AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
		dialog.setTitle(getResources().getString(R.string.lighting)).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The spinner position is the value sent, matching openStatus' 0 =
							// Close.
							int selectedindex = spinner.getSelectedItemPosition();
							sendCommand("S168OPEN", String.valueOf(selectedindex), 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.create();
				dialog.show();
		
	}
	// 远程重启 SK5
	private void showRestartDialog(){
		// Confirm dialog that sends S168REBOOT, the same command the online-restart row sends
		// without asking.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Setting.this);
		alertBuilder.setTitle(R.string.remote_restart)
					.setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int index) {
							sendCommand("S168REBOOT", "", 1);
						}
					});
		alertBuilder.create();
		alertBuilder.show();
	}
	
	//查找车辆  SK5
	private void showFindDevicesDialog(){
		// Confirm dialog that sends S168FINDME with an empty parameter.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.find_devices)
					.setMessage(R.string.find_devices_tip)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the common command path, so the result is polled and reported
							// like the other commands.
							sendCommand("S168FINDME", "", 1);
						}
					});
		alertBuilder.create();
		alertBuilder.show();
	}
	//工作模式 SK5
	private Button[] workModeButtons;
	/**
	 * Type parsed from WORKMODE; 0 (REGULAR_UPLOAD) is regular upload and any other value is
	 * treated as power saving.
	 */
	private int workModeType = 0;
	/**
	 * 12 × 60 × 60 = 43200 seconds. Until WORKMODE arrives, showRangeDialog prefills this number
	 * for a custom regular-upload value.
	 */
	private int workModeDuration = 12 * 60 * 60;
	/**
	 * Slot in workModeButtons to highlight; onResult derives it from type and duration, and
	 * onClick overwrites it.
	 */
	private int workModeIndex = 0;
	
	/**
	 * Upload-frequency dialog sending S168UP in seconds: five presets (60, 600, 3600, 18000,
	 * 36000) and a custom entry typed in minutes.
	 */
	@SuppressLint("SetTextI18n")
	private void showWorkModeDialog(){
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Position order fixes the seconds used on confirm; the last entry is the custom one.
		String[] periods = new String[]{
				getResources().getString(R.string.minute_1),
				getResources().getString(R.string.minute_10),
				getResources().getString(R.string.hour_1),
				getResources().getString(R.string.hour5),
				getResources().getString(R.string.hours_10),
				getResources().getString(R.string.custom)
		};
		// Custom value in minutes, up to nine characters. It is visible only when the custom entry
		// is selected.
		final EditText customInput = new EditText(Setting.this);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(9);
		customInput.setFilters(filters);
		customInput.setFocusable(true);
		customInput.setHint(getResources().getString(R.string.unit_seconds));
		// Phone input type gives a numeric keypad; non-digit characters fail the parse on confirm
		// and nothing is sent.
		customInput.setInputType(InputType.TYPE_CLASS_PHONE);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
		final Spinner spinner = new Spinner(Setting.this);
		spinner.setAdapter(adapter);
		// A null or empty interval leaves position 0 selected and the custom field visible until
		// the spinner's listener first fires.
		if (!TextUtils.isEmpty(uploadIntervalText)) {
			if (uploadIntervalText.equals("60")) {
				spinner.setSelection(0);
				customInput.setVisibility(View.GONE);
			} else if (uploadIntervalText.equals("600")) {
				spinner.setSelection(1);
				customInput.setVisibility(View.GONE);
			} else if(uploadIntervalText.equals("3600")){
				spinner.setSelection(2);
				customInput.setVisibility(View.GONE);
			} else if(uploadIntervalText.equals("18000")){
				spinner.setSelection(3);
				customInput.setVisibility(View.GONE);
			} else if(uploadIntervalText.equals("36000")){
				spinner.setSelection(4);
				customInput.setVisibility(View.GONE);
			} else{
				// Any other interval counts as custom, shown in whole minutes by integer division:
				// "7200" shows 120 and "90" shows 1.
				spinner.setSelection(5);
				customInput.setText((Integer.parseInt(uploadIntervalText)/60) + "");
				customInput.setVisibility(View.VISIBLE);
			}
		}
		// Hides the custom field for the presets and shows it for the last entry, as the user
		// changes the selection.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// only the last entry takes a custom value
				switch (position) {
					case 0:customInput.setVisibility(View.GONE);break;
					case 1:customInput.setVisibility(View.GONE);break;
					case 2:customInput.setVisibility(View.GONE);break;
					case 3:customInput.setVisibility(View.GONE);break;
					case 4:customInput.setVisibility(View.GONE);break;
					case 5:customInput.setVisibility(View.VISIBLE);break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		linearLayout.addView(spinner);
		linearLayout.addView(customInput);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.work_model)).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The spinner position selects the seconds to send.
							int selectedindex = spinner.getSelectedItemPosition();
							int seconds = 0;
							switch (selectedindex) {
								case 0:seconds = 60;break;
								case 1:seconds = 600;break;
								case 2:seconds = 3600;break;
								case 3:seconds = 3600 * 5;break;
								case 4:seconds = 3600 * 10;break;
								// Custom minutes are multiplied by 60, e.g. 15 becomes 900; an
								// empty or non-numeric field throws and the catch skips sending.
								case 5:seconds = Integer.parseInt(customInput.getText().toString().trim()) * 60;break;
							}
							// Sent even when the value is 0, because no range check is applied
							// here.
							sendCommand("S168UP", String.valueOf(seconds), 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.create();
				dialog.show();
		
	}
	
	/**
	 * Gives the checkbox1 pressed background to slot workModeIndex and the normal background to
	 * the other seven. An index outside 0–7 leaves all eight normal.
	 */
	public void highlightWorkModeButton(int workModeIndex) {
		// workModeButtons is created in onCreate, so this must not run before that point.
		for(int i=0;i<workModeButtons.length;i++){
			if(i == workModeIndex)
				workModeButtons[i].setBackgroundResource(R.drawable.setting_checkbox1_pressed);
			else
				workModeButtons[i].setBackgroundResource(R.drawable.setting_checkbok_normal);
		}
	}
	/**
	 * Doubles as the type number in the S168WORKMODE payload and as the value compared with
	 * workModeType.
	 */
	private final static int REGULAR_UPLOAD = 0;
	/**
	 * Any type other than REGULAR_UPLOAD is treated as power saving throughout showRangeDialog.
	 */
	private final static int POWER_SAVING = 1;
	/**
	 * Work-mode dialog. A positive range sends S168WORKMODE "type,range" as soon as it is
	 * confirmed (e.g. "0,3600"); a negative range shows an input that must be 60–86400 seconds for
	 * regular upload or 5–1440 minutes for power saving.
	 */
	@SuppressLint("SetTextI18n")
	private void showRangeDialog(final int type, final int range, String title, String hint) {
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout workLayout = new LinearLayout(Setting.this);
		workLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		workLayout.setLayoutParams(layoutParams);

		TextView mTextView = new TextView(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		layoutParams1.setMargins(15, 5, 15, 5);
		mTextView.setLayoutParams(layoutParams1);
		// Models 507 and 508 get the second reminder text.
		if(model == 507 || model == 508){
			mTextView.setText(R.string.set_reminders2);
		}else{
			mTextView.setText(R.string.set_reminders);
		}
		mTextView.setTextSize(16);
		mTextView.setTextColor(getResources().getColor(R.color.blue));
		linearLayout.addView(mTextView);

		TextView textView = new TextView(this);
		textView.setTextSize(16);
		textView.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.other));
		workLayout.addView(textView);

		// Custom value input, limited to nine characters with a numeric keypad.
		final EditText valueInput = new EditText(Setting.this);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(9);
		valueInput.setFilters(filters);
		valueInput.setFocusable(true);
		valueInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// Prefills the current duration only when the server's mode type matches this dialog's
		// type, so the power-saving dialog never shows a regular-upload number. A duration of 0
		// shows as empty.
		if (workModeType == REGULAR_UPLOAD) {
			if (type == REGULAR_UPLOAD) {
				valueInput.setText(workModeDuration == 0 ? "" : (workModeDuration + ""));
			}
		} else {
			if (type != REGULAR_UPLOAD) {
				valueInput.setText(workModeDuration == 0 ? "" : (workModeDuration + ""));
			}
		}
		// Wraps the hint in a 14 dp size span so it fits the field.
		SpannableString ss = new SpannableString(hint);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
		ss.setSpan(ass, 0, ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		valueInput.setHint(new SpannedString(ss));// 一定要进行转换,否则属性会消失
		
		workLayout.addView(valueInput);
		workLayout.setLayoutParams(layoutParams1);
		// Hidden by default, and shown only for the custom (negative range) buttons.
		workLayout.setVisibility(View.GONE);
		if (range < 0) {
			workLayout.setVisibility(View.VISIBLE);
		}
		linearLayout.addView(workLayout);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Fixed ranges skip all validation and are sent directly.
							if (range > 0) {
								sendCommand("S168WORKMODE", type + "," + range, 1);
							} else {
								// An empty custom value is rejected with the range hint for the
								// dialog's type.
								if (TextUtils.isEmpty(valueInput.getText().toString().trim())) {
									if (type == REGULAR_UPLOAD)
										Toast.makeText(Setting.this, title + ":" + getResources().getString(R.string.upload_range), Toast.LENGTH_LONG).show();
									else
										Toast.makeText(Setting.this, title + ":" + getResources().getString(R.string.shut_down_range), Toast.LENGTH_LONG).show();
									return;
								}

								// Non-digits, or a value too large for int, throw; the catch then
								// skips sending.
								int inputRange = Integer.parseInt(valueInput.getText().toString().trim());
								if (type == REGULAR_UPLOAD) {
									// Regular upload accepts 60 to 86400 inclusive, e.g. 59 is
									// rejected and 60 sent as "0,60".
									if (inputRange < 60 || inputRange > 86400) {
										Toast.makeText(Setting.this, title + ":" + getResources().getString(R.string.upload_range), Toast.LENGTH_LONG).show();
										return;
									}
								} else {
									// Power saving accepts 5 to 1440 inclusive.
									if (inputRange < 5 || inputRange > 1440) {
										Toast.makeText(Setting.this, title + ":" + getResources().getString(R.string.shut_down_range), Toast.LENGTH_LONG).show();
										return;
									}
								}
								// The type constant goes first, so power saving with 30 sends
								// "1,30".
								sendCommand("S168WORKMODE", type + "," + inputRange, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.create();
				dialog.show();
	}
	
	// 声光设备 SK5
	private void showAcoustoOpticDialog(){
		// Sound-and-light dialog with Close/Open entries. It inverts both ways: SOUND 0 preselects
		// Open, and confirming Close sends 1 while Open sends 0.
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView mTextView = new TextView(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		layoutParams1.setMargins(15, 5, 15, 5);
		mTextView.setLayoutParams(layoutParams1);
		mTextView.setText(R.string.Acousto_optic_equipment_attention);
		mTextView.setTextSize(16);
		mTextView.setTextColor(getResources().getColor(R.color.blue));
		linearLayout.addView(mTextView);

		String[] periods = new String[]{
				getResources().getString(R.string.close),
				getResources().getString(R.string.open),
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
		final Spinner spinner = new Spinner(Setting.this);
		spinner.setAdapter(adapter);
		// A null or non-numeric soundStatus throws; the catch keeps position 0 (Close).
		try {
			if(Integer.parseInt(soundStatus) == 0){
				spinner.setSelection(1);
			}else{
				spinner.setSelection(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		linearLayout.addView(spinner);

		AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
		dialog.setTitle(getResources().getString(R.string.Acousto_optic_equipment)).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							int selectedindex = spinner.getSelectedItemPosition();
							// Position 0 (Close) sends 1 and position 1 (Open) sends 0, the
							// reverse of the lighting dialog.
							sendCommand("S168SOUND", String.valueOf(selectedindex == 0 ? 1 : 0), 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.create();
				dialog.show();
		
	}
	// 定时开关机 SK5
	@SuppressLint("SetTextI18n")
	private void showTimingSwitchDialog(){
		// Timing-switch dialog: an off/on spinner plus a duration in minutes, sent as S168SPOF
		// "switch,duration". The duration must be 60–1440 on confirm, and defaults to 720 when no
		// SPOF value is stored.
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout timingSwitchTime = new LinearLayout(Setting.this);
		timingSwitchTime.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		timingSwitchTime.setLayoutParams(layoutParams);

		TextView mTextView = new TextView(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		layoutParams1.setMargins(15, 5, 15, 5);
		mTextView.setLayoutParams(layoutParams1);
		mTextView.setText(R.string.Shutdown_time_tip);
		mTextView.setTextSize(16);
		mTextView.setTextColor(getResources().getColor(R.color.blue));
		linearLayout.addView(mTextView);
		
		LinearLayout shutdownLayout = new LinearLayout(Setting.this);
		shutdownLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		shutdownLayout.setLayoutParams(pLayoutParams);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.gravity = Gravity.CENTER;
		layoutParams2.setMargins(15, 5, 15, 5);

		TextView textView = new TextView(this);
		textView.setTextSize(16);
		textView.setText(R.string.Shutdown_duration);
		shutdownLayout.addView(textView);

		// Duration field in minutes, up to nine digits, with a numeric keypad.
		final EditText durationInput = new EditText(Setting.this);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(9);
		durationInput.setFilters(filters);
		durationInput.setFocusable(true);
		durationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		durationInput.setHint(getResources().getString(R.string.Shutdown_duration_range));
		// Each edit restarts a 3 s timer. When it fires, a value below 60 is cleared, which nudges
		// the user toward the 60–1440 range before confirm, and the timer ends. The shared
		// inputText holds only the latest text.
		durationInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Stored before the empty check, so clearing the field sets inputText to "" and a
				// pending task then returns without changes.
				inputText = s.toString();
				if(TextUtils.isEmpty(inputText) || s == null){
					return;
				}
				// Each keystroke cancels the pending check, so only the last edit in any 3 s
				// window is examined.
				if(inputTimer != null){
					inputTimer.cancel();
				}
				// The local copy lets the task cancel its own Timer even after inputTimer points
				// to a newer one.
				final Timer timer = inputTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside the task ends the Timer's background thread after this
						// single run.
						timer.cancel();
						// Timer tasks run on a background thread, so the field is changed on the
						// UI thread.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(TextUtils.isEmpty(inputText)){
									return;
								}
								// A value under 60, e.g. "45", is cleared. Values over 1440 are
								// left for the confirm check, and a number too large for int
								// throws here.
								if (Integer.parseInt(inputText) < 60) {
									durationInput.setText("");
								}
							}
						});
					}
				};
				// The check runs 3 s after the last edit.
				inputTimer.schedule(task, 3000);
			}
		});
		
		shutdownLayout.addView(durationInput);
		linearLayout.addView(shutdownLayout);


		// Position 0 is sign-out and position 1 start-up; the position is sent as the first
		// parameter.
		String[] periods = new String[]{
				getResources().getString(R.string.sign_out),
				getResources().getString(R.string.start_up)
		};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, periods);
		final Spinner spinner = new Spinner(Setting.this);
		spinner.setAdapter(adapter);
		linearLayout.addView(spinner);
		
		// A stored value must contain a comma and split into exactly two parts. A value with a
		// comma but a different part count leaves the field empty, not 720.
		if(!TextUtils.isEmpty(timingSwitchText) && timingSwitchText.contains(",")){
			String [] result = timingSwitchText.split(",");
			// Switch 0 selects position 0 and any other number position 1; the duration text is
			// copied as stored.
			if(result.length == 2) {
				spinner.setSelection(Integer.valueOf(result[0]) == 0 ? 0 : 1);
				durationInput.setText(result[1]);
			}
		}else{
			// 720 minutes is 12 hours.
			durationInput.setText(String.valueOf(720));//默认为12*60
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this );
		dialog.setTitle(getResources().getString(R.string.Timing_switch)).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The spinner position is the switch value sent.
							int selectedindex = spinner.getSelectedItemPosition();
							int timingDuration = Integer.parseInt(durationInput.getText().toString());
							// Out-of-range values show the range hint and return without sending;
							// an empty field throws and the catch skips sending.
							if(timingDuration > 1440 || timingDuration < 60){
								Toast.makeText(Setting.this,  getResources().getString(R.string.Shutdown_duration_range), Toast.LENGTH_SHORT).show();
								return;
							}
							// Example: start-up with 720 minutes sends "1,720".
							sendCommand("S168SPOF", selectedindex + "," + timingDuration, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.create();
				dialog.show();
	}

	//SK5 报警提醒--震动
	private void showVibrationOnDialog(){
		// Vibration-alarm On for the shock row; it sends S168GPHONE "1", the same command as the
		// phone-alert Open button.
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView mTextView2 = new TextView(Setting.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		lp.setMargins(5, 5, 5, 5);
		// The SK5 note appears only for 505, 506 and 509; 507 and 508 instead get a larger,
		// indented status line.
		if (model == 505 || model == 506 || model == 509) {
			TextView mTextView = new TextView(Setting.this);
			mTextView.setLayoutParams(lp);
			mTextView.setText(R.string.call_alarm_sk5);
			mTextView.setTextSize(16);
			mTextView.setTextColor(getResources().getColor(R.color.blue));
	
			linearLayout.addView(mTextView);
		}
		
		mTextView2.setLayoutParams(lp);
		mTextView2.setText(R.string.PS_call_the_police);
		mTextView2.setTextSize(16);
		mTextView2.setTextColor(getResources().getColor(R.color.blue));

		TextView mTextView3 = new TextView(Setting.this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.gravity=Gravity.CENTER;
		lp3.setMargins(5, 5, 5, 5);
		mTextView3.setLayoutParams(lp3);
		// lp3 is changed and set again so the 30 px left margin takes effect.
		if (model == 507 || model == 508) {
			lp3.leftMargin = 30;
			mTextView3.setLayoutParams(lp3);
			mTextView3.setTextSize(18);
		}
		mTextView3.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.open));
		linearLayout.addView(mTextView3);

		AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
		dialog.setTitle(R.string.vibration_alarm).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shares the GPHONE value with the phone-alert pair, which is why
						// refreshShockButtons reads policeCall.
						sendCommand("S168GPHONE", "1", 1);
					}
				});
				dialog.create();
				dialog.show();
	}
	
	/**
	 * Vibration-alarm Off; it sends S168GPHONE "0", and for 507 and 508 it indents and enlarges
	 * the status text.
	 */
	private void showVibrationOffDialog(){
		LinearLayout linearLayout = new LinearLayout(Setting.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView mTextView2 = new TextView(Setting.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		lp.setMargins(5, 5, 5, 5);
		if (model == 505 || model == 506 || model == 509) {
			TextView mTextView = new TextView(Setting.this);
			mTextView.setLayoutParams(lp);
			mTextView.setText(R.string.call_alarm_sk5);
			mTextView.setTextSize(16);
			mTextView.setTextColor(getResources().getColor(R.color.blue));
	
			linearLayout.addView(mTextView);
		}
		
		mTextView2.setLayoutParams(lp);
		// Changes the shared lp in place and reapplies it, so the 30 px margin applies only to
		// this status line.
		if (model == 507 || model == 508) {
			lp.leftMargin = 30;
			mTextView2.setLayoutParams(lp);
			mTextView2.setTextSize(18);
		}
		mTextView2.setText(getResources().getString(R.string.selected) + ":" + getResources().getString(R.string.close));
		linearLayout.addView(mTextView2);

		AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this );
		dialog.setTitle(R.string.vibration_alarm).setView(linearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Through the command path: the result is polled and a confirmed change
						// reloads the settings.
						sendCommand("S168GPHONE", "0", 1);
					}
				});
				dialog.create();
				dialog.show();
	}
	
	// LBS / WIFI 过滤
	private void setLbsFilter(int isLBS){
		// Sends UpdateDeviceLBS under lbsRequestCode. onResult treats state 2005 as success and
		// reloads the settings to repaint the LBS pair; any other state shows the failure toast.
		SoapWebService requester = new SoapWebService(this, lbsRequestCode, (String)getResources().getText(R.string.loading), "UpdateDeviceLBS");
		
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("DeviceID", AppConfig.getInstance(Setting.this).getSelectedDevice());
		request.put("LBS", isLBS);
		
		requester.addListener(Setting.this);
		requester.requestAsync(request);
	}
	/**
	 * WiFi counterpart of setLbsFilter, sending UpdateDeviceWIFI under wifiRequestCode.
	 */
	private void setWifiFilter(int isWifi){
		// Shows the loading text while waiting; the reply is routed through the same branch as the
		// LBS reply.
		SoapWebService requester = new SoapWebService(this,wifiRequestCode, (String)getResources().getText(R.string.loading), "UpdateDeviceWIFI");
		
		HashMap<String , Object> request = new HashMap<String, Object>();
		request.put("DeviceID", AppConfig.getInstance(Setting.this).getSelectedDevice());
		request.put("WIFI", isWifi);
		
		requester.addListener(Setting.this);
		requester.requestAsync(request);
	}

	
}
