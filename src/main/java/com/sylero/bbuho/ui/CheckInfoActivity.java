/*
 * Shows fault self-check results for the connected vehicle. A receiver listens for Bluetooth bond
 * and GATT broadcasts, one hex command is sent through the Bluetooth service on resume and another
 * on pause, and incoming data packets are decoded into OK or fault labels. The vehicle style read
 * from preferences picks both the visible layout and the decoding: style toml03 expects a ten-byte
 * checked frame and fills four labels, while any other style fills eleven labels from a longer
 * packet. The receiver also records the connection state in the shared preferences, and hexResults
 * is a text buffer shared between packets.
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
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.fragments.VehicleFragment;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.YiHuoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障检测信息页面
 */
public class CheckInfoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "CheckInfoActivity";
	/**
	 * Debug flag that controls most log calls; a few log lines in the receiver run regardless of
	 * it.
	 */
	private static boolean D = false;
	
	private SharedPreferences prefs;	
	private SharedPreferences.Editor mEditor;	
	
	/**
	 * Holds the last connection state seen by the receiver and is written to the shared
	 * preferences on each change.
	 */
	private boolean isConnect;
	/**
	 * Read once in initView; it decides both the layout and which decoder the receiver uses.
	 */
	private String carStyle;
	
	// 定义 蓝牙相关的 变量
	private int currentByte;
	/**
	 * hexResults collects comma-separated hex entries and is cleared only after a result is shown.
	 */
	private String currentHex = "";
	private String hexResults = "";

	//其他车型故障结果
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private TextView mText4;
	private TextView mText5;
	private TextView mText6;
	private TextView mText7;
	private TextView mText8;
	private TextView mText9;
	private TextView mText10;
	private TextView mText11;
	/**
	 * Position in this list maps a packet entry index to a label: entry 0 drives mText1, and so on
	 * up to entry 10 driving mText11.
	 */
	private List<TextView> resultList;
	
	//三轮故障结果
	private TextView mText01;
	private TextView mText02;
	private TextView mText03;
	private TextView mText04;
	/**
	 * Four labels for the toml03 style, filled from the top four bits of the status byte.
	 */
	private List<TextView> resultList01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_info);
		SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
		
		// Receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Registered here and unregistered in onDestroy, so results keep arriving while the
		// activity is paused.
		registerReceiver(mReceiver, filter);
		
		initView();
		initEvent();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_info_title));
		prefs = MyApplication.preferences;
		mEditor = prefs.edit();
		
		// Falls back to the static carStyle of VehicleFragment when no style is stored.
		carStyle = prefs.getString(Constants.PREFERENCES_CAR_STYLE, VehicleFragment.carStyle);
		
		// Only toml03 shows the four-item panel; every other value shows the eleven-item panel.
		if(carStyle.equals("toml03")){
			findViewById(R.id.self_check_sanlun).setVisibility(View.VISIBLE);
			findViewById(R.id.self_check_others).setVisibility(View.GONE);
		}else{
			findViewById(R.id.self_check_sanlun).setVisibility(View.GONE);
			findViewById(R.id.self_check_others).setVisibility(View.VISIBLE);
		}
		
		mText1 = (TextView)findViewById(R.id.check_info_item01);
		mText2 = (TextView)findViewById(R.id.check_info_item02);
		mText3 = (TextView)findViewById(R.id.check_info_item03);
		mText4 = (TextView)findViewById(R.id.check_info_item04);
		mText5 = (TextView)findViewById(R.id.check_info_item05);
		mText6 = (TextView)findViewById(R.id.check_info_item06);
		mText7 = (TextView)findViewById(R.id.check_info_item07);
		mText8 = (TextView)findViewById(R.id.check_info_item08);
		mText9 = (TextView)findViewById(R.id.check_info_item09);
		mText10 = (TextView)findViewById(R.id.check_info_item10);
		mText11 = (TextView)findViewById(R.id.check_info_item11);

		mText01 = (TextView)findViewById(R.id.self_check01);
		mText02 = (TextView)findViewById(R.id.self_check02);
		mText03 = (TextView)findViewById(R.id.self_check03);
		mText04 = (TextView)findViewById(R.id.self_check04);
	}

    /**
     * The lists hold the view references found in initView, so initView has to run first.
     */
    private void initEvent() {
    	findViewById(R.id.top_back).setOnClickListener(this);
    	
    	resultList = new ArrayList<TextView>();
    	
    	resultList.add(mText1);
    	resultList.add(mText2);
    	resultList.add(mText3);
    	resultList.add(mText4);
    	resultList.add(mText5);
    	resultList.add(mText6);
    	resultList.add(mText7);
    	resultList.add(mText8);
    	resultList.add(mText9);
    	resultList.add(mText10);
    	resultList.add(mText11);
    	
    	resultList01 = new ArrayList<TextView>();
    	
    	resultList01.add(mText01);
    	resultList01.add(mText02);
    	resultList01.add(mText03);
    	resultList01.add(mText04);
    }

    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Sent each time the screen comes to the front, with the matching command in onPause sent
    	// when it leaves; both calls are skipped when no service instance exists.
    	if (LFBluetootService.getInstent() != null)
    		LFBluetootService.getInstent().sendHexString("AA8F010ABB");
    	
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	if (LFBluetootService.getInstent() != null)
    		LFBluetootService.getInstent().sendHexString("AA8F000BBB");

    }

    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerReceiver in onCreate.
    	unregisterReceiver(mReceiver);
    }
    

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
	
			default:
				break;
		}
	}
	
	
    // Listens for bond state, GATT connection state and fault check data from the vehicle
    @SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Bond changes are only logged and change no state.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            	int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

            	switch (bondState) {
				case BluetoothDevice.BOND_NONE:
					if(D) Log.e(TAG, "BluetoothDevice not bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					if(D) Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_BONDED:
					if(D) Log.e(TAG, "BluetoothDevice bonded");
					break;

				default:
					break;
				}
            	
            } else if	(LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
            	if(D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

            } else if	(LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
            	if(D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
            	// Disconnection and service discovery both store false; only an arriving data
            	// packet stores true.
            	isConnect = false;
            	mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
            	mEditor.commit();
            	
            } else if	(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            	isConnect = false;
            	mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
            	mEditor.commit();
            	if(D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if	(LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
            	isConnect = true;
            	mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
            	mEditor.commit();
            	if(D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=",LFBluetootService.ACTION_DATA_AVAILABLE);
                // Bytes of one notification from the service; the decoding below depends on
                // carStyle.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=",rawValue+"");

                if(carStyle.equals("toml03")){
                	// 帧格式: AA 命令 .. 数据 .. 校验 BB
                	if(rawValue.length==10&&(rawValue[0]&0xff) ==0xaa&&(rawValue[9]&0xff) ==0xbb){
    					// The value YiHuoUtil.getXor returns for the whole frame, reduced to one
    					// byte, must equal byte 8, or the frame is ignored.
    					int check = YiHuoUtil.getXor(rawValue)&0xff;
    					int checkLast = rawValue[8]&0xff;
    					if(check ==checkLast){
    						// Byte 1 selects the command and byte 3 carries the status bits; only
    						// command 0xA3 is handled.
    						int k = (rawValue[1]&0xff);    						
    						int b = (rawValue[3]&0xff);
        					// Padded to two hex digits; parsing it back below still gives the same
        					// number as b.
        					String bb = Integer.toHexString(b);
        					if(bb.length()<2){
        						bb="0"+bb;
        					}
        					switch (k) {
        					
        					case 0xa3:                   	

                            	// The status byte becomes an eight-digit binary string by reading
                            	// the binary text as a decimal number and zero-padding it. For
                            	// example, 0xA0 gives 10100000, and its first four characters 1010
                            	// mark items 1 and 3 as faults and items 2 and 4 as OK.
                            	int cc =Integer.parseInt(bb, 16);
                            	String str = Integer.toBinaryString(cc);
                                String result = String.format("%08d", Integer.parseInt(str));
                            	String Rsult =result.substring(0, 4);

	                           // Each of the four bits is appended with a comma, so the split
	                           // below yields exactly four entries.
	                           for(int i=0;i<Rsult.length();i++){
	                        	   char iBinary = Rsult.charAt(i);                    	   
	                        	   hexResults=hexResults + iBinary +"," ;	                        	                 	   
	                           }
	                           Log.i("rawValue_bb=", bb+"--b--"+hexResults+"--str--"+result+"----"+Rsult);	 
									String[] sRsult = hexResults.split(",");	
									
									for (int i=0;i<4;i++){
	                            		if(sRsult[i].endsWith("0")){
	                            			resultList01.get(i).setText(getText(R.string.check_info_ok));
	                            		}else if(sRsult[i].endsWith("1")){
	                            			// Red stays set once a fault is shown, because an OK
	                            			// result only changes the text.
	                            			resultList01.get(i).setTextColor(Color.RED);
	                            			resultList01.get(i).setText(getText(R.string.check_info_fault));
	                            		}
										
									}
		                                hexResults = "";
        						break;
        					default:
        						break;
	        				}
    				}
                	}
                	
                	
                }else{
                	 // For other styles, each byte from index 1 onward becomes an unpadded
                	 // lowercase hex entry, so 0x10 gives 10 and 0x01 gives 1.
                	 if(rawValue.length>6){
                		 
     					for (int un = 1; un < rawValue.length; un++) {
     						currentByte = rawValue[un] & 0xff;
     						currentHex = Integer.toHexString(currentByte);
     						hexResults = hexResults + currentHex + ",";
     						Log.d(TAG, "a-------------"+hexResults);
     					}
                		 

                     	String[] Rsult = hexResults.split(",");
                     	
     					// Needs more than 20 collected entries; a single 22-byte packet yields 21.
     					// The first 11 entries are then judged by their last hex digit: 10 is OK,
     					// 1 or 11 is a fault, and 2 leaves the label unchanged.
     					if(Rsult.length>20){                    		
                    		for (int i=0;i<11;i++){
                        	
                    		if(Rsult[i].endsWith("0")){
                    			resultList.get(i).setText(getText(R.string.check_info_ok));
                    		}else if(Rsult[i].endsWith("1")){
                    			resultList.get(i).setTextColor(Color.RED);
                    			resultList.get(i).setText(getText(R.string.check_info_fault));
                    		}
                    		
                    		}
                    		// Cleared only here, so packets longer than six bytes that yield too
                    		// few entries keep adding to the buffer until the total passes 20.
                    		hexResults = "";
                    	}
                	 }
                	
               
                }
               
            } 
        }
    };
}
