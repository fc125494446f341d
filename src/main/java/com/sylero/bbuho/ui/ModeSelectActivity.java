/*
 * Lets the user pick one of three modes (beginner, intermediate, advanced) for a Bluetooth device
 * and keeps the on-screen choice in step with both the saved preference and what the device
 * reports. A tap highlights the chosen row through mHandler, saves the mode number under
 * PREFERENCES_SELECT_MODE, and sends three command frames through the LFBluetootService singleton,
 * spaced 100 ms apart on mTimerHandler. The receiver registered in onCreate tracks the connection
 * flag in PREFERENCES_ISCONNECT and parses six-byte frames from the device; a 0xF6 frame can move
 * the highlight unless a tap is still sending. onResume restores the highlight from preferences,
 * or clears it when no connection is recorded.
 */
package com.sylero.bbuho.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * 模式选择页
 */
public class ModeSelectActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ModeSelectActivity";
    /**
     * D gates the debug logging; while it is false the if (D) lines are skipped, though a few Log
     * calls in the receiver run regardless.
     */
    private static boolean D = false;

    private ImageButton mButton_beginner;
    private ImageButton mButton_Inter;
    private ImageButton mButton_Advanced;

    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mBeginnerTv;
    private TextView mInterTv;
    private TextView mAdvancedTv;

    private Handler mTimerHandler;
    /**
     * Delay in milliseconds between the three frames each tap sends: the first goes at once, the
     * second at 100 ms and the third at 200 ms.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;

    /**
     * True from a tap until its third frame has been sent; while it is set, incoming 0xF6 mode
     * reports are ignored so they cannot overwrite the selection just made.
     */
    private boolean isClick = false;
    /**
     * Mode read back from preferences in onResume: 1, 2 or 3 for a chosen mode, and 4 (the
     * default) for none.
     */
    private int selectMode;

    private SharedPreferences preferences;
    private boolean isCurrent;
    private SharedPreferences.Editor mEditor;

    /**
     * Applies a selection to the UI: message 1, 2 or 3 marks the matching button and label
     * selected and the other two unselected, 4 clears all six, and any other value changes
     * nothing. All highlight changes go through here, so buttons and labels always move together.
     * Built with the no-argument Handler constructor, it runs on the thread that creates the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mButton_beginner.setSelected(true);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(true);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(false);
                    break;
                case 2:
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(true);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(true);
                    mAdvancedTv.setSelected(false);
                    break;
                case 3:
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(true);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(true);
                    break;
                case 4:
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(false);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Last known connection flag; the receiver mirrors each change into PREFERENCES_ISCONNECT, and
     * onResume reloads it from there.
     */
    private boolean isConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_select);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        // Bond-state changes plus the four service broadcasts; the receiver is registered here and
        // unregistered in onDestroy, so it listens for the activity's whole life, not only while
        // visible.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//设备配对动作
        intent.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intent.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intent.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intent.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        //注册广播
        registerReceiver(mReceiver, intent);

        // initView must run first: initEvent sets listeners and text on mImage_back and
        // mText_title, which are still null until initView finds them.
        initView();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mButton_beginner = (ImageButton) findViewById(R.id.mode_begin);
        mButton_Inter = (ImageButton) findViewById(R.id.mode_inter);
        mButton_Advanced = (ImageButton) findViewById(R.id.mode_advanced);

        mBeginnerTv = (TextView) findViewById(R.id.tv_mode_begin);
        mInterTv = (TextView) findViewById(R.id.tv_mode_inter);
        mAdvancedTv = (TextView) findViewById(R.id.tv_mode_advanced);

        mImage_back = (ImageView) findViewById(R.id.top_back);
        mText_title = (TextView) findViewById(R.id.text_title);
        mTimerHandler = new Handler();

        // Uses the application-wide preferences shared with other screens; mEditor is reused for
        // every write, and each write is committed synchronously with commit().
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();

    }

    /*初始化点击事件*/
    private void initEvent() {
        findViewById(R.id.ll_beginner).setOnClickListener(this);
        findViewById(R.id.ll_intemerdiate).setOnClickListener(this);
        findViewById(R.id.ll_advanced).setOnClickListener(this);
        mImage_back.setOnClickListener(this);

        /* 标题 */
        mText_title.setText(getText(R.string.mode_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved mode is shown only when a connection is recorded. For example, a saved 2 with
        // isConnect true sends message 2 and highlights the intermediate row, while isConnect
        // false sends 4 and clears everything. If the flag is set but no mode was ever saved, the
        // default 4 also clears.
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
        if (isConnect) {
            selectMode = preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 4);
            mHandler.sendEmptyMessage(selectMode);
        } else {
            mHandler.sendEmptyMessage(4);
        }
    }

    //注销广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    //事件监听
    @Override
    public void onClick(View v) {
        // Each mode row follows the same steps: set isClick, highlight through mHandler, commit
        // the mode number, send the first frame immediately, then schedule the second and third
        // frames on mTimerHandler. Only the three hex strings differ between modes.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.ll_beginner:
                //入门模式
                isClick = true;
                mHandler.sendEmptyMessage(1);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                mEditor.commit();

                LFBluetootService.getInstent().sendHexString("AA5F0109BB");

                // Runs 100 ms after the tap, so the second frame follows the first.
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LFBluetootService.getInstent().sendHexString("AA6F0608BB");

                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);

                // Runs 200 ms after the tap, after the second frame. Clearing isClick here
                // re-enables handling of device mode reports only once all three frames have gone
                // out.
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA7F0307BB");

                        isClick = false;

                    }
                }, SET_NOTIFICATION_TIME_INTERVAL + SET_NOTIFICATION_TIME_INTERVAL);

                break;
            case R.id.ll_intemerdiate:
                //中级模式
                isClick = true;
                mHandler.sendEmptyMessage(2);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                mEditor.commit();

                LFBluetootService.getInstent().sendHexString("AA5F0409BB");
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LFBluetootService.getInstent().sendHexString("AA6F0A08BB");

                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LFBluetootService.getInstent().sendHexString("AA7F0607BB");

                        isClick = false;
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL + SET_NOTIFICATION_TIME_INTERVAL);

                break;
            case R.id.ll_advanced:
                //高级模式
                isClick = true;
                mHandler.sendEmptyMessage(3);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                mEditor.commit();

                LFBluetootService.getInstent().sendHexString("AA5F0608BB");
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LFBluetootService.getInstent().sendHexString("AA6F0F06BB");

                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);

                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LFBluetootService.getInstent().sendHexString("AA7F0A07BB");
                        isClick = false;
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL + SET_NOTIFICATION_TIME_INTERVAL);

                break;
        }
    }

    //绑定广播
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Dispatches on the action. Bond changes and GATT connected only log when D is set.
        // Disconnected and services-discovered both store isConnect false, and data-available
        // stores true before parsing the payload.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 获得配对状态
                int mState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                // mState defaults to -1 when the extra is missing; that matches none of the cases
                // and is ignored.
                switch (mState) {
                    case BluetoothDevice.BOND_NONE: //10
                        if (D) Log.e(TAG, "BluetoothDevice not bonded");
                        // 配对被取消
                        break;
                    case BluetoothDevice.BOND_BONDING: //11
                        // 正在配对
                        if (D) Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED: //12
                        if (D) Log.e(TAG, "BluetoothDevice bonded");
                        // 配对完毕
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any data broadcast marks the connection live, even before its frame passes the
                // checks below.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);


                //解析返回数据
                final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // String.valueOf on a byte[] logs the array's identity string, not its contents.
                // Frames must be exactly six bytes with 0xAA first and 0xBB last, or they are
                // dropped. Masking with 0xff turns each signed byte into 0–255, so the comparison
                // with 0xAA and 0xBB works.
                Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                //判断数据的返回合法性
                if (rawValue.length != 6
                        ||((rawValue[0] & 0xff) != 0xAA)
                        ||((rawValue[5] & 0xff) != 0xBB)) {
                    return;
                }else {
                    isConnect = true;
                }
                // Byte 1 selects the command, and bytes 2 and 3 carry the data; byte 4 is not read
                // here.
                int orderVaule = 0;
                //解析数据找出设备返回的是哪一条指令
                orderVaule = rawValue[1] & 0xFF;

                int ia = (rawValue[2] & 0xFF);//解析数据高八位
                int ib = (rawValue[3] & 0xFF); //解析数据低八位

                //高八位和低八位组合整型
                final byte[] datas = {rawValue[2], rawValue[3]};
                // Combines bytes 2 and 3 high byte first; for example 0x01 and 0x23 give 0x0123 =
                // 291. The result is only logged.
                int value = ((datas[0] & 0xFF) << 8) + (datas[1] & 0xFF);

                //数据高八位 Hex数据
                String resultValueAi = Integer.toHexString(ia);
                // Pads to two hex digits so the substring calls below always find two characters;
                // for example ia 4 gives "4", padded to "04".
                if (resultValueAi.length() < 2) {
                    resultValueAi = "0" + resultValueAi;
                }
                Log.d("value=", String.valueOf(value));
                Log.d("resultValueAi==", resultValueAi);

                //数据低八位 Hex数据
                String resultValueBi = Integer.toHexString(ib);
                if (resultValueBi.length() < 2) {
                    resultValueBi = "0" + resultValueBi;
                }
                Log.d("resultValueBi==", resultValueBi);

                switch (orderVaule){
                    case 0xF6: //模式参数

                        // mode is the low hex digit of byte 2, and mode_1 and mode_2 are the high
                        // and low digits of byte 3. Example: bytes 0x04 and 0x0A give "04" and
                        // "0a", so mode_value is 4, mode_value_1 is 0 and mode_value_2 is 10.
                        String mode = resultValueAi.substring(1, 2); //倾角
                        String mode_1 = resultValueBi.substring(0, 1); //转向
                        String mode_2 = resultValueBi.substring(1, 2); //速度

                        int mode_value = Integer.parseInt(mode,16);
                        int mode_value_1 = Integer.parseInt(mode_1,16);
                        int mode_value_2 = Integer.parseInt(mode_2,16);

                        Log.i("mode_value==", "  ib==" + mode_value + "  ic==" + mode_value_1 + "  id==" + mode_value_2);

                        // Only mode_value decides the highlight: 1 maps to mode 1, 4 to mode 2 and
                        // 6 to mode 3, and other values leave the UI and the preference unchanged.
                        // With the example above, 4 highlights intermediate and commits 2.
                        if (!isClick){//判断是否点击,否则会覆盖上一条指令的状态
                            if (mode_value == 1) {
                                mHandler.sendEmptyMessage(1);
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                                mEditor.commit();
                            }else if(mode_value == 4){
                                mHandler.sendEmptyMessage(2);
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                                mEditor.commit();
                            }else if(mode_value == 6){
                                mHandler.sendEmptyMessage(3);
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                                mEditor.commit();
                            }
                        }


                        break;
                }

            }
        }
    };

}
