package com.sylero.bbuho.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivity;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.sports.SportsActivity;
import com.sylero.bbuho.ui.ModeSelectActivity;
import com.sylero.bbuho.ui.SettingActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.utils.YiHuoUtil;
import com.sylero.bbuho.view.CircleView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so a single onClick switch dispatches every dashboard
 * button by its view id.
 */
public class VehicleFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "VehicleFragment";
    private static final boolean D = false;
    /**
     * Request code passed when the Bluetooth icon launches DiscoverActivity.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    // view
    private ImageView mBluetoothIv;//蓝牙图标
    private ImageView mBatteryIv;//电池
    private ImageView mModeIv;//模式
    private ImageView mEnjoyIv;//享受
    private TextView mBatteryTv;
    private TextView mStandbyIv;
    private TextView mODOStyleTv;
    private TextView mODOTv;
    private TextView mTRIPStyleTv;
    private TextView mTRIPTv;
    private TextView mSpeedTv;
    private TextView mSpeedStyleTv;

    private ImageView mSettingIv;
    private ImageView mImageDial;
    /**
     * Ring drawn around the dial; its progress uses the same 0 to 360 scale as the needle's
     * rotation offset from -144 degrees.
     */
    private CircleView vehicleSpeedProgress;
    /**
     * Needle image; setSpeedValue rotates it to an absolute angle.
     */
    private ImageView mPinIv;
    private Context mContext;
    //获取控件的高度和宽度
    private int height;
    private int width;

    //获取屏幕的高度和宽度
    private int height01;
    private int width01;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Speed as displayed: the raw tenths divided by ten, multiplied by ratioNum, then capped
     * according to the unit and the frame layout.
     */
    private float speedValue;
    private ValueAnimator indicatorAnimator;
    private View rootView;
    private ImageView mModeLiangLunIv;//两轮模式

    /**
     * Latest total-distance reading from a frame, in the frame's raw tenths.
     */
    private int distant = 0;
    /**
     * Total-distance reading captured only while isSend is true.
     */
    private int beforeDistant = 0;
    /**
     * Multiplier applied to every speed and distance value before display: 1 for kilometres, 0.6
     * once the handler switches to miles.
     */
    private double ratioNum = 1;

    //语言和计算单位显示

    private String languageCode;
    /**
     * Unit preference read in onResume; it is compared against KPH to choose the label message and
     * against MPH to choose the needle scale.
     */
    private String mUnit;
    /**
     * Stored riding mode 1, 2 or 3; onResume picks the mode icon from it, and any other value
     * shows the advanced icon.
     */
    private int modeStyle;
    /**
     * Standby state; taps on the standby view flip it and 0xf7 frames overwrite it.
     */
    private boolean isStart = false;
    private boolean isRing = false;//为true时不允许切换模式
    /**
     * valueAi and valueBi hold bytes 2 and 3 of a six-byte frame as two-digit lowercase hex, so
     * single digits can be taken by position; valueDi does the same for byte 7 of a ten-byte
     * frame.
     */
    private String valueAi;//解析专用
    private String valueBi;
    private String valueDi;

    /**
     * Highest speed in km/h seen since startTime reset it; the upload sends it as metres per
     * second after dividing by 3.6.
     */
    private double topSpeed = 0;
    private Timer challengeTime;
    private TimerTask challengeTimeTask;
    /**
     * Seconds elapsed in the current window, advanced by 0.01 on each timer tick.
     */
    private double current_time = 0;
    /**
     * Distance in metres integrated over the current window.
     */
    private double ss = 0;
    private long timeStart;
    /**
     * Latest speed in km/h before the unit ratio is applied; each tick integrates it into ss.
     */
    private double currentSpeed = 0;
    private String myTime;
    /**
     * token and carNumber are read from preferences in onResume and sent with every upload.
     */
    private String token;
    private HashMap<String, String> mapSpeedDistant;
    private String mileageArr;
    private String carNumber;
    /**
     * True while no measuring window runs. ReadThread clears it to open a window. The upload
     * callbacks, or a distance outside the accepted range, set it back to true.
     */
    private volatile boolean isSend;

    /**
     * Volatile because ReadThread reads it while onResume writes it on another thread.
     */
    private volatile boolean isLogin;

    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    /**
     * Static, so every instance shares it. It holds the detected vehicle type, defaults to toml04,
     * is saved to preferences and decides which frame layout the receiver parses.
     */
    public static String carStyle = "toml04";

    /**
     * Messages 0 and 1 switch the display to kilometres or miles; message 10 is one 10 ms tick of
     * the measuring window, posted by the TimerTask.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://kph
                    ratioNum = 1;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_km));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_km));
                    mSpeedStyleTv.setText("KMH");
                    mImageDial.setImageResource(R.mipmap.vehicle_dial);
                    break;
                case 1://mph
                    // Every later speed and distance reading is multiplied by this; a raw speed of
                    // 250 then shows as 15.0.
                    ratioNum = 0.6;
                    mODOStyleTv.setText(getText(R.string.vehicle_odo_mph));
                    mTRIPStyleTv.setText(getText(R.string.vehicle_trip_mph));
                    mSpeedStyleTv.setText("MPH");
                    mImageDial.setImageResource(R.mipmap.vehicle_dial_mph);
                    break;
                case 10:
                    // Each tick stands for 0.01 s, so about 9000 ticks reach the 90-second limit.
                    current_time = current_time + 0.01;
                    // Converts km/h to m/s and multiplies by the 0.01 s tick; at 18 km/h this adds
                    // 0.05 m per tick, about 450 m over a full window.
                    ss = ss + currentSpeed / 3.6 * 0.01;
                    // At 90 s the timer is cancelled. Only a distance above 0 and up to 1000 m is
                    // uploaded; any other value sets isSend directly so ReadThread can open the
                    // next window.
                    if (current_time >= 90.00) {
                        stopTime();
                        current_time = 0;
                        if (ss > 0 && ss <= 1000) {
                            postSpeedDistant();
                        } else {
                            isSend = true;
                        }
                    }

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Polls every 10 ms. When logged in, connected and idle, it clears isSend before calling
     * startTime, so the same window is not started twice. The interrupt from onDestroy makes sleep
     * throw and ends the loop.
     */
    Thread ReadThread = new Thread() {
        public void run() {
            while (true) {
                if (isLogin && isConnect) {
                    if (isSend) {
                        isSend = false;
                        startTime();
                    }

                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }

        }
    };
    /**
     * Set true only when a data broadcast arrives; set false on disconnect or service discovery.
     * Volatile because ReadThread reads it.
     */
    private volatile boolean isConnect = false;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; the view is kept in rootView for every
        // later lookup.
        rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Paired with the unregister call in onDestroy, so the receiver stays active for the
        // fragment's whole life.
        getActivity().registerReceiver(mReceiver, filter);

        initView();
        initEvent();
        // A Thread can be started only once; the state check keeps a repeated onViewCreated on the
        // same instance from throwing IllegalThreadStateException.
        if (ReadThread.getState() == Thread.State.NEW) {
            ReadThread.start();
        }

    }

    /***
     * 初始化数据
     */
    private void initView() {
        // Must run before onResume, which reads preference. isSend starts true so the first window
        // can open as soon as login and connection both hold.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        isSend = true;
        mContext = getContext();
        mBluetoothIv = (ImageView) rootView.findViewById(R.id.vehicle_bluetooth);
        mSettingIv = (ImageView) rootView.findViewById(R.id.vehicle_setting);
        mImageDial = (ImageView) rootView.findViewById(R.id.vehicle_dial);
        mPinIv = (ImageView) rootView.findViewById(R.id.vehicle_pin);
        mBatteryIv = (ImageView) rootView.findViewById(R.id.vehicle_battery);
        mModeIv = (ImageView) rootView.findViewById(R.id.vehicle_mode);
        mEnjoyIv = (ImageView) rootView.findViewById(R.id.vehicle_enjoy);

        mModeLiangLunIv = (ImageView) rootView.findViewById(R.id.lianglun_mode_iv);

        mBatteryTv = (TextView) rootView.findViewById(R.id.vehicle_battery_tv);
        mStandbyIv = (TextView) rootView.findViewById(R.id.vehicle_standby);

        mODOStyleTv = (TextView) rootView.findViewById(R.id.vehicle_odo_style);
        mODOTv = (TextView) rootView.findViewById(R.id.vehicle_odo);
        mTRIPStyleTv = (TextView) rootView.findViewById(R.id.vehicle_trip_style);
        mTRIPTv = (TextView) rootView.findViewById(R.id.vehicle_trip);
        mSpeedTv = (TextView) rootView.findViewById(R.id.vehicle_speed);
        mSpeedStyleTv = (TextView) rootView.findViewById(R.id.vehicle_speed_style);
        vehicleSpeedProgress = (CircleView) rootView.findViewById(R.id.vehicle_speed_progress);

    }

    /***
     * 初始化布局信息
     */
    private void initEvent() {

        // Listeners are attached first. The battery icon array built next must exist before
        // defaultView reads index 0 at the end of this method. Index 0 is the empty icon and
        // indexes 1 to 5 cover 20-percent steps.
        mBluetoothIv.setOnClickListener(this);
        mSettingIv.setOnClickListener(this);
        mModeIv.setOnClickListener(this);
        mStandbyIv.setOnClickListener(this);
        mEnjoyIv.setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_map).setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_track_btn).setOnClickListener(this);


        // Initialize battery via-images and add them to list
        batteryIconArray = new int[]{
                R.mipmap.vehicle_battery0,
                R.mipmap.vehicle_battery1,
                R.mipmap.vehicle_battery2,
                R.mipmap.vehicle_battery3,
                R.mipmap.vehicle_battery4,
                R.mipmap.vehicle_battery5,
        };


        //测量计算控件高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the dial image's natural size before any layout
        // pass, so the ring can be sized from it.
        mImageDial.measure(w, h);
        height = mImageDial.getMeasuredHeight();
        width = mImageDial.getMeasuredWidth();
        //创建窗口管理器
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽高
        width01 = wm.getDefaultDisplay().getWidth();
        height01 = wm.getDefaultDisplay().getHeight();
        //拿到根内容的布局参数
        layoutParams = vehicleSpeedProgress.getLayoutParams();
        //更改宽高
        layoutParams.width = width - 3;
        // The ring is made 3 pixels smaller than the dial in each dimension.
        layoutParams.height = height - 3;
        // Max 360 puts progress on the same degree scale as the needle offset: at 25 km/h both
        // receive 225.
        vehicleSpeedProgress.setMax(360);
        defaultView();
    }

    /***
     * 默认界面显示
     */
    private void defaultView() {
        // Also used as the reset on disconnect; it clears the texts, battery icon and selection
        // states but leaves the needle and ring where they are.
        mODOTv.setText("0.0");
        mTRIPTv.setText("0.0");
        //仪表盘数字默认显示
        mSpeedTv.setText("0.0");
        //电池默认状态设置
        mBatteryTv.setText("0%");
        mBatteryIv.setImageResource(batteryIconArray[0]);
        mModeIv.setSelected(false);
        mStandbyIv.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the unit, mode, login, token, car number and vehicle type each time the fragment
        // resumes.
        languageCode = SystemUtility.getLocaleLanguage(getActivity());
        //获取计算单位
        modeStyle = preference.getInt(Constants.PREFERENCES_SELECT_MODE, 1);
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        isLogin = preference.getBoolean("isLogin", false);
        token = preference.getString("token", "");
        carNumber = preference.getString("carNumber", "demo PAVILION");
        // The stored type wins; the static value is used only as the default when nothing is
        // stored.
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, carStyle);
        // toml03 shows only the track button. toml04 shows the two-wheel mode icon and the map.
        // Any other type shows the start-mode row and the map, with a mode icon chosen from
        // modeStyle.
        if (carStyle.equals("toml03")) {
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.VISIBLE);
        } else if (carStyle.equals("toml04")) {
            mModeLiangLunIv.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);

        } else {
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
            //骑行模式显示显示
            if (modeStyle == 1) {
                mModeIv.setImageResource(R.drawable.selector_mode_beginner);
                mModeIv.setSelected(false);

            } else if (modeStyle == 2) {
                mModeIv.setImageResource(R.drawable.selector_mode_normal);
                mModeIv.setSelected(false);

            } else {
                mModeIv.setImageResource(R.drawable.selector_mode_adv);
                mModeIv.setSelected(false);
            }

        }


        // Posted rather than applied inline, so ratioNum and the labels change when the handler
        // processes the message, after onResume returns.
        if (mUnit.equals("KPH")) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
        // -144 degrees is the needle's zero position; every speed adds a positive offset to it.
        setSpeedValue(-144);
        vehicleSpeedProgress.setProgress(0);
    }

    /***
     * 开始倒计时
     */
    private void startTime() {
        // Resets the window's totals and schedules a tick message every 10 ms, starting at once. A
        // fresh Timer is built each time because a cancelled Timer cannot schedule again.
        ss = 0;
        topSpeed = 0;
        current_time = 0;
        // Start time in whole seconds.
        timeStart = (long) (System.currentTimeMillis() / (double) 1000);
        challengeTime = new Timer();
        challengeTimeTask = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(10);
            }
        };
        challengeTime.schedule(challengeTimeTask, 0, 10);

    }

    /*
     * 停止倒计时
     * */
    private void stopTime() {
        // The null checks allow calls before any window has started, as from onDestroy.
        if (challengeTime != null) {
            challengeTime.cancel();
        }
        if (challengeTimeTask != null) {
            challengeTimeTask.cancel();
        }

    }

    private void postSpeedDistant() {
        String method = "updateActivityInfo";
        // One-entry JSON object keyed by the current time in seconds with a fraction. For example,
        // a top speed of 18 km/h and about 450 m give topSpeed 5.0 and a distance near 450.
        mileageArr = "{\"" + String.valueOf((double) System.currentTimeMillis() / 1000) + "\":{\"topSpeed\":" +
                topSpeed / 3.6 + ",\"distance\":" + ss + "}}";
        // getParams returns this field when Volley sends the request, so these four values become
        // the form-encoded POST body.
        mapSpeedDistant = new HashMap<>();
        mapSpeedDistant.put("token", token);
        mapSpeedDistant.put("mileageArr", mileageArr);
        mapSpeedDistant.put("carNumber", carNumber);
        mapSpeedDistant.put("method", method);
        Log.i("mileageArr_token==", "mileageArr==" + mileageArr + "  carNumber==" + carNumber + "  method==" + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("updateActivityInfo===", s);
                        // Whatever the status field says, isSend goes back to true so ReadThread
                        // can open the next window.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                isSend = true;
                            } else {
                                isSend = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The request is not retried; the window's data is dropped and isSend
                        // re-arms polling.
                        Log.e("volleyerror", "erro2");
                        isSend = true;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapSpeedDistant;
            }
        };
        // Queued on the shared Volley queue obtained through the activity.
        VolleySingleton.getVolleySingleton(getActivity()).

                addToRequestQueue(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Undoes onViewCreated: unregisters the receiver, interrupts ReadThread so its sleep
        // throws and the loop returns, and cancels any running timer.
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        ReadThread.interrupt();
        stopTime();
    }

    @Override
    public void onClick(View v) {
        // The mode screen and the track screen need a connection, or
        // SystemUtility.disconnectDialog is shown instead; the mode screen is also refused with a
        // toast while isRing is set.
        switch (v.getId()) {
            case R.id.vehicle_bluetooth:
                Intent serverIntent = new Intent(getActivity(), DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.vehicle_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_mode:
                if (isConnect) {
                    if (isRing) {
                        Toast.makeText(getActivity(), R.string.riding, Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getActivity(), ModeSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;

            case R.id.vehicle_standby:
                // Flips isStart and the selected state, then sends one of two fixed hex frames to
                // the vehicle. Without a connection the tap does nothing, and a later 0xf7 frame
                // can overwrite this state.
                if (isConnect) {
                    if (isStart) {
                        isStart = false;
                        mStandbyIv.setSelected(false);
                        LFBluetootService.getInstent().sendHexString("AA0F000CBB");

                    } else {
                        isStart = true;
                        mStandbyIv.setSelected(true);
                        LFBluetootService.getInstent().sendHexString("AA0F010BBB");
                    }
                }
                break;
            case R.id.vehicle_enjoy:
                showEnjoyDialog();
                break;
            case R.id.vehicle_map:
                startActivity(new Intent(getActivity(), SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_track_btn:
                if (isConnect) {
                    startActivity(new Intent(getActivity(), SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }

                break;
            default:
                break;
        }

    }

    /***
     * Receiving data is divided into different layers according to different protocols.
     **/
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Bond-state changes are received but change nothing. A connection is recorded only when
        // data arrives. A disconnect resets the dashboard and commits the disconnected flag to
        // preferences.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        break;
                    case BluetoothDevice.BOND_NONE:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                // 连接状态在收到数据时才更新
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                isConnect = false;
                defaultView();
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Service discovery is handled like a disconnect, so the dashboard stays in its
                // default state until the first data frame arrives.
                isConnect = false;
                defaultView();
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            }
            // 显示传过来的数据
            else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Every data broadcast marks the link as connected and commits the flag
                // synchronously before parsing.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                String code_ok = new String(rawValue);
                // Payloads of 11 to 19 characters are checked as an identification string, which
                // can change carStyle before this same payload is parsed below.
                if (code_ok.length() > 10 && code_ok.length() < 20) {
                    checkCarStyle(code_ok);
                }
                // toml03 and toml04 use ten-byte frames; every other type, including an
                // unrecognised one, uses six-byte frames. Frames of any other length, or with
                // wrong end bytes, are ignored.
                if (carStyle.equals("toml03") || carStyle.equals("toml04")) {
                    if (rawValue.length == 10) {
                        if ((rawValue[0] & 0xFF) == 0xAA && (rawValue[9] & 0XFF) == 0xBB) {
                            // Byte 8 must equal the low byte that YiHuoUtil.getXor returns for the
                            // frame; on a mismatch the frame is dropped.
                            if ((YiHuoUtil.getXor(rawValue) & 0XFF) == (rawValue[8] & 0XFF)) { //check 确认
                                int type = (rawValue[1] & 0XFF); //类型
                                int valueH = (rawValue[3] & 0XFF); //电池电量
                                int valueD = (rawValue[7] & 0XFF); //档位 两轮
                                byte[] value6 = new byte[]{rawValue[4], rawValue[5]};//速度
                                byte[] value7 = new byte[]{rawValue[3], rawValue[4]};//里程
                                byte[] value8 = new byte[]{rawValue[5], rawValue[6], rawValue[7]};//总里程
                                // Speed is bytes 4 and 5, big-endian, in tenths: 0x00 0xFA gives
                                // 250, displayed as 25.0 in kilometres.
                                int speed = (((value6[0] & 0XFF) << 8) | (value6[1] & 0XFF));
                                int tripDistant = (((value7[0] & 0XFF) << 8) | (value7[1] & 0XFF));
                                // Total distance is a 24-bit big-endian value in tenths: 0x00 0x01
                                // 0x2C gives 300, shown as 30.0 in kilometres.
                                int alldistant = (((value8[0] & 0XFF) << 16)
                                        | ((value8[1] & 0XFF) << 8)
                                        | ((value8[2] & 0XFF)));
                                // Padding to two hex digits lets substring(1, 2) take the low
                                // digit: byte 0x02 becomes 02 and selects the mode-2 two-wheel
                                // icon.
                                valueDi = Integer.toHexString(valueD);
                                if (valueDi.length() < 2) {
                                    valueDi = "0" + valueDi;
                                }

                                // The fields overlap, so the type byte decides what the bytes
                                // stand for: 0xa1 carries battery, speed and gear, and 0xa2
                                // carries trip and total distance.
                                switch (type) {
                                    case 0xa1:
                                        //电池值
                                        if (valueH < 0) {
                                            valueH = 0;
                                        } else if (valueH > 100) {
                                            valueH = 100;
                                        }
                                        if (speed < 0) {
                                            speed = 0;
                                        }
                                        // Level 0 shows the empty icon and each later branch
                                        // covers 20 percent; for example, 55 falls in the 41 to 60
                                        // branch and shows icon 3.
                                        if (valueH == 0) {
                                            mBatteryIv.setImageResource(batteryIconArray[0]);
                                        } else if (valueH <= 20) {
                                            mBatteryIv.setImageResource(batteryIconArray[1]);
                                        } else if (valueH <= 40) {
                                            mBatteryIv.setImageResource(batteryIconArray[2]);
                                        } else if (valueH <= 60) {
                                            mBatteryIv.setImageResource(batteryIconArray[3]);
                                        } else if (valueH <= 80) {
                                            mBatteryIv.setImageResource(batteryIconArray[4]);
                                        } else if (valueH <= 100) {
                                            mBatteryIv.setImageResource(batteryIconArray[5]);
                                        }
                                        TextView batteryValueTv = (TextView) rootView.findViewById(R.id.vehicle_battery_tv);
                                        batteryValueTv.setText(valueH + "%");

                                        //速度
                                        if (speed / 10.0 > topSpeed) {
                                            topSpeed = speed / 10.0;
                                        }
                                        speedValue = (float) (speed / 10f * ratioNum);
                                        currentSpeed = speed / 10.0;
                                        // Miles cap at 20 with 14 degrees each; kilometres cap at
                                        // 32 with 9 degrees each. For example, 25.0 km/h turns the
                                        // needle to -144 + 225 = 81 degrees and sets progress 225.
                                        if (mUnit.equals("MPH")) {
                                            if (speedValue > 20) {
                                                speedValue = 20.0f;
                                            }
                                            setSpeedValue(-144 + 14 * speedValue);
                                            vehicleSpeedProgress.setProgress((int) (14 * speedValue) + 0);
                                        } else {
                                            if (speedValue > 32) {
                                                speedValue = 32.0f;
                                            }
                                            setSpeedValue(-144 + 9 * speedValue);
                                            vehicleSpeedProgress.setProgress((int) (9 * speedValue) + 0);
                                        }
                                        // Shows the capped value, so any speed above the cap reads
                                        // as the cap.
                                        mSpeedTv.setText("" + String.format("%.1f", speedValue));
                                        // The low hex digit of byte 7 picks the two-wheel mode
                                        // icon; any digit other than 1, 2 or 3 leaves the icon
                                        // unchanged.
                                        String dangWeiLiangLun = valueDi.substring(1, 2);
                                        if (dangWeiLiangLun.equals("1")) {
                                            mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode1);
                                        } else if (dangWeiLiangLun.equals("2")) {
                                            mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode2);
                                        } else if (dangWeiLiangLun.equals("3")) {
                                            mModeLiangLunIv.setImageResource(R.mipmap.lianglun_mode3);
                                        }
                                        break;
                                    case 0xa2:
                                        //里程
                                        mTRIPTv.setText(String.format("%.1f", (tripDistant * ratioNum) / 10.0));
                                        //总里程
                                        mODOTv.setText(String.format("%.1f", (alldistant * ratioNum) / 10.0));
                                        //每隔九十秒上传里程数据
                                        if (isSend) {
                                            beforeDistant = alldistant;
                                        }
                                        distant = alldistant;
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    // No check byte in this layout; only the length and the 0xAA and 0xBB end
                    // bytes are tested.
                    if (rawValue.length == 6) {
                        if ((rawValue[0] & 0XFF) == 0xAA && (rawValue[5] & 0XFF) == 0xBB) {
                            int type = (rawValue[1] & 0XFF);
                            int valueA = (rawValue[2] & 0XFF);
                            int valueB = (rawValue[3] & 0XFF);
                            byte[] value3 = new byte[]{rawValue[2], rawValue[3]};//数据进行有效解析
                            valueAi = Integer.toHexString(valueA);
                            if (valueAi.length() < 2) {
                                valueAi = "0" + valueAi;
                            }
                            valueBi = Integer.toHexString(valueB);

                            if (valueBi.length() < 2) {
                                valueBi = "0" + valueBi;
                            }
                            // valueC joins bytes 2 and 3 big-endian; trip and total frames use it.
                            // For example, 0x01 0x2C gives 300, shown as 30.0 in kilometres.
                            int valueC = (((value3[0] & 0XFF) << 8)
                                    | (value3[1] & 0XFF));

                            switch (type) {
                                case 0xf1:

                                    //电池值
                                    if (valueA < 0) {
                                        valueA = 0;
                                    }
                                    if (valueA > 100) {
                                        valueA = 100;
                                    }
                                    if (valueA == 0) {
                                        mBatteryIv.setImageResource(batteryIconArray[0]);
                                    } else if (valueA <= 20) {
                                        mBatteryIv.setImageResource(batteryIconArray[1]);
                                    } else if (valueA <= 40) {
                                        mBatteryIv.setImageResource(batteryIconArray[2]);
                                    } else if (valueA <= 60) {
                                        mBatteryIv.setImageResource(batteryIconArray[3]);
                                    } else if (valueA <= 80) {
                                        mBatteryIv.setImageResource(batteryIconArray[4]);
                                    } else if (valueA <= 100) {
                                        mBatteryIv.setImageResource(batteryIconArray[5]);
                                    }
                                    TextView batterys = (TextView) rootView.findViewById(R.id.vehicle_battery_tv);
                                    batterys.setText(valueA + " %");
                                    //速度
                                    if (valueB / 10.0 > topSpeed) {
                                        topSpeed = valueB / 10.0;
                                    }
                                    currentSpeed = valueB / 10.0;
                                    speedValue = (float) (valueB / 10f * ratioNum);
                                    // Miles cap at 12 with 24 degrees each; kilometres cap at 20
                                    // with 14 degrees each. For example, 15.0 km/h gives -144 +
                                    // 210 = 66 degrees and progress 210.
                                    if (mUnit.equals("MPH")) {
                                        if (speedValue > 12) {
                                            speedValue = 12.0f;
                                        }
                                        setSpeedValue(-144 + 24 * speedValue);
                                        vehicleSpeedProgress.setProgress((int) (24 * speedValue) + 0);
                                    } else {
                                        if (speedValue > 20) {
                                            speedValue = 20.0f;
                                        }
                                        setSpeedValue(-144 + 14 * speedValue);
                                        vehicleSpeedProgress.setProgress((int) (14 * speedValue) + 0);
                                    }
                                    mSpeedTv.setText(String.format("%.1f", speedValue));
                                    break;
                                case 0xf2:
                                    //里程
                                    mTRIPTv.setText(String.format("%.1f", (valueC * ratioNum) / 10.0));
                                    break;
                                case 0xf3:
                                    //总里程
                                    mODOTv.setText(String.format("%.1f", (valueC * ratioNum) / 10.0));
                                    //每隔九十秒上传里程数据
                                    if (isSend) {
                                        beforeDistant = valueC;
                                    }
                                    distant = valueC;
                                    break;
                                case 0xf6://mode
                                    // Force is the low hex digit of byte 2; sensitivity and
                                    // maxSpeed are the high and low digits of byte 3.
                                    String resultForce = valueAi.substring(1, 2);
                                    String resultSensitivity = valueBi.substring(0, 1);
                                    String resultMaxSpeed = valueBi.substring(1, 2);
                                    int force = Integer.parseInt(resultForce, 16);
                                    int sensitivity = Integer.parseInt(resultSensitivity, 16);
                                    int maxSpeed = Integer.parseInt(resultMaxSpeed, 16);

                                    // Force values 1, 4 and 6 map to saved modes 1, 2 and 3. For
                                    // example, byte 2 = 0x04 shows the normal icon and stores 2;
                                    // any other force value changes nothing.
                                    if (force == 1) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_beginner);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1).commit();

                                    } else if (force == 4) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_normal);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2).commit();

                                    } else if (force == 6) {
                                        mModeIv.setImageResource(R.drawable.selector_mode_adv);
                                        mModeIv.setSelected(true);
                                        mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3).commit();
                                    }
                                    break;
                                case 0xf7:
                                    // Low hex digit of byte 3: 0 clears standby and 1 sets it. 3
                                    // sets isRing, which blocks the mode screen; any other digit
                                    // leaves standby as it is and clears isRing.
                                    String kaiguanji = valueBi.substring(1, 2);
                                    if ("0".equals(kaiguanji)) {
                                        mStandbyIv.setSelected(false);
                                        isStart = false;
                                    } else if ("1".equals(kaiguanji)) {
                                        mStandbyIv.setSelected(true);
                                        isStart = true;
                                    }
                                    if (kaiguanji.equals("3")) {
                                        isRing = true;

                                    } else {
                                        isRing = false;
                                    }
                                    break;

                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Animates the needle from its current rotation to the given absolute angle over 20 ms,
     * creating a new animator on each call.
     */
    public void setSpeedValue(float value) {
        indicatorAnimator = ObjectAnimator.ofFloat(mPinIv, "rotation", value);
        //细微动画
        indicatorAnimator.setDuration(20);
        indicatorAnimator.start();
    }

    private void showEnjoyDialog() {
        // Shows a full-screen dialog anchored at the bottom. Its Spanish or English help views are
        // toggled by languageCode, which onResume sets, so this method depends on onResume having
        // run.
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_enjoy, null);
        if (languageCode.equals("es")) {
            v.findViewById(R.id.enjoy_bluetooth_es).setVisibility(View.VISIBLE);
            v.findViewById(R.id.enjoy_setting_es).setVisibility(View.VISIBLE);
            v.findViewById(R.id.enjoy_sports_es).setVisibility(View.VISIBLE);
            v.findViewById(R.id.enjoy_bluetooth_en).setVisibility(View.GONE);
            v.findViewById(R.id.enjoy_setting_en).setVisibility(View.GONE);
            v.findViewById(R.id.enjoy_sports_en).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.enjoy_bluetooth_es).setVisibility(View.GONE);
            v.findViewById(R.id.enjoy_setting_es).setVisibility(View.GONE);
            v.findViewById(R.id.enjoy_sports_es).setVisibility(View.GONE);
            v.findViewById(R.id.enjoy_bluetooth_en).setVisibility(View.VISIBLE);
            v.findViewById(R.id.enjoy_setting_en).setVisibility(View.VISIBLE);
            v.findViewById(R.id.enjoy_sports_en).setVisibility(View.VISIBLE);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        // Zero decor padding together with MATCH_PARENT width and height lets the content fill the
        // window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        enjoyOk = (Button) v.findViewById(R.id.enjoy_ok);
        enjoyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Touching outside does not cancel the dialog, so the OK button is the way it is meant to
        // close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private Button enjoyOk;

    //六个电池的图标
    private int[] batteryIconArray;

    private String checkCodeXor;

    /**
     * Re-decodes the payload's UTF-8 bytes as GBK, then compares it with five identification
     * strings. A match sets carStyle and applies the same view visibility that onResume uses for
     * that type.
     */
    private void checkCarStyle(String code_ok) {
        try {
            code_ok = new String(code_ok.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (code_ok.equals("imoogoo-toml01")) {
            carStyle = "toml01";
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
        } else if (code_ok.equals("imoogoo-toml02")) {
            carStyle = "toml02";
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
        } else if (code_ok.equals("imoogoo-toml03")) {
            carStyle = "toml03";
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.VISIBLE);
        } else if (code_ok.equals("imoogoo-bbh01")) {
            carStyle = "toml04";
            mModeLiangLunIv.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);

        } else if (code_ok.equals("tomoloo2111")) {
            carStyle = "tomoloo2111";
            mModeLiangLunIv.setVisibility(View.GONE);
            rootView.findViewById(R.id.start_mode_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_map_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.vehicle_track_btn).setVisibility(View.GONE);
        }
        // Committed even when no string matched, in which case the current carStyle is written
        // back unchanged.
        mEditor.putString(Constants.PREFERENCES_CAR_STYLE, carStyle).commit();
    }
}
