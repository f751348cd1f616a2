/*
 * Shows a web page in a WebView, taking the page address and the header text from the "url" and
 * "title" extras of the launching intent. The title decides the mode. On the Tracking page it
 * finds the selected device's model and wires the refresh button, which posts to commandHandler;
 * that sends a "CR" SOAP command, and onResult turns error codes in the reply into toasts. The map
 * switch button opens a radio dialog that saves the chosen map type and replaces this screen with
 * DeviceTracking or a new Web page. On Monitoring the back button is hidden.
 */
package com.fw.skdz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.map.MapFragment2;
import com.fw.skdz.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResultListener lets sendDeviceCommand register this activity, so the async server
 * reply arrives in onResult.
 */
public class Web extends Activity implements SoapWebService.ResultListener {
	WebView webView;
	AlertDialog mapTypeDialog;
	/**
	 * Refresh clicks post an empty message here, and the send happens from the handler. Any
	 * exception is only printed, so a failed request never ends the activity.
	 */
	private Handler commandHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				sendDeviceCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Device model code, resolved only on the Tracking page. It stays 0 elsewhere or when no
	 * cached device matches, and 0 is not in the refresh list, so no command is sent then.
	 */
	int model;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		findViewById(R.id.button_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.textView_Title)).setText(getIntent()
				.getStringExtra("title"));
		webView = findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Geolocation data for pages is stored in the app-private "database" directory.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dir);

		webView.requestFocus();
		// Every link is loaded into this same WebView, and returning true stops the system from
		// opening another app for it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Location is granted to every origin without asking the user, and because it is
				// not remembered the grant repeats on each request.
				callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
				super.onGeolocationPermissionsShowPrompt(origin, callback);

			}
		});

		webView.loadUrl(getIntent().getStringExtra("url"));
		// The header text passed by the caller is compared with the localized Tracking and
		// Monitoring strings to pick the page mode.
		if (getIntent().getStringExtra("title").equals(
				getResources().getString(R.string.Tracking))) {
			findViewById(R.id.btn_map_switch).setVisibility(View.VISIBLE);
			// With login type 0 the model comes from a linear search of the cached device array by
			// the selected id, and an entry that fails to parse is skipped. Other login types read
			// the model straight from AppConfig.
			if (AppConfig.getInstance(this).getLoginType() == 0) {
				for (int j = 0; j < Application.getCachedArray().length(); j++) {
					JSONObject obj;
					try {
						obj = Application.getCachedArray().getJSONObject(j);
						if (AppConfig.getInstance(this).getSelectedDevice() == obj
								.getInt("id")) {
							model = obj.getInt("model");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				model = AppConfig.getInstance(this).getSelectedDeviceModel();
			}
			findViewById(R.id.button_refresh).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only these model codes send a command. For any other model the click
							// does nothing.
							if (model == 150 || model == 152 || model == 155
									|| model == 156 || model == 157
									|| model == 161 || model == 160
									|| model == 162 || model == 163) {
								commandHandler.sendEmptyMessage(0);
							}
						}
					});
		} else if (getIntent().getStringExtra("title").equals(
				getResources().getString(R.string.Monitoring))) {
			// With the back button hidden, the Monitoring page is left or stepped back only
			// through the system back key (see onKeyDown).
			findViewById(R.id.button_back).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_map_switch).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								Web.this);
						View view = LayoutInflater.from(Web.this).inflate(
								R.layout.map_switch, null);
						// Closing any earlier dialog keeps repeated taps from stacking several
						// dialogs.
						if (mapTypeDialog != null) {
							mapTypeDialog.dismiss();
						}
						final RadioGroup radioGroup = view
								.findViewById(R.id.rg);
						int mapType = AppConfig.getInstance(
								Web.this).getMapType();
						// Preselects the stored map type. Any value other than 1, 2, 3 or 12
						// leaves no button checked.
						switch (mapType) {
						case 1:
							radioGroup.check(R.id.rbtn_google);
							break;
						case 2:
							radioGroup.check(R.id.rbtn_baidu);
							break;
						case 3:
							radioGroup.check(R.id.rbtn_gaode);
							break;
						case 12:
							radioGroup.check(R.id.rbtn_tian);
							break;
						default:
							break;
						}
						// The listener is attached after check(), so the preselection does not
						// fire it and only a real user choice is acted on.
						radioGroup
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
										// mapTypeDialog is assigned before show(), so it is
										// non-null by the time the user can pick.
										mapTypeDialog.dismiss();
										switch (radioGroup
												.getCheckedRadioButtonId()) {
										case R.id.rbtn_google:
											AppConfig.getInstance(
													Web.this)
													.setMapType(1);
											// Google mode 4 is used when the default locale string
											// contains both "zh" and "cn" (for example zh_CN), or
											// when Play services are missing. Otherwise mode 2 is
											// used (for example en_US with Play services present).
											if ((Locale.getDefault()
													.toString().toLowerCase()
													.contains("zh") && Locale
													.getDefault().toString()
													.toLowerCase()
													.contains("cn"))
													|| !isGooglePlayAvailable()) {
												MapFragment2.setMapMode(
														4, 1);
											} else {
												MapFragment2.setMapMode(
														2, 1);
											}
											// Each non-tian choice opens DeviceTracking and
											// finishes this activity, so back does not return to
											// the old map.
											Intent i = new Intent(Web.this,
													DeviceTracking.class);
											startActivity(i);
											finish();
											break;
										case R.id.rbtn_baidu:
											AppConfig.getInstance(
													Web.this)
													.setMapType(2);
											MapFragment2.setMapMode(
													1, 1);
											i = new Intent(Web.this,
													DeviceTracking.class);
											startActivity(i);
											finish();
											break;
										case R.id.rbtn_gaode:
											AppConfig.getInstance(
													Web.this)
													.setMapType(3);
											MapFragment2.setMapMode(
													3, 1);
											i = new Intent(Web.this,
													DeviceTracking.class);
											startActivity(i);
											finish();
											break;
										case R.id.rbtn_tian:
											// When this page is not already a "-tdt.html" page, it
											// is relaunched with a tdt track address built from
											// the selected device id and the Tracking title, so
											// the Tracking setup runs again. Map type 12 is saved
											// in either case.
											if (!getIntent()
													.getStringExtra("url")
													.contains("-tdt.html")) {
												 i = new Intent(Web.this,
														Web.class);
												i.putExtra(
														"url",
														"http://www.gps-portal.example:8089/webapp/track-tdt.html?did="
																+ AppConfig.getInstance(
																		Web.this)
																		.getSelectedDevice()
																+ "&tz=China Standard Time&t=zh-Cn&key=YOUR_MAP_KEY");
												i.putExtra(
														"title",
														getResources()
																.getString(
																		R.string.Tracking));
												startActivity(i);
												finish();
											}
											AppConfig.getInstance(
													Web.this)
													.setMapType(12);
											break;
										default:
											break;
										}
									}
								});
						builder.setTitle(R.string.map_type);
						builder.setView(view);
						mapTypeDialog = builder.create();
						mapTypeDialog.show();

					}
				});
	}

	/**
	 * Any status other than SUCCESS, such as missing, outdated or disabled, counts as unavailable.
	 */
	public boolean isGooglePlayAvailable() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}

	// 发送命令
	private void sendDeviceCommand() {
		// Request code 101 routes the reply to the matching case in onResult.
		SoapWebService request = new SoapWebService(this,
				101, true, "SendCommandByAPP");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		// SN and "Paramter" are sent empty. Model is sent as a decimal string of the resolved
		// model.
		properties.put("SN", "");
		properties.put("DeviceID", AppConfig.getInstance(this)
				.getSelectedDevice());
		properties.put("CommandType", "CR");
		properties.put("Model", String.valueOf(model));
		properties.put("Paramter", "");
		request.addListener(this);
		request.requestAsync(properties);
	}

	@Override
	public void onResult(String methodName, int requestCode, String result) {
		// Only replies "-1" to "-4" produce a toast. Any other reply, including success, shows
		// nothing.
		switch (requestCode) {
		case 101:
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, 3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, 3000)
						.show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through the page history. Only when there is none does the
		// default handling finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
