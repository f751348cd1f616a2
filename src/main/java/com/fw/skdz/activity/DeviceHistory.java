/*
 * Lets the user pick a time range for the selected device's track (today, yesterday or a custom
 * range) and starts playback of it. The device model code comes from the cached device list or
 * from AppConfig, and it decides which options are shown and what is sent. The range is held in
 * startTime and endTime, with startCalendar and endCalendar kept in step. The radio buttons, the
 * time dialogs and the CalendarView results all update both. A search checks that the start does
 * not follow the end and that the span is at most one day. For map types 11 and 12 it then opens
 * Web with a playback page. For other map types it sends GetDevicesHistory, and onResult hands a
 * non-empty reply to DeviceHistoryView.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.Application;
import com.fw.gps.util.SoapWebService;
import com.fw.map.MapFragment2;
import com.fw.skdz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistory extends Activity implements View.OnClickListener, SoapWebService.ResultListener {
	private RadioButton todayRadio;
	private RadioButton yesterdayRadio;
	private RadioButton customRadio;
	private EditText startDateEdit;
	private EditText startTimeEdit;
	private EditText endDateEdit;
	private EditText endTimeEdit;
	private CheckBox showLbsCheckBox;
	private CheckBox showLineCheckBox;
	private Button searchButton;
	
	/**
	 * The range a search uses. onCreate ends by selecting "today", which sets both, so they are
	 * non-null before the search button can be tapped.
	 */
	private Date startTime;
	private Date endTime;
	
	/**
	 * Working copies for the date and time pickers: each picker edits the calendar and then copies
	 * it back into startTime or endTime.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	
	/**
	 * Uses the same pattern as the "Date" strings CalendarView returns, so onActivityResult can
	 * parse them.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Stays 0 when login type 0 finds no cached entry for the selected device.
	 */
	int model;

    /**
     * Tell onActivityResult whether a CalendarView result is for the start field or the end field.
     */
    private final int REQUEST_START_DATE = 0;
    private final int REQUEST_END_DATE = 1;

    private String startDate;
    private String endDate;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);
    	// With login type 0, the cached device array is searched for the entry whose id matches
    	// the selected device. An entry that fails to parse is logged and skipped.
    	if(AppConfig.getInstance(DeviceHistory.this).getLoginType() == 0){
    		for(int i=0;i<Application.getCachedArray().length();i++){
        		try {
					JSONObject dataJson = Application.getCachedArray().getJSONObject(i);
					if(AppConfig.getInstance(DeviceHistory.this).getSelectedDevice() == dataJson.getInt("id")){
						model = dataJson.getInt("model");
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        	}
    	}else{
    		model = AppConfig.getInstance(DeviceHistory.this).getSelectedDeviceModel();
    	}
    		
    	// For 502 and 504 the LBS box is hidden, and the search always sends LBS as "1" for those
    	// models. The codes in the next test hide the line option instead.
    	if(model == 502 || model == 504){
    		findViewById(R.id.checkBox_ShowLbs).setVisibility(View.GONE);
			findViewById(R.id.textView_ShowLbs).setVisibility(View.GONE);
		} else if (model == 23 || model == 90 || model == 505 || model == 506 || model == 507 || model == 508) {
			findViewById(R.id.checkBox_ShowLine).setVisibility(View.GONE);
			findViewById(R.id.textView_ShowLine).setVisibility(View.GONE);
		}
    	if (model == 505 || model == 506 || model == 507 || model == 507 || model == 508 || model == 509) {
			findViewById(R.id.textView_historySearch_note_sk5).setVisibility(View.VISIBLE);
    	} else {
			findViewById(R.id.textView_historySearch_note_sk5).setVisibility(View.GONE);
    	}
    	if(model == 509){
    		findViewById(R.id.checkBox_ShowLine).setVisibility(View.GONE);
			findViewById(R.id.textView_ShowLine).setVisibility(View.GONE);
    	}
    	findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
        //init view
        todayRadio = findViewById(R.id.radioButton_today);
        yesterdayRadio = findViewById(R.id.radioButton_yesterday);
        customRadio = findViewById(R.id.radioButton_customer);
        showLbsCheckBox = findViewById(R.id.checkBox_ShowLbs);
        showLineCheckBox = findViewById(R.id.checkBox_ShowLine);
        // Models 23 and 90 always start with the line box checked, and the search never stores
        // their choice as rememberLine.
        if(model == 23 || model == 90){
        	showLineCheckBox.setChecked(true);
        }else{
        	showLineCheckBox.setChecked(AppConfig.getInstance(DeviceHistory.this).isRememberLine());
        }     
        
        //init events
        todayRadio.setOnClickListener(this);
        yesterdayRadio.setOnClickListener(this);
        customRadio.setOnClickListener(this);
        searchButton = findViewById(R.id.mychildhistory_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Only a strictly later start is rejected; equal times pass.
				if (startTime.after(endTime)) {
					AlertDialog dialog = new AlertDialog.Builder(DeviceHistory.this).setTitle(
							R.string.waring).setMessage(R.string.waring_start_time_is_after_end).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).create();
					dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
					
					return;
				}
				// Span in days as a double. Exactly 24 hours gives 1.0 and passes, while 00:00:00
				// to 00:00:59 on the next day gives about 1.0007 and is rejected.
				double dayBetween = (endTime.getTime() - startTime.getTime()) / (24 * 60 * 60 * 1000.0);
				if (dayBetween > 1) {
					AlertDialog dialog = new AlertDialog.Builder(DeviceHistory.this).setTitle(
							R.string.waring).setMessage(R.string.waring_time).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
							}).create();
					dialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
					
					return;
				}
				String showLbs;
				if(model == 502 || model == 504){
					showLbs = "1";
				}else{
					showLbs = showLbsCheckBox.isChecked() ? "1":"0";
				}
				// Map types 11 and 12 open Web with a playback page address built from the device
				// id, the range in dashed format and the LBS flag. Only the LBS preference is
				// saved on this path, not the line preference.
				if(AppConfig.getInstance(DeviceHistory.this).getMapType()==11){
					Intent intent = new Intent();
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
					intent.putExtra("url", "http://www.tracker-service.example:8089/webapp/playback.html?did="+
					AppConfig.getInstance(DeviceHistory.this).getSelectedDevice()+
					"&stime="+dateTimeFormat.format(startTime)+
					"&etime="+dateTimeFormat.format(endTime)+
					"&tz=China Standard Time"+
					"&isLBS="+showLbs+
					"&t=zh-Cn"+"&key=YOUR_API_KEY"
				);
					intent.putExtra("title", DeviceHistory.this.getResources().getString(R.string.History));
					AppConfig.getInstance(DeviceHistory.this).setRememberLBS(showLbsCheckBox.isChecked());
					intent.setClass(DeviceHistory.this, Web.class);
					startActivity(intent);
				}else if(AppConfig.getInstance(DeviceHistory.this).getMapType()==12){
					Intent intent = new Intent();
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
					intent.putExtra("url", "http://www.tracker-service.example:8089/webapp/playback-tdt.html?did="+
					AppConfig.getInstance(DeviceHistory.this).getSelectedDevice()+
					"&stime="+dateTimeFormat.format(startTime)+
					"&etime="+dateTimeFormat.format(endTime)+
					"&tz=China Standard Time"+
					"&isLBS="+showLbs+
					"&t=zh-Cn"+"&key=YOUR_API_KEY"
				);
					intent.putExtra("title", DeviceHistory.this.getResources().getString(R.string.History));
					AppConfig.getInstance(DeviceHistory.this).setRememberLBS(showLbsCheckBox.isChecked());
					intent.setClass(DeviceHistory.this, Web.class);
					startActivity(intent);
				}else{
					// Any other map type asks for the track over SOAP, and the reply arrives in
					// onResult.
					SoapWebService service = new SoapWebService(DeviceHistory.this, 0,true, "GetDevicesHistory");
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("DeviceID", AppConfig.getInstance(DeviceHistory.this).getSelectedDevice());
					params.put("StartTime", dateTimeFormat.format(startTime));
					params.put("EndTime", dateTimeFormat.format(endTime));
					params.put("TimeZones", AppConfig.getInstance(DeviceHistory.this).getTimeZone());
				
					if(model == 502 || model == 504){
						params.put("ShowLBS", "1");
					}else{
						params.put("ShowLBS", showLbsCheckBox.isChecked() ? "1":"0");
					}
					// The LBS box state is stored even for models 502 and 504, where the box is
					// hidden and the request ignores it.
					AppConfig.getInstance(DeviceHistory.this).setRememberLBS(showLbsCheckBox.isChecked());
					if (model != 23 && model != 90) {
						AppConfig.getInstance(DeviceHistory.this).setRememberLine(showLineCheckBox.isChecked());
					}
					params.put("MapType", MapFragment2.getMapTypeName());
					params.put("SelectCount", 10000);
					service.addListener(DeviceHistory.this);
					service.requestAsync(params);
				}
			}
        });
		startDateEdit = findViewById(R.id.mychildhistory_editText_startdate);
		startTimeEdit =  findViewById(R.id.mychildhistory_editText_starttime);
		endDateEdit = findViewById(R.id.mychildhistory_editText_enddate);
		endTimeEdit =  findViewById(R.id.mychildhistory_editText_endtime);

		// The fields cannot take focus, so a tap runs their click listeners to open pickers
		// instead of a keyboard.
		startDateEdit.setCursorVisible(false);
		startDateEdit.setFocusable(false);
		startDateEdit.setFocusableInTouchMode(false);
		startTimeEdit.setCursorVisible(false);
		startTimeEdit.setFocusable(false);
		startTimeEdit.setFocusableInTouchMode(false);
		endDateEdit.setCursorVisible(false);
		endDateEdit.setFocusable(false);
		endDateEdit.setFocusableInTouchMode(false);
		endTimeEdit.setCursorVisible(false);
		endTimeEdit.setFocusable(false);
		endTimeEdit.setFocusableInTouchMode(false);
		
		// A limit of 0 puts no maximum on the calendar; the picked date comes back under
		// REQUEST_START_DATE.
		startDateEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(DeviceHistory.this,
                        CalendarView.class);
                intent.putExtra("limit", 0);
                startActivityForResult(intent, REQUEST_START_DATE);
			}
		});
		
		startTimeEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog dialog = new TimePickerDialog(DeviceHistory.this, R.style.DialgTheme, new TimePickerDialog.OnTimeSetListener(){

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Only the hour and minute change, so the day chosen earlier and the
						// previous seconds are kept.
						startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						startCalendar.set(Calendar.MINUTE, minute);
						startTime = startCalendar.getTime();
						startTimeEdit.setText(timeFormat.format(startTime));
					}
				}, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);				
				dialog.show();
			}
		});
		
		endDateEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DeviceHistory.this,
                        CalendarView.class);
                intent.putExtra("limit", 0);
                startActivityForResult(intent, REQUEST_END_DATE);
			}
		});
		
		endTimeEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog dialog = new TimePickerDialog(DeviceHistory.this, R.style.DialgTheme, new TimePickerDialog.OnTimeSetListener(){

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						endCalendar.set(Calendar.MINUTE, minute);
						endTime = endCalendar.getTime();
						endTimeEdit.setText(timeFormat.format(endTime));
					}
				}, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);				
				dialog.show();
			}
		});
		
		// default check today
		onClick(todayRadio);
    }

	@Override
	public void onClick(View v) {
		// Start is midnight today and end is now, with its seconds set to 59. At 14:32:10 the
		// range is 00:00:00 to 14:32:59.
		if (v == todayRadio) {
			todayRadio.setChecked(true);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(false);
			
			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);
			
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);			
			endTime = new Date();
			endTime.setSeconds(59);
		
			startDateEdit.setText(dateFormat.format(startTime));
			startTimeEdit.setText(timeFormat.format(startTime));
			endDateEdit.setText(dateFormat.format(endTime));
			endTimeEdit.setText(timeFormat.format(endTime));
			
			startCalendar.setTime(startTime);
			endCalendar.setTime(endTime);
		}else if (v == yesterdayRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(true);
			customRadio.setChecked(false);
			
			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);
			
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);			
			endTime = new Date();
			endTime.setHours(23);
			endTime.setMinutes(59);
			endTime.setSeconds(59);
		
			startCalendar.setTime(startTime);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
			endCalendar.setTime(endTime);
			endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			startTime = startCalendar.getTime();
			endTime = endCalendar.getTime();
			startDateEdit.setText(dateFormat.format(startTime));
			startTimeEdit.setText(timeFormat.format(startTime));
			endDateEdit.setText(dateFormat.format(endTime));
			endTimeEdit.setText(timeFormat.format(endTime));
		} else if (v == customRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(true);
			
			startDateEdit.setEnabled(true);
			startTimeEdit.setEnabled(true);
			endDateEdit.setEnabled(true);
			endTimeEdit.setEnabled(true);
		}
	}

	/**
	 * A non-zero state counts as zero devices and shows the no-result toast. A reply that fails to
	 * parse is only logged, and nothing is shown.
	 */
	@Override
	public void onResult(String methodName, int id, String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			int count = 0;
			if (jsonResult.getInt("state") == 0) {
				count = jsonResult.getJSONArray("devices").length();
			}
			
			if (count == 0) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this, DeviceHistoryView.class);
				AppConfig.getInstance(this);
				// The raw reply is passed through the static AppConfig.historyReply and not in
				// the intent.
				AppConfig.historyReply = result;
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        switch (requestCode) {

            // Both ends move to the picked day, the start keeps its hour and minute, and the end
            // is set to 23:59 on the same day. With a start time of 08:30, picking day D gives D
            // 08:30 to D 23:59, within the one-day limit.
            case REQUEST_START_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    startDate = intent.getStringExtra("Date");
                    try {
						Date date = dateFormat.parse(startDate);
						startCalendar.setTime(date);
						endCalendar.setTime(date);
						
						startCalendar.set(Calendar.HOUR_OF_DAY, startTime.getHours());
						startCalendar.set(Calendar.MINUTE, startTime.getMinutes());
						endCalendar.set(Calendar.HOUR_OF_DAY, 23);
						endCalendar.set(Calendar.MINUTE, 59);
						
						startTime = startCalendar.getTime();
						endTime = endCalendar.getTime();
						
						startDateEdit.setText(startDate);
						endDateEdit.setText(startDate);
						endTimeEdit.setText(timeFormat.format(endTime));
					} catch (ParseException e) {
						e.printStackTrace();
					}
                }
                break;
            // Only the end moves, keeping its hour and minute. An end before the start or more
            // than a day after it is caught when the search runs.
            case REQUEST_END_DATE:
                if (resultCode == Activity.RESULT_OK) {
                    endDate = intent.getStringExtra("Date");
                    try {
						Date date = dateFormat.parse(endDate);
						
						endCalendar.setTime(date);
						
						endCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
						endCalendar.set(Calendar.MINUTE, endTime.getMinutes());
						
						endTime = endCalendar.getTime();
						
						endDateEdit.setText(endDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
                }
                break;
        }
    }
}
