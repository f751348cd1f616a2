/*
 * A foreground background service polls the server every 10 seconds for new alarm warnings and
 * voice messages and posts notifications for them. onStart starts a worker thread that posts to
 * warnHandler and voiceHandler. They send SOAP requests carrying the lastWarnId and lastVoiceId
 * cursors, and onResult parses each reply, moves the cursor forward and builds the notification. A
 * broadcast with the package's ".MService" action also triggers an extra warning poll. A partial
 * wake lock is held from onCreate until onDestroy.
 */
package com.fw.skdz.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.NotificationHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;
import com.fw.skdz.activity.DeviceMessage;
import com.fw.skdz.activity.Main;
import com.fw.skdz.activity.VoiceComm;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class Alert extends Service implements SoapWebService.ResultListener {
	private Thread workerThread = null;
	PendingIntent broadcastIntent;
	private Notification.Builder notificationBuilder = null;
	private int warnCount;
	/**
	 * Cursor sent as LastID on the warning poll and moved to the "id" of each reply, so the server
	 * returns only newer warnings.
	 */
	private int lastWarnId;
	/**
	 * True until the first voice reply is parsed. That reply only seeds the cursors and posts no
	 * notification.
	 */
	private boolean firstPoll = true;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Any broadcast matching the service action starts an immediate warning poll outside the 10 s
	 * cycle.
	 */
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			warnHandler.sendEmptyMessage(0);
		}
	};
	private Handler warnHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				try {
					// With alarm alerts turned off, the warning poll is skipped entirely. The
					// voice poll has no such check.
					if (!AppConfig.getInstance(Alert.this).isAlarmAlert()) {
						return;
					}
					SoapWebService request = new SoapWebService(Alert.this,
							0, false,
							"GetNewWarn");
					HashMap<String, Object> properties = new HashMap<String, Object>();
					// ID is the user id for login type 0 and the selected device id otherwise.
					// TypeID carries the login type itself.
					if (AppConfig.getInstance(Alert.this).getLoginType() == 0) {
						properties.put("ID",
								AppConfig.getInstance(Alert.this).getUserId());
					} else {
						properties.put(
								"ID",
								AppConfig.getInstance(Alert.this)
										.getSelectedDevice());
					}
					properties.put("TypeID", AppConfig.getInstance(Alert.this)
							.getLoginType());
					properties.put("LastID", lastWarnId);
					properties.put("TimeZones", AppConfig
							.getInstance(Alert.this).getTimeZone());
					properties.put("Language", getResources()
							.getConfiguration().locale.getLanguage());
					request.addListener(Alert.this);
					request.requestAsync(properties);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	int lastDeviceId;

	private int lastVoiceId;
	/**
	 * Voice poll with request code 1. It has the same parameters as the warning poll plus
	 * DeviceID, and its cursor is lastVoiceId.
	 */
	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				try {
					SoapWebService request = new SoapWebService(Alert.this,
							1, false,
							"GetVoiceNewAlter");
					HashMap<String, Object> properties = new HashMap<String, Object>();
					properties.put("DeviceID", AppConfig
							.getInstance(Alert.this).getSelectedDevice());
					if (AppConfig.getInstance(Alert.this).getLoginType() == 0) {
						properties.put("ID",
								AppConfig.getInstance(Alert.this).getUserId());
					} else {
						properties.put(
								"ID",
								AppConfig.getInstance(Alert.this)
										.getSelectedDevice());
					}
					properties.put("TypeID", AppConfig.getInstance(Alert.this)
							.getLoginType());
					properties.put("LastID", lastVoiceId);
					properties.put("TimeZones", AppConfig
							.getInstance(Alert.this).getTimeZone());
					properties.put("Language", getResources()
							.getConfiguration().locale.getLanguage());
					request.addListener(Alert.this);
					request.requestAsync(properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The same action string is used for the PendingIntent and for the receiver filter, so
		// broadcasts of that intent reach serviceReceiver.
		String serviceAction = this.getPackageName() + ".MService";
		Intent mIntent = new Intent();
		mIntent.setAction(serviceAction);
		broadcastIntent = PendingIntent
				.getBroadcast(this, 0, mIntent, 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(serviceAction);// 只有跟广播action能匹配上的才能收到广播
		registerReceiver(serviceReceiver, filter);
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running so the polling loop continues with the screen
		// off. It is released in onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				Alert.class.getName());
		wakeLock.acquire();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A repeated start interrupts the previous loop: a sleep in progress, or the next one,
		// throws and ends it. Only one thread keeps polling.
		if (workerThread != null) {
			workerThread.interrupt();
		}
		workerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each cycle posts both polls to main-thread handlers and then sleeps 10000 ms.
				// The loop ends only on interrupt.
				while (true) {
					try {
						warnHandler.sendEmptyMessage(0);
						voiceHandler.sendEmptyMessage(0);
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		workerThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent mainIntent = new Intent(this, Main.class);
		Notification notification = null;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				mainIntent, 0);
		// From Android O on, a channel is required. Its id and name are both the app name, and it
		// is set up with no lights, badge, vibration or sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(
					getString(R.string.app_name), getString(R.string.app_name),
					NotificationManager.IMPORTANCE_MAX);
			notificationChannel.enableLights(false);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setSound(null, null);
			manager.createNotificationChannel(notificationChannel);
			notification = new Notification.Builder(this)
					.setChannelId(getString(R.string.app_name))
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis()).build();
		} else {
			notification = new NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis()).build();

		}

		// The notification is marked to vibrate by default and is shown as foreground notification
		// 1, which lets the service keep running in the foreground.
		notification.defaults = Notification.DEFAULT_VIBRATE;
		startForeground(1, notification);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Teardown mirrors setup: release the wake lock, clear all notifications, stop the polling
		// thread and unregister the receiver.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		if (workerThread != null) {
			workerThread.interrupt();
		}
		unregisterReceiver(serviceReceiver);
		super.onDestroy();
	}

	@Override
	public void onResult(String tunnel, int requestCode, String result) {
		JSONObject obj;
		int state;
		JSONObject warn;
		String title = "";
		switch (requestCode) {
		case 0:
			try {
				warn = new JSONObject(result);
				state = warn.getInt("state");
				// State 0 means a new warning. For login type 0 the title is the cached device
				// name (left "" when no device matches). The notification id is lastWarnId +
				// 100000, so warning id 42 gives 100042, and each warning gets its own
				// notification apart from the negative voice ids.
				if (state == 0) {
					lastWarnId = warn.getInt("id");
					Intent intent = new Intent();
					if (AppConfig.getInstance(this).getLoginType() == 0) {
						intent.setClass(this, Main.class);
						for (int j = 0; j < Application.getCachedArray().length(); j++) {
							try {
								obj = Application.getCachedArray().getJSONObject(j);
								int id = warn.getInt("deviceID");
								if (id == obj.getInt("id")) {
									title = obj.getString("name");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						intent.setClass(this, DeviceMessage.class);
					}
					warnCount++;
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					NotificationHelper.showNotification(
							this, title,
							warn.getString("warnTxt") + " "
									+ warn.getString("warnTime"), intent,
							lastWarnId + 100000);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			// Parsing again moves the cursor even when state is not 0. A reply with no "id" is
			// silently ignored.
			try {
				warn = new JSONObject(result);
				lastWarnId = warn.getInt("id");
			} catch (JSONException e1) {
			}
			break;
		case 1:
			try {
				warn = new JSONObject(result);
				state = warn.getInt("state");
				if (state == 0) {
					JSONArray array = warn.getJSONArray("arr");
					// lastVoiceId comes only from the last element, while lastDeviceId is
					// overwritten each pass. With three entries, both end up from index 2. An
					// empty array leaves both unchanged.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						if (i == array.length() - 1) {
							lastVoiceId = jsonObject.getInt("VoiceId");
						}
						lastDeviceId = jsonObject.getInt("DeviceId");
					}
					// After the first reply, a notification is skipped when the newest message's
					// device is the one stored by getVoiceShowDevice.
					if (!firstPoll) {
						if (lastDeviceId == AppConfig
								.getInstance(this).getVoiceShowDevice()) {
							return;
						}
						Intent voiceIntent = new Intent();
						if (AppConfig.getInstance(this).getLoginType() == 0) {
							voiceIntent.setClass(this, VoiceComm.class);
							voiceIntent.putExtra("deviceId", lastDeviceId);
							for (int j = 0; j < Application.getCachedArray()
									.length(); j++) {
								try {
									obj = Application.getCachedArray().getJSONObject(j);
									if (lastDeviceId == obj.getInt("id")) {
										title = obj.getString("name");
										voiceIntent.putExtra("deviceName", title);
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							voiceIntent.setClass(this, VoiceComm.class);
							title = AppConfig.getInstance(Alert.this)
									.getSelectedDeviceName();
						}
						voiceIntent.setClass(this, VoiceComm.class);
						// The notification id is -lastVoiceId, so voice id 7 uses -7 and never
						// collides with the warning ids.
						NotificationHelper.showNotification(this, title, getString(
								R.string.voice), voiceIntent,
								-lastVoiceId);
					}
				}
				// Cleared after any parsed reply, whatever its state. A JSON failure keeps it
				// true.
				firstPoll = false;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		}
	}

}
