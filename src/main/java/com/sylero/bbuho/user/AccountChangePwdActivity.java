/*
 * Lets a signed-in user change their password. On save, the three fields are checked for blanks
 * and for a match between the new password and its confirmation. If a network is available, the
 * stored user ID, old password, new password and a method name are posted as a form to a remote
 * user service. The reply string decides the outcome. One exact error body means the old password
 * was wrong. A body containing status "0" counts as success, which updates shared preferences and
 * closes the screen. Any other body, or a Volley error, shows a generic failure toast.
 */
package com.sylero.bbuho.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class AccountChangePwdActivity extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean mIsLogin;
	private static boolean D = false;
	private ConnectivityManager cm;
	private NetworkInfo networkInfo;
	private TextView mTitle;
	private String id;
	private EditText confirmPaswordEt;
	private EditText newPasswordEt;
	private EditText oldPasswordEt;
	private String oldPassword;
	private String newPassword;
	private String reNewPassword;
	/**
	 * Form parameters for the request; post builds a new map on every save, and getParams hands it
	 * to Volley.
	 */
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
		initView();
		initEvent();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getText(R.string.change_password_title));
		oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
		newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
		confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);

	}

	private void initEvent() {
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.change_password_save).setOnClickListener(this);
		mIsLogin = preferences.getBoolean("isLogin", false);
		// Falls back to an empty string when no user ID is stored, and that empty value is still
		// sent as the id field.
		id = preferences.getString("userID", "");
		if (D) {
			Log.i("userId==", id);
		}
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.change_password_save:
			postChangePwd();
			break;
		}
	}

	private void postChangePwd() {
		oldPassword = oldPasswordEt.getText().toString();
		newPassword = newPasswordEt.getText().toString();
		reNewPassword = confirmPaswordEt.getText().toString();

		// Trimming is used only for the blank check. The untrimmed text is what gets compared and
		// sent, so "abc " and "abc" count as a mismatch below.
		if (TextUtils.isEmpty(oldPassword.trim())
				|| TextUtils.isEmpty(newPassword.trim())
				|| TextUtils.isEmpty(reNewPassword.trim())) {
			Toast.makeText(this, getText(R.string.password_pwd_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}else if(!newPassword.equals(reNewPassword)){
			Toast.makeText(this,getText(R.string.password_new_pwd_not_match),
					Toast.LENGTH_SHORT).show();
			return;
		}
		networkInfo = cm.getActiveNetworkInfo();
		if (DensityUtil.isNetworkAvailable(this)) {
			post();
		} else {
			Toast.makeText(this, getText(R.string.homefragment_check_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void post() {
		String methodChangePWD = "resetPassword";
		map = new HashMap<String, String>();
		map.put("id", id);
		map.put("oldPassword", oldPassword);
		map.put("password", newPassword);
		map.put("method", methodChangePWD);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.app-service.example/app/Model/user.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (D)
							Log.i("Response_s==", s);
						// This is a whole-string match, so any difference in spacing or key order
						// falls through to the status check below. There it gets the generic
						// failure toast unless the body also contains status "0".
						if (s.equals("{\"status\":\"1\",\"error\":\"username or password error\"}")) {
							Toast.makeText(AccountChangePwdActivity.this,
									R.string.validation_error_old_password, Toast.LENGTH_SHORT).show();
							return;
						}
						if (D)
							Log.e("MainActivity 成功修改密码", "--------error=" + s);

						// Success is a substring test rather than parsed JSON: any body containing
						// "status":"0" anywhere counts.
						if (s.contains("\"status\":\"0\"")) {

							// Rewrites the stored ID, drops any saved password, marks the facebook
							// flag "no" and keeps the login flag true. commit writes
							// synchronously, so these values are on disk before the toast and
							// finish.
							editor.putString("userID", id)
									.remove("password")
									.putString("facebook", "no")
									.putBoolean("isLogin", true)
									.commit();
							Toast.makeText(AccountChangePwdActivity.this,
									getString(R.string.password_change_success), Toast.LENGTH_LONG).show();

							// Closes the screen only on success; on failure the user stays here
							// with their input intact.
							finish();
						} else {
							Toast.makeText(AccountChangePwdActivity.this,
									R.string.password_error, Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (D)
							Log.e("volleyerror", "erro2");
						Toast.makeText(AccountChangePwdActivity.this,
								R.string.password_error, Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the POST body, so the form carries the map
				// assigned by the latest post call.
				return map;
			}

		};
		// The request runs asynchronously; the listeners above run later, on Volley's delivery
		// thread, which by default is the main thread.
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(
				stringRequest);
	}
}
