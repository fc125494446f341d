package com.sylero.bbuho.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Description:蓝牙 LE 服务：扫描、连接、收发车辆数据
 */
public class LFBluetootService extends Service {
    private static final String TAG = "LFBluetootService";
    private static boolean D = false;

    public final static String ACTION_GATT_CONNECTED = "com.sylero.bbuho.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.sylero.bbuho.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.sylero.bbuho.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.sylero.bbuho.bluetooth.ACTION_DATA_AVAILABLE";
    public final static String ACTION_START_SCAN = "com.sylero.bbuho.bluetooth.ACTION_START_SCAN";
    public final static String ACTION_BLE_REQUEST_PASSWORD = "com.sylero.bbuho.bluetooth.ACTION_BLE_REQUEST_PASSWORD";
    public final static String ACTION_BLE_REQUEST_PASSWORD_AGAIN = "com.sylero.bbuho.bluetooth.ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public final static String ACTION_BLE_CODE_OK = "com.sylero.bbuho.bluetooth.ACTION_BLE_CODE_OK";
    public final static String EXTRA_DATA = "com.sylero.bbuho.bluetooth.EXTRA_DATA";

    // 车辆的串口服务：手机写 FFE2 发命令，车辆经 FFE1 通知发数据
    private final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 车辆对 "CODE=" 的回答：密码错误回 CODE_ERROR，正确则回车型（如 imoogoo-toml01）并开始发数据
    private final static String CODE_ERROR = "CODE=ERR";

    private static LFBluetootService mInstent;

    public BluetoothManager bluetoothManager;
    public String password;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private String mConnectedAddress;
    private boolean mScanning;
    private boolean isCodeOk;
    private BleDevicesAdapter mDevicesAdapter;
    private Handler mHandler;
    // GATT 同时只能有一个写操作，命令在此排队
    private LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
    private boolean isWriting;

    public static LFBluetootService getInstent() {
        return mInstent;
    }

    // 应用启动时创建服务，之后各页面都用 getInstent()
    public static void create(Context context) {
        LFBluetootService service = new LFBluetootService();
        service.attachBaseContext(context);
        service.onCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstent = this;
        mHandler = new Handler(Looper.getMainLooper());
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mDevicesAdapter = new BleDevicesAdapter();
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, false).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public BleDevicesAdapter getBleDevicesAdapter() {
        return mDevicesAdapter;
    }

    public void startScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null || mScanning) {
            return;
        }
        mScanning = true;
        scanner.startScan(mScanCallback);
        sendBroadcast(new Intent(ACTION_START_SCAN));
    }

    public void stopScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanning = false;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public String getConnectedAddress() {
        return mConnectedAddress;
    }

    public synchronized boolean connect(String address) {
        stopScan();
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(address)) {
            // 同一设备：重新连接
            return mBluetoothGatt.connect();
        }
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        if (D) Log.d(TAG, "connect " + address);
        return mBluetoothGatt != null;
    }

    public synchronized void disconnect(String address) {
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(address)) {
            mBluetoothGatt.disconnect();
        }
    }

    private synchronized void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectedAddress = null;
        mWriteCharacteristic = null;
        mWriteQueue.clear();
        isWriting = false;
        isCodeOk = false;
        mDevicesAdapter.currentDeviceAddress = null;
    }

    // ASCII 命令，如 CODE=000000、SN+name、RC
    public void sendString(String order) {
        queueWrite(order.getBytes());
    }

    // 十六进制命令，如 AA5F0109BB（大小写均可）
    public void sendHexString(String order) {
        byte[] data = new byte[order.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(order.substring(i * 2, i * 2 + 2), 16);
        }
        queueWrite(data);
    }

    private synchronized void queueWrite(byte[] data) {
        if (mWriteCharacteristic == null) {
            if (D) Log.d(TAG, "not connected, dropped " + new String(data));
            return;
        }
        mWriteQueue.add(data);
        if (!isWriting) {
            nextWrite();
        }
    }

    private synchronized void nextWrite() {
        byte[] data = mWriteQueue.poll();
        isWriting = data != null && mWriteCharacteristic != null;
        if (isWriting) {
            mWriteCharacteristic.setValue(data);
            isWriting = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, byte[] data) {
        sendBroadcast(new Intent(action).putExtra(EXTRA_DATA, data));
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDevicesAdapter.addDevice(result.getDevice());
                }
            });
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (D) Log.d(TAG, "state " + status + " " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectedAddress = gatt.getDevice().getAddress();
                isCodeOk = false;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, false).commit();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID_SERVICE);
            if (service == null) {
                if (D) Log.e(TAG, "no vehicle service");
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(UUID_NOTIFY);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID_CLIENT_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mWriteCharacteristic = service.getCharacteristic(UUID_WRITE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            // 有保存的密码就直接登录，否则请用户输入
            String saved = MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null);
            if (saved == null) {
                broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD);
            } else {
                password = saved;
                sendString("CODE=" + saved);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    nextWrite();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            if (isCodeOk) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, data);
            } else if (CODE_ERROR.equals(new String(data))) {
                broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD_AGAIN);
            } else {
                // 密码正确，车辆回的是车型
                isCodeOk = true;
                MyApplication.preferences.edit().putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();
                mDevicesAdapter.currentDeviceAddress = mConnectedAddress;
                broadcastUpdate(ACTION_BLE_CODE_OK);
                broadcastUpdate(ACTION_DATA_AVAILABLE, data);
            }
        }
    };
}
