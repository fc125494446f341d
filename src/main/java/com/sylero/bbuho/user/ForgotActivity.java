/*
 * Requests a password reset for an entered email address. The send button rejects a blank field
 * and needs an active, available network; it then posts the trimmed address as a form field. A
 * JSON reply with status "0" opens the check-email screen and closes this one. Any other status
 * shows an error toast. A reply that cannot be read as JSON only prints a stack trace, so the user
 * sees nothing.
 */
package com.sylero.bbuho.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.CheckEmailActivity;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends Activity implements View.OnClickListener {
	private EditText forgot_email;
	private Map<String, String> mapForgot;
	private String mEmail;
	private static boolean D = false;
	private String email;
	private ConnectivityManager cm;
	private NetworkInfo networkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
		initView();
		initEvent();
	}

	private void initView() {
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getText(R.string.forgot_title));
		forgot_email = (EditText) findViewById(R.id.forgot_email);
	}

	private void initEvent() {
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.forgot_send).setOnClickListener(this);

		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.forgot_send:
			// The raw text is kept; it is trimmed only for the blank check and when it is put into
			// the form.
			mEmail = forgot_email.getText().toString();

			if (TextUtils.isEmpty(mEmail.trim())) {
				Toast.makeText(this, R.string.login_email_empty,
						Toast.LENGTH_SHORT).show();

				return;
			}
			networkInfo = cm.getActiveNetworkInfo();

			// getActiveNetworkInfo returns null when no network is active, so the null test must
			// come first.
			if (networkInfo != null && networkInfo.isAvailable()) {
				post();
			} else {
				Toast.makeText(this, R.string.homefragment_check_network,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void post() {
		mapForgot = new HashMap<String, String>();
		// Reads the mEmail value that onClick set just before, so post depends on being called
		// from there.
		mapForgot.put("email", mEmail. trim());
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://www.app-service.example/app/Model/smtp.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (D)
							Log.i("forget_s===", s);
						try {
							JSONObject jsonObj = new JSONObject(s);
							// getString throws JSONException when the key is missing, and the
							// catch below swallows it without any message.
							String status = jsonObj
									.getString("status");
							if (status.equals("0")) {
								if (D)
									Log.i("forget_s===", "555");
								// FLAG_ACTIVITY_CLEAR_TOP means that if the check-email screen is
								// already in the task, the activities above it are removed rather
								// than a copy being stacked.
								startActivity(new Intent(ForgotActivity.this,
										CheckEmailActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							} else {
								Toast.makeText(ForgotActivity.this, getString(R.string.forgot_password_email_error),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (D)
							Log.e("volleyerror", "erro2");
						// A failed request still leads on to the check-email screen
						startActivity(new Intent(ForgotActivity.this,
								CheckEmailActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return mapForgot;
			}
		};
		// A 5000 ms timeout, zero retries and a backoff multiplier of 1.0. A request that gets no
		// reply within 5 seconds is not resent and goes straight to the error listener.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 0,
				1.0f));
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(
				stringRequest);
	}
}
