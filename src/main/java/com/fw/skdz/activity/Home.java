/*
 * Builds and runs the home screen for the selected tracking device. It shows a grid of menu
 * buttons, chosen by the device model and map type and spread over one or two swipeable pages,
 * under a title bar with the device's signal, name and status. While the activity is in the
 * foreground, a background thread asks every ten seconds for a GetDeviceStatus call, whose reply
 * updates the title and an alarm strip. Commands go out through SendCommandByAPP, and a returned
 * command id is then polled through GetResponse while a progress dialog and a 50-second timer wait
 * for the answer. All web replies come back through onResult, which branches on the request code
 * each call was created with, and several handlers move work onto the main thread.
 */
package com.fw.skdz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fw.gps.model.ActionItem;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;
import com.fw.skdz.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the menu pages, listens for swipe gestures to flip between them, and acts as the single
 * ResultListener for every web request it starts.
 */
@TargetApi(Build.VERSION_CODES.O)
public class Home extends Activity implements OnGestureListener,
        SoapWebService.ResultListener {
    /**
     * Holds the left page and, only when there are more than nine cells, the right page; a swipe
     * flips between them.
     */
    private ViewFlipper viewFlipper;
    /**
     * Menu entries in display order; buildMenu rebuilds the list from scratch on every resume and
     * pads it to a multiple of three.
     */
    private List<ActionItem> menuItems;
    private GestureDetector gestureDetector;
    /**
     * Inflated once in onCreate and reused; buildMenu clears their table layouts before refilling
     * them.
     */
    LinearLayout leftPage;
    LinearLayout rightPage;
    TextView titleView;
    /**
     * Status polling thread; a new one is started on each resume and interrupted on pause.
     */
    private Thread refreshThread = null;
    /**
     * Hidden by default and shown only while a status reply carries a warning text.
     */
    LinearLayout alarmLayout;
    TextView alarmText;
    /**
     * Model number of the selected device, set in onResume before buildMenu runs. It decides which
     * menu entries exist and how the command and voice monitoring entries behave. It keeps 0, or
     * its last value, when no cached entry matches.
     */
    private int model;
    /**
     * Device phone number. It is filled from the GetDeviceDetail reply when that reply has a phone
     * field, and overwritten by whatever the user confirms in the voice monitoring dialog.
     */
    private String phoneNumber;
    /**
     * Set when a monitoring command goes out. Once the device confirms the command, one call is
     * placed to phoneNumber; the flag is cleared before dialing.
     */
    private boolean callPending;
    /**
     * Number of GetResponse polls made for the current command. It is reset to 0 when a new
     * command id arrives and incremented by responseHandler before each poll.
     */
    private int retryCount;
    /**
     * Id returned by SendCommandByAPP; it is sent back as CommandID in every GetResponse poll.
     */
    private int commandId;
    /**
     * Request code passed with the permission prompt in checkPermissions.
     */
    private int permissionRequestCode = 1;
    /**
     * Non-null only while a command is waiting for its answer; the timeout task checks it to tell
     * whether the wait has already ended.
     */
    private ProgressDialog progressDialog;
    /**
     * Fires once, 50 seconds after a command id arrives; every path that ends the wait cancels it
     * first.
     */
    Timer timeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        // Touches reach the detector through onTouchEvent, and this activity supplies the gesture
        // callbacks, of which only onFling changes anything.
        gestureDetector = new GestureDetector(this);
        titleView = findViewById(R.id.textView_Title);
        alarmLayout = findViewById(R.id.linearlayout_alarm);
        alarmLayout.setVisibility(View.GONE);
        alarmText = findViewById(R.id.textView_alarm);
        // Tapping the alarm strip opens the DeviceMessage screen.
        findViewById(R.id.linearlayout_alarm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(Home.this, DeviceMessage.class);
                        startActivity(i);
                    }
                });
        viewFlipper = findViewById(R.id.viewFlipper);
        // Both pages are inflated without a parent; buildMenu adds them to the flipper and fills
        // their tables.
        leftPage = (LinearLayout) (getLayoutInflater().inflate(
                R.layout.home_left, null));
        rightPage = (LinearLayout) (getLayoutInflater().inflate(
                R.layout.home_right, null));
        menuItems = new LinkedList<ActionItem>();

        TextView privacyText = findViewById(R.id.tv_privacy);
        // Matches any default locale whose string contains zh, for example zh_CN or zh_TW; every
        // other locale hides the privacy text entirely.
        boolean isChina = Locale.getDefault().toString().toLowerCase()
                .contains("zh");
        if (isChina) {
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // The privacy string is HTML, and LinkMovementMethod set just above makes its links
            // tappable.
            Spanned text = Html.fromHtml(getResources().getString(
                    R.string.privacy_content2));
            // The color of the first color span in the HTML is reused as the link color, so links
            // match the styled text; with no span, the default link color stays.
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(),
                    ForegroundColorSpan.class);
            if (spans.length > 0) {
                int color = spans[0].getForegroundColor();
                privacyText.setLinkTextColor(color);
            }
            privacyText.setText(text);
        } else {
            privacyText.setVisibility(View.GONE);
        }

        Intent alertService = new Intent();
        alertService.setClass(Home.this, Alert.class);
        // From Android O on, background starts of ordinary services are restricted, so the
        // foreground variant is used there, and the started service is expected to call
        // startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(alertService);
        } else {
            startService(alertService);
        }

        // The permission prompt comes after the service has started; nothing here waits for its
        // answer.
        checkPermissions();
    }

    private void checkPermissions() {
        // Before Android M, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // If any one of the seven permissions is missing, all seven are requested in a single
        // prompt under permissionRequestCode.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.VIBRATE, Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Acts only when exactly one result came back and it is granted. Both switch branches end
        // without doing anything, so no result changes state here, whether from the
        // seven-permission prompt or the call permission prompt.
        if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 0:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding half up by adding 0.5 before
     * the cast. For example, 10 dp at density 1.5 gives 15.5, which truncates to 15, and 60 dp at
     * density 2.0 gives 120.5, which becomes 120.
     */
    public static int dpToPx(final Context context, final float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Wraps an icon, a title and a click handler in an ActionItem and places it in menuItems.
     */
    private void addMenuItem(int icon, int title, OnClickListener clickListener) {
        ActionItem item = new ActionItem();
        item.icon = icon;
        item.title = title;
        item.clickListener = clickListener;
        // Once nine or more entries exist, logout is inserted at index 8, so it takes the last
        // cell of the first page and the entries from index 8 on shift to the second page. For
        // example, with ten entries already present, logout becomes cell 8 and the former cells 8
        // and 9 move to 9 and 10. With fewer entries, logout is simply appended.
        if (title == R.string.logout && menuItems.size() >= 9) {
            menuItems.add(8, item);
        } else {
            menuItems.add(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored device name first; the status reply later replaces the title with
        // signal, name and status.
        titleView.setText(AppConfig.getInstance(Home.this).getSelectedDeviceName());

        // With login type 0, the model is looked up in the cached device array by matching id;
        // otherwise the model stored in AppConfig is used.
        if (AppConfig.getInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.getCachedArray().length(); i++) {
                try {
                    JSONObject json = Application.getCachedArray().getJSONObject(i);
                    // The first entry whose id matches wins. A broken entry only prints its
                    // JSONException, and the search goes on with the next one.
                    if (AppConfig.getInstance(this).getSelectedDevice() == json.getInt("id")) {
                        model = json.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            model = AppConfig.getInstance(this).getSelectedDeviceModel();
        }
        // The menu depends on model, so it is built only after model has been settled above.
        buildMenu();

        // Poll the device status every 10 seconds while visible
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt from onPause lands in sleep, throws InterruptedException and
                    // ends the loop, so each thread lives for one resume-pause cycle. While the
                    // selected device id is 0 or less, nothing is posted.
                    while (true) {
                        if (AppConfig.getInstance(Home.this).getSelectedDevice() > 0) {
                            // Only a message is sent from this thread; statusHandler builds and
                            // sends the actual request on the main thread.
                            statusHandler.sendEmptyMessage(0);
                        }
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        refreshThread.start();
        // Fetches the device detail once per resume; its reply, handled under request code 3,
        // supplies phoneNumber for the monitoring dialog.
        loadDeviceDetail();
    }

    /**
     * Calls GetDeviceDetail for the selected device and time zone with request code 3 and a
     * loading message; the reply is handled in onResult's request code 3 branch.
     */
    private void loadDeviceDetail() {
        SoapWebService ws = new SoapWebService(this,
                3,
                (String) this.getResources().getText(R.string.loading),
                "GetDeviceDetail");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("DeviceID", AppConfig.getInstance(Home.this).getSelectedDevice());
        data.put("TimeZones",
                AppConfig.getInstance(Home.this).getTimeZone());
        ws.addListener(this);
        ws.requestAsync(data);
    }

    /**
     * Rebuilds menuItems for the current model and map type, then lays them out three per row: the
     * first nine cells on the left page and the rest on the right page. Entries appear in the
     * order added here, except logout, which addMenuItem may pull into cell 8.
     */
    private void buildMenu() {
        menuItems.clear();
        addMenuItem(R.drawable.tracking, R.string.Tracking,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Map types 11 and 12 open a tracking page in the Web activity, each with
                        // its own page and the selected device id in the query. Any other map type
                        // opens the native DeviceTracking screen.
                        if (AppConfig.getInstance(Home.this)
                                .getMapType() == 11) {
                            String url = "http://www.tracker.example:8089/webapp/track.html?did="
                                    + AppConfig.getInstance(Home.this).getSelectedDevice() +
                                    "&tz=China Standard Time" + "&t=zh-Cn" + "&key=YOUR_TRACK_KEY";
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            intent.putExtra("title",
                                    getResources().getString(R.string.Tracking));
                            intent.setClass(Home.this, Web.class);
                            startActivity(intent);
                        } else if (AppConfig.getInstance(Home.this)
                                .getMapType() == 12) {
                            String url = "http://www.tracker.example:8089/webapp/track-tdt.html?did="
                                    + AppConfig.getInstance(Home.this).getSelectedDevice() +
                                    "&tz=China Standard Time" + "&t=zh-Cn" + "&key=YOUR_TRACK_KEY";
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            intent.putExtra("title",
                                    getResources().getString(R.string.Tracking));
                            intent.setClass(Home.this, Web.class);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(Home.this,
                                    DeviceTracking.class));
                        }
                    }
                });
        addMenuItem(R.drawable.history, R.string.History,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceHistory.class);
                        startActivity(intent);
                    }
                });
        addMenuItem(R.drawable.electronic, R.string.Electronic,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceZone.class);
                        startActivity(intent);
                    }
                });
        addMenuItem(R.drawable.command, R.string.Command,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Models 90 and 23 get the Setting2 command screen; every other model gets
                        // Setting.
                        if (model == 90 || model == 23) {
                            intent.setClass(Home.this, Setting2.class);
                        } else {
                            intent.setClass(Home.this, Setting.class);
                        }
                        startActivity(intent);
                    }
                });
        // The alarm setting entry exists only for models 90 and 23.
        if (model == 90 || model == 23) {
            addMenuItem(R.drawable.alarm, R.string.alarmAlert,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, AlarmSet.class);
                            startActivity(intent);
                        }
                    });
        }
        addMenuItem(R.drawable.message, R.string.DeviceMessage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceMessage.class);
                        startActivity(intent);
                    }
                });
        // Voice monitoring is left out for models 90, 23, 506, 507, 509 and 510 and offered to all
        // others.
        if (model != 90 && model != 23 && model != 509 && model != 506 && model != 507 && model != 510) {
            addMenuItem(R.drawable.voice_monitoring, R.string.voice_monitoring,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Model 508 first asks for a phone number, prefilled from phoneNumber
                            // and capped at 11 characters. Every other model sends S168BCALL at
                            // once with an empty parameter.
                            if (model == 508) {
                                LinearLayout linearLayout = new LinearLayout(
                                        Home.this);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.gravity = Gravity.CENTER;
                                lp.setMargins(15, 5, 15, 5);
                                TextView contentTxt = new TextView(Home.this);
                                contentTxt.setLayoutParams(lp);
                                contentTxt
                                        .setText(R.string.Voice_monitoring_attention);
                                contentTxt.setTextSize(16);
                                contentTxt
                                        .setTextColor(getResources()
                                                .getColor(R.color.blue));
                                linearLayout.addView(contentTxt);

                                final EditText phone = new EditText(Home.this);
                                phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                                        11)});
                                phone.setFocusable(true);
                                phone.setInputType(InputType.TYPE_CLASS_PHONE);
                                phone.setHint(getResources().getString(
                                        R.string.device_mobile_number));
                                phone.setText(phoneNumber);
                                linearLayout.addView(phone);

                                AlertDialog.Builder builder = new Builder(
                                        Home.this);
                                builder.setTitle(
                                        getResources().getString(R.string.voice_monitoring))
                                        .setView(linearLayout)
                                        .setNegativeButton(
                                                getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton(
                                                getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        try {
                                                            // A blank or whitespace-only number shows a toast
                                                            // and sends nothing; the dialog still closes, as
                                                            // AlertDialog buttons dismiss it.
                                                            if (TextUtils.isEmpty(phone
                                                                    .getText()
                                                                    .toString().trim())) {
                                                                Toast.makeText(
                                                                        Home.this,
                                                                        getResources().getString(
                                                                                R.string.phone_number_is_empty),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                // The trimmed number is kept so the dialog shows it
                                                                // next time, and so callPhone can dial it once the
                                                                // device confirms the command.
                                                                phoneNumber = phone.getText().toString().trim();
                                                                // The flag is read in onResult's request code 2
                                                                // branch, and only when model is 508.
                                                                callPending = true;
                                                                sendCommand(
                                                                        "S168MONITOR",
                                                                        phone.getText()
                                                                                .toString()
                                                                                .trim(), 1);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                builder.create();
                                builder.show();
                            } else {
                                sendCommand("S168BCALL", "", 1);
                            }
                        }
                    });
        }
        // Voice intercom is offered to models 156, 503, 505, 21, 510 and 508. Model 23 gets the
        // same VoiceComm screen under the record title. Both entries pass model as an extra.
        if (model == 156 || model == 503 || model == 505 || model == 21 || model == 510 || model == 508) {
            addMenuItem(R.drawable.voice, R.string.voice_intercom,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, VoiceComm.class);
                            intent.putExtra("model", model);
                            startActivity(intent);
                        }
                    });
        } else if (model == 23) {
            addMenuItem(R.drawable.voice, R.string.record,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, VoiceComm.class);
                            intent.putExtra("model", model);
                            startActivity(intent);
                        }
                    });
        }

        addMenuItem(R.drawable.pwd_change, R.string.pwd_change,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, Password.class);
                        startActivity(intent);
                    }
                });
        // Device info is offered only for models 23 and 90.
        if (model == 23 || model == 90) {
            addMenuItem(R.drawable.device, R.string.deviceinfo,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, DeviceInfo.class);
                            startActivity(intent);
                        }
                    });
        }
        // This Navigation entry appears when the map type is not 1 and the model is not 509. Model
        // 509 gets its own Navigation entry further down, whatever the map type, so the entry is
        // never added twice.
        if (AppConfig.getInstance(this).getMapType() != 1 && model != 509) {
            addMenuItem(R.drawable.navi, R.string.Navigation,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, Navigation.class);
                            startActivity(intent);
                        }
                    });
        }
        // Forced shutdown is offered for models 505 to 508; confirming sends S168POWERDN with no
        // parameters.
        if (model == 505 || model == 506 || model == 507 || model == 508) {
            addMenuItem(R.drawable.forceout_normal, R.string.forced_shutdown,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Builder builder = new Builder(Home.this);
                            builder.setTitle(R.string.forced_shutdown)
                                    .setMessage(
                                            R.string.device_trueOff_sk5)
                                    .setNegativeButton(
                                            getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    sendCommand("S168POWERDN", "", 1);
                                                }
                                            });
                            builder.create();
                            builder.show();
                        }
                    });
        }
        if (model == 509) {
            addMenuItem(R.drawable.navi, R.string.Navigation,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, Navigation.class);
                            startActivity(intent);
                        }
                    });
        }
        // Logout is added last, and addMenuItem may move it into cell 8. Confirming stops the
        // Alert service, opens Login and finishes this activity.
        addMenuItem(R.drawable.logout, R.string.logout,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                Home.this);
                        builder.setMessage(R.string.sure_to_logout);
                        builder.setTitle(R.string.notice);
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent alertService = new Intent(Home.this, Alert.class);
                                        stopService(alertService);

                                        Intent intent = new Intent();
                                        intent.setClass(Home.this, Login.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                });
        // Pad with empty cells so every row holds three items
        while (menuItems.size() % 3 != 0) {
            menuItems.add(new ActionItem());
        }
        // For example, eleven entries are padded to twelve. Cells 0 to 8 then fill three rows on
        // the left page, and cells 9 to 11 fill one row on the right page.
        TableLayout layout = leftPage
                .findViewById(R.id.home_tableLayout_left);
        // The left table and the flipper are emptied first because buildMenu runs on every resume.
        // Without this, rows would pile up, and re-adding a page that still has a parent would
        // throw.
        layout.removeAllViews();
        viewFlipper.removeAllViews();
        viewFlipper.addView(leftPage);
        // The right page is added only when there are more than nine cells; with nine or fewer, a
        // swipe wraps around to the same page.
        if (menuItems.size() > 9) {
            viewFlipper.addView(rightPage);
        }
        TableRow row = null;
        for (int i = 0; i < menuItems.size(); i++) {
            // Cell 9 is the first cell of the right page, so the target table switches and is
            // cleared at that point.
            if (i == 9) {
                layout = rightPage
                        .findViewById(R.id.home_tableLayout_right);
                layout.removeAllViews();
            }
            // Every third cell starts a new row, and cell 0 starts the first one, so row is always
            // set before a cell is added to it.
            if (i % 3 == 0) {
                row = new TableRow(this);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                // Rows after the first on each page get a 10 dp top margin; cell 9 opens the right
                // page's first row and gets none.
                if (i / 3 > 0 && i != 9) {
                    layoutParams.setMargins(0, Home.dpToPx(this, 10), 0, 0);
                }
                row.setLayoutParams(layoutParams);
                layout.addView(row);
            }
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            TableRow.LayoutParams containerParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            containerParams.weight = 1;
            container.setLayoutParams(containerParams);
            // Cells with a title show a 60 dp icon button above a 100 by 20 dp label, both wired
            // to the same click handler. Cells with title 0 get only an empty label of the same
            // size, so each row keeps three equally weighted columns.
            if (menuItems.get(i).title != 0) {
                Button button = new Button(this);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 60), Home.dpToPx(this, 60));
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                button.setLayoutParams(imageParams);
                button.setBackgroundResource(menuItems.get(i).icon);
                button.setOnClickListener(menuItems.get(i).clickListener);
                container.addView(button);

                TextView textView = new TextView(this);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 100), Home.dpToPx(this, 20));
                titleParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleParams.setMargins(0, Home.dpToPx(this, 5), 0, 0);
                textView.setLayoutParams(titleParams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextColor(Color.BLACK);
                textView.setText(menuItems.get(i).title);
                textView.setOnClickListener(menuItems.get(i).clickListener);
                container.addView(textView);
            } else {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 100), Home.dpToPx(this, 20));
                titleParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleParams.setMargins(0, Home.dpToPx(this, 5), 0, 0);
                textView.setLayoutParams(titleParams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                container.addView(textView);
            }
            row.addView(container);
        }
    }

    /**
     * Sends a command for the selected device through SendCommandByAPP with an empty SN and Model
     * 0. msgType becomes the request code of the reply; every caller here passes 1, so onResult
     * treats the reply as a command id or an error code.
     */
    private void sendCommand(String command, String parameters, int msgType) {
        SoapWebService ws = new SoapWebService(this, msgType, true,
                "SendCommandByAPP");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("SN", "");
        data.put("DeviceID", AppConfig.getInstance(Home.this)
                .getSelectedDevice());
        data.put("CommandType", command);
        data.put("Model", 0);
        data.put("Paramter", parameters);
        ws.addListener(this);
        ws.requestSyncCallback(data);
    }

    // Requests the device status; triggered every 10s by refreshThread
    private Handler statusHandler = new Handler() {
        // Builds a GetDeviceStatus call for the selected device with request code 0, the stored
        // time zone and the current UI language; the reply is handled in onResult's request code 0
        // branch. Any exception is only printed.
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                SoapWebService webService = new SoapWebService(Home.this, 0,
                        null, "GetDeviceStatus");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("DeviceID", AppConfig.getInstance(Home.this).getSelectedDevice());
                data.put("TimeZones", AppConfig.getInstance(Home.this).getTimeZone());
                data.put("FilterWarn", "1000");
                data.put("Language", getResources()
                        .getConfiguration().locale.getLanguage());
                webService.addListener(Home.this);
                webService.requestAsync(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Interrupting ends the polling loop, and onResume starts a new thread, so polling runs
        // only while the activity is in the foreground.
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    @Override
    public void onResult(String serviceName, int requestCode, String result) {
        try {
            if (requestCode == 0) {
                JSONObject json = new JSONObject(result);
                // Only state 0 updates the screen; any other state leaves the title and the alarm
                // strip as they were.
                if (json.getInt("state") == 0) {
                    String status = "";
                    int statusCode = 0;
                    String statusString = "";
                    // status is either a bare code or a code, a dash and extra text. For example,
                    // 1-abc gives code 1 and text abc, while 2- splits into one piece because
                    // split drops trailing empty strings, so the text stays empty.
                    if (json.getString("status").indexOf("-") >= 0) {
                        String[] str = json.getString("status").split("-");
                        statusCode = Integer.parseInt(str[0]);
                        if (str.length > 1) {
                            statusString = str[1];
                        }
                    } else {
                        statusCode = json.getInt("status");
                    }

                    // Codes 1 and 2 both show online. A code outside 0 to 5 leaves status empty,
                    // so the title ends with just a space.
                    switch (statusCode) {
                        case 0:
                            status = getResources().getString(
                                    R.string.notenabled) + " " + statusString;
                            break;
                        case 1:
                            status = getResources().getString(R.string.online)
                                    + " " + statusString;
                            break;
                        case 2:
                            status = getResources().getString(R.string.online)
                                    + " " + statusString;
                            break;
                        case 3:
                            status = getResources().getString(R.string.offline)
                                    + " " + statusString;
                            break;
                        case 4:
                            status = getResources().getString(R.string.arrears)
                                    + " " + statusString;
                            break;
                        case 5:
                            status = getResources().getString(R.string.dormant)
                                    + " " + statusString;
                            break;
                    }

                    String signal = json.getString("xinhao");
                    // The xinhao string goes directly in front of the device name, with no
                    // separator.
                    titleView.setText(signal
                            + AppConfig.getInstance(Home.this)
                            .getSelectedDeviceName() + " " + status);
                    // A non-empty warnTxt shows the alarm strip with warnTime followed by the
                    // text; otherwise the strip is hidden again.
                    if (json.getString("warnTxt") != null && json.getString("warnTxt").length() > 0) {
                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmText.setText(json.getString("warnTime") + " "
                                + json.getString("warnTxt"));
                    } else {
                        alarmLayout.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 1) {
                // The listed negative strings each map to their own toast. Any other reply is
                // taken as the new command id and starts the wait for the device's answer.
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
                    Toast.makeText(this, R.string.commandsave,
                            Toast.LENGTH_LONG).show();
                } else if (result.equals("-100")) {
                    Toast.makeText(this, R.string.voice_list,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Opens the waiting dialog through showProgressHandler, then replaces any
                    // earlier timeout timer so only one timeout is pending.
                    showProgressHandler.sendEmptyMessage(0);
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    timeoutTimer = new Timer();
                    // If the dialog is still open when the timer fires, shows a timeout toast and
                    // closes the dialog. Looper.prepare gives the timer thread the looper that
                    // Toast needs there.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            if (progressDialog != null) {
                                Toast.makeText(Home.this, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                                hideProgressHandler.sendEmptyMessage(0);
                            }
                            timeoutTimer = null;
                            SoapWebService.loopForToast();
                        }
                    };
                    // Set for 50 seconds from now; every path that ends the wait earlier cancels
                    // it first.
                    timeoutTimer.schedule(task, 50 * 1000);
                    try {
                        // Gives the device five seconds before the first GetResponse poll.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // retryCount is reset here so the retry limit counts only the polls for this
                    // command.
                    retryCount = 0;
                    commandId = Integer.parseInt(result);
                    responseHandler.sendEmptyMessage(0);
                }
            } else if (requestCode == 2) {
                try {
                    JSONObject json = new JSONObject(result);

                    int state = json.getInt("state");
                    if (state == 0) {
                        // isResponse 0 means no answer yet. responseHandler increments retryCount
                        // before each poll, so polls run at counts 1, 2, 3 and 4; after the fourth
                        // unanswered reply, the wait ends with a still-sending toast. Each retry
                        // first waits five seconds.
                        if (json.getInt("isResponse") == 0) {
                            if (retryCount < 4) {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                responseHandler.sendEmptyMessage(0);
                            } else {
                                Toast.makeText(Home.this,
                                        R.string.command_sending,
                                        Toast.LENGTH_LONG).show();
                                if (timeoutTimer != null) {
                                    timeoutTimer.cancel();
                                    timeoutTimer.purge();
                                }
                                hideProgressHandler.sendEmptyMessage(0);
                            }
                        } else {
                            Toast.makeText(Home.this,
                                    R.string.commandsendsuccess,
                                    Toast.LENGTH_LONG).show();
                            // For model 508 with a pending monitoring command, the confirmation
                            // triggers one call to phoneNumber; the flag is cleared first, so
                            // later confirmations do not dial again.
                            if (model == 508) {
                                // 语音监听
                                if (callPending) {
                                    callPending = false;
                                    callPhone(phoneNumber);
                                }
                            }
                            // Each ending path cancels the timer and closes the dialog, so the
                            // timeout task cannot show a second toast for this command.
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                            }
                            hideProgressHandler.sendEmptyMessage(0);
                        }
                    } else if (state == 2002) {
                        // State 2002 shows a no-result toast; any other non-zero state shows the
                        // data error toast. Both end the wait the same way.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        hideProgressHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.no_result,
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        hideProgressHandler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.getdataerror,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a successful reply that has a phone field changes phoneNumber; without
                    // the field, the previous number stays.
                    if (json.getInt("state") == 0) {
                        if (json.has("phone")) {
                            phoneNumber = json.getString("phone");
                        }
                    } else {
                        Toast.makeText(this, R.string.getdataerror,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Handler showProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Each call creates a new dialog that cannot be cancelled and stores it in
                // progressDialog; hideProgressHandler and the timeout task check that field to
                // tell whether a wait is still open.
                progressDialog = new ProgressDialog(Home.this);
                progressDialog.setMessage(getResources().getString(
                        R.string.commandsendwaitresponse));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler hideProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Dismisses and clears the dialog; a later hide finds null and does nothing, so
                // several ending paths may each send it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Incremented before the request, so the retry check in onResult sees how many
                // polls have already gone out; the reply arrives under request code 2.
                retryCount++;
                SoapWebService ws = new SoapWebService(Home.this,
                        2, false, "GetResponse");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("CommandID", commandId);
                data.put("TimeZones", AppConfig.getInstance(
                        Home.this).getTimeZone());
                ws.addListener(Home.this);
                ws.requestSyncCallback(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void callPhone(String mobile) {
        // From Android M on, a missing CALL_PHONE permission triggers a request under
        // REQUEST_CALL_PHONE and returns without dialing. Otherwise ACTION_CALL dials tel: plus
        // the number directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
            for (String permission : mPermissionList) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, REQUEST_CALL_PHONE);
                    return;
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Request code for the call permission prompt, distinct from permissionRequestCode.
     */
    private final static int REQUEST_CALL_PHONE = 101;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press sends the user to the launcher through goHome instead of finishing,
        // so this activity stays alive. Repeated Back events from a held key are also swallowed by
        // the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goHome();
            return true;
        }
        // Back is handled here; every other key is passed on to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the launcher's home intent in a new task, which moves this task to the background
     * without destroying the activity.
     */
    protected void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands every touch to the detector, whose answer becomes this method's result.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture from its first event, which the detector needs before
        // it can report a fling.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The detector may pass a null start event; no page change happens then.
        if (e1 == null || e2 == null)
            return false;
        // Only horizontal distance in pixels counts, and velocity is ignored. A start more than
        // 100 pixels to the right of the end, for example x 400 to x 250, shows the next page; the
        // mirror case shows the previous one.
        if (e1.getX() - e2.getX() > 100) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            viewFlipper.showNext();
            return true;
        } else if (e1.getX() - e2.getX() < -100) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            viewFlipper.showPrevious();
            return true;
        }
        return false;
    }
}
