/*
 * Lets the user replace the six-character Bluetooth password. It reads three text fields, checks
 * the typed old value against the one stored in the shared preferences, validates the new one,
 * sends it to the vehicle through the Bluetooth service and saves it locally. onCreate runs
 * initView before initEvent, and initEvent sets the preferences and editor that ChangeBluetoothPwd
 * and changePassword use later. Validation runs in two steps, first ChangeBluetoothPwd and then
 * changePassword, and each failed check shows a toast and leaves the screen open.
 */
package com.sylero.bbuho.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * 修改蓝牙密码
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Debug flag; it only controls the success log line in changePassword.
	 */
	private static boolean D = false;
	private TextView mTitle;
	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPaswordEt;
	
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	/**
	 * Password read from preferences on each save tap and compared with the typed old password.
	 */
	private String oldPWD;

	/**
	 * Both are set in initEvent from the application-wide preferences, and the editor persists the
	 * new password.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
		initView();
		initEvent();
	}

	private void initView(){
		mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getText(R.string.change_password_title));
		
		oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
		newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
		confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);
	
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


		/**
	 * 初始化事件
	 */
	private void initEvent(){
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.change_password_save).setOnClickListener(this);
		//隐藏键盘
		findViewById(R.id.ble_pwd_ll).setOnClickListener(this);
	
		
		// Must be assigned before any save tap, because ChangeBluetoothPwd reads it directly.
		preferences = MyApplication.preferences;
		editor = preferences.edit();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		// Tapping the background container hides the soft keyboard.
		case R.id.ble_pwd_ll:
			SystemUtility.hideInputMethod(this, view);
			break;
		case R.id.change_password_save:
			
			ChangeBluetoothPwd();
			break;		
		default:
			break;
		}
	}
	
	
	private void ChangeBluetoothPwd(){
		oldPassword = oldPasswordEt.getText().toString();
		newPassword = newPasswordEt.getText().toString();//获取改变后的新蓝牙密码
		confirmPassword = confirmPaswordEt.getText().toString();//改变后的新蓝牙密码重输进来检测
		
		// Falls back to a fixed default when no password has been saved yet, so the first change
		// must use that default as the old password.
		oldPWD = preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "000000");		
		
		// Whitespace-only input counts as empty here, but the old-password comparison below uses
		// the untrimmed text, so a leading space makes it fail.
		if(oldPassword.trim().isEmpty() ||newPassword.trim().isEmpty() || confirmPassword.trim().isEmpty()){	
			Toast.makeText(ChangePasswordActivity.this, R.string.label_is_empty, Toast.LENGTH_SHORT).show();						
		}else if(oldPassword.equals(oldPWD)){
			 	
			 // The boolean result is ignored; changePassword reports its outcome through toasts
			 // and by finishing the activity.
			 changePassword(newPassword,confirmPassword);
		}else{
			Toast.makeText(this, R.string.validation_error_old_password, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Returns true only when every check passes and the new password was sent and saved. For
	 * example, "12345" is too short, "1234567" is too long, and "123456" confirmed as "123465"
	 * does not match.
	 */
	private boolean changePassword(String newPassword,String confirmPassword){
		
		boolean isOK = false;
		
		if(newPassword.isEmpty()){
			Toast.makeText(this, R.string.validation_error_password_empty, Toast.LENGTH_SHORT).show();
		}else if(newPassword.length()<6){
			Toast.makeText(this, R.string.validation_error_password_too_short, Toast.LENGTH_SHORT).show();
		}else if(newPassword.length()>6){
			Toast.makeText(this, R.string.validation_error_password_too_long, Toast.LENGTH_SHORT).show();
		}else if(!newPassword.equals(confirmPassword)){
			Toast.makeText(this, R.string.validation_error_password_not_match, Toast.LENGTH_SHORT).show();
		}else{
			// The device receives the prefix SC+ followed by the six characters, for example
			// SC+123456.
			LFBluetootService.getInstent().sendString("SC+"+newPassword);
			// Overwriting the stored value means the next change must enter this new password as
			// the old one.
			editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, newPassword);
			// commit writes synchronously, so the value is stored before finish closes the screen.
			editor.commit();
			if(D) Log.d("BluPwdActivity", "pwdChanged");
			Toast.makeText(this, R.string.validation_password_success, Toast.LENGTH_SHORT).show();
			finish();
			
			isOK = true;
		}
		
		return isOK;
	}
	
	
}
