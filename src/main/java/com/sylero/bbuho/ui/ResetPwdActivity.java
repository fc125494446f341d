package com.sylero.bbuho.ui;

import android.app.Activity;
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
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:手机号找回密码：服务器把新密码以短信发到该手机
 */
public class ResetPwdActivity extends Activity implements View.OnClickListener {
    private static boolean D = false;
    private EditText mPhone;
    private String phone;
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.reset_pwd_title));
        mPhone = (EditText) findViewById(R.id.reset_pwd_phone);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.reset_pwd_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.reset_pwd_send:
                phone = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.login_phone_empty, Toast.LENGTH_SHORT).show();
                } else if (DensityUtil.isNetworkAvailable(this)) {
                    post();
                } else {
                    Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void post() {
        map = new HashMap<>();
        map.put("phone", phone);
        map.put("method", "cForgot");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.appserver.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (D) Log.i("resetPwd_s==", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        //新密码已发到手机，回到登录页
                        Toast.makeText(ResetPwdActivity.this, R.string.reset_pwd_sent, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ResetPwdActivity.this, R.string.reset_pwd_phone_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (D) Log.e("volleyerror", "erro2");
                Toast.makeText(ResetPwdActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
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
