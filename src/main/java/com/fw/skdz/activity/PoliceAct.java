/*
 * Shows five alarm switches for the selected device and writes changes back to it. All switches
 * live in one '-'-separated settings string. requestWarnSettings fetches it as task 100, and
 * onResult keeps it in warnSettings and builds one row from each of fields 12, 3, 6, 7 and 5.
 * Toggling a row calls updateAlarmSetting, which edits the matching field, stores the new string
 * and sends it with SetWarn as task 101. On success the rows are rebuilt from that string; on
 * failure the string is fetched again.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;
import com.fw.skdz.adapter.PoliceAdapter;
import com.fw.skdz.bean.PoliceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PoliceAct extends Activity implements SoapWebService.ResultListener {
    /**
     * Rows in fixed order: vibration, SOS, fence entry, fence exit, low power; a row's position
     * selects its field in the settings string.
     */
    private List<PoliceItem> list;


    private PoliceAdapter alarmAdapter;


    private ListView alarmListView;


    /**
     * Raw settings string; empty until the first fetch succeeds.
     */
    private String warnSettings = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_police);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (list == null) {
            list = new ArrayList<PoliceItem>();
        } else {
            list.clear();
        }
        alarmListView = findViewById(R.id.lv);
        alarmAdapter = new PoliceAdapter(this,list);
        alarmListView.setAdapter(alarmAdapter);
        alarmAdapter.setOnActionListener(new PoliceAdapter.OnActionListener() {
            @Override
            public void onAction(Boolean isChecked, final int itemPosition, String itemTitle) {
                // Toggles are ignored until the settings string is loaded, since the edit needs
                // its existing fields.
                if (TextUtils.isEmpty(warnSettings)) {
                    return;
                }
                // Switching on is sent at once; switching off waits for the dialog's confirm
                // button, and cancel only closes the dialog.
                if (isChecked) {
                    updateAlarmSetting(true, itemPosition);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PoliceAct.this);
                    builder.setTitle(itemTitle)
                            .setMessage(getResources().getString(R.string.enable_off_tips))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAlarmSetting(false, itemPosition);
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
        requestWarnSettings();
    }
    /**
     * Writes "1" or "0" into the row's field: position 0 to field 12, 1 to 3, 2 to 6, 3 to 7, 4 to
     * 5, the same map onResult reads. Any other position changes no field, but the string is still
     * sent. Position 0 needs at least 13 fields.
     */
    private void updateAlarmSetting(Boolean isChecked, int position) {
        String[] elements = warnSettings.split("-");
        String warn = "";
        if (position == 0) {
            if (isChecked) {
                elements[12] = "1";
            } else {
                elements[12] = "0";
            }
        } else if (position == 1) {
            if (isChecked) {
                elements[3] = "1";
            } else {
                elements[3] = "0";
            }
        } else if (position == 2) {
            if (isChecked) {
                elements[6] = "1";
            } else {
                elements[6] = "0";
            }
        } else if (position == 3) {
            if (isChecked) {
                elements[7] = "1";
            } else {
                elements[7] = "0";
            }
        } else if (position == 4) {
            if (isChecked) {
                elements[5] = "1";
            } else {
                elements[5] = "0";
            }
        }
        // Rejoins the fields with '-' between them, so fields a, b, c give "a-b-c".
        for (int j = 0; j < elements.length; j++) {
            if (!(j == (elements.length - 1))) {
                warn += (elements[j] + "-");
            } else {
                warn += elements[j];
            }
        }
        // Saved before any reply, so the success branch in onResult rebuilds from the new value.
        warnSettings = warn;
        SoapWebService request = new SoapWebService(this, 101, false, "SetWarn");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("ID", AppConfig.getInstance(this).getSelectedDevice());
        parameters.put("TypeID", 1);
        parameters.put("WarnStr", warnSettings);
        request.addListener(this);
        request.requestAsync(parameters);
    }
    private void requestWarnSettings() {
        // Task id 100 sends the reply to the first branch of onResult.
        SoapWebService request = new SoapWebService(this, 100, true, "GetWarnSetByB5");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
        request.addListener(this);
        request.requestSyncCallback(parameters);
    }
    @Override
    public void onResult(String action, int taskId, String result) {
        // Task 100 carries the fetched settings; task 101 is the reply to a change.
        if (taskId == 100) {
            try {
                JSONObject json = new JSONObject(result);
                int state = json.getInt("state");
                if (state == 0) {
                    warnSettings = json.getString("warnStr");
                    String elements[] = warnSettings.split("-");
                    // Fewer than 13 fields leaves the rows as they were, though warnSettings
                    // already holds the short string.
                    if (elements.length < 13) {
                        return;
                    }
                    // Rows are rebuilt from scratch, so this order must match the positions used
                    // in updateAlarmSetting.
                    list.clear();

                    /**********************震动设置**********************/
                    final PoliceItem shock = new PoliceItem();
                    // Only the exact text "1" counts as on; any other value shows the switch off.
                    if (elements[12].equals("1")) {
                        shock.setChecked(true);
                    } else {
                        shock.setChecked(false);
                    }
                    shock.setIconRes(R.drawable.setting_vibration);
                    shock.setTitle(getResources().getString(R.string.vibration_alarm));
                    list.add(shock);


                    /**********************SOS报警设置**********************/
                    final PoliceItem sosAlert = new PoliceItem();
                    if (elements[3].equals("1")) {
                        sosAlert.setChecked(true);
                    } else {
                        sosAlert.setChecked(false);
                    }
                    sosAlert.setIconRes(R.drawable.setting_sos);
                    sosAlert.setTitle(getResources().getString(R.string.SOS_alarm));
                    list.add(sosAlert);

                    /**********************电子围栏进入报警**********************/
                    final PoliceItem fenceAlarmIn = new PoliceItem();
                    if (elements[6].equals("1")) {
                        fenceAlarmIn.setChecked(true);
                    } else {
                        fenceAlarmIn.setChecked(false);
                    }
                    fenceAlarmIn.setIconRes(R.drawable.into_fence_icon);
                    fenceAlarmIn.setTitle(getResources().getString(R.string.Alarm_when_entering_the_fence));
                    list.add(fenceAlarmIn);

                    /**********************电子围栏离开报警**********************/
                    final PoliceItem fenceAlarmOut = new PoliceItem();
                    if (elements[7].equals("1")) {
                        fenceAlarmOut.setChecked(true);
                    } else {
                        fenceAlarmOut.setChecked(false);
                    }
                    fenceAlarmOut.setIconRes(R.drawable.out_fance_icon);
                    fenceAlarmOut.setTitle(getResources().getString(R.string.Alarm_for_exit_fence));
                    list.add(fenceAlarmOut);

                    /**********************低电报警**********************/
                    final PoliceItem lowEnergyAlarm = new PoliceItem();
                    if (elements[5].equals("1")) {
                        lowEnergyAlarm.setChecked(true);
                    } else {
                        lowEnergyAlarm.setChecked(false);
                    }
                    lowEnergyAlarm.setIconRes(R.drawable.low_power_icon);
                    lowEnergyAlarm.setTitle(getResources().getString(R.string.Low_power_alarm));
                    list.add(lowEnergyAlarm);

                    // The adapter is notified on the UI thread so the list redraws with the
                    // rebuilt rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alarmAdapter.notifyDataSetChanged();
                        }
                    });
                }else if (state == 2002) {
                    // State 2002 shows a no-result message; any other non-zero state shows a
                    // general load error.
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskId == 101) {
            try {
                JSONObject json = new JSONObject(result);
                int state = json.getInt("state");
                if (state == 0) {
                    // Rebuilds from the local warnSettings that updateAlarmSetting already
                    // changed, not from the reply.
                    String elements[] = warnSettings.split("-");
                    if (elements.length < 13) {
                        return;
                    }
                    // Same five rows and fields as the task 100 branch; both must stay in step
                    // with updateAlarmSetting.
                    list.clear();

                    /**********************震动设置**********************/
                    final PoliceItem shock = new PoliceItem();
                    if (elements[12].equals("1")) {
                        shock.setChecked(true);
                    } else {
                        shock.setChecked(false);
                    }
                    shock.setIconRes(R.drawable.setting_vibration);
                    shock.setTitle(getResources().getString(R.string.vibration_alarm));
                    list.add(shock);

                    /**********************SOS报警设置**********************/
                    final PoliceItem sosAlert = new PoliceItem();
                    if (elements[3].equals("1")) {
                        sosAlert.setChecked(true);
                    } else {
                        sosAlert.setChecked(false);
                    }
                    sosAlert.setIconRes(R.drawable.setting_sos);
                    sosAlert.setTitle(getResources().getString(R.string.SOS_alarm));
                    list.add(sosAlert);

                    /**********************电子围栏进入报警**********************/
                    final PoliceItem fenceAlarmIn = new PoliceItem();
                    if (elements[6].equals("1")) {
                        fenceAlarmIn.setChecked(true);
                    } else {
                        fenceAlarmIn.setChecked(false);
                    }
                    fenceAlarmIn.setIconRes(R.drawable.into_fence_icon);
                    fenceAlarmIn.setTitle(getResources().getString(R.string.Alarm_when_entering_the_fence));
                    list.add(fenceAlarmIn);

                    /**********************电子围栏离开报警**********************/
                    final PoliceItem fenceAlarmOut = new PoliceItem();
                    if (elements[7].equals("1")) {
                        fenceAlarmOut.setChecked(true);
                    } else {
                        fenceAlarmOut.setChecked(false);
                    }
                    fenceAlarmOut.setIconRes(R.drawable.out_fance_icon);
                    fenceAlarmOut.setTitle(getResources().getString(R.string.Alarm_for_exit_fence));
                    list.add(fenceAlarmOut);

                    /**********************低电报警**********************/
                    final PoliceItem lowEnergyAlarm = new PoliceItem();
                    if (elements[5].equals("1")) {
                        lowEnergyAlarm.setChecked(true);
                    } else {
                        lowEnergyAlarm.setChecked(false);
                    }
                    lowEnergyAlarm.setIconRes(R.drawable.low_power_icon);
                    lowEnergyAlarm.setTitle(getResources().getString(R.string.Low_power_alarm));
                    list.add(lowEnergyAlarm);

                    // Here the rebuilt list is handed over through setList rather than
                    // notifyDataSetChanged.
                    alarmAdapter.setList(list);
                    Toast.makeText(this,  getResources().getString(R.string.commandsendsuccess), Toast.LENGTH_SHORT).show();
                } else {
                    // Shown for any non-zero state, before the settings are fetched again.
                    Toast.makeText(this,  getResources().getString(R.string.command_send_failed), Toast.LENGTH_SHORT).show();
                    // Reads the stored string back, so the rejected change is not sent later.
                    requestWarnSettings();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
