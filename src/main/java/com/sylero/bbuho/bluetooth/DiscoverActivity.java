/*
 * Lists the Bluetooth LE devices held by the shared LFBluetootService singleton, lets the user
 * start or stop a scan, and connects to a tapped device. onCreate asks for location permission on
 * Android M and later, then initView checks for BLE support and an adapter and registers
 * mReceiver; initEvent wires the listeners, calls init to request Bluetooth, bind the list and
 * start scanning, and starts the loading animation. The service's broadcasts drive the connection:
 * a password request opens a dialog whose entry is sent back as a CODE command, and a code-OK
 * broadcast closes the activity.
 */
package com.sylero.bbuho.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

import java.io.UnsupportedEncodingException;

public class DiscoverActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private static final String TAG = "DiscoverActivity";
    /**
     * Gates the debug logging; with false every Log call wrapped in if (D) is skipped, while the
     * TAG-based lifecycle logs still print.
     */
    private static boolean D = false;
	/**
	 * Request code sent with the enable-Bluetooth intent in init; onActivityResult only logs and
	 * does not branch on it.
	 */
	private static final int REQUEST_ENABLE_BT = 1;


	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Assigned in initView only when BLE is supported and an adapter exists; init, onItemClick and
	 * onClick all assume it is non-null.
	 */
	private LFBluetootService bleService = null;		
	private boolean isConnectSelf = true;
	/**
	 * Obtained once from the service in init, so the list shows the service's own device
	 * collection rather than a copy built here.
	 */
	private BleDevicesAdapter adapter;
		
	private int devicesSize;
	private TextView mTextview_title,mTextview_scan;
	private ListView mListview;
	private ImageView mImage_back,mImage_jiazai;
	private LinearLayout discover_connecting;
	private String languageCode;
	private boolean isSendCarStyle;
	/**
	 * Default kept unless checkCarStyle matches one of its known codes.
	 */
	private String carStyle = "toml01";
	private SharedPreferences preferences;
	private boolean isShow;
	private String firstConnect;
	// Bluetooth password

	private EditText passwordText;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		SystemUtility.setWindowStatusBarColor(DiscoverActivity.this, R.color.top_bg_color);
		MyApplication.addActivity(this);		
		// Checked only on Android M and later, where runtime permissions apply and BLE scanning
		// needs location permission.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			if (D) {
				Log.i("onRequesultSDK_INT", "onRequestPermissionsResult");
			}
			int hasPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				// The request is asynchronous, so onCreate goes on to initView and initEvent
				// before the user answers; 18 is matched in onRequestPermissionsResult.
				requestPermissions(new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION }, 18);
			}
		}
		initView();
		// initView may call finish() when BLE or an adapter is missing; finish() does not stop
		// onCreate, so this return keeps initEvent and init from using a null bluetoothAdapter and
		// bleService.
		if (isFinishing()) {
			return;
		}
		initEvent();
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 18:
				if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){

				}
				break;
			default:
				break;
		}
	}
	private void initEvent() {
		 languageCode = SystemUtility.getLocaleLanguage(DiscoverActivity.this);
		mImage_back.setOnClickListener(this);
		mTextview_scan.setOnClickListener(this);
		mTextview_title.setText(R.string.search_bluetooth_title);
		mListview.setOnItemClickListener(this);
		// init starts the scan, which is why the label is set to scanning right after;
		// setXuanZhuan must run before the animation is started below.
		init();
		setXuanZhuan();
		mTextview_scan.setText(R.string.label_common_scanning);
		mImage_jiazai.setVisibility(View.VISIBLE);
		if(operatingAnim != null){
			mImage_jiazai.startAnimation(operatingAnim);
        }
	}
	private Animation operatingAnim;

	/**
	 * Loads the bluetooth_jiazai animation and gives it a LinearInterpolator so it runs at a
	 * constant rate instead of easing in and out.
	 */
	private void setXuanZhuan() {
		operatingAnim = AnimationUtils.loadAnimation(this,R.anim.bluetooth_jiazai);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@SuppressLint("NewApi") 
	private void initView() {
		mTextview_scan = (TextView) findViewById(R.id.top_action_tv);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);
		mListview = (ListView) findViewById(R.id.listView);
		mTextview_title = (TextView) findViewById(R.id.top_action_title);
		mImage_jiazai = (ImageView) findViewById(R.id.top_action_jiazai);
		discover_connecting = (LinearLayout) findViewById(R.id.discover_connecting);
		preferences = MyApplication.preferences;
		// Without the BLE feature the activity finishes before any receiver is registered and
		// bluetoothAdapter stays null, which onDestroy relies on.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
        }
		else{
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
	        if (bluetoothAdapter == null) {
	        	finish();
	        } 
	        else{
	        	// The service is a single shared instance, so scan results and connection state
	        	// outlive this activity.
	        	bleService = LFBluetootService.getInstent();
				
	        	passwordText = new EditText(DiscoverActivity.this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

				filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
				filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
				filter.addAction(LFBluetootService.ACTION_START_SCAN);
				filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
				filter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD);
				filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
				filter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN);
				filter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
				// Registered only in this branch; onDestroy unregisters under the same
				// bluetoothAdapter != null condition so the calls stay paired.
				registerReceiver(mReceiver, filter);
	        }
		}
		
	}
	
	@SuppressLint("NewApi") 
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
        return true;
    }
	@SuppressLint("NewApi") 
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        
        return true;
    }
	@Override
	protected void onResume() {

		super.onResume();
		Log.d(TAG, "onResume");
		isSendCarStyle = true;
		isShow = true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		
		super.onPause();
	}
		
	@SuppressLint("NewApi") 
	private void init(){
		Log.d(TAG, "init");		
		// Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!bluetoothAdapter.isEnabled()) {
            // The enable request is asynchronous; the code below still binds the list and starts
            // scanning whatever the user chooses.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
       	}
        
		// Bound only once per activity; clearButDevices is given the devices the manager reports
		// as connected over GATT before the list is attached.
		if (adapter == null) {
			adapter = bleService.getBleDevicesAdapter();
			adapter.setContext(this);
			adapter.clearButDevices(bleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
			mListview.setAdapter(adapter);
		}
		bleService.startScan();
        
        invalidateOptionsMenu();
	}
	private void showBleMusicSet(){
		final Dialog dialog = new Dialog(DiscoverActivity.this, R.style.dialog_warn);  
		View vv = LayoutInflater.from(DiscoverActivity.this).inflate(R.layout.dialog_ble_music, null);
		dialog.setContentView(vv);
		// languageCode is set in initEvent; "zh" selects the ch image and any other code the en
		// image.
		if (languageCode.equals("zh")){
			((ImageView) dialog.findViewById(R.id.ble_music_set_iv)).setImageResource(R.mipmap.ble_music_set_ch);
		}
		else {
			((ImageView) dialog.findViewById(R.id.ble_music_set_iv)).setImageResource(R.mipmap.ble_music_set_en);
		}
		dialog.findViewById(R.id.ble_music_set_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
					// Opened in a new task; any failure is only printed, and the activity still
					// finishes and the dialog is dismissed.
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					e.printStackTrace();  
				}catch(Exception e){
					e.printStackTrace();  
				}
				DiscoverActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.ble_music_set_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscoverActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Maps a received code to carStyle: "imoogoo-toml01", 02 and 03 give the matching toml value,
	 * "imoogoo-xbw01" gives "toml04", "tomoloo2111" is kept as is, and any other string leaves
	 * carStyle unchanged. The string is first passed through GBK and UTF-8 byte conversions; if an
	 * encoding is unsupported the exception is printed and the string from the previous step is
	 * compared.
	 */
	private void checkCarStyle(String code_ok){
		try {
			code_ok = new String(code_ok.getBytes("gbk"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			code_ok = new String(code_ok.getBytes("utf-8"), "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(code_ok.equals("imoogoo-toml01")){
			carStyle = "toml01";
		}else if(code_ok.equals("imoogoo-toml02")){
			carStyle = "toml02";
		}else if(code_ok.equals("imoogoo-toml03")){
			carStyle = "toml03";
		}else if(code_ok.equals("imoogoo-xbw01")){
			carStyle = "toml04";
		}else if(code_ok.equals("tomoloo2111")){
			carStyle = "tomoloo2111";
		}
		
	}
	// Bluetooth password
	public void requestPassword(boolean isFirstTime) {
		Resources resource = getResources();
		int titleID = R.string.bluetooth_alert_connect_password_size;
		// A retry uses the error message as the dialog title instead of the password prompt.
		if (!isFirstTime) {
			titleID = R.string.bluetooth_alert_connect_error1_message;
		}

		// A fresh EditText is made each time because a view can belong to only one parent, and the
		// previous one may still sit in an earlier dialog.
		passwordText = new EditText(DiscoverActivity.this);
		// Entry is capped at six characters and masked.
		passwordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		new AlertDialog.Builder(DiscoverActivity.this)
		.setTitle(resource.getText(titleID))
		.setView(passwordText)
		.setPositiveButton(resource.getText(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = passwordText.getText().toString();
				
				// An empty entry only shows a toast; the dialog still closes and nothing is sent,
				// so a new prompt needs another request from the service.
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(getApplicationContext(), getText(R.string.validation_error_password_empty) + password, Toast.LENGTH_LONG).show();
				} 
				else {
					// Stored on the service before sending; for entry 123456 the string sent is
					// "CODE=123456".
					LFBluetootService.getInstent().password = password;
					LFBluetootService.getInstent().sendString("CODE="+password);
					
				}
			}
		})
		.setNegativeButton(resource.getText(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Cancelling drops whichever device the service currently reports as connected.
			bleService.disconnect(bleService.getConnectedAddress());
		}
		})
		.show();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if (bluetoothAdapter != null) {
			unregisterReceiver(mReceiver);
		}
		
	}
	@SuppressLint("NewApi") 
	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// getDevice can return null for a row; that row is removed and the list refreshed instead
		// of connecting.
		BluetoothDevice device = adapter.getDevice(position);
		if (device == null) {
			if (D) Log.d(TAG, "select no device");
			adapter.removeDevice(position);
			adapter.notifyDataSetChanged();
			return;
		}
		if (D) Log.d(TAG, "sendDselect " + device.getAddress() + device.getName());
		// Both branches call connect; only a device other than the connected one shows the
		// connecting overlay and clears isConnectSelf.
		if(!device.getAddress().equals(bleService.getConnectedAddress())){
			// 根据蓝牙地址，连接设备
			bleService.connect(device.getAddress());
			isConnectSelf = false;
			if (D) Log.d(TAG, "selecting " + device.getAddress() + device.getName());
			discover_connecting.setVisibility(View.VISIBLE);      
		} else {  
			// 连接已连接的设备
			bleService.connect(device.getAddress());
			if (D) Log.e(TAG, "select a connected device " + device.getAddress() + device.getName());
		}        
    }
	@SuppressLint("NewApi") 
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi") 
		@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            if (D) Log.i(TAG, "action=action=" + action);
            
            if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D) Log.d(TAG,LFBluetootService.ACTION_GATT_CONNECTED);
            } else if(LFBluetootService.ACTION_BLE_CODE_OK.equals(action)){
				if (D) Log.i(TAG, "isConnectSelf=ACTION_BLE_CODE_OK");
				adapter.notifyDataSetChanged();				
				discover_connecting.setVisibility(View.INVISIBLE);
				finish();
				return;

            }else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
 
                // Clears the adapter's currentDeviceAddress so the list no longer treats any
                // device as the connected one.
                adapter.currentDeviceAddress = null; 
                
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {

			} else if(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD.equals(action)) {
				if (D) Log.e(TAG, "requestPassword");
				// First request shows the plain password prompt.
				requestPassword(true);
				
			} else if(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN.equals(action)) {
				if (D) Log.e(TAG, "requestPassword");
				Toast.makeText(DiscoverActivity.this, getString(R.string.bluetooth_alert_connect_error1_message), Toast.LENGTH_SHORT).show();
				// A rejected password shows a short toast and then reopens the dialog with the
				// error title.
				requestPassword(false);
			} 
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_action_back:
			finish();
			break;
		case R.id.top_action_tv:
			if (D) {
				Log.i(TAG, "bleService.isScanning()+" + bleService.isScanning());
			}
			// Toggles scanning: a running scan is stopped and the animation cleared and hidden;
			// otherwise a scan starts only when Bluetooth is on, else a toast asks the user to
			// turn it on.
			if (bleService.isScanning()){
				bleService.stopScan();
				mTextview_scan.setText(R.string.label_common_scan);
				mImage_jiazai.clearAnimation();
				mImage_jiazai.setVisibility(View.GONE);
			}else{
				if(!bluetoothAdapter.isEnabled()){
					Toast.makeText(this, getText(R.string.label_warning_turn_on_bluetooth), Toast.LENGTH_SHORT).show();
				}else{
					bleService.startScan();
					mTextview_scan.setText(R.string.label_common_scanning);
					mImage_jiazai.setVisibility(View.VISIBLE);
					if(operatingAnim != null){
						mImage_jiazai.startAnimation(operatingAnim);
					}
				}
			}
			// Hidden in every branch, including when Bluetooth is off and no scan starts.
			discover_connecting.setVisibility(View.INVISIBLE);
			break;
		}
		
	}
}
