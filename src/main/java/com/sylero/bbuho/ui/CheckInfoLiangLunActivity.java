package com.sylero.bbuho.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.YiHuoUtil;

/**
 * 两轮车（toml04）故障检测：A3 帧第 3 字节高四位，每位一项，1 为故障
 */
public class CheckInfoLiangLunActivity extends Activity implements View.OnClickListener {

    private TextView[] mResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_lianglun);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_info_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        mResults = new TextView[]{(TextView) findViewById(R.id.lianglun_check01), (TextView) findViewById(R.id.lianglun_check02),
                (TextView) findViewById(R.id.lianglun_check03), (TextView) findViewById(R.id.lianglun_check04)};
        registerReceiver(mReceiver, new IntentFilter(LFBluetootService.ACTION_DATA_AVAILABLE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LFBluetootService.getInstent().sendHexString("AA8F010ABB");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LFBluetootService.getInstent().sendHexString("AA8F000BBB");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
            // 帧格式: AA A3 .. 数据 .. 异或校验 BB
            if (rawValue.length == 10 && (rawValue[0] & 0xff) == 0xaa && (rawValue[1] & 0xff) == 0xa3 && (rawValue[9] & 0xff) == 0xbb
                    && (YiHuoUtil.getXor(rawValue) & 0xff) == (rawValue[8] & 0xff)) {
                for (int i = 0; i < mResults.length; i++) {
                    if ((rawValue[3] & (0x80 >> i)) == 0) {
                        mResults[i].setTextColor(Color.BLACK);
                        mResults[i].setText(getText(R.string.check_info_ok));
                    } else {
                        mResults[i].setTextColor(Color.RED);
                        mResults[i].setText(getText(R.string.check_info_fault));
                    }
                }
            }
        }
    };
}
