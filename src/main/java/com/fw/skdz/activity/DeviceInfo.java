/*
 * Shows the selected device's details and lets the user edit five of them in place. onCreate hides
 * the EditTexts and requests GetDeviceDetail, and onResult fills both the read-only TextViews and
 * the EditTexts from that reply. The save button acts on isEditing. The first press swaps the
 * TextViews for the EditTexts. The second press sends UpdateDevice with the edited values. Only a
 * reply with state 2005 copies those values back into the TextViews and leaves edit mode. Both
 * requests share onResult, which tells them apart by the id each SoapWebService was built with.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Activity implements SoapWebService.ResultListener{
	/**
	 * True from the first save-button press until a 2005 reply to UpdateDevice arrives. It decides
	 * whether the button opens the editors or submits them.
	 */
	private boolean isEditing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The first press only switches views and changes the icon; nothing is sent. The
				// EditTexts were pre-filled from the detail reply, so editing starts from the
				// current values.
				if (!isEditing){
					findViewById(R.id.textView_devicecarno).setVisibility(View.GONE);
					findViewById(R.id.textView_devicename).setVisibility(View.GONE);
					findViewById(R.id.textView_devicephone).setVisibility(View.GONE);
					findViewById(R.id.textView_devicecontact).setVisibility(View.GONE);
					findViewById(R.id.textView_devicecontactphone).setVisibility(View.GONE);
					findViewById(R.id.editText_devicecarno).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicename).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicephone).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicecontact).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicecontactphone).setVisibility(View.VISIBLE);
					isEditing = true;
					
					findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
				}else{
					// Built with id 1 so that onResult takes the UpdateDevice branch rather than
					// the detail branch.
					SoapWebService web = new SoapWebService(DeviceInfo.this,1,(String) getResources().getText(R.string.loading),"UpdateDevice");
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					// Every value below is trimmed before sending, so "  AB " goes out as "AB".
					// DeviceID is the same AppConfig device that the detail request loaded.
					params.put("DeviceID", AppConfig.getInstance(DeviceInfo.this).getSelectedDevice());
					params.put("DeviceName", ((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					params.put("CarNum",((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					params.put("PhoneNumbe", ((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					params.put("CarUserName", ((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					params.put("CellPhone",((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
					
					web.addListener(DeviceInfo.this);
					web.requestAsync(params);
				}
			}
		});
		
		// The edit fields start hidden so the screen opens read-only. onResult fills them in
		// later.
		findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
		findViewById(R.id.editText_devicename).setVisibility(View.GONE);
		findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
		findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
		findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
		
		// Id 0 is what onResult tests to treat the reply as device detail. The device id and the
		// configured time zone are sent.
		SoapWebService web = new SoapWebService(this,0,(String) getResources().getText(R.string.loading),"GetDeviceDetail");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
		params.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
		web.addListener(this);
		web.requestAsync(params);
	}

	@Override
	public void onResult(String action, int id,String result) {
		try {
			// Any JSONException, such as a missing key, aborts the rest of the branch. For
			// example, if "type" were absent, the TextViews after it and every EditText would keep
			// their old text.
			JSONObject in = new JSONObject(result);
			int state = in.getInt("state");
			if(id == 0){//getdevicedetail
				if(state == 0){
					((TextView)findViewById(R.id.textView_devicename)).setText(in.getString("name"));
					((TextView)findViewById(R.id.textView_devicesn)).setText(in.getString("sn"));
					((TextView)findViewById(R.id.textView_deviceexpreid)).setText(in.getString("hireExpireTime"));
					((TextView)findViewById(R.id.textView_devicemodel)).setText(in.getString("type"));
					((TextView)findViewById(R.id.textView_devicephone)).setText(in.getString("phone"));
					((TextView)findViewById(R.id.textView_devicecontact)).setText(in.getString("userName"));
					((TextView)findViewById(R.id.textView_devicecontactphone)).setText(in.getString("cellPhone"));
					((TextView)findViewById(R.id.textView_devicecarno)).setText(in.getString("carNum"));
					
					((EditText)findViewById(R.id.editText_devicename)).setText(in.getString("name"));
					((EditText)findViewById(R.id.editText_devicephone)).setText(in.getString("phone"));
					((EditText)findViewById(R.id.editText_devicecontact)).setText(in.getString("userName"));
					((EditText)findViewById(R.id.editText_devicecontactphone)).setText(in.getString("cellPhone"));
					((EditText)findViewById(R.id.editText_devicecarno)).setText(in.getString("carNum"));
				}else{
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			}else{//UpdateDevice
				// 2003 shows the nickname-exists message, 2005 counts as success, and any other
				// state shows the failure toast. In both failure cases isEditing stays true and
				// the editors stay open, so the user can correct the values and press save again.
				if(state == 2003){
					Toast.makeText(this, R.string.nickname_exists, 3000).show();
				}else if(state == 2005){
					((TextView)findViewById(R.id.textView_devicecarno)).setText(((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicename)).setText(((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicephone)).setText(((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontact)).setText(((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontactphone)).setText(((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
					
					// The TextViews were just given the trimmed edited values, which is exactly
					// what was sent, without fetching the detail again. These lines then swap the
					// views back to read-only.
					findViewById(R.id.textView_devicecarno).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicename).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicephone).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicecontact).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicecontactphone).setVisibility(View.VISIBLE);
					
					findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
					findViewById(R.id.editText_devicename).setVisibility(View.GONE);
					findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
					findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
					findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
					Toast.makeText(this, R.string.saveSucess, 3000).show();
					findViewById(R.id.button_save).setBackgroundResource(R.drawable.edit);
					// Clearing the flag makes the next button press open the editors instead of
					// submitting.
					isEditing = false;
				}else{
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
