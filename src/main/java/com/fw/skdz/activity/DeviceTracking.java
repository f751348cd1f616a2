/*
 * Polls a web service for the selected device's latest position, shows it as a marker on a map
 * fragment, and shows the distance, a connecting line and an address relative to the phone's own
 * location. onResume starts a thread that posts to countdownHandler once a second. When the
 * countdown reaches zero, requestTracking sends GetTracking, and onResult parses the JSON into
 * deviceInfo and posts to trackHandler, which places the marker, builds the popup and starts an
 * address lookup. The location listener and trackHandler share deviceLocation, myLocation,
 * targetLocation and distance, and they apply the same isGPS/distance rule. For some model
 * numbers, refreshing sends a locate command through sendCommand. A command-id result starts a
 * GetResponse poll with a 50 s timeout.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.GpsDevice;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.CourseHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.map.CameraUpdate;
import com.fw.map.GeoPoint;
import com.fw.map.MapFragment2;
import com.fw.map.MapListeners;
import com.fw.map.Marker2;
import com.fw.map.MarkerType;
import com.fw.map.Polyline2;
import com.fw.map.utils.DistanceUtil;
import com.fw.skdz.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself serves as click listener, web-service result listener and marker click
 * listener, so every server reply arrives in onResult and is told apart by its action code.
 */
public class DeviceTracking extends Activity implements View.OnClickListener, SoapWebService.ResultListener, Marker2.OnMarkerClickListener {

    /**
     * Set from AppConfig's selected device in onResume. It stays 0 until then, and it is used for
     * the GetTracking request and the marker item id.
     */
    private int deviceId = 0;
    private MapFragment2 mapFragment = null;
    private TextView addressText;
    private GeoPoint deviceLocation;
    private GeoPoint myLocation;
    private AlertDialog mapSwitchDialog;
    /**
     * The poll period in countdown ticks. The refresh thread sends one tick per second, so the
     * default gives one GetTracking request about every 15 s.
     */
    private int timeoutSeconds = 15;
    /**
     * Decremented on each countdownHandler message. Callers set it to 1 so that the next message
     * reaches zero and requests at once.
     */
    private int countdown = timeoutSeconds;
    private TextView timeoutText;
    private GpsDevice deviceInfo;
    /**
     * Set on create and on manual refresh. trackHandler then opens the popup and centers at zoom
     * 16 once, and clears the flag.
     */
    boolean recenter = false;
    private boolean firstLoad;
    boolean initialized = false;
    /**
     * Either deviceLocation or myLocation, and it is compared by reference in the location
     * listener to see which one is currently in use.
     */
    private GeoPoint targetLocation;
    private Thread refreshThread = null;
    /**
     * Distance in metres from the last updateDistance. It keeps its previous value when one of the
     * points is missing.
     */
    double distance = 1000;
    private boolean resumed;
    /**
     * Set for models 507 and 508. The location listener then skips posting trackHandler for the
     * first fix that finds deviceInfo present, and clears the flag.
     */
    private boolean fastRefresh = false;
    Polyline2 trackLine;
    /**
     * Set by the locate-now clicks. A later -5 reply for models 507/508 shows the wait toast once
     * and clears it.
     */
    private boolean commandPending = false;
    int model;
    /**
     * Overwritten with each positionTime received from GetTracking.
     */
    private String positionTime = "a";
    private CountDownTimer locateTimer;
    /**
     * Counts the one-second ticks of locateTimer since startLocating reset it.
     */
    private int locateSeconds;
    private ImageView searchIcon;
    /**
     * Limits the automatic locate commands that accompany polls to three per activity instance,
     * for the listed models.
     */
    int retryCount = 3;
    Marker2 deviceMarker;

