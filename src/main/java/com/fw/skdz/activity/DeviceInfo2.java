/*
 * Shows the selected device's identity and SIM data and lets the user rename it. onCreate caches
 * the views, hides the name editor and requests GetDeviceDetail, and onResult fills the views and
 * pre-fills the editor. The save button works in two steps on isEditing. The first press shows the
 * editor, the second sends UpdateDevice, and only a 2005 reply restores the read-only name and
 * clears the flag. Tapping the copy row puts the displayed ICCID on the clipboard.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 extends Activity implements View.OnClickListener, SoapWebService.ResultListener {

    /**
     * Set by the first save press and cleared only by a 2005 reply to UpdateDevice.
     */
    private boolean isEditing;
    private TextView deviceNameView;

    private TextView snView;

    private TextView modelView;

    private TextView versionView;

    private TextView operatorView;

    private TextView imeiView;

    private TextView imsiView;

    private TextView iccidView;

    private TextView simView;

    /**
     * Editable copy of the device name, visible only while isEditing is true.
     */
    private EditText nameEdit;
    
    /**
     * Tap target for copying the ICCID shown in iccidView.
     */
    private LinearLayout copyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceinfo2);

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        copyLayout=findViewById(R.id.ll_copy);
        deviceNameView = findViewById(R.id.tv_devicename);
        snView = findViewById(R.id.tv_devicesn);
        modelView = findViewById(R.id.tv_devicemodel);
        versionView = findViewById(R.id.tv_version);
        operatorView = findViewById(R.id.tv_operator);
        imeiView = findViewById(R.id.tv_IMEI);
        imsiView = findViewById(R.id.tv_IMSI);
        iccidView = findViewById(R.id.tv_ICCID);
        simView = findViewById(R.id.tv_SIM);


        nameEdit = findViewById(R.id.et_devicename);
        // Hidden at start so the read-only name shows until the save button is pressed.
        nameEdit.setVisibility(View.GONE);
        copyLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Nothing is copied and no toast appears while the ICCID text is blank after
                // trimming. This happens, for example, before the detail reply arrives.
                if(TextUtils.isEmpty(iccidView.getText().toString().trim())){
                    return;
                }
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(iccidView.getText().toString().trim());//把复制的内容放到剪切板
                Toast.makeText(DeviceInfo2.this,  getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
            }
        });

        // Id 0 is what onResult checks to treat the reply as device detail.
        SoapWebService web = new SoapWebService(this, 0,
                (String) getResources().getText(R.string.loading), "GetDeviceDetail");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
        params.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
        web.addListener(this);
        web.requestAsync(params);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_save:
                // Only the name has an editor on this screen. The first press swaps it in and
                // changes the icon without sending anything.
                if (!isEditing) {

                    deviceNameView.setVisibility(View.GONE);

                    nameEdit.setVisibility(View.VISIBLE);
                    isEditing = true;

                    findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
                } else {
                    // Id 1 routes the reply to the UpdateDevice branch of onResult.
                    SoapWebService web = new SoapWebService(this, 1,
                            (String) getResources().getText(R.string.loading), "UpdateDevice");
                    HashMap<String, Object> params = new HashMap<String, Object>();

                    params.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
                    params.put("DeviceName", nameEdit.getText().toString().trim());
                    // The same UpdateDevice keys as the five-field screen are sent, but these four
                    // carry empty strings because only the name is edited here.
                    params.put("CarNum", "");
                    params.put("PhoneNumbe", "");
                    params.put("CarUserName", "");
                    params.put("CellPhone", "");

                    web.addListener(this);
                    web.requestAsync(params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String action, int id, String result) {
        try {
            JSONObject in = new JSONObject(result);
            int state = in.getInt("state");
            if (id == 0) {// getdevicedetail
                if (state == 0) {
                    deviceNameView.setText(in.getString("name"));
                    snView.setText(in.getString("sn"));
                    modelView.setText(in.getString("ITEM"));
                    versionView.setText(in.getString("VER"));
                    operatorView.setText(in.getString("PLMN"));
                    imeiView.setText(in.getString("IMEI"));
                    imsiView.setText(in.getString("IMSI"));
                    iccidView.setText(in.getString("ICCID"));
                    
                    // The SIM row is only ever made visible here, never hidden, so an empty OWNER
                    // leaves it as the layout set it. A missing OWNER key throws, and nameEdit is
                    // then not pre-filled.
                    if(!TextUtils.isEmpty(in.getString("OWNER"))){
                        findViewById(R.id.rl_SIM).setVisibility(View.VISIBLE);
                        simView.setText(in.getString("OWNER"));
                    }
                   
                    
                    nameEdit.setText(in.getString("name"));
                } else {
                    Toast.makeText(this, R.string.getdataerror, 3000).show();
                }
            } else {// UpdateDevice
                // On 2003 or any state other than 2005, the editor stays open and isEditing stays
                // true, so the user can change the name and press save again.
                if (state == 2003) {
                    Toast.makeText(this, R.string.nickname_exists, 3000).show();
                } else if (state == 2005) {
                    // Displays the trimmed name that was sent, without reloading the details.
                    deviceNameView.setText(nameEdit.getText().toString().trim());
                    deviceNameView.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.saveSucess, 3000).show();
                    findViewById(R.id.button_save).setBackgroundResource(R.drawable.edit);
                    isEditing = false;
                } else {
                    Toast.makeText(this, R.string.savefailed, 3000).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
