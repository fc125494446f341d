/*
 * Runs a ride-tracking screen that starts, pauses, resumes and finishes a ride while showing live
 * speed, battery, distance and elapsed time and drawing the GPS track on a Google map. Device
 * readings arrive as Bluetooth broadcasts, and mReceiver decodes their byte frames into shared
 * fields such as currentSpeed, sportsBattery and the v_ distance values. A one-second Timer posts
 * message 10 to mHandler on the main thread, which advances current_time and integrates distance
 * into ss. Location fixes from LocationManager append to mLocationArray and the polyline only
 * while isStartLocation is true and isResume is false. Saving snapshots these fields, stores the
 * track through GPSInfoService on a background thread and opens MotionRecordActivity, while
 * returning restarts this screen and discards the ride.
 */
package com.sylero.bbuho.sports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.fragments.VehicleFragment;
import com.sylero.bbuho.utils.ChangeToHour;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.YiHuoUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, LocationSource.OnLocationChangedListener,
        GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource {

    private static final boolean D = false;
    private static String TAG = "SportsActivity";
    /**
     * Y positions of the last press and release on the lock overlay or unlock slider; onTouch
     * flips the overlay away when they differ by more than 50 pixels.
     */
    private float touchDownY;
    private float touchUpY;
    Map<String, String> map;
    String url;
    private TextView mValue01;
    private TextView mValue02;
    private TextView mValue03;
    private TextView mValue04;
    private TextView mValue05;
    private TextView mValue06;
    private TextView mValue07;
    private TextView selectShowValue;
    private ImageView mTopBack;
    private ImageView mHistoryMemory;
    private ViewFlipper mViewFlipper, viewFlipper01;
    private FrameLayout flSportsStart;
    private FrameLayout flSportsPause;
    private LinearLayout sportsContinueFinish;
    private LinearLayout sportsReturnSave;
    private RelativeLayout sportsBottomTools;

    /**
     * Persisted choice, "0" to "5", of which figure fills the large display; onResume maps it to
     * the mHandler message with the same number.
     */
    private String sportsShowValue;
    /**
     * Highest raw device speed in tenths, copied from speedValue, so 253 is displayed as 25.30
     * under KPH.
     */
    private float sportsTopSpeed = 0;
    private float sportsAvgSpeed = 0;
    private float sportsDistance = 0;
    private float sportsBattery = 0;
    private TextView mSpeedValue;
    private TextView mTime;
    /**
     * isStart is true while a ride runs and isPause while it is paused; both false means idle, the
     * only state in which back or top_back leaves the screen.
     */
    private boolean isStart = false;
    private boolean isPause = false;
    private boolean isLock = false;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    private String unit;
    /**
     * True between pause and continue: location fixes are not recorded, and distance frames put
     * the paused stretch into v_resume1 instead of totalDistance.
     */
    private boolean isResume = false;
    private boolean isMap = false;
    /**
     * Unit factor applied to displayed distances and speeds: 1 for KPH and 0.6 for MPH, set in
     * onResume and again on every timer tick.
     */
    private double num = 1;
    /**
     * Device distance readings (frame value / 10, times num): v_start is the ride baseline,
     * v_resume the last unpaused reading, v_resume1 the stretch of the current pause, v_resume_sum
     * all paused stretches so far, and v_end the latest reading.
     */
    double v_start = 0, v_resume = 0, v_resume1 = 0, v_resume_sum = 0, v_end = 0;
    /**
     * Built while the activity is constructed on the main thread, so it handles messages there;
     * Timer threads post message 10 here instead of touching views. Messages 0 to 5 pick which
     * figure fills selectShowValue, which detail view is visible and which unit label mValue02
     * shows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The unit is read again on every message, so a change made in settings applies on the
            // next tick without recreating the screen.
            preferences = MyApplication.preferences;
            unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Distance figure: ss times num, e.g. ss 1.25 under MPH shows 0.75.
                    selectShowValue.setText(String.format("%.2f", (ss * num)));
                    mValue01.setVisibility(View.VISIBLE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("miles");
                    } else {
                        mValue02.setText("km");
                    }

                    break;
                case 1:
                    // Top speed is kept in tenths, so sportsTopSpeed 253 under KPH shows 25.30.
                    selectShowValue.setText(String.format("%.2f", (sportsTopSpeed * num / 10)) + "");
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.VISIBLE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("MPH");
                    } else {
                        mValue02.setText("km/h");
                    }

                    break;
                case 2:
                    // sportsAvgSpeed already has num applied from the distance frame that computed
                    // it, so it is shown unscaled here.
                    selectShowValue.setText(String.format("%.2f", (sportsAvgSpeed)) + "");
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.VISIBLE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH")) {
                        mValue02.setText("MPH");
                    } else {
                        mValue02.setText("km/h");
                    }
                    break;
                case 3:
                    // Figure derived from the battery percent: 12 times num times percent / 100,
                    // e.g. 50 % under KPH gives 6.00.
                    selectShowValue.setText(String.format("%.2f", (12 * num * sportsBattery * 0.01)));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.VISIBLE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    // mValue05 shows 0.00 until the next battery frame rewrites it.
                    mValue05.setText("0.00");
                    if (unit.equals("MPH")) {
                        mValue02.setText("Miles");
                    } else {
                        mValue02.setText("km");
                    }

                    break;
                case 4:
                    selectShowValue.setText(String.valueOf(sportsBattery));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.VISIBLE);
                    mValue07.setVisibility(View.GONE);
                    mValue02.setText("%");
                    break;
                case 5:
                    // Shows current_time through ChangeToHour and then adds one to it, the same
                    // step a timer tick takes.
                    selectShowValue.setText(ChangeToHour.changeTomin(current_time));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.VISIBLE);
                    mValue02.setText("");
                    current_time = current_time + 1;
                    break;
                case 10:
                    // one tick per second: advance the ride clock and accumulate distance from the current speed
                    mTextView_current_time.setText(ChangeToHour.changeTomin(current_time));
                    mTime.setText(ChangeToHour.changeTomin(current_time));
                    mValue07.setText(ChangeToHour.changeTomin(current_time));
                    current_time = current_time + 1;
                    // currentSpeed is per hour, and /36*0.01 equals /3600, the distance covered in
                    // one second; at 18.0 each tick adds 0.005, so 200 ticks add 1.00.
                    ss += (currentSpeed / 36 * 0.01);
                    // num is set again from unit on every tick, which also changes the factor the
                    // Bluetooth frame handlers use for their next frame.
                    if (unit.equals("MPH")) {
                        num = 0.6;
                        // Locale.CHINA keeps '.' as the decimal separator whatever the device
                        // locale is.
                        mTextView_miles.setText(String.format(Locale.CHINA, "%.2f", ss * num));
                        mValue01.setText(String.format(Locale.CHINA, "%.2f", ss * num));
                    } else {
                        num = 1;
                        mTextView_miles.setText(String.format(Locale.CHINA, "%.2f", ss * num));
                        mValue01.setText(String.format(Locale.CHINA, "%.2f", ss * num));
                    }
                    break;
            }

        }
    };

    /**
     * Binds every view field. It must run before initEvent, which attaches a listener to
     * mViewFlipper, and before any mHandler message, since every case writes to these fields.
     */
    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mHistoryMemory = (ImageView) findViewById(R.id.sports_history_memory);
        mValue01 = (TextView) findViewById(R.id.sports_show_value01);
        mValue02 = (TextView) findViewById(R.id.sports_show_value02);
        mValue03 = (TextView) findViewById(R.id.sports_show_value03);
        mValue04 = (TextView) findViewById(R.id.sports_show_value04);
        mValue05 = (TextView) findViewById(R.id.sports_show_value05);
        mValue06 = (TextView) findViewById(R.id.sports_show_value06);
        mValue07 = (TextView) findViewById(R.id.sports_show_value07);
        selectShowValue = (TextView) findViewById(R.id.select_show_value);
        mSpeedValue = (TextView) findViewById(R.id.sports_speed_value);
        mTime = (TextView) findViewById(R.id.sports_time_value);
        selectTopSpeed = (TextView) findViewById(R.id.selector_sports_top_speed);
        selectDistance = (TextView) findViewById(R.id.selector_sports_distance);
        selectAvgSpeed = (TextView) findViewById(R.id.selector_sports_avg_speed);
        selectRemining = (TextView) findViewById(R.id.selector_sports_remaining);
        selectPower = (TextView) findViewById(R.id.selector_sports_power);
        selectTime = (TextView) findViewById(R.id.selector_sports_time);
        flSportsStart = (FrameLayout) findViewById(R.id.fl_sports_start);
        flSportsPause = (FrameLayout) findViewById(R.id.fl_sports_pause);
        sportsContinueFinish = (LinearLayout) findViewById(R.id.sports_continue_finish);
        sportsReturnSave = (LinearLayout) findViewById(R.id.sports_return_save);
        sportsBottomTools = (RelativeLayout) findViewById(R.id.sports_bottom_tools);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper01 = (ViewFlipper) findViewById(R.id.viewFlipper01);
        mTextView_current_time = (TextView) findViewById(R.id.home_current_time);
        mTextView_miles = (TextView) findViewById(R.id.home_miles);    }
    /**
     * Registers this activity as click listener for the buttons and as touch listener for the
     * unlock slider and lock overlay. It then prepares ride state: isConnect is read once here, so
     * later connection changes are only seen after the screen is recreated, and the empty point
     * list and JSON array receive location fixes.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.sports_history_memory).setOnClickListener(this);
        findViewById(R.id.sports_map).setOnClickListener(this);
        findViewById(R.id.map_return).setOnClickListener(this);
        findViewById(R.id.sports_show_value0).setOnClickListener(this);
        findViewById(R.id.selector_sports_top_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_distance).setOnClickListener(this);
        findViewById(R.id.selector_sports_avg_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_remaining).setOnClickListener(this);
        findViewById(R.id.selector_sports_power).setOnClickListener(this);
        findViewById(R.id.selector_sports_time).setOnClickListener(this);
        findViewById(R.id.sports_start).setOnClickListener(this);
        findViewById(R.id.sports_pause).setOnClickListener(this);
        findViewById(R.id.sports_continue).setOnClickListener(this);
        findViewById(R.id.sports_finish).setOnClickListener(this);
        findViewById(R.id.sports_slide_unlock).setOnTouchListener(this);
        mViewFlipper.setOnTouchListener(this);
        mTimerHandler = new Handler();
        findViewById(R.id.sports_camera).setOnClickListener(this);
        findViewById(R.id.sports_lock).setOnClickListener(this);
        findViewById(R.id.sports_setting).setOnClickListener(this);
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
        cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        pointList = new ArrayList<LatLng>();
        mLocationArray = new JSONArray();
    }

    /**
     * Order matters: the receiver is registered first so distance frames can set the baseline
     * before a ride starts, views are bound before events, and initMyLocation must build
     * mGoogleApiClient before connect is called. getMapAsync later calls onMapReady, which may
     * start location updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color01);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
        gpsinfoService = new GPSInfoService(this);
        initView();
        initEvent();

        initMyLocation();
        findViewById(R.id.map).setVisibility(View.VISIBLE);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mGoogleApiClient.connect();
    }

    /**
     * Back works like top_back: while riding or paused it only shows a toast, with the map open it
     * closes the map, and otherwise it finishes. Only the first press (repeat count 0) is handled
     * and consumed, and held-key repeats fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                ) {
            if(event.getRepeatCount() == 0){
                if (isStart) {
                    Toast.makeText(this, R.string.sports_pause_navigation, Toast.LENGTH_SHORT).show();
                } else if (isPause) {
                    Toast.makeText(this, R.string.sports_stop_navigation, Toast.LENGTH_SHORT).show();
                } else if (isMap) {
                    isMap = false;
                    findViewById(R.id.map_show).setVisibility(View.GONE);
                } else {
                    finish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Decodes device data broadcasts; the bond-state and GATT connection actions are accepted but
     * change nothing. The frame format depends on carStyle, loaded in onResume: toml03 and toml04
     * send 10-byte frames and every other style sends 6-byte frames. Frames that fail the length
     * or marker checks are dropped without notice.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {

                byte[] rawValue = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);

                // carStyle must be set by onResume before the first frame arrives, since equals is
                // called on it directly.
                if (carStyle.equals("toml03") || carStyle.equals("toml04")) {
                    // 10-byte frame: 0xAA header, XOR checksum at [8], 0xBB trailer
                    if(rawValue.length == 10 && (rawValue[0] & 0xff) == 0xAA && (rawValue[9] & 0xff) == 0xBB && (YiHuoUtil.getXor(rawValue) & 0xff) == (rawValue[8] & 0xff)){
                        // Byte 1 selects the command. The other fields overlap (bytes 3-4, 4-5 and
                        // 5-7), so each command reads only the fields it needs.
                        int cmdId = rawValue[1] & 0xff;
                        int power = rawValue[3] & 0xff;
                        byte[] sp = {rawValue[4],rawValue[5]}, df = {rawValue[3],rawValue[4]}, km = { rawValue[5],rawValue[6],rawValue[7]};
                        // Big-endian 16-bit speed in tenths: bytes 0x01,0x2C give 300, i.e. 30.0.
                        int speed = (sp[0]&0xff)<<8 | (sp[1]&0xff);
                        int distanceFd = (df[0]&0xff)<<8 | (df[1]&0xff);
                        // Big-endian 24-bit distance in tenths: bytes 0x00,0x27,0x10 give 10000,
                        // i.e. 1000.0.
                        int distanceKm = (km[0]&0xff)<<16 | (km[1]&0xff)<<8 | (km[2]&0xff);

                        switch (cmdId) {
                            // Status frame: battery percent capped at 100, plus current speed and
                            // top speed. The shown top speed comes from speedValue, the highest
                            // raw value since startRide reset it.
                            case 0xA1:
                                if (power < 0) {
                                    power = 0;
                                } else if (power > 100) {
                                    power = 100;
                                }
                                sportsBattery = power;
                                // topSpeed keeps whole units (raw 253 stores 25); location fixes
                                // can also raise it with Location.getSpeed.
                                if ((speed / 10.0) > topSpeed) {
                                    topSpeed = (int) (speed / 10.0);
                                }
                                currentSpeed = speed / 10.0f;
                                if (speedValue <= speed) {
                                    speedValue = speed;
                                }

                                // The label follows unit, while the number uses num as last set by
                                // onResume or a tick.
                                if(unit.equals("MPH")){
                                    mSpeedValue.setText(String.format("%.2f",currentSpeed * num)+"MPH");
                                }else{
                                    mSpeedValue.setText(String.format("%.2f",currentSpeed * num)+"km/h");
                                }
                                sportsTopSpeed = speedValue;
                                mValue03.setText(""+String.format("%.2f",sportsTopSpeed * num / 10));
                                mValue05.setText(""+ String.format("%.2f",12 * num * sportsBattery * 0.01));
                                mValue06.setText(String.valueOf(sportsBattery)+"%");

                                break;
                            // Distance frame. Before a ride (isStartLocation false) each reading
                            // resets the baseline v_start and v_resume. During a ride paused
                            // stretches are subtracted: start at 100.0, pause after a reading of
                            // 110.0, paused readings reach 112.0 so v_resume1 is 2.0, and the
                            // first reading after continue, 113.0, adds 2.0 to v_resume_sum and
                            // gives totalDistance 113.0 - 100.0 - 2.0 = 11.0.
                            case 0xA2:
                                if (!isStartLocation) {
                                    v_start = distanceKm/10.0f * num;
                                    v_resume = distanceKm/10.0f * num;
                                } else {
                                    v_end = distanceKm/10.0f * num;
                                    if (isResume) {
                                        v_resume1 = v_end - v_resume;
                                    } else {
                                        // Runs on every unpaused reading; v_resume1 is non-zero
                                        // only on the first reading after a pause, so each paused
                                        // stretch is added once.
                                        v_resume_sum = v_resume_sum + v_resume1;
                                        v_resume1 = 0;
                                        v_resume = distanceKm * num / 10.0f;
                                        totalDistance = v_end - v_start - v_resume_sum;
                                    }
                                    sportsDistance = (float) totalDistance;
                                    // Average speed comes from the timer-integrated ss, not from
                                    // the device distance: ss 1.0 after 200 ticks gives 1.0 / 200
                                    // * 3600 = 18.00. While current_time is still 0 the double
                                    // division yields Infinity or NaN rather than throwing.
                                    mValue04.setText(String.format("%.2f", (ss * num / current_time) * 3600));
                                    avg_speed = (ss * num / current_time) * 3600;
                                    sportsAvgSpeed = (float) avg_speed;
                                }
                                break;
                        }
                    }
                }else {
                    // 6-byte frame: 0xAA header, 0xBB trailer
                    if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xAA && (rawValue[5] & 0xff) == 0xBB) {
                        // The 6-byte frame carries no checksum. Byte 2 is battery and byte 3
                        // speed, and value joins bytes 2-3 big-endian, so for the distance command
                        // 0x03,0xE8 gives 1000, i.e. 100.0.
                        int cmdId = rawValue[1] & 0xff;
                        int power = rawValue[2] & 0xff;
                        int rawSpeed = rawValue[3] & 0xff;
                        byte[] valueBytes = {rawValue[2], rawValue[3]};
                        int value = (valueBytes[0] & 0xff) << 8 | (valueBytes[1] & 0xff);

                        switch (cmdId) {
                            case 0xF1:
                                if (power < 0) {
                                    power = 0;
                                } else if (power > 100) {
                                    power = 100;
                                }
                                sportsBattery = power;
                                // rawSpeed is a single byte in tenths, capped at 200 (20.0); the
                                // shown speed and speedValue use it, while topSpeed is compared
                                // against value / 10.
                                if (rawSpeed < 0) {
                                    rawSpeed = 0;
                                } else if (rawSpeed > 200) {
                                    rawSpeed = 200;
                                }
                                if ((value / 10.0) > topSpeed) {
                                    topSpeed = (int) (value / 10.0);
                                }
                                // Stored per hour like the 10-byte path, so the next tick
                                // integrates it into ss.
                                currentSpeed = rawSpeed / 10.0;
                                if (speedValue <= rawSpeed) {
                                    speedValue = rawSpeed;
                                }

                                if(unit.equals("MPH")){
                                    mSpeedValue.setText(String.format("%.2f", (rawSpeed * num / 10.0))+"MPH");
                                }else{
                                    mSpeedValue.setText(String.format("%.2f",(rawSpeed * num / 10.0))+"km/h");
                                }
                                sportsTopSpeed = speedValue;
                                mValue03.setText("" + String.format("%.2f", sportsTopSpeed * num/ 10.0));
                                mValue05.setText(""+ String.format("%.2f", 12 * num * sportsBattery * 0.01));
                                mValue06.setText(String.valueOf(sportsBattery)+"%");


                                break;
                            // Same baseline and pause bookkeeping as command 0xA2, using the
                            // 16-bit value in place of the 24-bit reading.
                            case 0xF3:
                                if (!isStartLocation) {
                                    v_start = value/10.0f * num;
                                    v_resume = value/10.0f * num;
                                } else {
                                    v_end = value/10.0f * num;
                                    if (isResume) {
                                        v_resume1 = v_end - v_resume;
                                    } else {
                                        v_resume_sum = v_resume_sum + v_resume1;
                                        v_resume1 = 0;
                                        v_resume = value * num / 10.0f;
                                        totalDistance = v_end - v_start - v_resume_sum;
                                    }
                                    sportsDistance = (float) totalDistance;
                                    mValue04.setText(String.format("%.2f", (ss * num/ current_time) * 3600));
                                    avg_speed = (ss * num / current_time) * 3600;
                                    sportsAvgSpeed = (float) avg_speed;
                                }
                             break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Reloads the display choice, unit and carStyle every time the screen returns, so changes made
     * on other screens apply; carStyle falls back to VehicleFragment.carStyle when no preference
     * is stored. A stored choice outside "0" to "5" sends no message and leaves the display
     * unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sportsShowValue = preferences.getString("sports_show_value", "0");
        unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, VehicleFragment.carStyle);
        // Any unit other than KPH is treated as MPH here.
        if (unit.equals("KPH")) {
            num = 1;
            mSpeedValue.setText("0.0 km/h");
            ((TextView)findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_kph));
        } else {
            num = 0.6;
            mSpeedValue.setText("0.0 MPH");
            ((TextView)findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_mph));
        }

        if (sportsShowValue.equals("0")) {
            mHandler.sendEmptyMessage(0);
        } else if (sportsShowValue.equals("1")) {
            mHandler.sendEmptyMessage(1);
        } else if (sportsShowValue.equals("2")) {
            mHandler.sendEmptyMessage(2);
        } else if (sportsShowValue.equals("3")) {
            mHandler.sendEmptyMessage(3);
        } else if (sportsShowValue.equals("4")) {
            mHandler.sendEmptyMessage(4);
        } else if (sportsShowValue.equals("5")) {
            mHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Set when a ride ends; the next location fix recentres the map on that fix and clears the
     * flag.
     */
    private boolean isStop = false;

    /**
     * Undoes what onCreate and getCurrentLocation registered: the API client connection, the
     * location listener and the broadcast receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        mLocationManager.removeUpdates(mLocationListener);
        unregisterReceiver(mReceiver);
    }

    /**
     * All buttons arrive here by view id. Start requires isConnect and otherwise shows the
     * disconnect dialog. Pause cancels the tick Timer, and because a cancelled java.util.Timer
     * cannot schedule again, continue builds a new Timer and TimerTask. The six selector cases
     * differ only in their message number and stored choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                if (isStart) {
                    Toast.makeText(this, R.string.sports_pause_navigation, Toast.LENGTH_SHORT).show();
                } else if (isPause) {
                    Toast.makeText(this, R.string.sports_stop_navigation, Toast.LENGTH_SHORT).show();
                } else if (isMap) {
                    isMap = false;
                    findViewById(R.id.map_show).setVisibility(View.GONE);
                } else {
                    finish();
                }

                break;
            // Opens the selector panel; choosing an entry flips it back and hides it.
            case R.id.sports_show_value0:
                viewFlipper01.setVisibility(View.VISIBLE);
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.showPrevious();

                break;
            case R.id.sports_start:
                if (isConnect) {
                    isStart = true;
                    mTopBack.setVisibility(View.GONE);
                    findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
                    flSportsStart.setVisibility(View.GONE);
                    flSportsPause.setVisibility(View.VISIBLE);
                    startRide();
                } else {
                    SystemUtility.disconnectDialog(this);
                }

                break;
            // Pausing sets isResume, so fixes stop being recorded and distance frames count new
            // readings as paused; current_time stops because no ticks arrive.
            case R.id.sports_pause:
                flSportsPause.setVisibility(View.GONE);
                findViewById(R.id.sports_lock).setVisibility(View.INVISIBLE);
                sportsContinueFinish.setVisibility(View.VISIBLE);
                isStart = false;
                isPause = true;
                if (locationTime != null) {
                    locationTime.cancel();
                }
                isResume = true;
                break;
            case R.id.sports_continue:
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
                sportsContinueFinish.setVisibility(View.GONE);
                isPause = false;
                isStart = true;
                isResume = false;
                // The first tick fires at once (delay 0) and then every 1000 ms, each one posting
                // message 10 to the main thread.
                locationTime = new Timer();

                locationTask = new TimerTask() {
                    @Override
                    public void run() {

                        mHandler.sendEmptyMessage(10);

                    }
                };
                locationTime.schedule(locationTask, 0, 1000);
                break;
            case R.id.sports_finish:
                isMap = false;
                showSportsReturnSave();

                break;
            case R.id.sports_map:
                isMap = true;
                findViewById(R.id.map_show).setVisibility(View.VISIBLE);
                break;

            case R.id.map_return:
                isMap = false;
                findViewById(R.id.map_show).setVisibility(View.GONE);
                break;
            // Each selector shows its figure at once, marks only itself as selected, commits the
            // choice so onResume restores it, and hides the panel 800 ms after the flip starts.
            case R.id.selector_sports_top_speed:
                mHandler.sendEmptyMessage(1);
                selectTopSpeed.setSelected(true);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "1");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_distance:
                mHandler.sendEmptyMessage(0);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(true);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "0");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_avg_speed:
                mHandler.sendEmptyMessage(2);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(true);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "2");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_remaining:
                mHandler.sendEmptyMessage(3);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(true);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "3");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_power:
                mHandler.sendEmptyMessage(4);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(true);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "4");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_time:
                mHandler.sendEmptyMessage(5);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(true);
                mEditor.putString("sports_show_value", "5");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            // Lock shows the overlay flipper and makes the other controls unclickable; a vertical
            // swipe handled in onTouch undoes both.
            case R.id.sports_lock:
                mViewFlipper.setVisibility(View.VISIBLE);
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.showPrevious();
                findViewById(R.id.sports_show_value0).setClickable(false);
                findViewById(R.id.sports_history_memory).setClickable(false);
                findViewById(R.id.sports_map).setClickable(false);
                selectShowValue.setClickable(false);
                break;
            case R.id.sports_history_memory:
                // If HistoryMemoryActivity is already in the task, the activities above it are
                // closed rather than a second copy being stacked.
                startActivity(new Intent(this, HistoryMemoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.sports_camera:
                startTakePhoto();
                break;
            case R.id.sports_setting:
                showMusicSetting();
                break;
        }
    }

    private double avg_speed;
    /**
     * Ride start in whole seconds since the epoch, set by startRide; saved as the record's start
     * and sent as "time".
     */
    private long timeInterval;
    private long time1;

    /**
     * Resets the per-ride counters and then starts recording only if fine location is granted.
     * Otherwise it requests permission with code 1 and returns, and onRequestPermissionsResult
     * calls it again while isStart is still true. Setting isStartLocation moves the distance
     * frames from baseline mode to accumulating mode and lets location fixes be recorded.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startRide() {
        ss = 0;
        saveDistance = 0;
        saveTopSpeed = 0;
        saveAvgSpeed = 0;
        avg_speed = 0.00;
        speedValue = 0;
        current_time = 0;
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            if (mMap != null) {
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
            isStartLocation = true;
            // Dividing by 1000.0 and casting drops the fraction, e.g. 12,345,678 ms becomes 12,345
            // s.
            timeInterval = (long) (System.currentTimeMillis() / 1000.0);
            locationTime = new Timer();
            locationTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(10);
                }
            };
            locationTime.schedule(locationTask, 0, 1000);
        }


    }

    /**
     * Shows a full-width dialog anchored to the bottom of the screen; both buttons only dismiss
     * it, and a tap outside does not close it.
     */
    private void showMusicSetting() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View vv = LayoutInflater.from(this).inflate(R.layout.sports_setting_dialog, null);
        dialog.setContentView(vv);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.sports_open_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sports_add_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Starts whichever app handles image capture, with request code 1.
     */
    private void startTakePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 1);
    }

    /**
     * Finish dialog sized to the whole display. Both choices stop the ride the same way (flags
     * reset, Timer and task cancelled, isStartLocation cleared, map cleared); return then restarts
     * this activity and discards the ride, and save passes the data to turnToTrackHistory.
     */
    private void showSportsReturnSave() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View vv = LayoutInflater.from(this).inflate(R.layout.sports_finish_dialog, null);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

        dialog.setContentView(vv, layoutParams);
        dialog.findViewById(R.id.sports_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                isStart = false;
                mTopBack.setVisibility(View.VISIBLE);
                flSportsStart.setVisibility(View.VISIBLE);
                flSportsPause.setVisibility(View.GONE);
                sportsContinueFinish.setVisibility(View.GONE);
                // isStop makes the next location fix recentre the map after it is cleared below.
                isStop = true;
                if (locationTime != null) {
                    locationTime.cancel();
                }
                if (locationTask != null) {
                    locationTask.cancel();
                }
                isStartLocation = false;
                if (mMap != null) {
                    mMap.clear();
                }
                dialog.dismiss();
                startActivity(new Intent(SportsActivity.this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        dialog.findViewById(R.id.sports_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                isStart = false;
                mTopBack.setVisibility(View.VISIBLE);
                flSportsStart.setVisibility(View.VISIBLE);
                flSportsPause.setVisibility(View.GONE);
                sportsContinueFinish.setVisibility(View.GONE);
                findViewById(R.id.map_show).setVisibility(View.GONE);
                isStop = true;
                if (locationTime != null) {
                    locationTime.cancel();
                }
                if (locationTask != null) {
                    locationTask.cancel();
                }
                isStartLocation = false;
                if (mMap != null) {
                    mMap.clear();
                }
                checkPermission();
                turnToTrackHistory();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private double topSpeed = 0;

    /**
     * Snapshots the ride into the save fields, stores it on a background thread and opens
     * MotionRecordActivity with the same values as strings. sendEmptyMessage only queues a tick,
     * and since this runs on the main thread that tick is handled after this method returns, so
     * the snapshot uses ss and current_time from before it.
     */
    private void turnToTrackHistory() {


        new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1500);

            }
        };
        mHandler.sendEmptyMessage(10);
        location = changeJsonToData(mLocationArray);
        time = current_time;
        saveDistance = ss;
        saveTopSpeed = speedValue;
        saveAvgSpeed = avg_speed;
        timeInterval_stop = System.currentTimeMillis();
        timeInterval_start = timeInterval;
        // save reads the fields written just above, which are all set before the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                save();
            }
        }).start();

        Intent locationIntent = new Intent();
        locationIntent.setClass(this, MotionRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("location", changeJsonToData(mLocationArray));
        // distance is the timer-integrated ss without the unit factor, time is the start second
        // and timeLong the elapsed seconds.
        bundle.putString("distance", saveDistance + "");
        bundle.putString("topSpeed", saveTopSpeed + "");
        bundle.putString("time", timeInterval + "");
        bundle.putString("timeLong", current_time + "");
        bundle.putString("avgSpeed", saveAvgSpeed + "");

        locationIntent.putExtras(bundle);
        startActivity(locationIntent);
        mTextView_miles.setText("0.00");
        mValue01.setText("0.00");
        // The inSports flag is committed as true before this screen finishes.
        mEditor.putBoolean("inSports", true).commit();
        finish();
    }

    private String location;
    private GPSInfoService gpsinfoService = null;
    private long time;
    private long timeInterval_start;
    private long timeInterval_stop;
    private double saveDistance = 0;
    private double saveTopSpeed = 0;
    private double saveAvgSpeed = 0;
    private Timer timer;
    /**
     * Builds a GPSInfo from the snapshot fields and inserts it only when at least one fix was
     * recorded; changeJsonToData returns "[]" for an empty array, so rides without fixes are not
     * stored. The local current_time shadows the field and holds the snapshot time.
     */
    public void save() {

        String location = changeJsonToData(mLocationArray);
        String current_start = String.valueOf(timeInterval);
        String current_distance = String.valueOf(saveDistance);
        String current_time = String.valueOf(time);
        String current_topSpeed = String.valueOf(saveTopSpeed);
        String current_avgSpeed = String.valueOf(saveAvgSpeed);
        GPSInfo gpsinfo = new GPSInfo(location, current_start, current_distance, current_time, current_topSpeed, current_avgSpeed);
        if (!location.equals("[]")) {
            gpsinfoService.insert(gpsinfo);
        }
    }

    /**
     * Rebuilds the array as compact JSON text, writing each coordinate string as getString returns
     * it and a comma after every entry except the last, so two points give [{...},{...}] and an
     * empty array gives []. An entry missing a key throws JSONException, which is printed and that
     * entry is left out.
     */
    public String changeJsonToData(JSONArray jsonArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        JSONObject jsonObject = null;
        LatLng startLats = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = (JSONObject) jsonArray.get(i);
                String altitude = jsonObject.getString("altitude");
                String longitude = jsonObject.getString("longitude");
                String latitude = jsonObject.getString("latitude");
                if (i == jsonArray.length() - 1) {
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "}");
                    LatLng endLoc = new LatLng(Double.valueOf(jsonObject.getString("latitude")),
                            Double.valueOf(jsonObject.getString("longitude")));
                } else {
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "},");
                }
                if (i == 0) {
                    startLats = new LatLng(Double.valueOf(jsonObject.getString("latitude")),
                            Double.valueOf(jsonObject.getString("longitude")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Serves both the unlock slider and the lock overlay. ACTION_DOWN is consumed so the matching
     * ACTION_UP reaches this listener. A vertical travel over 50 pixels, e.g. down at 400 and up
     * at 320, flips the overlay out and 800 ms later hides it and makes the locked controls
     * clickable again. Other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpY = event.getY();
            if (Math.abs(touchUpY - touchDownY) > 50) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                mViewFlipper.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.setVisibility(View.GONE);
                        findViewById(R.id.sports_show_value0).setClickable(true);
                        selectShowValue.setClickable(true);
                        findViewById(R.id.sports_history_memory).setClickable(true);
                        findViewById(R.id.sports_map).setClickable(true);
                    }
                }, 800);
            }
            return true;
        }
        return false;
    }

    private GoogleMap mMap;
    private LocationManager mLocationManager;
    private MarkerOptions markerOptions;
    private Marker marker;
    private LatLng startLat;
    private Location mLocation;
    /**
     * Metres from the last polyline point to the newest fix; set to 100 when there is no earlier
     * point.
     */
    private double distance;
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;
    private List<LatLng> pointList;
    private Polyline polyline;
    private PolylineOptions rectOptions;
    private LatLng lalng;
    /**
     * Device distance for the ride minus paused stretches, computed by the distance frames.
     */
    private double totalDistance = 0;
    private Timer locationTime;
    private TimerTask locationTask;

    /**
     * Only builds the client; onCreate connects it, and onConnected and onConnectionSuspended
     * record its state in myConnected. Location updates come from LocationManager through
     * getCurrentLocation.
     */
    private void initMyLocation() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Records fixes only while a ride runs and is not paused. A fix at least 100 m from the last
     * polyline point, or the first fix since an empty list counts as 100, becomes a new vertex and
     * is stored; a nearer fix is only stored. Each vertex adds a new red Polyline carrying the
     * whole pointList; for example a fix 111 m from the last vertex extends the line, while one 40
     * m away only goes into mLocationArray.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                // Taken before the new point is appended, so the distance is measured from the
                // previous vertex.
                startLat = pointList.isEmpty() ? null : pointList.get(pointList.size() - 1);
                mLocation = location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude = mLocation.getAltitude();
                lalng = new LatLng(latitude, longitude);
                distance = startLat == null ? 100 : getDistance(startLat, lalng);
                if (distance >= 100 && isStartLocation && !isResume) {
                    mLocationObject = changeDataToJson(altitude, longitude, latitude);
                    mLocationArray.put(mLocationObject);
                    // Location.getSpeed is in metres per second.
                    if (topSpeed < mLocation.getSpeed()) {
                        topSpeed = mLocation.getSpeed();
                    }

                    rectOptions = new PolylineOptions();
                    rectOptions.add(lalng);
                    polyline = mMap.addPolyline(rectOptions);
                    polyline.setWidth(15);
                    polyline.setColor(Color.RED);
                    polyline.setGeodesic(true);
                    pointList.add(lalng);
                    polyline.setPoints(pointList);
                }

                // After a ride ends, drawMarker clears the map and animates to this fix, and the
                // marker it adds is removed at once, so the map ends empty but centred on the last
                // position.
                if (isStop) {
                    drawMarker(mLocation, R.mipmap.location_red);
                    isStop = false;
                    marker.remove();
                }

                // each fix of the ride is recorded once: here when the line above did not take it
                if (distance < 100 && isStartLocation && !isResume) {
                    mLocationObject = changeDataToJson(altitude, longitude, latitude);
                    mLocationArray.put(mLocationObject);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        myConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        myConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returning false lets the map run its default my-location behaviour while no fix is known;
     * otherwise this centres at zoom 13 itself and consumes the click.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mLocation == null) {
            return false;
        } else {
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        }
        return true;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * True from startRide until the ride is finished; it gates fix recording and moves distance
     * frames out of baseline mode.
     */
    private boolean isStartLocation = false;

    /**
     * Called by getMapAsync and again from onRequestPermissionsResult after a grant. Without fine
     * location it requests it with code 1, but only on Android 6.0 or later where runtime requests
     * exist; with it, it enables the my-location layer and starts updates through
     * getCurrentLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            if (mMap != null) {
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                getCurrentLocation();
            }
        }

    }

    /**
     * Code 1 is used by both startRide and onMapReady, so one grant reruns the map setup and, if
     * start was pressed, the ride start too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mMap);
            if (isStart) {
                startRide();
            }
        }
    }

    /**
     * Registers mLocationListener with each enabled provider, at most every 1000 ms and 1 m, and
     * seeds mLocation from the providers' last known fixes. When both are enabled the network
     * result replaces the GPS one, even when it is null. If neither is enabled no updates are
     * requested. A known fix gets a green marker.
     */
    private void getCurrentLocation() {
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) {

            if (isGPSEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }

            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                checkPermission();
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation != null) {
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
        }
        if (mLocation != null) {
            drawMarker(mLocation, R.mipmap.location_green);
        }
    }


    /**
     * Clearing first removes earlier markers and any polyline, so the map shows a single marker at
     * the fix at zoom 13.
     */
    private void drawMarker(Location location, int pic) {
        if (mMap != null) {
            mMap.clear();
            LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
            markerOptions = new MarkerOptions().position(gps).icon(BitmapDescriptorFactory.fromResource(pic)).title("Current Position");
            marker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
        }
    }

    private GoogleApiClient mGoogleApiClient;
    private OnLocationChangedListener mListener;
    private boolean myConnected;
    private JSONObject mLocationObject;
    private JSONArray mLocationArray;
    private SupportMapFragment mapFragment;


    /**
     * Stores the three values as JSON numbers under the keys that changeJsonToData reads back as
     * strings.
     */
    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude", altitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // great-circle distance in metres (spherical law of cosines)
    public double getDistance(LatLng start, LatLng end) {
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;

        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;

        double R = 6371;

        // The arc in radians times R 6371 gives kilometres, which the return scales to metres:
        // points 0.001 degrees of latitude apart on one meridian give 0.001 * pi / 180 * 6371 ≈
        // 0.111 km, about 111 m.
        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;

        return d * 1000;
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(SportsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SportsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    private String carStyle;
    /**
     * speedValue is the highest raw speed in tenths since startRide; current_time counts ticks,
     * one per second of riding.
     */
    private int speedValue = 0, current_time = 0;
    private double currentSpeed = 0;
    private String email;
    private Bundle extras;
    private float mSpeed = 0;

    /**
     * Distance integrated from currentSpeed on every tick, before the unit factor; startRide
     * resets it.
     */
    private double ss = 0;

    private boolean isConnect = false;
    private ConnectivityManager cm;

    private NetworkInfo networkInfo;

    private TextView selectTopSpeed;
    private TextView selectDistance;
    private TextView selectAvgSpeed;
    private TextView selectRemining;
    private TextView selectPower;
    private TextView selectTime;
    private Handler mTimerHandler;
    private TextView mTextView_current_time;
    private TextView mTextView_miles;
}
