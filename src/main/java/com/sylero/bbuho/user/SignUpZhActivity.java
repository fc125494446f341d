package com.sylero.bbuho.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:手机号注册，成功后回到手机号登录页
 */
public class SignUpZhActivity extends Activity implements View.OnClickListener {
    private static boolean D = false;
    private EditText mUserName, mPhone, mPassword, mRePassword;
    private String username, phone, password;
    private SharedPreferences.Editor editor;
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_zh);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        mUserName = (EditText) findViewById(R.id.sign_zh_username);
        mPhone = (EditText) findViewById(R.id.sign_zh_phone);
        mPassword = (EditText) findViewById(R.id.sign_zh_pwd);
        mRePassword = (EditText) findViewById(R.id.sign_zh_re_password);
        findViewById(R.id.sign_zh_up).setOnClickListener(this);
        editor = MyApplication.preferences.edit();
    }

    @Override
    public void onClick(View v) {
        username = mUserName.getText().toString();
        phone = mPhone.getText().toString();
        password = mPassword.getText().toString();
        String rePassword = mRePassword.getText().toString();
        if (TextUtils.isEmpty(username.trim()) || TextUtils.isEmpty(phone.trim()) || TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(rePassword.trim())) {
            Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
        } else if (!DensityUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(rePassword)) {
            Toast.makeText(this, R.string.password_entries_must_match, Toast.LENGTH_SHORT).show();
        } else {
            post();
        }
    }

    private void post() {
        map = new HashMap<>();
        map.put("method", "cRegister");
        map.put("userName", username);
        map.put("phone", phone);
        map.put("password", password);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.appserver.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (D) Log.i("signUpZh_s==", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(SignUpZhActivity.this, R.string.sign_up_succed, Toast.LENGTH_LONG).show();
                        //保存手机号，登录页会自动填入
                        editor.putString("username", username);
                        editor.putString("phone", phone);
                        editor.remove("password");
                        editor.putString("facebook", "no");
                        editor.commit();
                        startActivity(new Intent(SignUpZhActivity.this, LoginZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        Toast.makeText(SignUpZhActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (D) Log.e("volleyerror", "erro2");
                Toast.makeText(SignUpZhActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }
}
