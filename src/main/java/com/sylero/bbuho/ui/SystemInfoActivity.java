package com.sylero.bbuho.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.fragments.VehicleFragment;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * 系统信息：已连接车辆的蓝牙名称、地址和车型
 */
public class SystemInfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.system_info_title));
        findViewById(R.id.top_back).setOnClickListener(this);

        String address = LFBluetootService.getInstent().getConnectedAddress();
        if (address != null) {
            ((TextView) findViewById(R.id.system_info_name)).setText(LFBluetootService.getInstent().bluetoothManager.getAdapter().getRemoteDevice(address).getName());
            ((TextView) findViewById(R.id.system_info_address)).setText(address);
        }
        ((TextView) findViewById(R.id.system_info_model)).setText(MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, VehicleFragment.carStyle));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }
}
