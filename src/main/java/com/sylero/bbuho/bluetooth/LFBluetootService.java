package com.sylero.bbuho.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Description:蓝牙 LE 服务：扫描、连接、收发车辆数据
 */
public class LFBluetootService extends Service {
    public final static String ACTION_GATT_CONNECTED = "com.sylero.bbuho.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.sylero.bbuho.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.sylero.bbuho.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.sylero.bbuho.bluetooth.ACTION_DATA_AVAILABLE";
    public final static String ACTION_START_SCAN = "com.sylero.bbuho.bluetooth.ACTION_START_SCAN";
    public final static String ACTION_BLE_REQUEST_PASSWORD = "com.sylero.bbuho.bluetooth.ACTION_BLE_REQUEST_PASSWORD";
    public final static String ACTION_BLE_REQUEST_PASSWORD_AGAIN = "com.sylero.bbuho.bluetooth.ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public final static String ACTION_BLE_CODE_OK = "com.sylero.bbuho.bluetooth.ACTION_BLE_CODE_OK";
    public final static String EXTRA_DATA = "com.sylero.bbuho.bluetooth.EXTRA_DATA";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
