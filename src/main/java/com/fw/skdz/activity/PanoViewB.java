/*
 * Shows a street-level panorama and a small map for the selected device, and keeps both following
 * it. requestTracking asks the GetTracking service for the latest location. onResult parses
 * course, status and position and, only when one of them changed, posts to panoramaHandler. That
 * handler loads the panorama there, turns it toward the course rounded to 45 degrees, and moves
 * the marker and map. While the activity is resumed, pollThread ticks pollHandler once a second,
 * and pollHandler counts pollCountdown down to repeat the request.
 */
package com.fw.skdz.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.util.AppConfig;
import com.fw.gps.util.CourseHelper;
import com.fw.gps.util.SoapWebService;
import com.fw.skdz.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as listener both for the back button click (onClick) and for service replies
 * (onResult).
 */
public class PanoViewB extends Activity implements View.OnClickListener, SoapWebService.ResultListener {

    private Activity activity;

    private ImageView markerView;

    private TextView noPanoramaText;

    /**
     * Latest location from onResult; panoramaHandler reads it, so it has to be set before that
     * handler gets a message.
     */
    private LatLng position;

    private PanoramaView mPanoView;

    /**
     * Raw course string from the reply; panoramaHandler parses it to an int for heading and icon,
     * while onResult compares it as text with lastCourse.
     */
    private String course;

    /**
     * Values last drawn, used by onResult to skip redraws; lastPosition stays null until the first
     * draw, which forces that draw.
     */
    private LatLng lastPosition;

    private String lastCourse;

    /**
     * Status code that, with the course, picks the marker icon; only the part before a '-' is
     * kept.
     */
    private int deviceStatus;

    private int lastStatus;

    final int baseValue = 0;

    private MapView mapView;

    private BaiduMap baiduMap;

    /**
     * Ticker created anew in each onResume and interrupted in onPause.
     */
    private Thread pollThread = null;

    /**
     * Created on the main thread, so its messages are handled there; it only reveals the
     * no-panorama notice.
     */
    private Handler noPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                noPanoramaText.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Does all drawing for a new location on the main thread: panorama, heading, marker and map
     * center.
     */
    private Handler panoramaHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A notice of an earlier place without panorama goes; a failed load shows it again.
            noPanoramaText.setVisibility(View.GONE);
            mPanoView.setPanorama(position.longitude, position.latitude);

            // Rounds the course to the nearest of eight 45-degree headings: 100 lies in (67.5,
            // 112.5] and gives 90, 350 is above 337.5 and gives 0. A negative course matches no
            // range and ends in the last branch as 315.
            float heading = 0.0f;
            int degrees = Integer.parseInt(course);
            if ((degrees >= 0 && degrees <= 22.5) || degrees > 337.5) {
                heading = 0.0f;
            } else if (degrees > 22.5 && degrees <= 67.5) {
                heading = 45.0f;
            } else if (degrees > 67.5 && degrees <= 112.5) {
                heading = 90.0f;
            } else if (degrees > 112.5 && degrees <= 157.5) {
                heading = 135.0f;
            } else if (degrees > 157.5 && degrees <= 202.5) {
                heading = 180.0f;
            } else if (degrees > 202.5 && degrees <= 247.5) {
                heading = 225.0f;
            } else if (degrees > 247.5 && degrees <= 292.5) {
                heading = 270.0f;
            } else {
                heading = 315.0f;
            }

            mPanoView.setPanoramaHeading(heading);

            // 取得定位点图标
            Drawable d = getResources().getDrawable(CourseHelper.getCourseIconRes(Integer.parseInt(course), deviceStatus));

            // mapMode anchors the marker at the geographic position, so it moves with the map
            // instead of holding a screen spot.
            MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
            builder.position(position);
            builder.align(4, 32);
            builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

            // The marker view is added once and later only gets a new icon and layout, so repeated
            // updates never stack extra views on the map.
            if (markerView == null) {
                markerView = new ImageView(PanoViewB.this);
                markerView.setImageDrawable(d);
                mapView.addView(markerView, builder.build());
            } else {
                markerView.setImageDrawable(d);
                mapView.updateViewLayout(markerView, builder.build());
            }

