/*
 * Runs the login screen: it restores saved credentials and the map choice, enforces privacy-policy
 * consent, and sends a "LoginByIphone3" request built from the entered name, password and the
 * device's GMT offset. Both web calls report back through onResult, and resultId tells them apart.
 * Id 0 is the login reply, which goes to processLoginInfo. An account login there issues a
 * "GetDeviceList" call as id 1, whose reply picks the selected device and opens Main; a device
 * login opens Home directly. AppConfig is the shared state that every step reads and writes, and
 * the Main, Home and map screens later depend on it.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.StartupHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.map.MapFragment2;
import com.fw.skdz.R;
import com.zxing.activity.CaptureActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Login extends Activity implements View.OnClickListener,
        SoapWebService.ResultListener {

    /**
     * Holds the whole login or device-list reply at first; during a successful login it is
     * replaced by the inner userInfo or deviceInfo object before it goes to processLoginInfo.
     */
    JSONObject responseJson;

    private EditText userNameEdit;

    private EditText passwordEdit;

    private Spinner mapTypeSpinner;

    private CheckBox rememberCheckBox;
    
    private Button loginButton;

    /**
     * Request code passed to the scan screen; onActivityResult accepts only results that carry
     * this code.
     */
    private int scanRequestCode = 1;
    
    /**
     * Set by showProgressHandler and dismissed by dismissProgressHandler; each show message
     * creates a new dialog, so dismiss only reaches the one created last.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Time of the last accepted login click in milliseconds, used by onClick to drop clicks that
     * come less than 1000 ms apart.
     */
    private long lastClickTime = 0L;
    
    /**
     * Opens a spinner-style loading dialog that can't be cancelled; the work runs inside a catch,
     * so a failure such as a finished activity is only printed.
     */
    private Handler showProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                progressDialog = new ProgressDialog(Login.this);
                progressDialog.setMessage(getResources().getString(
                        R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Closes the most recent loading dialog if one was created; a message with no dialog shown
     * does nothing.
     */
    private Handler dismissProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Shows the network-error toast on the handler's thread, so background code can report a
     * failure by sending a message.
     */
    private Handler internetErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                Toast.makeText(Login.this, R.string.waring_internet_error,
                        3000).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * Builds the form from AppConfig: map type, remember flag and the stored name and password.
     * Chinese-locale users who have not yet accepted the privacy policy get a modal prompt.
     * Listeners are then wired for the login button, the editor's done action and the scan icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login);
        View account = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        TextView tv = account.findViewById(R.id.tab_item_view_textview);
        ImageView iv = account.findViewById(R.id.tab_item_view_imageview);
        iv.setImageResource(R.drawable.login_tab_account);
        tv.setText(R.string.loginbyUserName);
        
        View device = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        tv = device.findViewById(R.id.tab_item_view_textview);
        iv = device.findViewById(R.id.tab_item_view_imageview);
        iv.setImageResource(R.drawable.login_tab_car);
        tv.setText(R.string.loginbyPlate);

        userNameEdit   = findViewById(R.id.editText_UserName);

        passwordEdit  = findViewById(R.id.editText_Password);

        mapTypeSpinner = findViewById(R.id.spinner_mapType);

        // 地图类型
        String[] adapterStr = new String[3];
        // Spinner positions are fixed: 0, 1 and 2. The selection listener below turns them into
        // stored map types 1, 2 and 12, so the order here must match that mapping.
        adapterStr[0] = getResources().getString(R.string.googleMap);
        adapterStr[1] = getResources().getString(R.string.baiduMap);
        adapterStr[2] = getResources().getString(R.string.tian_map);
        SpinnerAdapter adapterMap = new ArrayAdapter<String>(Login.this,
                android.R.layout.simple_spinner_item, adapterStr);

        mapTypeSpinner.setAdapter(adapterMap);
        // A stored type below 10 selects position type-1, for example 2 selects position 1, and 12
        // selects position 2. A type of zero or below, meaning none saved yet, falls to the locale
        // default in the else branch.
        if (AppConfig.getInstance(Login.this).getMapType() > 0
                && mapTypeSpinner.getCount() > 1) {
            if (AppConfig.getInstance(this).getMapType() < 10) {
                mapTypeSpinner.setSelection(AppConfig.getInstance(this).getMapType()-1);
            } else if (AppConfig.getInstance(this).getMapType() == 12) {
                // 天地图
                mapTypeSpinner.setSelection(2);
            }
        } else {
            // Any locale string containing "zh" defaults to map type 2 at position 1; every other
            // locale gets type 1 at position 0. The default is saved at once, so onClick always
            // finds a type.
            if (Locale.getDefault().toString().indexOf("zh") > -1) {
                // 中文，默认百度
            	AppConfig.getInstance(Login.this).setMapType(2);
                mapTypeSpinner.setSelection(1);
            } else {
                // 默认谷歌
            	AppConfig.getInstance(Login.this).setMapType(1);
                mapTypeSpinner.setSelection(0);
            }
        }

        mapTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Turns a position back into a stored type: position 0 gives 1, 1 gives 2, and 2
                // gives 12, the inverse of the restore logic above.
                if (position < 2) {
                	AppConfig.getInstance(Login.this).setMapType((position + 1));
                } else if (position == 2) {
                    // 天地图
                	AppConfig.getInstance(Login.this).setMapType(12);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The checkbox starts from the saved flag; onClick writes its current state back before it
        // checks the fields.
        rememberCheckBox = findViewById(R.id.checkBox_Remember);
        rememberCheckBox.setChecked(AppConfig.getInstance(Login.this)
                .isLoginRemember());

        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        // Credentials are pre-filled only while the remember flag is set; otherwise onResult
        // stores empty strings on every successful login.
        if (AppConfig.getInstance(this).isLoginRemember()) {
        	userNameEdit.setText(AppConfig.getInstance(this).getUserName());
        	passwordEdit
                    .setText(AppConfig.getInstance(this).getUserPass());
        }
        
        // The scan icon is hidden, but its listener is still attached; a scan result comes back
        // through onActivityResult into the user-name field.
        findViewById(R.id.imageView_scan).setVisibility(View.GONE);
        findViewById(R.id.imageView_scan).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 扫码界面
                        Intent intent = new Intent();
                        intent.setClass(Login.this, CaptureActivity.class);
                        startActivityForResult(intent, scanRequestCode);
                    }
                });
      //隐私条款
        TextView tv_deal=findViewById(R.id.tv_privacy);
		tv_deal.setMovementMethod(LinkMovementMethod.getInstance());
	    Spanned sp=Html.fromHtml(getResources().getString(R.string.privacy_content_check));                  
	    // Gives links the colour of the first foreground-colour span in the privacy HTML, so links
	    // match the colour that string declares; with no span the default link colour stays.
	    ForegroundColorSpan[] spans = sp.getSpans(0, sp.length(), ForegroundColorSpan.class);  
	    if (spans.length > 0) {  
	        tv_deal.setLinkTextColor(spans[0].getForegroundColor());  
	    }
	    tv_deal.setText(sp);
		
        // The consent dialog appears only when the locale contains "zh" and consent is not yet
        // stored. All other cases tick cb_privacy at once, so onClick lets them through.
        if(Locale.getDefault().toString().toLowerCase().contains("zh")&&!AppConfig.getInstance(this).isPrivacy()){
            TextView textView = new TextView(this);  
            textView.setPadding(20, 20, 20, 20);  
            String contentDeal=getResources().getString(R.string.privacy_content);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(contentDeal));
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	      builder.setTitle(R.string.privacy_title);
              builder.setView(textView);
    	      builder.setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int which) {
    					// Agreeing stores consent and calls initSdkIfEnabled. It doesn't tick
    					// cb_privacy, so onClick still asks for the box to be ticked before
    					// logging in.
    					AppConfig.getInstance(Login.this).setPrivacy(true);
    			        ((Application) getApplication()).initSdkIfEnabled();
    				}
    			});
    	      // Disagreeing closes the activity; the dialog can't be cancelled, so one of the two
    	      // buttons must be pressed.
    	      builder.setNegativeButton(R.string.privacy_disagree,  new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    	      AlertDialog dialog = builder.create();
    	      dialog.setCancelable(false);
    	      dialog.show();
        }else{
        	((CheckBox) findViewById(R.id.cb_privacy)).setChecked(true);
        }

		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done action on the password field starts a login through the same
				// onClick path, so the same guards apply.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginButton.performClick();
				}
				// Returning false lets the editor's default handling of the action go on.
				return false;
			}
		});
        StartupHelper.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with the scan request code is accepted, and the "result" extra
        // becomes the user name.
        if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            userNameEdit.setText(scanResult);
        }
    }
    
    @Override
    public void onClick(View v) {
    	// Clicks within 1000 ms of the last accepted one are dropped. lastClickTime is updated
    	// before the privacy check, so a click stopped by that check also starts a new 1000 ms
    	// window.
    	if(System.currentTimeMillis() - lastClickTime < 1000){
    		return;
    	}
    	lastClickTime = System.currentTimeMillis();
    	//隐私协议
        if (!((CheckBox) findViewById(R.id.cb_privacy)).isChecked()) {
            // With cb_privacy unticked, an info dialog is shown and the login stops here; its
            // confirm button only closes it.
            TextView textView = new TextView(this);  
            textView.setPadding(20, 20, 20, 20);  
            String contentDeal=getResources().getString(R.string.privacy_content_check_alert);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(contentDeal));
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	      builder.setTitle(R.string.privacy_title);
              builder.setView(textView);
    	      builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

    				public void onClick(DialogInterface dialog, int which) {
    				}
    			});
    	      AlertDialog dialog = builder.create();
    	      dialog.setCancelable(false);
    	      dialog.show();
    	      return;
        }else{
        	// A ticked box counts as consent: it is stored once and initSdkIfEnabled runs the
        	// first time only.
        	if (!AppConfig.getInstance(this).isPrivacy()) {
                AppConfig.getInstance(this).setPrivacy(true);
                ((Application) getApplication()).initSdkIfEnabled();
            }
        }

        // Turns the stored map type into a MapFragment2 mode: 1 gives 2 or 4, 2 gives 1, 3 gives
        // 3, and 4 gives 5. Any other stored type, including 12, leaves the mode unchanged.
        switch (AppConfig.getInstance(this).getMapType()) {
            case 1:  // 谷歌地图
                // Mode 2 needs both of two things: the locale is not both "zh" and "cn", and
                // isGoogleServicesInstalled is true. For example, zh_CN always gets 4, while en_US
                // with both packages gets 2.
                if ((!Locale.getDefault().toString().toLowerCase().contains("zh")
                        || !Locale.getDefault().toString().toLowerCase()
                            .contains("cn"))
                        && isGoogleServicesInstalled()) {
                	MapFragment2.setMapMode(2, 1);
                } else {
                    MapFragment2.setMapMode(4, 1);
                }
                break;
            case 2:
            	MapFragment2.setMapMode(1, 1);
                break;
            case 3:
            	MapFragment2.setMapMode(3, 1);
                break;
            case 4:
            	MapFragment2.setMapMode(5, 1);
                break;
        }
        // The remember flag is saved before the fields are checked, so even a click that fails on
        // an empty field keeps the checkbox state.
        AppConfig.getInstance(Login.this).setLoginRemember(
                rememberCheckBox.isChecked());

        // Both fields are trimmed, so input made only of spaces counts as empty and gets the
        // matching toast.
        String userName = userNameEdit.getText().toString().trim();

        String password = passwordEdit.getText().toString().trim();

        if (userName == null || userName.length() == 0) {
            Toast.makeText(Login.this, R.string.username_cannot_be_null, 3000)
                    .show();
        } else if (password == null || password.length() == 0) {
            Toast.makeText(Login.this, R.string.password_cannot_be_null, 3000)
                    .show();
        } else {
            // 求时区
            Calendar cal = Calendar.getInstance();
            int offset = cal.get(java.util.Calendar.ZONE_OFFSET)
                    + cal.get(java.util.Calendar.DST_OFFSET);
            // The raw offset plus the daylight offset gives the local offset in milliseconds; for
            // UTC+5:30 that is 19800000, so minutes becomes 330.
            int minutes = offset / (1000 * 60);
            SoapWebService webService = new SoapWebService(this,
                    0, (String) getResources().getText(R.string.loging),
                    "LoginByIphone3");
            HashMap<String, Object> arg = new HashMap<String, Object>();
            arg.put("Name", userName);
            arg.put("Pass", password);
            arg.put("AppID", "");
            // Formats hours:minutes with minutes always shown as two positive digits. For 330 this
            // gives "5:30"; for -210 the integer division gives -3, the leftover is -30, and the
            // result is "-3:30".
            arg.put("GMT", (minutes / 60) + ":"
                    + String.format("%02d", Math.abs(minutes - (minutes / 60) * 60)));
            webService.addListener(this);
            // Sends the request as call id 0; its reply goes to onResult with resultId 0.
            webService.requestAsync(arg);
        }

    }

    /**
     * 屏蔽返回键，弹出退出确认
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed. The exit dialog opens only on the first event of a press,
        // not on auto-repeat, so holding the key opens one dialog.
        int repeatCount = event.getRepeatCount();
        // 响应点击事件
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (repeatCount == 0) {
                showExitDialog();
            }
            break;
        }
        // True for back means the default back handling, which would finish the activity, never
        // runs.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming ends the whole app process, not just this activity; cancel only closes the
     * dialog.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setMessage(R.string.sure_to_exit);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the dismiss, the app process is killed through its own pid, so every open
                // screen ends with it.
                dialog.dismiss();
                // 关闭所有界面
                Process.killProcess(Process.myPid());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * resultId 0 is the login reply and 1 is the device-list reply; a JSON error in either is only
     * printed and leaves the user on this screen.
     */
    @Override
    public void onResult(String callFunction, int resultId, String result) {
        try {
            // A state of 0 means the login succeeded; the stored name and password come from the
            // fields as typed when the reply arrives, or are cleared when remember is off.
            if (resultId == 0) {
                responseJson = new JSONObject(result);
                if (responseJson.getInt("state") == 0) {
                    if (rememberCheckBox.isChecked()) {
                    	AppConfig.getInstance(Login.this).setUserName(
                                userNameEdit.getText().toString());
                    	AppConfig.getInstance(Login.this).setUserPass(
                                passwordEdit.getText().toString());
                    } else {
                    	AppConfig.getInstance(Login.this).setUserName("");
                    	AppConfig.getInstance(Login.this).setUserPass("");
                    }

                    // 0、用户登录，1、设备ID登录
                    int type = responseJson.getInt("loginType");
                    // loginType 0 selects the "userInfo" object and anything else selects
                    // "deviceInfo"; the same type then chooses the branch in processLoginInfo.
                    AppConfig.getInstance(Login.this).setLoginType(type);
                    if (type == 0) {
                        responseJson = new JSONObject(responseJson
                                .getString("userInfo"));
                    } else {
                        responseJson = new JSONObject(responseJson
                                .getString("deviceInfo"));
                    }

                    processLoginInfo(responseJson, type);
                    
                } else {
                    Toast.makeText(Login.this,
                            R.string.username_or_password_error, Toast.LENGTH_LONG).show();
                }
            } else if (resultId == 1) {
                responseJson = new JSONObject(result);
                int state = responseJson.getInt("state");
                // A state of 0 caches the "arr" list together with the raw reply; 2002 and any
                // other state show a toast and stay here.
                if (state == 0) {
                    // 缓存数据
                    ((Application) getApplication()).saveArray(
                            responseJson.getJSONArray("arr"), result);

                    // 验证记录设备
                    int id = AppConfig.getInstance(Login.this).getSelectedDevice();

                    // Clears the selection before the search, so the saved id survives only if the
                    // new list still holds it. If the id is missing, the block below picks the
                    // first entry; an empty list leaves it at 0.
                    AppConfig.getInstance(Login.this).setSelectedDevice(0);
                    for (int i = 0; i < Application.getCachedArray().length(); i++) {
                        JSONObject obj = Application.getCachedArray()
                                .getJSONObject(i);
                        if (id == obj.getInt("id")) {
                        	AppConfig.getInstance(Login.this).setSelectedDevice(
                                    obj.getInt("id"));
                        	AppConfig.getInstance(Login.this)
                                    .setSelectedDeviceName(obj.getString("name"));
                        	AppConfig.getInstance(Login.this)
                                    .setCommand(obj.getString("sendCommand"));
                            break;
                        }
                    }
                    // If nothing matched, the first device becomes the default; this also happens
                    // after a user switch, since processLoginInfo has already reset the id to 0.
                    if (AppConfig.getInstance(Login.this).getSelectedDevice() == 0) {
                        if (Application.getCachedArray().length() > 0) {
                            // 默认第一个
                            JSONObject obj = Application.getCachedArray()
                                    .getJSONObject(0);
                            AppConfig.getInstance(Login.this).setSelectedDevice(
                                    obj.getInt("id"));
                            AppConfig.getInstance(Login.this)
                                    .setSelectedDeviceName(obj.getString("name"));
                            AppConfig.getInstance(Login.this)
                                    .setCommand(obj.getString("sendCommand"));
                        }
                    }

                    // 跳转至主界面
                    Intent intent = new Intent();
                    // Main starts with the selected device, name and command already stored;
                    // finish removes this screen from the back stack.
                    intent.setClass(Login.this, Main.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if (state == 2002) {// 检查是否有设备
                    // 2002 means the account has no devices, so the device-list login stops here.
                    Toast.makeText(Login.this, R.string.nodevice, Toast.LENGTH_LONG).show();
                } else{
                    Toast.makeText(Login.this, R.string.getdataerror, Toast.LENGTH_LONG)
                    .show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the alert settings from warnStr, then branches on type. An account login stores the
     * user and time zone and fetches the device list. A device login stores that device and opens
     * Home.
     */
    private void processLoginInfo(JSONObject loginInfo, int type) {
        try {
            // An empty warnStr is replaced by a default of thirteen flags. With it, alarm alert is
            // off, sound and vibration are on, and the alarm set becomes "0000".
            String warnStr = loginInfo.getString("warnStr");
            if (warnStr == null || warnStr.length() == 0) {
                warnStr = "0-1-1-1-1-1-1-1-1-1-1-1-1";
            }
            // Fewer than thirteen items, or a part that is not a number, throws inside this try,
            // so every setting after that point is skipped while the login goes on.
            String[] warnItems = warnStr.split("-");
            AppConfig.getInstance(Login.this).setAlarmAlert(
                    Integer.parseInt(warnItems[0]) == 1);

            AppConfig.getInstance(Login.this).setAlertSound(
                    Integer.parseInt(warnItems[1]) == 1);
            AppConfig.getInstance(Login.this).setAlertVibration(
                    Integer.parseInt(warnItems[2]) == 1);
            // Builds a four-character mask from items 10, 4, 11 and 12 in that order, turning each
            // around: a flag of 1 writes "0" and any other value writes "1". For example, flags 1,
            // 0, 1, 1 give "0100".
            AppConfig.getInstance(Login.this)
                    .setAlarmSet(
                                    new StringBuilder()
                                            .append((Integer
                                                    .parseInt(warnItems[10]) == 1 ? "0"
                                                    : "1"))
                                            .append((Integer
                                                    .parseInt(warnItems[4]) == 1 ? "0"
                                                    : "1"))
                                            .append((Integer
                                                    .parseInt(warnItems[11]) == 1 ? "0"
                                                    : "1"))
                                            .append((Integer
                                                    .parseInt(warnItems[12]) == 1 ? "0"
                                                    : "1"))
                                            .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (type == 0) {
                // If the returned user id differs from the stored one, the saved device and its
                // name are reset, so the next device-list reply picks the first device instead.
                int userId = loginInfo.getInt("userID");

                // 判断是否已切换用户，如果已切换，清空记录的最后设备
                if (AppConfig.getInstance(Login.this).getUserId() != userId) {
                    AppConfig.getInstance(Login.this).setSelectedDevice(0);
                    AppConfig.getInstance(Login.this)
                            .setSelectedDeviceName(null);
                }

                AppConfig.getInstance(Login.this).setUserId(userId);
                AppConfig.getInstance(Login.this).setTimeZone(
                        loginInfo.getString("timeZone"));

                // Call id 1 routes the reply to onResult's device-list branch; it uses
                // requestSyncCallback, unlike the login's requestAsync.
                SoapWebService webService = new SoapWebService(this,
                        1, (String) getResources().getText(R.string.loading),
                        "GetDeviceList");

                HashMap<String, Object> arg = new HashMap<String, Object>();
                arg.put("ID", AppConfig.getInstance(Login.this).getUserId());
                arg.put("PageNo", 1);
                // One page of up to 10000 devices, with IsAll set, is meant to return the whole
                // list in one reply for the device search in onResult.
                arg.put("PageCount", 10000);
                arg.put("TypeID", 0);
                arg.put("IsAll", true);
                arg.put("Language", getResources().getConfiguration().locale
                        .getLanguage());
                webService.addListener(this);
                webService.requestSyncCallback(arg);
            } else {
                // A device login stores the device's id, name and model straight from the reply
                // and skips the device-list call.
                int deviceId = loginInfo.getInt("deviceID");
                AppConfig.getInstance(Login.this).setSelectedDevice(deviceId);
                AppConfig.getInstance(Login.this).setSelectedDeviceName(
                        loginInfo.getString("deviceName"));
                AppConfig.getInstance(Login.this).setSelectedDeviceModel(
                        loginInfo.getInt("model"));
                // User id 0 marks a device login; a later account login then sees a different id
                // and resets the saved device.
                AppConfig.getInstance(Login.this).setUserId(0);
                AppConfig.getInstance(Login.this).setTimeZone(
                        loginInfo.getString("timeZone"));
                // 前往设备界面
                Intent intent = new Intent();
                intent.setClass(Login.this, Home.class);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both the Play services package and the Maps package are installed; if
     * either lookup throws NameNotFoundException, the result is false.
     */
    public boolean isGoogleServicesInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * On a touch-down outside the focused EditText the soft keyboard is hidden, and then the event
     * goes through normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard is hidden before dispatch, so the touch still reaches its target, such as
        // the login button, with the keyboard already closing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Events other than down go first to the window; only when no view handles them does the
        // activity's onTouchEvent get them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * bounds; a null focus or any other view gives false, so nothing is hidden.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's position in the window plus its size, in the same
            // coordinates as the event the activity receives.
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The checks are strict, so a touch exactly on an edge counts as outside; for example,
            // with left 0 and width 100, x equal to 100 returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击区域位于EditText内部
                return false;
            }
            // 点击区域位于EditText区域外
            return true;
        }
        // 不属于EditText
        return false;
    }
}