    /**
     * Runs on the main thread. Messages come from the refresh thread each second and from direct
     * sends in onResume and onClick. Example from onResume: countdown 1 drops to 0, the poll is
     * requested and countdown resets to 15, and the thread's first tick then shows 14.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);

                countdown--;
                if (countdown <= 0) {
                    // The poll request goes out before the reset, so a forced countdown of 1
                    // always triggers exactly one request.
                    requestTracking();
                    countdown = timeoutSeconds;
                    // For these models the first three polls also queue a locate command. It is
                    // posted through commandHandler, so it runs after this message finishes.
                    if (retryCount > 0) {
                        if (model == 150 || model == 152 || model == 155 || model == 156 || model == 501 || model == 502 || model == 503 || model == 504 || model == 505 || model == 506 || model == 507 || model == 508
                                || model == 509 || model == 21 || model == 510)
                        {
                            commandHandler.sendEmptyMessage(0);
                            retryCount--;
                        }
                    }
                }

                // Shows the seconds left until the next poll.
                timeoutText.setText(String.valueOf(countdown));
            } catch (Exception ex) {
                // Any exception here is only printed, and the countdown keeps running on the next
                // tick.
                ex.printStackTrace();
            }
        }

        ;
    };
    private boolean showProgress = true;
    private boolean showAddressLoading = true;

    /**
     * Runs after each GetTracking result. It reads deviceInfo, so it throws and lands in the catch
     * while no successful result has arrived yet. Because onResult posts here even when state is
     * non-zero, a failed poll redraws with the previous deviceInfo.
     */
    private Handler trackHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);

                // Converted through MapFragment2 from the raw lat/lng the server returned.
                deviceLocation = MapFragment2.createGeoPoint(deviceInfo.lat, deviceInfo.lng);

                // Runs before the isGPS rule below, so the rule compares against the distance for
                // this new device point.
                updateDistance();

                // positionSource holds the server's isGPS value. The same rule appears here, in the
                // location listener and in updateTrackLine. The device point is used for isGPS 1,
                // for 0 when more than 500 m away, and for 2 when more than 50 m away. Otherwise
                // the marker sits on the phone's own position. distance starts at 1000, so before
                // any measurement isGPS 0 counts as far. Example: isGPS 2 at 30 m puts the marker
                // on myLocation.
                if (deviceInfo.positionSource == 0 && distance > 500 || deviceInfo.positionSource == 1 || deviceInfo.positionSource == 2 && distance > 50) {
                    targetLocation = deviceLocation;
                } else {
                    targetLocation = myLocation;
                }

                // Called after targetLocation is chosen, because the line runs from targetLocation
                // to myLocation.
                updateTrackLine();

                // Starts the address lookup for the point the marker is actually placed on.
                showPosition(targetLocation);

                // Created once and reused. putMarker below is called on every update with the same
                // id.
                if (deviceMarker == null) {
                    deviceMarker = new Marker2();
                    deviceMarker.setItemId("marker_" + deviceId);
                    deviceMarker.setType(MarkerType.DEVICE);
                    deviceMarker.setOnMarkerClickListener(DeviceTracking.this);
                }
                deviceMarker.setPosition(targetLocation);
                // course holds the course string and statusCode the status code. Both pick the
                // icon, and parseInt throws on a non-numeric course.
                deviceMarker.setIconRes(CourseHelper.getCourseIconRes(
                        Integer.parseInt(deviceInfo.course), deviceInfo.statusCode));

                // Status label from statusCode. It stays empty for codes outside 0 to 5.
                String remark = "";
                // statusCode carries the leading number of status. 1 and 2 both read as online, and any
                // other value leaves the label empty.
                switch (deviceInfo.statusCode) {
                    case 0:
                        remark = getResources().getString(R.string.notenabled);
                        break;
                    case 1:
                        remark = getResources().getString(R.string.online);
                        break;
                    case 2:
                        remark = getResources().getString(R.string.online);
                        break;
                    case 3:
                        remark = getResources().getString(R.string.offline);
                        break;
                    case 4:
                        remark = getResources().getString(R.string.arrears);
                        break;
                    case 5:
                        remark = getResources().getString(R.string.dormant);
                        break;
                }

                // The text after the '-' in the server's status string, appended on its own line.
                if (deviceInfo.remark != null && deviceInfo.remark.length() > 0) {
                    remark = remark + "\n" + deviceInfo.remark;
                }

                String positionSource = "";

                // isGPS values 3 and above 5 leave the source label empty. For value 0, three
                // model numbers get a different label.
                switch (deviceInfo.positionSource) {
                    case 0:
                        if (model == 502 ||
                                model == 504 ||
                                model == 509) {
                            positionSource = "LBS-GPS";
                        } else {
                            positionSource = "LBS";
                        }
                        break;
                    case 1:
                        positionSource = getString(R.string.GPS);
                        break;
                    case 2:
                        positionSource = "WIFI-GPS";
                        break;
                    case 4:
                        positionSource = "北斗";

                        break;
                    case 5:
                        positionSource = "GLONASS";
                        break;
                }
                // First popup line: device name, position source label and status text, separated
                // by spaces.
                String popupText = deviceInfo.name + " " + positionSource + " " + remark;

                // These models get an extra label line placed before the position time.
                if (model == 505
                        || model == 506
                        || model == 507
                        || model == 508
                        || model == 509) {
                    popupText += "\n" + getResources().getString(R.string.last_loaction_time_sk5);

                }
                // The server's positionTime string, added on its own line for every model.
                popupText += "\n" + deviceInfo.time;
                // For these models, speedKmh (the server's speed) and the course name are added.
                if (model == 23 || model == 90) {
                    popupText += "\n" + getResources().getString(R.string.speed) + ":" + deviceInfo.speedKmh + "Km/h  "
                            + getResources().getString(R.string.course) + ":"
                            + getResources().getString(CourseHelper.getCourseTextRes(Integer.parseInt(deviceInfo.course)));

                    // stopped holds isStop == 1, and stopMinutes holds stm, a minute count split into
                    // days, hours and minutes. Example: 1565 gives 1 day (1440), 2 hours (120), 5
                    // minutes. Hours are shown whenever days are, even when zero.
                    if (deviceInfo.stopped && deviceInfo.stopMinutes != null && deviceInfo.stopMinutes.length() > 0) {
                        // A non-numeric stm throws here, which skips putMarker below for this
                        // update.
                        int day = Integer.parseInt(deviceInfo.stopMinutes) / (60 * 24);
                        int totalMinutes = Integer.parseInt(deviceInfo.stopMinutes);
                        int hour = (totalMinutes - day * 60 * 24) / 60;
                        int minute = Integer.parseInt(deviceInfo.stopMinutes) - day * 60 * 24 - hour * 60;

                        // The minute figure is always appended, even when it is 0. Example: stm 60
                        // gives "1" plus the hour label, then "0" plus the minute label.
                        popupText += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? day + getResources().getString(R.string.day) : "") + (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "") + minute + getResources().getString(R.string.minute);
                    }

                }

                deviceMarker.setPopupText(popupText);
                mapFragment.putMarker(deviceMarker);

                // Runs only on the first result after create or a manual refresh, and centers on
                // the chosen target at zoom 16.
                if (recenter) {
                    mapFragment.showPopup(deviceMarker);
                    CameraUpdate u = new CameraUpdate();
                    u.setCenter(targetLocation);
                    u.setZoom(16);
                    mapFragment.setMapStatus(u);
                }

                // Cleared so that later automatic polls do not move the camera while the user
                // pans.
                recenter = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };

    /**
     * Routes sendCommand through the main-thread queue, so the countdown handler and click
     * handlers trigger commands the same way.
     */
    private Handler commandHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                sendCommand();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };
    private ProgressDialog progressDialog;

    /**
     * Builds a new non-cancelable spinner dialog. While progressDialog is non-null, a command
     * response is still awaited, and the 50 s timer task checks that.
     */
    private Handler showProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(DeviceTracking.this);
                progressDialog.setMessage(getResources()
                        .getString(R.string.commandsendwaitresponse));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };

    /**
     * Dismisses the dialog and nulls it, which also tells the timeout task that the wait has
     * ended.
     */
    private Handler hideProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };
    /**
     * what 1 means the device responded and any other value means the polls ran out. Both cancel
     * responseTimer so its 50 s timeout toast does not also appear.
     */
    private Handler commandResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);

                // Posted rather than called, so the dismiss happens after this message.
                hideProgressHandler.sendEmptyMessage(0);

                if (msg.what == 1) {
                    Toast.makeText(DeviceTracking.this,
                            R.string.commandsendsuccess, Toast.LENGTH_LONG)
                            .show();
                    if (responseTimer != null) {
                        responseTimer.cancel();
                        responseTimer.purge();
                    }
                } else {
                    Toast.makeText(DeviceTracking.this,
                            R.string.commandsendtimeout, Toast.LENGTH_LONG)
                            .show();
                    if (responseTimer != null) {
                        responseTimer.cancel();
                        responseTimer.purge();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };
    /**
     * Holds the 50 s timeout for a command response. It is replaced for each new command id and
     * cancelled when a result arrives.
     */
    Timer responseTimer;
    /**
     * Sends GetResponse for the current commandId under action code 2, without a progress dialog.
     * The reply goes to onResult, which may post here again.
     */
    private Handler pollHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);

                SoapWebService ws = new SoapWebService(DeviceTracking.this,
                        2, false,
                        "GetResponse");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("CommandID", commandId);
                params.put("TimeZones", AppConfig.getInstance(DeviceTracking.this)
                        .getTimeZone());
                ws.addListener(DeviceTracking.this);
                ws.requestSyncCallback(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ;
    };

    /**
     * Parsed from a command-send reply and read by pollHandler.
     */
    private int commandId;
    /**
     * Number of GetResponse requests made for the current command. It starts at 1.
     */
    private int pollCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.recenter = true;
        this.initialized = true;
        this.firstLoad = true;
        setContentView(R.layout.devicetracking);
        super.findViewById(R.id.button_back).setOnClickListener(this);
        super.findViewById(R.id.button_refresh).setOnClickListener(this);
        super.findViewById(R.id.btn_panoview).setOnClickListener(this);
        super.findViewById(R.id.btn_nav).setOnClickListener(this);
        super.findViewById(R.id.btn_Locate_now).setOnClickListener(this);
        searchIcon = findViewById(R.id.iv_search_map);

        // For login type 0, the model is found by scanning the cached device array for the
        // selected id. If nothing matches, model stays 0. A bad entry is printed and skipped.
        if (AppConfig.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getCachedArray().length(); i++) {
                try {
                    JSONObject obj = Application.getCachedArray().getJSONObject(i);
                    if (AppConfig.getInstance(this).getSelectedDevice() == obj.getInt("id")) {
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
        // The same two models later get the locate-now button instead of refresh.
        if (model == 507 || model == 508) {
            fastRefresh = true;
        }

        addressText = findViewById(R.id.textView_address);
        // A placeholder until the first address arrives through the geocode listener or the
        // GetAddressByLatlng reply.
        addressText.setText(AppConfig.getInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));

        timeoutText = findViewById(R.id.textView_timeout);
        // The fragment is committed, and its location options and listeners are then set on the
        // same instance.
        mapFragment = MapFragment2.newInstance();
        FragmentTransaction ftr = getFragmentManager().beginTransaction();
        ftr.replace(R.id.mapView, mapFragment);
        ftr.commit();
        mapFragment.setMyLocationEnabled(true);
        mapFragment.setLocationUpdatesEnabled(true);
        mapFragment
                .setOnFMyLocationListener(new MapListeners.OnMyLocationListener() {
                    @Override
                    public void onMyLocationChanged(GeoPoint locData) {
                        // Rejects null and any fix within 1e-8 degrees of 0,0 on both axes.
                        // Example: (0.0, 5.0) is kept, while (1e-9, -1e-9) is dropped.
                        if (locData != null
                                && (locData.getLatitude() != 0 || locData.getLongitude() != 0)
                                && !(locData.getLatitude() < 0.00000001
                                && locData.getLongitude() < 0.00000001
                                && locData.getLatitude() > -0.00000001 && locData
                                .getLongitude() > -0.00000001)) {
                            myLocation = locData;
                            // Fixes that arrive while paused still update myLocation, but they
                            // trigger no redraw.
                            if (resumed) {
                                updateDistance();

                                if (deviceInfo != null) {
                                    if ((deviceInfo.positionSource == 0 && distance >
                                            500) || deviceInfo.positionSource == 1 || ((deviceInfo.positionSource == 2) && distance > 50)) {
                                        // Already on the device point: only the line is redrawn,
                                        // and no full marker update is queued.
                                        if (targetLocation != deviceLocation) {
                                            targetLocation = deviceLocation;
                                            if (!fastRefresh) {
                                                trackHandler.sendEmptyMessage(0);
                                            }
                                        } else {
                                            updateTrackLine();
                                        }
                                    } else {
                                        // The marker moves to the phone's position, and
                                        // trackHandler recomputes the target and redraws.
                                        targetLocation = myLocation;
                                        if (!fastRefresh) {
                                            trackHandler.sendEmptyMessage(0);
                                        }
                                    }
                                    // Runs only once deviceInfo exists, so the skip applies to the
                                    // first such fix only.
                                    fastRefresh = false;
                                }
                            }
                        }
                    }
                });
        // Receives results from mapFragment.reverseGeocode, which showPosition uses outside the
        // zh/cn locale. An empty address hides the label.
        mapFragment.setOnGeocodeListener(new MapListeners.OnGeocodeListener() {
            @Override
            public void onGeocode(String address) {
                if (address.length() > 0) {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(AppConfig.getInstance(DeviceTracking.this).getSelectedDeviceName() + ":" + address);
                } else {
                    addressText.setVisibility(View.GONE);
                }
            }
        });

        // Zooms one level, disables zoom-in at the fragment's maximum, and always re-enables
        // zoom-out. The zoom-out listener mirrors this at the minimum.
        this.findViewById(R.id.button_zoomin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapFragment.setZoom(mapFragment.getMapStatus()
                                .getZoom() + 1);
                        if (mapFragment.getMapStatus().getZoom() >= mapFragment
                                .getMaxZoomLevel()) {
                            DeviceTracking.this.findViewById(R.id.button_zoomin)
                                    .setEnabled(false);
                        }

                        DeviceTracking.this.findViewById(R.id.button_zoomout)
                                .setEnabled(true);
                    }
                });

        this.findViewById(R.id.button_zoomout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mapFragment.setZoom(mapFragment.getMapStatus()
                                .getZoom() - 1);
                        if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
                            DeviceTracking.this.findViewById(R.id.button_zoomout)
                                    .setEnabled(false);
                        }

                        DeviceTracking.this.findViewById(R.id.button_zoomin)
                                .setEnabled(true);
                    }
                });

        // Does nothing until a target has been chosen by trackHandler or the location listener.
        this.findViewById(R.id.btn_watchlocat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (targetLocation != null) {
                            CameraUpdate u = new CameraUpdate();
                            u.setZoom(16);
                            u.setCenter(targetLocation);
                            mapFragment.setMapStatus(u);
                        }
                    }
                });

        this.findViewById(R.id.btn_mlocat).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (myLocation != null) {
                            CameraUpdate u = new CameraUpdate();
                            u.setZoom(16);
                            u.setCenter(myLocation);
                            mapFragment.setMapStatus(u);
                        }
                    }
                });
        ((CheckBox) DeviceTracking.this.findViewById(R.id.checkBox_maptype))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mapFragment.getMapStatus();
                        if (((CheckBox) DeviceTracking.this
                                .findViewById(R.id.checkBox_maptype)).isChecked()) {
                            mapFragment.setMapType(mapFragment.getMapType(), 2);
                        } else {
                            mapFragment.setMapType(mapFragment.getMapType(), 1);
                        }
                    }
                });

        // Opens a dialog for choosing the map provider. Choosing one saves it in AppConfig, sets
        // MapFragment2's mode, and restarts this activity so the new map is built.
        this.findViewById(R.id.btn_map_switch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                DeviceTracking.this);
                        View layout = LayoutInflater.from(DeviceTracking.this)
                                .inflate(R.layout.map_switch, null);

                        // Closes any dialog left from an earlier click before a new one is built.
                        if (mapSwitchDialog != null) {
                            mapSwitchDialog.dismiss();
                        }
                        final RadioGroup radioGroup = layout.findViewById(R.id.rg);
                        // The saved type is checked here before the change listener is attached
                        // below, so pre-selecting does not count as a user choice.
                        switch (AppConfig.getInstance(DeviceTracking.this).getMapType()) {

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
                        }
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // mapSwitchDialog is assigned before the dialog is shown, so it is
                                // set by the time a choice can be made.
                                mapSwitchDialog.dismiss();
                                switch (radioGroup.getCheckedRadioButtonId()) {
                                    case R.id.rbtn_baidu:
                                        AppConfig.getInstance(DeviceTracking.this).setMapType(2);
                                        MapFragment2.setMapMode(1, 1);
                                        Intent intent = new Intent(
                                                DeviceTracking.this, DeviceTracking.class);
                                        startActivity(intent);
                                        DeviceTracking.this.finish();
                                        break;
                                    case R.id.rbtn_google:
                                        AppConfig.getInstance(DeviceTracking.this).setMapType(1);

                                        // Uses mode 4 instead of 2 when the locale contains both
                                        // "zh" and "cn", or when Google Play services are not
                                        // reported available.
                                        if ((Locale.getDefault().toString().toLowerCase().contains("zh") && Locale
                                                .getDefault().toString().toLowerCase()
                                                .contains("cn"))
                                                || !isGooglePlayAvailable()) {
                                            MapFragment2.setMapMode(
                                                    4, 1);
                                        } else {
                                            MapFragment2.setMapMode(2, 1);
                                        }
                                        intent = new Intent(
                                                DeviceTracking.this, DeviceTracking.class);

                                        startActivity(intent);
                                        DeviceTracking.this.finish();
                                        break;

                                    case R.id.rbtn_gaode:
                                        AppConfig.getInstance(DeviceTracking.this).setMapType(3);
                                        MapFragment2.setMapMode(3, 1);
                                        intent = new Intent(
                                                DeviceTracking.this, DeviceTracking.class);

                                        startActivity(intent);
                                        DeviceTracking.this.finish();
                                        break;
                                    case R.id.rbtn_tian:
                                        // Opens the Web activity with a tracking page for the
                                        // selected device instead of restarting this activity, and
                                        // stores map type 12.
                                        intent = new Intent(DeviceTracking.this, Web.class);
                                        String url = "http://www.tracking.example:8089/webapp/track-tdt.html?did="
                                                + AppConfig.getInstance(DeviceTracking.this).getSelectedDevice()
                                                + "&tz=China Standard Time&t=zh-Cn&key=YOUR_API_KEY";
                                        intent.putExtra("url",
                                                url);
                                        intent.putExtra("title", getResources().getString(R.string.Tracking));
                                        startActivity(intent);

                                        AppConfig.getInstance(DeviceTracking.this).setMapType(12);
                                        DeviceTracking.this.finish();
                                        break;
                                }
                            }
                        });
                        builder.setTitle(R.string.map_type);
                        builder.setView(layout);
                        mapSwitchDialog = builder.create();
                        mapSwitchDialog.show();
                    }
                });
        // Model 507 swaps the refresh button for locate-now. For 508 the same swap follows, and
        // the click listener set earlier still applies.
        if (model == 507) {
            findViewById(R.id.button_refresh).setVisibility(View.GONE);//隐藏刷新
            findViewById(R.id.btn_Locate_now).setVisibility(View.VISIBLE); //显示立即定位
            findViewById(R.id.btn_Locate_now).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_Locate_now).setVisibility(View.GONE);
        }

        if (model == 508) {
            findViewById(R.id.button_refresh).setVisibility(View.GONE);//隐藏刷新
            findViewById(R.id.btn_Locate_now).setVisibility(View.VISIBLE); //显示立即定位
        }
    }

    /**
     * Spins the search icon about its center, one turn per 1.2 s with no end, and restarts a 70 s
     * countdown. If the countdown finishes, the spin stops and a failure toast is shown.
     */
    public void startLocating() {
        Animation rotateAnim = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(1200);// 设置动画持续时间
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillAfter(true);
        searchIcon.startAnimation(rotateAnim);

        locateSeconds = 0;
        // A previous countdown is cancelled so that its onFinish cannot stop the new spin early.
        if (locateTimer != null) {
            locateTimer.cancel();
        }

        locateTimer = new CountDownTimer(70000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                locateSeconds++;
            }

            /**
             * 超时未定位成功
             */
            @Override
            public void onFinish() {
                stopLocating();
                Toast.makeText(DeviceTracking.this, getResources().getString(R.string.Failed_to_update_location), Toast.LENGTH_SHORT).show();
            }
        };
        locateTimer.start();
    }

    /**
     * Clears the spin and cancels the countdown, so onFinish and its toast do not follow.
     */
    public void stopLocating() {
        searchIcon.clearAnimation();
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    /**
     * True only when the Play services check returns SUCCESS.
     */
    public boolean isGooglePlayAvailable() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Handles the back, refresh, navigation, panorama and two locate-now buttons registered in
     * onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            case R.id.button_refresh:
                // These models refresh by sending a locate command. All others force an immediate
                // poll with a progress dialog, recentering and the loading text, since countdown 1
                // reaches zero on the message sent next.
                if (model == 150
                        || model == 152
                        || model == 155
                        || model == 156
                        || model == 501
                        || model == 502
                        || model == 503
                        || model == 505
                        || model == 506
                        || model == 507
                        || model == 508
                        || model == 504 || model == 509 || model == 21 || model == 510)
                {
                    commandHandler.sendEmptyMessage(0);
                } else {
                    showProgress = true;
                    recenter = true;
                    showAddressLoading = true;
                    countdown = 1;
                    countdownHandler.sendEmptyMessage(0);
                }
                break;
            case R.id.btn_nav:
                // No device position has been received yet
                if (deviceLocation == null) {
                    break;
                }
                try {
                    Uri uri;
                    // In a zh/hk locale with the Google map type, the geo URI uses the original
                    // coordinates. Every other case uses the converted ones.
                    if (Locale.getDefault().toString().toLowerCase()
                            .contains("zh")
                            && Locale.getDefault().toString().toLowerCase()
                            .contains("hk")) {
                        String mapType = MapFragment2.getMapTypeName();
                        if (mapType.toLowerCase().equals("google")) {
                            uri = Uri.parse("geo:" + deviceLocation.getOriginalLatitude()
                                    + "," + deviceLocation.getOriginalLongitude());
                        } else {
                            uri = Uri.parse("geo:" + deviceLocation.getLatitude()
                                    + "," + deviceLocation.getLongitude());
                        }
                    } else {
                        uri = Uri.parse("geo:" + deviceLocation.getLatitude() + ","
                                + deviceLocation.getLongitude());
                    }

                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // Hands the geo: URI to whatever app handles ACTION_VIEW. When none is
                    // installed, the catch shows a fixed text message.
                    startActivity(it);

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "要实现导航，请先安装导航软件", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.btn_panoview:

                Intent intent = new Intent(this, PanoViewB.class);
                startActivity(intent);

                break;
            // Marks the command as pending so that a -5 reply shows the wait message, but this
            // button starts no spinner.
            case R.id.btn_Locate_now:
                commandPending = true;
                commandHandler.sendEmptyMessage(0);
                break;
            // Like locate-now, and it also starts the 70 s spinning indicator.
            case R.id.ll_update_location:
                commandPending = true;
                commandHandler.sendEmptyMessage(0);
                startLocating();
                break;
        }
    }

    /**
     * Updates the distance row only when both points exist and neither phone coordinate is exactly
     * 0 or -1. Otherwise the row is hidden and distance keeps its old value.
     */
    private void updateDistance() {
        if (deviceLocation != null && myLocation != null
                && myLocation.getLatitude() != 0 && myLocation.getLongitude() != 0
                && myLocation.getLatitude() != -1 && myLocation.getLongitude() != -1) {

            findViewById(R.id.linearLayout_distance).setVisibility(
                    View.VISIBLE);
            // DistanceUtil's result is treated as metres by the formatting below.
            distance = DistanceUtil.getDistance(
                    deviceLocation.getLatitude(), deviceLocation.getLongitude(), myLocation.getLatitude(),
                    myLocation.getLongitude());

            // Above 3,000,000 the row is hidden. Below 1000 it shows whole metres, else whole
            // kilometres truncated. Example: 999.7 shows 999m, and 2500 shows 2km.
            if (distance <= 3000000) {
                if (distance < 1000) {
                    ((TextView) this.findViewById(R.id.textView_distance))
                            .setText(
                                    getResources().getString(R.string.distance_between_you_and_car) + " " + ((int) distance)
                                            + "m");
                } else {
                    ((TextView) this.findViewById(R.id.textView_distance))
                            .setText(
                                    getResources().getString(R.string.distance_between_you_and_car) + " " + ((int) (distance / 1000))
                                            + "km");
                }
            } else {
                findViewById(R.id.linearLayout_distance).setVisibility(
                        View.GONE);
            }
        } else {
            findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
        }
    }

    /**
     * Draws a two-point line from targetLocation to myLocation under the same isGPS/distance rule
     * as the marker. When the rule fails, the line is removed and nulled, so a new one is built
     * next time. It reads deviceInfo, which both callers have set first.
     */
    public void updateTrackLine() {
        if (targetLocation != null && myLocation != null) {
            if (deviceInfo.positionSource == 0 && distance > 500 || deviceInfo.positionSource == 1 || deviceInfo.positionSource == 2 && distance > 50) {
                if (trackLine == null) {
                    // Created once with a green color and width 5, then given new points on each
                    // call.
                    trackLine = new Polyline2();
                    trackLine.setColor(Color.rgb(0, 255, 51));
                    trackLine.setWidth(5);
                }
                List<GeoPoint> trackPoints = new ArrayList<GeoPoint>();
                trackPoints.add(targetLocation);
                trackPoints.add(myLocation);
                trackLine.setPoints(trackPoints);
                mapFragment.putPolyline(trackLine);
            } else {
                if (trackLine != null) {
                    mapFragment.removePolyline(trackLine);
                }
                trackLine = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the locate countdown so its onFinish does not run against a finished activity.
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        if (refreshThread != null) {
            // Makes the thread's sleep throw InterruptedException, which ends its loop. If it is
            // interrupted between sleeps, the next sleep throws at once.
            refreshThread.interrupt();
        }
        // The map fragment is paused and resumed along with the activity.
        mapFragment.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Read again on each resume, so the device id used for polling and the marker id follows
        // the current selection.
        deviceId = AppConfig.getInstance(this).getSelectedDevice();
        // Forces a poll on the direct message below, without waiting 15 s.
        this.countdown = 1;
        this.countdownHandler.sendEmptyMessage(0);
        // A new ticking thread is made on each resume. The previous one was interrupted in
        // onPause.
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        countdownHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ex) {

                }

            }
        });
        refreshThread.start();
        mapFragment.onResume();
    }

    /**
     * Sends GetTracking under action code 0. The progress dialog appears only on the first request
     * and after a manual refresh, because the flag is cleared once the request is sent.
     */
    private void requestTracking() {
        SoapWebService ws = new SoapWebService(this,
                0, showProgress,
                "GetTracking");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        params.put("Model", 0);
        params.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
        // The current map type name and default locale go with the request, along with the saved
        // time zone.
        params.put("MapType", MapFragment2.getMapTypeName());
        params.put("Language", Locale.getDefault().toString());
        ws.addListener(this);
        ws.requestAsync(params);
        showProgress = false;
    }

    /**
     * Writes the loading text if flagged, then looks up an address. A zh/cn locale uses the
     * GetAddressByLatlng service (action 200), and any other locale uses the fragment's reverse
     * geocoder, whose result goes to the geocode listener.
     */
    private void showPosition(GeoPoint location) {
        if (showAddressLoading) {
            addressText.setText(AppConfig.getInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));
        }

        if (Locale.getDefault().toString().toLowerCase().contains("zh")
                && Locale.getDefault().toString().toLowerCase().contains("cn")) {
            SoapWebService ws = new SoapWebService(this,
                    200, false,
                    "GetAddressByLatlng");
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Sends the original coordinates as strings, not the converted values used for
            // drawing.
            params.put("Lat", String.valueOf(location.getOriginalLatitude()));
            params.put("Lng", String.valueOf(location.getOriginalLongitude()));
            params.put("MapType", MapFragment2.getMapTypeName());
            params.put("Language", Locale.getDefault().toString());
            ws.addListener(this);
            ws.requestAsync(params);
            // Cleared only in this branch, so in other locales the loading text is written again
            // before each lookup.
            showAddressLoading = false;

        } else {
            mapFragment.reverseGeocode(location);
        }
    }

    /**
     * Dispatches on the action code: 0 is a tracking result, 200 an address, 101 a command send
     * reply, 1 a command id reply, and 2 a GetResponse poll.
     */
    @Override
    public void onResult(String tag, int action, String result) {
        if (action == 0) {
            try {
                JSONObject obj = new JSONObject(result);
                // Only state 0 replaces deviceInfo. Keys missing from the reply leave those fields
                // as GpsDevice initializes them.
                if (obj.getInt("state") == 0) {
                    // deviceId holds the device id, course the course, speedKmh the speed, stopped
                    // isStop == 1, positionSource isGPS, sleep isSleep, statusCode the status code,
                    // and stopMinutes stm.
                    deviceInfo = new GpsDevice();
                    deviceInfo.deviceId = AppConfig.getInstance(this).getSelectedDevice();
                    deviceInfo.name = AppConfig.getInstance(this).getSelectedDeviceName();
                    if (obj.has("positionTime")) {
                        deviceInfo.time = obj.getString("positionTime");
                        positionTime = obj.getString("positionTime");
                    }
                    if (obj.has("lng")) {
                        deviceInfo.lng = Double.parseDouble(obj.getString("lng"));
                    }
                    if (obj.has("lat")) {
                        deviceInfo.lat = Double.parseDouble(obj.getString("lat"));
                    }
                    if (obj.has("course")) {
                        deviceInfo.course = obj
                                .getString("course");
                    }
                    if (obj.has("speed")) {
                        deviceInfo.speedKmh = Double.parseDouble(obj.getString("speed"));
                    }
                    if (obj.has("isStop")) {
                        deviceInfo.stopped = (obj.getInt("isStop") == 1);
                    }
                    if (obj.has("isGPS")) {
                        deviceInfo.positionSource = obj.getInt("isGPS");
                    }
                    if (obj.has("isSleep")) {
                        deviceInfo.sleep = obj.getInt("isSleep");
                    }

                    deviceInfo.remark = "";
                    // status is required. Its absence throws JSONException, which skips the
                    // trackHandler post. Example: "2-abc" gives statusCode 2 and remark "abc", and
                    // "3" gives statusCode 3 with an empty remark.
                    String status = obj.getString("status");
                    if (status.indexOf("-") >= 0) {
                        String[] states = obj
                                .getString("status").split("-");
                        deviceInfo.statusCode = Integer.parseInt(states[0]);
                        if (states.length > 1) {
                            deviceInfo.remark = states[1];
                        }
                    } else {
                        deviceInfo.statusCode = obj.getInt("status");
                    }
                    if (obj.has("stm")) {
                        deviceInfo.stopMinutes = obj.getString("stm");
                    }
                }

                // Posted for any state, so a non-zero state redraws with the previous deviceInfo.
                trackHandler.sendEmptyMessage(0);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else if (action == 200) {
            // An empty address hides the label instead of showing the device name alone.
            if (result.length() > 0) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(AppConfig.getInstance(this).getSelectedDeviceName()
                        + ":" + result);
            } else {
                addressText.setVisibility(View.GONE);
            }
        } else if (action == 101) {
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.device_notexist,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-2")) {
                Toast.makeText(this, R.string.device_offline,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-3")) {
                Toast.makeText(this, R.string.command_send_failed,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-4")) {
                Toast.makeText(this, R.string.command_invalid,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-5") && (model == 507 || model == 508)) {
                if (commandPending) {
                    Toast.makeText(this, R.string.commandwait, Toast.LENGTH_LONG).show();
                    commandPending = false;
                }
            }
        } else if (action == 1) {
            if (result.equals("-1")) {
                Toast.makeText(this, R.string.device_notexist,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-2")) {
                Toast.makeText(this, R.string.device_offline,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-3")) {
                Toast.makeText(this, R.string.command_send_failed,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-4")) {
                Toast.makeText(this, R.string.command_invalid,
                        Toast.LENGTH_LONG).show();
            } else if (result.equals("-5")) {
                Toast.makeText(this, R.string.commandsendsuccess,
                        Toast.LENGTH_LONG).show();
            } else {
                // Shows the waiting dialog and replaces any earlier timeout, so only the newest
                // command can time out.
                showProgressHandler.sendEmptyMessage(0);
                if (responseTimer != null) {
                    responseTimer.cancel();
                    responseTimer.purge();
                }
                responseTimer = new Timer();
                responseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Toast needs a Looper on the thread that creates it, and this runs on the
                        // Timer's own thread.
                        Looper.prepare();
                        // A non-null dialog means no poll result has closed the wait in the 50 s
                        // since scheduling.
                        if (progressDialog != null) {
                            Toast.makeText(
                                    DeviceTracking.this,
                                    R.string.commandsendtimeout,
                                    Toast.LENGTH_LONG).show();
                            hideProgressHandler.sendEmptyMessage(0);
                        }
                        responseTimer = null;
                        SoapWebService.loopForToast();
                    }
                }, 50 * 1000);
                // Reset with each new command. The poll branch increments it after comparing.
                pollCount = 1;

                commandId = Integer.parseInt(result);
                pollHandler.sendEmptyMessage(0);
            }
        } else if (action == 2) {
            try {
                JSONObject obj = new JSONObject(result);
                int errorCode = obj.getInt("state");

                if (errorCode == 0) {
                    // Successful
                    if (obj.getInt("isResponse") == 0) {
                        // Not finished, continue.
                        if (pollCount++ < 3) {
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            pollHandler.sendEmptyMessage(0);
                        } else {
                            // what 0 makes commandResultHandler show the timeout toast.
                            commandResultHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // Any non-zero isResponse counts as answered, and what 1 shows the success
                        // toast.
                        commandResultHandler.sendEmptyMessage(1);
                    }
                } else if (errorCode == 2002) {
                    // No result available.
                    if (responseTimer != null) {
                        // Cancels the pending timeout before hiding the dialog, so only this
                        // message is shown.
                        responseTimer.cancel();
                        responseTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG)
                            .show();
                } else {
                    // Any other error state ends the wait in the same way, with a generic data
                    // error toast.
                    if (responseTimer != null) {
                        responseTimer.cancel();
                        responseTimer.purge();
                    }
                    hideProgressHandler.sendEmptyMessage(0);
                    Toast.makeText(this, R.string.getdataerror,
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reopens the device popup when the user taps the marker.
     */
    @Override
    public void onMarkerClick(Marker2 marker) {
        mapFragment.showPopup(marker);
    }

    /**
     * Sends SendCommandByAPP under action code 101 with a progress dialog. The reply's negative
     * codes are handled in onResult.
     */
    private void sendCommand() {
        SoapWebService ws = new SoapWebService(
                this,
                101,
                true, "SendCommandByAPP");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SN", "");
        params.put("DeviceID", AppConfig.getInstance(this)
                .getSelectedDevice());
        // These models send command type S168JUST, and all others send CR. The model number also
        // goes as a string.
        if (model == 501
                || model == 502
                || model == 503
                || model == 504
                || model == 505
                || model == 506
                || model == 507
                || model == 508
                || model == 509
                || model == 21 || model == 510
        )
        {
            params.put("CommandType", "S168JUST");
        } else {
            params.put("CommandType", "CR");
        }
        params.put("Model", String.valueOf(model));
        params.put("Paramter", "");
        ws.addListener(this);
        ws.requestAsync(params);
        Log.e("aaa", "立即定位:SendCommandByAPP");
    }
}