            // Recenters on the device at zoom 18 on every draw, replacing whatever the map showed
            // before.
            MapStatus.Builder status = new MapStatus.Builder();
            status.target(position).zoom(18.0f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()));

            mPanoView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Number of one-second ticks between tracking requests.
     */
    private int pollInterval = 15;

    /**
     * Not reset on pause, so a partly run count carries over to the next resume.
     */
    private int pollCountdown = pollInterval;

    /**
     * Each tick lowers the count; at zero it requests and starts over, so with 15 a request goes
     * out on every 15th tick.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                pollCountdown--;
                if (pollCountdown <= 0) {
                    requestTracking();
                    pollCountdown = pollInterval;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pano_view);

        activity = this;

        findViewById(R.id.btn_left).setOnClickListener(this);

        noPanoramaText = findViewById(R.id.tv_no_panorama);

        mPanoView = findViewById(R.id.panorama);

        mPanoView.setShowTopoLink(true);

        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);

        mPanoView.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {
            }

            @Override
            public void onLoadPanoramaEnd(String json) {
            }

            @Override
            public void onLoadPanoramaError(String error) {
                // Passed through noPanoramaHandler so the text view is changed from the main thread.
                android.os.Message msg = new android.os.Message();
                noPanoramaHandler.sendMessage(msg);
            }

            @Override
            public void onMessage(String message, int type) {
            }

            @Override
            public void onCustomMarkerClick(String name) {

            }

            @Override
            public void onDescriptionLoadEnd(String data) {

            }

            @Override
            public void onMoveEnd() {

            }

            @Override
            public void onMoveStart() {

            }
        });

        mapView = findViewById(R.id.bmapsView);

        baiduMap = mapView.getMap();

        // 隐藏比例尺
        mapView.showScaleControl(false);
        // 隐藏缩放控件
        mapView.showZoomControls(false);

        // First request goes out at once, before ticking starts in onResume.
        requestTracking();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    private void requestTracking() {
        // Task id 0 matches the id onResult checks for.
        SoapWebService request = new SoapWebService(this, 0, false, "GetTracking");
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("DeviceID", AppConfig.getInstance(this).getSelectedDevice());
        parameters.put("Model", 0);
        parameters.put("TimeZones", AppConfig.getInstance(this).getTimeZone());
        parameters.put("MapType", "Baidu");
        parameters.put("Language", getResources().getConfiguration().locale.getLanguage());
        request.addListener(this);
        request.requestAsync(parameters);
    }

    @Override
    public void onResult(String action, int taskId, String result) {
        if (taskId == 0) {
            try {
                JSONObject json = new JSONObject(result);
                int state = json.getInt("state");
                if (state == 0) {
                    course = json.getString("course");
                    // A status such as "3-12" keeps only 3; a plain number is read as it is.
                    if (json.getString("status").indexOf("-") >= 0) {
                        deviceStatus = Integer.parseInt(json.getString("status").split("-")[0]);
                    } else {
                        deviceStatus = json.getInt("status");
                    }
                    position = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
                    // Polls that return the same position, course and status leave the panorama
                    // and map untouched.
                    if (lastPosition == null || lastPosition.latitude != position.latitude || lastPosition.longitude != position.longitude || !course.equals(lastCourse)
                            || deviceStatus != lastStatus) {
                        panoramaHandler.sendEmptyMessage(0);

                        // Stored only after a change is posted, so the next reply is compared with
                        // what was drawn.
                        lastPosition = position;
                        lastCourse = course;
                        lastStatus = deviceStatus;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanoView.onPause();
        // Interrupting ends the ticker: sleep throws InterruptedException and the loop exits; if
        // the interrupt lands just before sleep, sleep throws at once.
        if (pollThread != null) {
            pollThread.interrupt();
        }

        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoView.onResume();

        mapView.onResume();

        // This tick plus the thread's first send, made before its first sleep, lower the count by
        // two at resume, e.g. from 15 to 13.
        pollHandler.sendEmptyMessage(0);

        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        pollHandler.sendEmptyMessage(0);
                        // 延时一秒钟
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        pollThread.start();
    }

    @Override
    protected void onDestroy() {
        // Releases the panorama and map views before the activity's own teardown.
        mPanoView.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
