/*
 * Turns touches on a color wheel, color shortcut buttons, mode buttons and seek bars into light
 * commands, sends them through the LFBluetootService instance, and saves the chosen values in
 * shared preferences so onResume can restore the pointer, the sliders and the switches. Most color
 * commands share one frame shape, "AA" + code + RGB hex + brightness hex + checksum hex + "BB",
 * sent with sendHexString. The beam controls send "LGHT+..." text and the head light sends "HLGT="
 * text, both with sendString. A broadcast receiver tracks the link state and head-light replies,
 * and a background thread feeds random rhythm strings to a main-thread Handler in music mode. The
 * car style read in onResume decides which panels show and which codes go out.
 */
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.ui.GiftInfoActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灯光显示
 *
 */
public class LightsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    private static String TAG = "LightsFragment";//log标记
    private static final boolean D = false;//判断log是否显示
    private static final int COLOR_CHANGE = 1;
    private ImageView colorWheel;//转盘
    private float eventX;//获取触摸的x坐标
    private float eventY;//获取触摸的y坐标
    private double rotationAngle;//转盘图像角度
    private Bitmap bitmap;//转盘背景图bitmap赋值
    private int width;//屏幕的宽
    private int height;//屏幕的高
    private int pixel;//记录转盘图像x，y坐标点的颜色值
    private int red;//定义颜色值得红色
    private int green;//定义颜色值得绿色
    private int blue;//定义颜色值得蓝色
    private String color_r;//红色hex码
    private String color_g;//绿色hex码
    private String color_b;//蓝色hex码
    private float ratio = 0;//设置转盘图像角度计算中的比值
    private int mImage_bgwidth;//转盘图像的宽度
    private int mImage_bgheight;//转盘图像的高度

    private float touchAbsX;//设置转盘图像的touch坐标值
    private float touchAbsY;//设置转盘图像的touch坐标值
    private float centerAbsX;//设置转盘图像的圆形中心点坐标值
    private float centerAbsY;//设置转盘图像的圆形中心点坐标值
    private float deltaX;//设置转盘图像的角度坐标值中对应的X轴距离值
    private float deltaY;//设置转盘图像的角度坐标值中对应的Y轴距离值
    private float yuan_x;//设置转盘图像的圆的中心X轴坐标
    private float yuan_y;//设置转盘图像的圆的中心Y轴坐标
    /**
     * Shared by every builder below; the Runnables posted to mTimerHandler read this field when
     * they fire, not when they are posted, so a frame built in between replaces the one that was
     * queued.
     */
    private String result;//蓝牙命令
    private SharedPreferences preference;
    private ImageView lightsColorOn;//色彩开关
    private LinearLayout llSolidSelect;//点击灯光后布局显示
    private TextView lightSolidTv;//右上TextView显示内容
    private ValueAnimator indicatorAnimator;//设置屏幕转盘的旋转角度
    private SharedPreferences.Editor mEditor;
    private SeekBar mSeekBar_bright;//条的移动显示代码
    private String colorDateOld;//上次的灯光数据
    private String lightStyle;//灯光模式
    private String color_rgb;//上次选中颜色的rgb值
    private String color_liangdu;//条当前进度的亮度
    /**
     * Bucket from 0 to 5 worked out from the brightness slider in onStopTrackingTouch and saved
     * under "liangdu_count".
     */
    private int liangduCount = 0;
    private boolean isLightOn = true;//判断色彩开关是否打开
    /**
     * Restored from "color_jiaodu" in onResume, or set to a fixed angle per color in
     * setLightColorBtn.
     */
    private float jiaodu;//圆形转盘的角度值
    private int checksum;//累加和
    String colorType;//颜色类型，根据车型选择不同的布灯指令
    /**
     * Seeded from the saved flag in initEvent and then kept current by mReceiver; click handlers
     * that check it show the disconnect dialog when it is false.
     */
    private boolean isConnect;//蓝牙是否链接上的表示
    private Handler mTimerHandler;//handler执行线程
    private ImageView lightMusic01;//灯关音乐按钮
    private ImageView lightMusic02;
    private ImageView lightMusic03;
    private ImageView lightMusic04;
    private ImageView lightMusic05;
    private ImageView lightMusic06;
    private ImageView lightMusic07;
    private ImageView lightMusic08;
    private ImageView lightMusic09;
    private ImageView lightMusic10;
    private ImageView lightMusic11;
    private ImageView lightMusic12;
    private ImageView lightMusic13;
    private ImageView lightMusic14;
    private ImageView lightMusic15;
    private String musicIds;
    private List<ImageView> resultList;
    private String musicValue;//返回的每个索引值
    private int[] musicIconArray;//灯关音乐随机图片
    private TimerTask challengeTimeTask;
    private Timer challengeTime;
    private Random randomGift;
    private int giftRandom = 0;
    private String uid;//用户ID
    private boolean isMusic;//音乐灯光模式
    private boolean moreDetail;//是否可以提供更多惊喜礼品
    private Map<String, String> mapGoodsCount;//礼品选择统计参数
    private SeekBar mSeekBar_beam;// 排荧 进度条
    private SeekBar mSeekBar_beam_bright;// 排荧 进度条  亮度

    private double current_time = 0;

    private boolean headLightOn;// 灯光 状态 前灯
    private boolean beamLightOn;// 灯光 状态 排荧
    private String color_rgb_beam;
    int beamRed;// 排荧 红色分量
    int beamGreen;// 排荧 绿色分量
    int beamBlue;// 排荧 蓝色分量

    private String carStyle;//车子灯光款式
    private View rootView;
    /**
     * Set before a color shortcut sends and cleared 600 ms after the send in setLightColorBtn, so
     * taps in that window are dropped.
     */
    private boolean isClick = false;//全彩灯 按钮 最小点击间隔
    private int dataZero;//data
    private int rgbZero;//colorType
    private String zeroHexStr;//用于保存将校验和转成hex字符串的信息
    /**
     * Being volatile lets the rhythm thread in randomNumbers see the write that onDestroy makes on
     * the main thread.
     */
    private volatile boolean isDestroyed;//页面销毁后，音乐节奏线程结束

    /**
     * 蓝牙广播接收器
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Bond state changes are registered for in onViewCreated but take no action here; only
            // link changes and incoming data change state.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {// 连接成功
                isConnect = true;

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {// 连接断开
                isConnect = false;

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {// 可以开始干活了

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] value = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);// 蓝牙发来的消息，存储在 byte[]

                // Any incoming data also marks the link as up, alongside the connected broadcast.
                isConnect = true;
                // The bytes are decoded with the platform default charset and then re-encoded
                // through GBK and UTF-8 before comparing; if a charset is unsupported, only the
                // stack trace is logged and the string keeps its last assigned value.
                String str = new String(value);

                try {
                    str = new String(str.getBytes("gbk"), "utf-8");
                    str = new String(str.getBytes("utf-8"), "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only the toml04 style reads replies; carStyle is first set in onResume, which
                // runs before the user can trigger a query.
                if (carStyle.equals("toml04")) {// 亮轮 之 命令解析

                    // Only the exact texts "HLGT=0" and "HLGT=1" change the flag and the button;
                    // any other text that contains HLGT still rewrites the saved flag with its
                    // current value.
                    if (str.contains("HLGT")) {
                        if (str.equals("HLGT=0")) {
                            headLightOn = false;
                            rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(false);
                        }
                        else if (str.equals("HLGT=1")) {
                            headLightOn = true;
                            rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(true);
                        }
                        mEditor.putBoolean("headLightOn", headLightOn).commit();
                    }
                }
            }
        }
    };//接收蓝牙所返回的值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; every other method finds its widgets
        // through rootView.
        rootView = inflater.inflate(R.layout.activity_light_qs, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver registered here is unregistered in onDestroy, so it lives for the
        // fragment's life and keeps isConnect and the head-light state current.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        getContext().registerReceiver(mReceiver, intentFilter);

        // The order matters. initView sets preference and the widgets that initEvent reads.
        // initMusicView must fill resultList and musicIconArray before the rhythm thread can post
        // a message that showMusicIcon handles.
        initView();
        initMusicView();
        randomNumbers();//为了知道音乐节奏条灯光闪动帧，而后传送控制灯闪动频率

        initEvent();

    }

    private void initView() {
        // One Editor taken from the app-wide preferences is reused for every write in this class;
        // each write path ends with commit.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        rootView.findViewById(R.id.top_back).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.lights_title));

        llSolidSelect = (LinearLayout) rootView.findViewById(R.id.ll_solid_select);
        lightSolidTv = (TextView) rootView.findViewById(R.id.light_solid_select_tv);
        lightsColorOn = (ImageView) rootView.findViewById(R.id.lights_color_on);//色彩灯开关
        colorWheel = (ImageView) rootView.findViewById(R.id.light_color);//色彩灯转动轮
        mSeekBar_bright = (SeekBar) rootView.findViewById(R.id.light_seekBar_bright);
        //排荧
        mSeekBar_beam = (SeekBar) rootView.findViewById(R.id.light_beam_seekBar);// 排荧 进度条
        mSeekBar_beam_bright = (SeekBar) rootView.findViewById(R.id.light_beam_seekBar_bright);// 排荧 进度条 亮度
        // Created on the calling thread, so every delayed send posted to it later runs on the main
        // thread.
        mTimerHandler = new Handler();
        // This is only a starting state; onResume sets it again from "is_light_on".
        lightsColorOn.setSelected(true);
        // 屏幕的宽度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    private void initEvent() {
        // uid falls back to "0" when no user is saved; it is sent with gift choices in
        // postGiftCount.
        uid = preference.getString("userID", "0");
        moreDetail = preference.getBoolean("more_detail", false);
        rootView.findViewById(R.id.light_main).setOnClickListener(this);
        rootView.findViewById(R.id.light_solid_select).setOnClickListener(this);
        rootView.findViewById(R.id.lights_solid).setOnClickListener(this);
        rootView.findViewById(R.id.lights_random).setOnClickListener(this);
        rootView.findViewById(R.id.lights_stealth).setOnClickListener(this);
        rootView.findViewById(R.id.lights_music).setOnClickListener(this);
        rootView.findViewById(R.id.lights_color_on).setOnClickListener(this);
        rootView.findViewById(R.id.h_green).setOnClickListener(this);
        rootView.findViewById(R.id.h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.h_red).setOnClickListener(this);
        rootView.findViewById(R.id.h_yellow).setOnClickListener(this);

        // 无 灯光
        rootView.findViewById(R.id.no_lights_ll).setOnClickListener(this);

        // 亮轮 快捷键
        rootView.findViewById(R.id.lianglun_head_lights_btn).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_beam_lights_btn).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_red).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_green).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.lianglun_h_yellow).setOnClickListener(this);
        rootView.findViewById(R.id.light_lianglun).setOnClickListener(this);

        mSeekBar_bright.setOnSeekBarChangeListener(this);
        mSeekBar_beam.setOnSeekBarChangeListener(this);
        mSeekBar_beam_bright.setOnSeekBarChangeListener(this);
        // Only the wheel gets a touch listener, and onTouch acts only on its id.
        colorWheel.setOnTouchListener(this);

        lightStyle = preference.getString("light_text_mode", "Solid");
        colorDateOld = preference.getString("color_data", "33A105");
        // Seeding from the saved flag lets buttons send before the first connection broadcast
        // arrives.
        isConnect = preference.getBoolean(Constants.PREFERENCES_ISCONNECT, false);

    }

    private void initMusicView() {//灯光音乐初始化，
        // Ten icons indexed by rhythm digits; randomNumbers draws digits from 0 to 8, so the icons
        // used are at indexes 0 to 8.
        musicIconArray = new int[]{
                R.mipmap.light_music01,
                R.mipmap.light_music02,
                R.mipmap.light_music03,
                R.mipmap.light_music04,
                R.mipmap.light_music05,
                R.mipmap.light_music06,
                R.mipmap.light_music07,
                R.mipmap.light_music08,
                R.mipmap.light_music09,
                R.mipmap.light_music10
        };

        lightMusic01 = (ImageView) rootView.findViewById(R.id.light_music01);
        lightMusic02 = (ImageView) rootView.findViewById(R.id.light_music02);
        lightMusic03 = (ImageView) rootView.findViewById(R.id.light_music03);
        lightMusic04 = (ImageView) rootView.findViewById(R.id.light_music04);
        lightMusic05 = (ImageView) rootView.findViewById(R.id.light_music05);
        lightMusic06 = (ImageView) rootView.findViewById(R.id.light_music06);
        lightMusic07 = (ImageView) rootView.findViewById(R.id.light_music07);
        lightMusic08 = (ImageView) rootView.findViewById(R.id.light_music08);
        lightMusic09 = (ImageView) rootView.findViewById(R.id.light_music09);
        lightMusic10 = (ImageView) rootView.findViewById(R.id.light_music10);
        lightMusic11 = (ImageView) rootView.findViewById(R.id.light_music11);
        lightMusic12 = (ImageView) rootView.findViewById(R.id.light_music12);
        lightMusic13 = (ImageView) rootView.findViewById(R.id.light_music13);
        lightMusic14 = (ImageView) rootView.findViewById(R.id.light_music14);
        lightMusic15 = (ImageView) rootView.findViewById(R.id.light_music15);
        // The fifteen bar views in id order 01 to 15; position i shows the i-th character of the
        // rhythm string.
        resultList = new ArrayList<ImageView>();
        resultList.add(lightMusic01);
        resultList.add(lightMusic02);
        resultList.add(lightMusic03);
        resultList.add(lightMusic04);
        resultList.add(lightMusic05);
        resultList.add(lightMusic06);
        resultList.add(lightMusic07);
        resultList.add(lightMusic08);
        resultList.add(lightMusic09);
        resultList.add(lightMusic10);
        resultList.add(lightMusic11);
        resultList.add(lightMusic12);
        resultList.add(lightMusic13);
        resultList.add(lightMusic14);
        resultList.add(lightMusic15);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, falling back to VehicleFragment.carStyle, because the receiver,
        // the click handlers and the frame builders all branch on it.
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, VehicleFragment.carStyle);// 车子灯光 款式

        headLightOn = preference.getBoolean("headLightOn", false);// 亮轮 前灯 开关状态
        beamLightOn = preference.getBoolean("beamLightOn", true);// 排荧 开关状态
        //获取色彩灯开关状态
        isLightOn = preference.getBoolean("is_light_on", true);
        if (isLightOn) {
            lightsColorOn.setSelected(true);
        } else {
            lightsColorOn.setSelected(false);
        }
        rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(beamLightOn);
        rootView.findViewById(R.id.lianglun_head_lights_btn).setSelected(headLightOn);

        // toml04 shows the wheel-light panel and asks the device for its head-light state; the
        // answer comes back through mReceiver, which updates the button.
        if (carStyle.equals("toml04")) {// 亮轮 款式

            rootView.findViewById(R.id.light_lianglun).setVisibility(View.VISIBLE);

            // The service instance can be null, and then the query is skipped.
            if (LFBluetootService.getInstent() != null) {
                LFBluetootService.getInstent().sendString("HLGT=?");
            }
        } else {
            // toml02 shows the music button and hides the brightness slider, since its frames
            // always use full brightness; any other style shows the slider and hides music.
            if (carStyle.equals("toml02")) {
                rootView.findViewById(R.id.light_lianglun).setVisibility(View.GONE);
                rootView.findViewById(R.id.no_lights_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.lights_music).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.light_seekBar_ll).setVisibility(View.GONE);// 去掉调节条
                rootView.findViewById(R.id.lights_music).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.lights_stealth_iv)).setImageResource(R.mipmap.light_random_bg);//不加载排荧背景图,加载随机灯光背景
            } else {
                rootView.findViewById(R.id.light_lianglun).setVisibility(View.GONE);
                rootView.findViewById(R.id.no_lights_ll).setVisibility(View.GONE);// 无 灯光
                rootView.findViewById(R.id.lights_music).setVisibility(View.GONE);
                rootView.findViewById(R.id.light_seekBar_ll).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.lights_music).setVisibility(View.GONE);
                ((ImageView) rootView.findViewById(R.id.lights_stealth_iv)).setImageResource(R.mipmap.light_stealth_bg);//加载排荧背景图
            }
        }

        // Must run before any touch so yuan_x and yuan_y hold the wheel center used by onTouch.
        getBGXY();
        jiaodu = preference.getFloat("color_jiaodu", 0);//获取圆形转盘的角度，png的旋转值
        setRotationValue(jiaodu);// 角度改变
        //获取条当前进度的亮度值
        int liangdu = preference.getInt("color_liangdu", 255);
        // Defaults are 255 for brightness, 383 for beam position and 128 for beam brightness.
        // setProgress from code does not reach onStopTrackingTouch, so restoring the sliders sends
        // nothing.
        mSeekBar_bright.setProgress(liangdu);

        mSeekBar_beam.setProgress(preference.getInt("mSeekBar_beam", 383));


        mSeekBar_beam_bright.setProgress(preference.getInt("liangdu_beam", 128));// 亮度 保存值
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rhythm thread leaves its loop at its next check of this flag.
        isDestroyed = true;
        getContext().unregisterReceiver(mReceiver);
    }

    public void getBGXY() {//圆形转盘图像的高和宽，还有他的中心点
        /** 计算产品转盘图片的中心X，Y坐标 */
        int view_width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int view_height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        colorWheel.measure(view_width, view_height);
        mImage_bgheight = colorWheel.getMeasuredHeight();
        mImage_bgwidth = colorWheel.getMeasuredWidth();
        // Integer division happens before the value is widened to float, so a width of 301 gives a
        // center of 150.
        yuan_x = mImage_bgwidth / 2;
        yuan_y = mImage_bgheight / 2;
    }


    @Override
    public void onClick(View v) {
        // Handles every click target registered in initEvent; unknown ids fall through to default.
        switch (v.getId()) {
            case R.id.light_main:
                llSolidSelect.setVisibility(View.GONE);
                break;
            case R.id.h_green:
                // The four color shortcuts share one pattern. When disconnected, the dialog is
                // shown. When the color light is off, the tap is ignored. Otherwise isClick blocks
                // further taps until setLightColorBtn clears it.
                if (isConnect) {
                    if (isLightOn) {
                        if (isClick) {

                        } else {
                            isClick = true;
                            setLightColorBtn("green");
                        }
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }

                break;
            case R.id.h_blue:
                if (isConnect) {
                    if (isLightOn) {
                        if (isClick) {

                        } else {
                            isClick = true;
                            setLightColorBtn("blue");
                        }
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }

                break;
            case R.id.h_red:

                if (isConnect) {
                    if (isLightOn) {
                        if (isClick) {

                        } else {
                            isClick = true;
                            setLightColorBtn("red");
                        }
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }

                break;
            case R.id.h_yellow:

                if (isConnect) {
                    if (isLightOn) {
                        if (isClick) {

                        } else {
                            isClick = true;
                            setLightColorBtn("yellow");
                        }
                    }
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            case R.id.light_solid_select:
                if (isConnect) {
                    // The mode list opens only when connected; tapping light_main hides it again.
                    llSolidSelect.setVisibility(View.VISIBLE);
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }

                break;
            case R.id.lights_solid:
                // Mode buttons pass a name and a code to showSelectView; Solid and Stealth use
                // different codes for toml02 than for other styles, while Random and Music use one
                // code for all styles.
                if (carStyle.equals("toml02")) {
                    showSelectView("Solid", "33A105");
                } else {
                    showSelectView("Solid", "330005");
                }
                break;
            case R.id.lights_random:
                showSelectView("Random", "33A205");
                break;
            case R.id.lights_stealth:
                if (carStyle.equals("toml02")) {
                    showSelectView("Stealth", "33A405");
                } else {
                    showSelectView("Stealth", "33A305");
                }
                break;
            case R.id.lights_music:
                showSelectView("Music", "33A505");
                break;
            case R.id.lights_color_on://点击色彩灯开关
                if (isConnect) {
                    // Turning off: toml02 gets a text command, style "10000" gets nothing, and any
                    // other style gets one fixed hex frame. In all three cases the state flips to
                    // off and the button is deselected.
                    if (isLightOn) {//色彩灯开
                        if (carStyle.equals("toml02")) {

                            result = "RDA+V9";
                            LFBluetootService.getInstent().sendString(result);
                        } else {
                            if (carStyle.equals("10000")) {
                            } else {
                                result = "AA33FFFF0000000024BB";
                                LFBluetootService.getInstent().sendHexString(result);
                            }
                        }

                        isLightOn = false;
                        lightsColorOn.setSelected(false);//关灯
                    } else {//色彩灯关
                        // Turning on restores the solid label and rebuilds a frame from the saved
                        // color and brightness, not from the wheel; toml02 instead gets its text
                        // command.
                        lightSolidTv.setText(getText(R.string.lights_solid));
                        isLightOn = true;
                        lightsColorOn.setSelected(true);//开灯
                        if (carStyle.equals("toml02")) {
                            result = "RDA+V8";
                            LFBluetootService.getInstent().sendString(result);
                        } else {
                            if (carStyle.equals("10000")) {
                            } else {
                                color_rgb = preference.getString("color_rgb", "FF0000");//获取SharedPreferences中的颜色值
                                // Brightness goes out as two lower-case hex digits, for example 5
                                // becomes "05" and 200 becomes "c8".
                                color_liangdu = Integer.toHexString(preference.getInt("color_liangdu", 255));
                                if (color_liangdu.length() < 2) {
                                    color_liangdu = "0" + color_liangdu;
                                }//条当前进度的亮度

                                checksum = DensityUtil.getZeroOfTime("33FFFF")+ DensityUtil.getZeroOfTime(color_rgb) + DensityUtil.getZeroOfTime(color_liangdu);
                                String zero_liangdu = Integer.toHexString(checksum);
                                if (zero_liangdu.length() < 2) {
                                    zero_liangdu = "0" + zero_liangdu;
                                }
                                result = "AA" + "33FFFF" + color_rgb + color_liangdu + zero_liangdu + "BB";
                                // Sent 200 ms later on the main thread; the Runnable reads result
                                // when it fires.
                                mTimerHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LFBluetootService.getInstent().sendHexString(result);
                                    }
                                }, 200);
                            }
                        }
                    }
                    // The switch state is saved only on the connected path, because the other path
                    // changes nothing.
                    mEditor.putBoolean("is_light_on", isLightOn).commit();
                } else {
                    SystemUtility.disconnectDialog(getActivity());
                }
                break;
            case R.id.lianglun_head_lights_btn:// 亮轮 前灯 开关
                // This button only sends on or off and then queries 200 ms later. headLightOn and
                // the button's selected state change only when mReceiver gets the HLGT reply.
                if (!isConnect) {
                    SystemUtility.disconnectDialog(getActivity());
                } else if (headLightOn) {
                    LFBluetootService.getInstent().sendString("HLGT=0");
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");
                        }
                    }, 200);
                } else {
                    LFBluetootService.getInstent().sendString("HLGT=1");
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString("HLGT=?");
                        }
                    }, 200);
                }
                break;
            case R.id.lianglun_beam_lights_btn:// 亮轮 排荧 开关
                // Fixed text sent to turn the beam off.
                String beam_writer = "LGHT+FF00000000";
                if (!isConnect) {
                    SystemUtility.disconnectDialog(getActivity());
                } else if (beamLightOn) {
                    beamLightOn = false;
                    LFBluetootService.getInstent().sendString(beam_writer);
                    rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(false);
                } else {
                    // The turn-on path reuses the color_rgb field for the beam color; the saved
                    // "color_rgb" used by the solid light is not changed.
                    color_rgb = preference.getString("color_rgb_beam", "008080");// 默认值
                    int liangdu = preference.getInt("liangdu_beam", 128);

                    // For example "008080" at brightness 128 scales 0x80 to 128*128/255 = 64,
                    // giving "LGHT+FF05004040".
                    String beam_writer_00 = getColorValue(color_rgb, liangdu);

                    LFBluetootService.getInstent().sendString(beam_writer_00);

                    beamLightOn = true;
                    rootView.findViewById(R.id.lianglun_beam_lights_btn).setSelected(true);
                }
                // Saved on both the off and the on path, but the disconnected path leaves the flag
                // as it was before it is written back.
                mEditor.putBoolean("beamLightOn", beamLightOn).commit();
                break;
            case R.id.lianglun_h_green:// 亮轮 排荧 快捷键 绿
                // Shortcuts work only while the beam is on. Each one moves the slider to the
                // position that the onStopTrackingTouch mapping gives for that color (0 red, 255
                // blue, 510 green), so the saved position stays in line with the color.
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(510);
                    sendColorBeamStyle("green", "00FF00", 510);
                }
                break;
            case R.id.lianglun_h_blue:// 亮轮 排荧 快捷键 蓝
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(255);
                    sendColorBeamStyle("blue", "0000FF", 255);
                }
                break;
            case R.id.lianglun_h_red:// 亮轮 排荧 快捷键 红
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(0);
                    sendColorBeamStyle("red", "FF0000", 0);
                }
                break;
            case R.id.lianglun_h_yellow:// 亮轮 排荧 快捷键 黄
                if (beamLightOn) {
                    mSeekBar_beam.setProgress(637);
                    sendColorBeamStyle("yellow", "FFFF00", 637);
                }
                break;
            default:
                break;
        }

    }

    /*
     * 排荧 颜色控制
     * colorStyle  排荧 点击到哪个颜色上了，字符串。
     * colorValue  排荧 点击到哪个颜色上了，hex码 RGB
     * seekLen	                    排荧 如果是点击命令，则要把条显示到对应位置
     */


    private void sendColorBeamStyle(String colorStyle, String colorValue, int seekLen) {
        // Scales the given color by the saved beam brightness, which defaults to 128. It saves the
        // unscaled color and the slider position so that onResume and later brightness drags build
        // on them, and it sends only while the beam is on.
        int seekBarLen = preference.getInt("liangdu_beam", 128);
        String colorRgb = getColorValue(colorValue, seekBarLen);

        mEditor.putString("color_rgb_beam", colorValue);
        mEditor.putInt("mSeekBar_beam", seekLen);
        mEditor.commit();
        if (beamLightOn) {
            LFBluetootService.getInstent().sendString(colorRgb);
        }

    }

    private String btnColorStr;
    String btnColorStyle;

    /**
     * toml02 always uses full brightness "ff" with code "33A105"; other styles use the saved
     * slider brightness with "33FFFF".
     */
    private void setLightColorBtn(String btnColor) {
        //灯光为纯色
        if (carStyle.equals("toml02")) {
            color_liangdu = Integer.toHexString(255);
            btnColorStyle = "33A105";
        } else {
            btnColorStyle = "33FFFF";
            color_liangdu = Integer.toHexString(preference.getInt("color_liangdu", 255));
        }
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        // Each color also sets a fixed pointer angle, so the wheel pin points at the chosen color
        // and the angle is saved for onResume.
        if (btnColor.equals("red")) {
            jiaodu = 0;
            btnColorStr = "FF0000";
        } else if (btnColor.equals("green")) {
            jiaodu = 235;
            btnColorStr = "00FF00";
        } else if (btnColor.equals("blue")) {
            jiaodu = 120;
            btnColorStr = "0000FF";
        } else if (btnColor.equals("yellow")) {
            jiaodu = 300;
            btnColorStr = "FFFF00";
        }

        setRotationValue(jiaodu);

        // The checksum is the sum of DensityUtil.getZeroOfTime over brightness, code and color;
        // for red on a non-toml02 style at brightness 200 the frame is "AA33FFFFFF0000c8" +
        // checksum hex + "BB".
        int btnColorS = DensityUtil.getZeroOfTime(color_liangdu);
        int btnColorS1 = DensityUtil.getZeroOfTime(btnColorStyle);
        checksum = DensityUtil.getZeroOfTime(btnColorStr) + btnColorS + btnColorS1;

        // Integer.toHexString gives lower case, so frames mix upper-case codes with lower-case
        // computed parts; only the left padding to two digits is applied.
        String zeroStr = Integer.toHexString(checksum);//得到的是小写的十六进制数据
        if (zeroStr.length() < 2) {
            zeroStr = "0" + zeroStr;
        }
        result = "AA" + btnColorStyle + btnColorStr + color_liangdu + zeroStr + "BB";
        // Color, angle and code are saved so that the switch-on path and onResume reuse them, and
        // the send goes out at once, unlike the wheel path.
        if (isLightOn) {
            lightSolidTv.setText(getText(R.string.lights_solid));
            mEditor.putString("color_rgb", btnColorStr);
            mEditor.putFloat("color_jiaodu", jiaodu);

            if (carStyle.equals("toml02")) {
                mEditor.putString("color_data", btnColorStyle);
            } else {
                mEditor.putString("color_data", btnColorStyle);
            }

            mEditor.commit();
            LFBluetootService.getInstent().sendHexString(result);//发送蓝牙数据

            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClick = false;
                }
            }, 600);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {//转盘图片的触摸事件
        // Returns true for every event so the wheel keeps getting the whole gesture. MOVE only
        // turns the pointer; UP turns it and also picks and sends a color.
        switch (v.getId()) {// 这里是只保留 调节色彩图片  全彩灯
            case R.id.light_color:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        rotationAngle = 0;//圆形转盘的旋转角度
                        ratio = 0;
                        eventX = event.getX();
                        eventY = event.getY();
                        touchAbsY = Math.abs(eventY);
                        touchAbsX = Math.abs(eventX);
                        centerAbsX = Math.abs(yuan_x);
                        centerAbsY = Math.abs(yuan_y);

                        // Angles run clockwise from straight up because screen y grows downward.
                        // With center (100,100), a touch at (150,50) is in the first branch with
                        // ratio 50/50 and gives 45 degrees, and (150,150) gives 45 + 90 = 135.
                        deltaX = Math.abs(touchAbsX - centerAbsX);
                        deltaY = Math.abs(touchAbsY - centerAbsY);

                        // 1,2,3,4象限
                        if ((touchAbsY <= centerAbsY) && (touchAbsX >= centerAbsX)) {// 1象限
                            // A touch straight right of the center has deltaY 0; float division
                            // gives Infinity, and atan of that is 90 degrees.
                            ratio = deltaX / deltaY;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                        } else if ((touchAbsY > centerAbsY) && (touchAbsX > centerAbsX)) {// 2象限
                            ratio = deltaY / deltaX;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 90.0;
                        } else if ((touchAbsY > centerAbsY) && (touchAbsX < centerAbsX)) {// 3象限
                            ratio = deltaX / deltaY;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 180.0;
                        } else if ((touchAbsY <= centerAbsY)
                                && (touchAbsX <= centerAbsX)) {// 4象限
                            ratio = deltaY / deltaX;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 270.0;
                        }

                        setRotationValue((float) rotationAngle);

                        // The pixel is read from the wheel's bitmap at view coordinates, so the
                        // pick expects the bitmap drawn unscaled from the view's top-left corner.
                        bitmap = ((BitmapDrawable) colorWheel.getDrawable()).getBitmap();

                        // Only touches inside the measured size, with zero itself excluded, pick a
                        // color; touches outside still turn the pointer.
                        if (eventX <= mImage_bgwidth && eventX > 0 && eventY <= mImage_bgheight && eventY > 0) {
                            pixel = bitmap.getPixel((int) eventX, (int) eventY);//获取当前点击的RGB值
                            red = Color.red(pixel);//获得红色的分量
                            green = Color.green(pixel);//获得绿色的分量
                            blue = Color.blue(pixel);//获得蓝色的分量

                            color_r = Integer.toHexString(red);//红色hex码
                            // Each channel is padded to two hex digits, for example 10 becomes "a"
                            // and then "0a".
                            color_r = color_r.length() < 2 ? "0" + color_r : color_r;
                            color_g = Integer.toHexString(green);//绿色hex码
                            color_g = color_g.length() < 2 ? "0" + color_g : color_g;
                            color_b = Integer.toHexString(blue);//蓝色hex码
                            color_b = color_b.length() < 2 ? "0" + color_b : color_b;

                            if (carStyle.equals("toml02")) {
                                colorType = "33A105";
                                color_liangdu = Integer.toHexString(255);
                            } else {
                                colorType = "33FFFF";
                                color_liangdu = Integer.toHexString(preference.getInt("color_liangdu", 255));//条当前进度值
                            }
                            color_liangdu = color_liangdu.length() < 2 ? "0" + color_liangdu : color_liangdu;

                            String lightColor = color_r + color_g + color_b;//获取hex的rgb值
                            // A pick of 000000 is replaced by the saved color, so a dark or
                            // transparent area keeps the previous color.
                            if (lightColor.equals("000000")) {
                                lightColor = preference.getString("color_rgb", "FF0000");
                            }
                            int zero1 = DensityUtil.getZeroOfTime(colorType);
                            int zero2 = DensityUtil.getZeroOfTime(lightColor);
                            int zero3 = DensityUtil.getZeroOfTime(color_liangdu);
                            checksum = zero1 + zero2 + zero3;//累加和
                            String zeroStr = Integer.toHexString(checksum);//得到的是小写的十六进制数据
                            if (zeroStr.length() < 2)
                                zeroStr = "0" + zeroStr;
                            result = "AA" + colorType + lightColor + color_liangdu + zeroStr + "BB";
                            // Color and angle are saved even while the light is off; the send
                            // waits 600 ms and reads result when it fires.
                            mEditor.putString("color_rgb", lightColor);
                            mEditor.putFloat("color_jiaodu", (float) rotationAngle);
                            mEditor.commit();
                            if (isLightOn) {
                                lightSolidTv.setText(getText(R.string.lights_solid));
                                mTimerHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LFBluetootService.getInstent().sendHexString(result);
                                    }
                                }, 600);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Same angle math as ACTION_UP, without picking or sending, so dragging
                        // only moves the pin.
                        rotationAngle = 0;//圆形转盘的旋转角度
                        ratio = 0;
                        eventX = event.getX();//触摸点X轴坐标
                        eventY = event.getY();//触摸点Y轴坐标
                        touchAbsY = Math.abs(eventY);//取绝对值
                        touchAbsX = Math.abs(eventX);
                        centerAbsX = Math.abs(yuan_x);//圆形中心点位置
                        centerAbsY = Math.abs(yuan_y);

                        deltaX = Math.abs(touchAbsX - centerAbsX);//圆形指针转动角度比例值
                        deltaY = Math.abs(touchAbsY - centerAbsY);

                        // 1,2,3,4象限
                        if ((touchAbsY <= centerAbsY) && (touchAbsX >= centerAbsX)) {// 1象限
                            ratio = deltaX / deltaY;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                        } else if ((touchAbsY > centerAbsY) && (touchAbsX > centerAbsX)) {// 2象限
                            ratio = deltaY / deltaX;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 90.0;
                        } else if ((touchAbsY > centerAbsY) && (touchAbsX < centerAbsX)) {// 3象限
                            ratio = deltaX / deltaY;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 180.0;
                        } else if ((touchAbsY <= centerAbsY)
                                && (touchAbsX <= centerAbsX)) {// 4象限
                            ratio = deltaY / deltaX;
                            rotationAngle = Math.atan(ratio) * 180.0 / Math.PI;
                            rotationAngle = rotationAngle + 270.0;
                        }
                        setRotationValue((float) rotationAngle);
                        break;
                }
                break;

        }
        return true;
    }

    public void setRotationValue(float fromDegrees) {//旋转信号值（ value的参数是0-360）
        ImageView speedIndicator = (ImageView) rootView.findViewById(R.id.light_pin);
        // A single target value makes the animator run from the pin's current rotation to
        // fromDegrees over the default duration; each call starts a new animator.
        indicatorAnimator = ObjectAnimator.ofFloat(speedIndicator, "rotation", fromDegrees);//改变一个Object的属性，例如位置，颜色，透明度，旋转度等
        indicatorAnimator.start();
    }

    private void showSelectView(String selectView, String colorData) {//点击灯光事件
        llSolidSelect.setVisibility(View.GONE);
        // Music mode exists only for toml02: it shows the rhythm bars and sets isMusic, which lets
        // the thread in randomNumbers start producing strings. Every other choice hides the bars
        // and stops them by clearing isMusic.
        if (selectView.equals("Music") && carStyle.equals("toml02")) {
            lightSolidTv.setText(getText(R.string.lights_music));
            isMusic = true;
            mHandler.sendEmptyMessage(3);
            rootView.findViewById(R.id.ll_light_music).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.light_music_logo).setVisibility(View.VISIBLE);//点击音乐灯选择操作时，闪动的音乐图标
            rootView.findViewById(R.id.light_color_ll).setVisibility(View.GONE);//点击音乐灯选择操作时，灯光调试选项，
            rootView.findViewById(R.id.red_select_ll).setVisibility(View.GONE);
        } else {
            isMusic = false;
            rootView.findViewById(R.id.light_color_ll).setVisibility(View.VISIBLE);//点击不是音乐灯时，灯光调试选项，会出来
            rootView.findViewById(R.id.red_select_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_light_music).setVisibility(View.GONE);//点击其它灯时，音乐特效图片全部消失
            rootView.findViewById(R.id.light_music_logo).setVisibility(View.GONE);
            if (selectView.equals("Solid")) {
                lightSolidTv.setText(getText(R.string.lights_solid));
            } else if (selectView.equals("Random")) {
                lightSolidTv.setText(getText(R.string.lights_random));
            } else if (selectView.equals("Stealth")) {
                lightSolidTv.setText(getText(R.string.lights_stealth));
            }
        }
        // The frame is "AA" + mode code + saved color + "FF" + checksum + "BB"; the checksum sums
        // getZeroOfTime of the color and of the mode code.
        color_rgb = preference.getString("color_rgb", "FF0000");//获取rgb的16进制数
        rgbZero = DensityUtil.getZeroOfTime(color_rgb);
        dataZero = DensityUtil.getZeroOfTime(colorData);
        checksum = rgbZero + dataZero;
        zeroHexStr = Integer.toHexString(checksum);//得到的是小写的十六进制数据
        if (zeroHexStr.length() < 2)
            zeroHexStr = "0" + zeroHexStr;
        result = "AA" + colorData + color_rgb + "FF" + zeroHexStr + "BB";
        if (carStyle.equals("toml02")) {
            mEditor.putString("color_data", colorData);
        } else {
            mEditor.putString("color_data", colorData);
        }


        // The mode name and code are saved even when nothing is sent.
        mEditor.putString("light_text_mode", selectView);//保存灯光模式
        mEditor.commit();
        // Sent after 100 ms only when the light is on and the link is up.
        if (isLightOn && isConnect) {
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LFBluetootService.getInstent().sendHexString(result);//发送蓝牙数据
                }
            }, 100);
        }
    }

    private void showGiftDialog() {//礼品弹窗
        // The two buttons save the "more_detail" choice, report it with postGiftCount, and close
        // the dialog; "more" also opens GiftInfoActivity with CLEAR_TOP. A touch outside does not
        // close it.
        final Dialog dialog = new Dialog(getContext(), R.style.dialog_warn);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gift, null);
        dialog.setContentView(view);
        View gift_dialog_more = dialog.findViewById(R.id.gift_dialog_more);
        View gift_dialog_no = dialog.findViewById(R.id.gift_dialog_no);
        gift_dialog_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.putBoolean("more_detail", true).commit();
                postGiftCount("Y");
                startActivity(new Intent(getContext(), GiftInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                dialog.dismiss();
            }
        });

        gift_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.putBoolean("more_detail", false).commit();
                postGiftCount("N");
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Bound to the looper of the thread that builds the fragment; what 2 messages from the rhythm
     * thread are handed to showMusicIcon here, so the views are changed on that thread.
     */
    Handler mHandler = new Handler() {//灯光 音乐模式的图标闪动

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://显示随机生成的音乐节奏
                    showMusicIcon(musicValue);
                    break;
            }
        }
    };

    private void postGiftCount(String choose) {//提交礼品选择
        // Sends uid, choice and method as form fields in a Volley POST; getParams returns the
        // mapGoodsCount field. The response is only parsed for "status", and errors are ignored.
        String method = "receivePrize";
        mapGoodsCount = new HashMap<String, String>();
        mapGoodsCount.put("uid", uid);
        mapGoodsCount.put("choose", choose);
        mapGoodsCount.put("method", method);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.light-app.example/app/Model/user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapGoodsCount;
            }
        };
        VolleySingleton.getVolleySingleton(getContext()).addToRequestQueue(stringRequest);
    }


    private void randomNumbers() {//随机生成一排音乐节奏条
        final Random random = new Random();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The loop runs until onDestroy sets isDestroyed. When connected and in music
                // mode, it builds a string of 15 random digits from 0 to 8, stores it in
                // musicValue, posts message 2 and sleeps 800 ms. Each pass also sleeps 10 ms, so
                // an idle loop does not spin.
                while (!isDestroyed) {
                    if (isConnect) {
                        if (isMusic) {
                            try {
                                String value = "";
                                for (int i = 0; i < 15; i++) {
                                    value = value + random.nextInt(9);
                                }
                                // The whole string is built in a local and only then stored, so
                                // the handler never sees a partly built value.
                                musicValue = value;//整串生成后再交给界面线程
                                mHandler.sendEmptyMessage(2);
                                Thread.sleep(800);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt during the short sleep ends the thread; an interrupt during
                        // the 800 ms sleep is only logged.
                        return;
                    }
                }
            }
        }).start();

    }//为了知道音乐节奏条灯光闪动帧，而后传送控制灯闪动频率

    private void showMusicIcon(String checkingValue) {//随机闪动的一排音乐效果
        // Each character becomes one element after the comma join and split, so the input needs at
        // least 15 characters. For example, "3" at position 0 gives the first bar the icon at
        // index 3.
        musicIds = "";
        for (int i = 0; i < 15; i++) {
            char c = checkingValue.charAt(i);
            musicIds = musicIds + c + ",";
        }
        String[] musicId = musicIds.split(",");
        for (int i = 0; i < 15; i++) {
            resultList.get(i).setImageResource(musicIconArray[Integer.parseInt(musicId[i])]);
        }
    }//使用15个灯光音乐节奏对照表中的相应索引

    /**
     * Nothing is sent while dragging; every slider command goes out from onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//条滑动时事件

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {//开始拖动进度条
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {//停止拖动进度条时
        switch (seekBar.getId()) {
            case R.id.light_seekBar_bright:
                // The brightness frame is built 200 ms later, from the slider's progress at that
                // moment and the saved color, always with code "33FFFF".
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        color_rgb = preference.getString("color_rgb", "FF0000");//获取上次点击颜色的16进制值
                        // Buckets are about 51 wide: progress 120 gives 2, and 255 gives 5.
                        if (mSeekBar_bright.getProgress() <= 50) {
                            liangduCount = 0;
                        } else if (mSeekBar_bright.getProgress() <= 101) {
                            liangduCount = 1;
                        } else if (mSeekBar_bright.getProgress() <= 152) {
                            liangduCount = 2;
                        } else if (mSeekBar_bright.getProgress() <= 203) {
                            liangduCount = 3;
                        } else if (mSeekBar_bright.getProgress() <= 254) {
                            liangduCount = 4;
                        } else if (mSeekBar_bright.getProgress() >= 255) {
                            liangduCount = 5;
                        }
                        color_liangdu = Integer.toHexString(mSeekBar_bright.getProgress());
                        color_liangdu = color_liangdu.length() < 2 ? "0" + color_liangdu : color_liangdu;
                        int brightZero = DensityUtil.getZeroOfTime(color_liangdu);
                        int rgbChecksum = DensityUtil.getZeroOfTime(color_rgb);
                        int dataChecksum = DensityUtil.getZeroOfTime("33FFFF");
                        checksum = brightZero + rgbChecksum + dataChecksum;
                        String zero_liangdu = Integer.toHexString(checksum);
                        if (zero_liangdu.length() < 2) {
                            zero_liangdu = "0" + zero_liangdu;
                        }
                        // Saved brightness and bucket feed later frames and onResume; the frame is
                        // sent only while the color light is on.
                        result = "AA" + "33FFFF" + color_rgb + color_liangdu + zero_liangdu + "BB";
                        mEditor.putInt("color_liangdu", mSeekBar_bright.getProgress());
                        mEditor.putInt("liangdu_count", liangduCount);
                        mEditor.commit();
                        if (isLightOn) {
                            LFBluetootService.getInstent().sendHexString(result);//发送蓝牙数据
                        }
                    }
                }, 200);

                break;
            case R.id.light_beam_seekBar:// 排荧进度条
                int progress0 = mSeekBar_beam.getProgress();

                // Progress walks a color ring in three segments of 255: 0 red to 255 blue, then to
                // 510 green, then back toward red. For example, 100 gives "9b0064", and 383 gives
                // red 0, green 128, blue 127, that is "00807f".
                if (progress0 <= 255) {
                    beamRed = 255 - progress0;
                    beamGreen = 0;
                    beamBlue = progress0;
                } else if (progress0 <= 510) {
                    beamRed = 0;
                    beamGreen = progress0 - 255;
                    beamBlue = 510 - progress0;
                } else {
                    beamRed = progress0 - 510;
                    beamGreen = 765 - progress0;
                    beamBlue = 0;
                }

                String beamR = Integer.toHexString(beamRed);//红色hex码

                beamR = beamR.length() < 2 ? "0" + beamR : beamR;

                String beamG = Integer.toHexString(beamGreen);//绿色hex码
                beamG = beamG.length() < 2 ? "0" + beamG : beamG;

                String beamB = Integer.toHexString(beamBlue);//蓝色hex码
                beamB = beamB.length() < 2 ? "0" + beamB : beamB;

                String Beam_rgb = beamR + beamG + beamB;//获取hex的rgb值
                int beam_liangdu = preference.getInt("liangdu_beam", 128);
                // Scaled by the saved beam brightness; the unscaled color is what gets cached, so
                // a later brightness change starts again from the full color.
                String beam_writer = getColorValue(Beam_rgb, beam_liangdu);//排荧 颜色 指令
                mEditor.putInt("mSeekBar_beam", progress0);
                mEditor.putString("color_rgb_beam", Beam_rgb);// 排荧颜色缓存
                mEditor.commit();
                if (beamLightOn) {
                    LFBluetootService.getInstent().sendString(beam_writer);//发送蓝牙数据
                }

                break;
            case R.id.light_beam_seekBar_bright:// 排荧 亮度进度条
                int progress1 = mSeekBar_beam_bright.getProgress();
                // A floor of 2 keeps the brightness from reaching 0, so a drag to 0 or 1 is sent
                // and saved as 2.
                if (progress1 < 2) progress1 = 2;
                // The brightness change reuses the last cached beam color, which defaults to
                // "008080".
                color_rgb_beam = preference.getString("color_rgb_beam", "008080");// 缓存里最后一个 位置 颜色 值
                String beam_writer_b = getColorValue(color_rgb_beam, progress1);//排荧 亮度 命令

                mEditor.putInt("liangdu_beam", progress1).commit();
                if (beamLightOn) {
                    LFBluetootService.getInstent().sendString(beam_writer_b);//发送蓝牙数据
                }
                break;
            default:
                break;
        }
    }

    private String getColorValue(String color_rgb_beam, int progress1) {
        // Each channel is scaled by progress/255 with integer division and padded to two hex
        // digits. For example, "FF8000" at 128 gives 255*128/255 = 128 ("80") and 128*128/255 = 64
        // ("40"), so the result is "LGHT+FF05804000".
        String color_r = Integer.toHexString(Integer.parseInt(color_rgb_beam.substring(0, 2), 16) * progress1 / 255);//红色hex码
        color_r = color_r.length() < 2 ? "0" + color_r : color_r;
        String color_g = Integer.toHexString(Integer.parseInt(color_rgb_beam.substring(2, 4), 16) * progress1 / 255);//绿色hex码
        color_g = color_g.length() < 2 ? "0" + color_g : color_g;
        String color_b = Integer.toHexString(Integer.parseInt(color_rgb_beam.substring(4, 6), 16) * progress1 / 255);//蓝色hex码
        color_b = color_b.length() < 2 ? "0" + color_b : color_b;

        return "LGHT+FF05" + color_r + color_g + color_b;
    }
}
