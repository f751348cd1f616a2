/*
 * Lets the user switch alarm alerts and their sound and vibration on or off, and sends each change
 * to the server. The three boxes are seeded from AppConfig, and the sound and vibration boxes are
 * forced off and disabled while the main alert box is unchecked. Every change calls save(), which
 * packs the box states into one dash-separated string and sends it as a SetWarn request through
 * SoapWebService. onResult writes the boxes back into AppConfig only when the reply's state is 0.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener,SoapWebService.ResultListener{
	CheckBox alarmAlertCheckBox;
	CheckBox alertSoundCheckBox;
	CheckBox alertVibrationCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				AlarmSet.this.finish();
			}
		});
		alarmAlertCheckBox = findViewById(R.id.checkBox_alarmAlert);
		alertSoundCheckBox = findViewById(R.id.checkBox_alertSound);
		alertVibrationCheckBox = findViewById(R.id.checkBox_alertVibration);
		alarmAlertCheckBox.setChecked(AppConfig.getInstance(AlarmSet.this).isAlarmAlert());
		alertSoundCheckBox.setChecked(AppConfig.getInstance(AlarmSet.this).isAlertSound());
		alertVibrationCheckBox.setChecked(AppConfig.getInstance(AlarmSet.this).isAlertVibration());
		// This runs before the listeners are attached below, so forcing the two boxes off while
		// seeding the screen sends no request.
		if(!alarmAlertCheckBox.isChecked()){
			alertSoundCheckBox.setChecked(false);
			alertVibrationCheckBox.setChecked(false);
			alertSoundCheckBox.setEnabled(false);
			alertVibrationCheckBox.setEnabled(false);
		}
		alarmAlertCheckBox.setOnCheckedChangeListener(this);
		alertSoundCheckBox.setOnCheckedChangeListener(this);
		alertVibrationCheckBox.setOnCheckedChangeListener(this);
	}
	/**
	 * All three boxes share this listener. Unchecking the main box calls setChecked(false) on the
	 * other two, which runs this method again for each box that changes, so one tap can send
	 * several SetWarn requests.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!alarmAlertCheckBox.isChecked()){
			alertSoundCheckBox.setChecked(false);
			alertVibrationCheckBox.setChecked(false);
			alertSoundCheckBox.setEnabled(false);
			alertVibrationCheckBox.setEnabled(false);
		}else{
			alertSoundCheckBox.setEnabled(true);
			alertVibrationCheckBox.setEnabled(true);
		}
		save();
	}
	private void save(){
		SoapWebService service = new SoapWebService(AlarmSet.this, 1, (String)this.getResources().getText(R.string.loading), "SetWarn");
		HashMap<String,Object> params = new HashMap<String,Object>();		
		// Login type 0 sends the user id and any other type sends the selected device id; TypeID
		// tells the server which kind of id it got.
		if(AppConfig.getInstance(AlarmSet.this).getLoginType()==0){
			params.put("ID",AppConfig.getInstance(AlarmSet.this).getUserId());
		}else{
			params.put("ID",AppConfig.getInstance(AlarmSet.this).getSelectedDevice());
		}
		params.put("TypeID",AppConfig.getInstance(AlarmSet.this).getLoginType());
		
		// The first three fields come from the boxes and the ten after them are fixed at 1. Alert
		// on, sound off and vibration on gives "1-0-1-1-1-1-1-1-1-1-1-1-1".
		params.put("WarnStr", 
				(alarmAlertCheckBox.isChecked() ? "1" : "0") +
				"-"+
				(alertSoundCheckBox.isChecked() ? "1" : "0")+
				"-"+
				(alertVibrationCheckBox.isChecked() ? "1" : "0")+
				"-1-1-1-1-1-1-1-1-1-1"
		);
		service.addListener(this);
		service.requestAsync(params);
	}
	@Override
	public void onResult(String methodName, int taskId, String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			if (jsonResult.getInt("state") == 0) {
				// Local settings are taken from the boxes as they are when the reply arrives. An
				// unparsable reply shows the error toast.
				AppConfig.getInstance(AlarmSet.this).setAlarmSet("0000");
				AppConfig.getInstance(AlarmSet.this).setAlarmAlert(alarmAlertCheckBox.isChecked());
				AppConfig.getInstance(AlarmSet.this).setAlertSound(alertSoundCheckBox.isChecked());
				AppConfig.getInstance(AlarmSet.this).setAlertVibration(alertVibrationCheckBox.isChecked());
				Toast.makeText(AlarmSet.this, R.string.saveSucess, 3000).show();				
			}
			else {
				Toast.makeText(AlarmSet.this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(AlarmSet.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
		}
	}
}
