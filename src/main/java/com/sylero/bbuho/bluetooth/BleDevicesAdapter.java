package com.sylero.bbuho.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylero.bbuho.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:扫描到的蓝牙设备列表
 */
public class BleDevicesAdapter extends BaseAdapter {
    // 已连接（密码正确）的设备地址
    public String currentDeviceAddress;

    private Context mContext;
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    public void setContext(Context context) {
        mContext = context;
    }

    // 清空列表，只留下已连接的设备
    public void clearButDevices(List<BluetoothDevice> devices) {
        mDevices.clear();
        mDevices.addAll(devices);
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : mDevices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        return position < mDevices.size() ? mDevices.get(position) : null;
    }

    public void removeDevice(int position) {
        if (position < mDevices.size()) {
            mDevices.remove(position);
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ble_device, parent, false);
        }
        BluetoothDevice device = mDevices.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(R.id.ble_device_name)).setText(name == null ? mContext.getString(R.string.ble_unknown_device) : name);
        ((TextView) convertView.findViewById(R.id.ble_device_address)).setText(device.getAddress());
        convertView.findViewById(R.id.ble_device_connected).setVisibility(device.getAddress().equals(currentDeviceAddress) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
