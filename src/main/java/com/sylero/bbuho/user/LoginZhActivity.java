/*
 * Login screen for phone-number accounts. onCreate asks for runtime permissions and attaches click
 * handlers, and each onResume refills the phone and password fields from shared preferences. The
 * login button checks the input and network, then posts a form through the shared Volley queue;
 * status "0" stores the profile and token and opens MainActivity, and any other status re-enables
 * the buttons and shows an error. An inner AsyncTask fetches an image by HTTP GET, and saveBitmap
 * writes it to a fixed file, records that path and also opens MainActivity.
 */
package com.sylero.bbuho.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.sports.MotionRecordActivity;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.ui.ResetPwdActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginZhActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginZhActivity";
    /**
     * When false, every debug Log call guarded by it is skipped.
     */
    private static boolean D = false;
    private EditText mPhone, mPassword;
    /**
     * Captured from the edit texts in onClick just before post() runs, so post() always sends the
     * values from the moment the button was pressed.
     */
    private String mMyPhone, mMyPwd;

    /**
     * Both are null until initEvent runs; SetName relies on them, which works because onCreate
     * always precedes onResume.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ProgressBar progressBar;
    private Animation operatingAnim;


    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private String languageCode;
    private String method, url;
    private Map<String, String> map;
    /**
     * Filled from a successful login response, except oldId, which SetName reads from the stored
     * "userID" before a new login replaces it.
     */
    private String userId,
            nickName,
            phone,
            age,
            token,
            oldId,
            picture_path;
    /**
     * Holds the last image that MYTask downloaded successfully; null until then.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_zh);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        //动态权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MotionRecordActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        // The permission request above does not block, so views and listeners are set up right
        // away whatever the user answers.
        initView();
        initEvent();
    }

    private void initView() {
        mPhone = (EditText) findViewById(R.id.login_phone_no);
        mPassword = (EditText) findViewById(R.id.login_pwd_zh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initEvent() {
        findViewById(R.id.login_forgot_zh).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_sign).setOnClickListener(this);
        findViewById(R.id.login_skip).setOnClickListener(this);
        findViewById(R.id.login_ll).setOnClickListener(this);
        languageCode = SystemUtility.getLocaleLanguage(this);
        // On API 23 and above, if coarse location is still not granted, a second request for the
        // mount and write-storage permissions is made with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//申请储存权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // The app-wide preference store, so values committed here are the ones SetName and other
        // screens read back.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the sign-up or reset screen reloads whatever
        // is stored at that point.
        SetName();
    }

    private void SetName() {
        // Missing keys give empty text; after a successful login the password key is removed, so
        // only the phone number is refilled next time.
        String myPhone = preferences.getString("phone", "");
        String myPassword = preferences.getString("password", "");
        mPhone.setText(myPhone);
        mPassword.setText(myPassword);
        oldId = preferences.getString("userID", "");
    }

    /**
     * 加载动画的设置
     */
    private void setXuanZhuan() {
        // Loaded fresh for each successful login; the linear interpolator keeps the rotation at a
        // constant speed.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ll:
                // Tapping the background layout hides the soft keyboard.
                SystemUtility.hideInputMethod(this, v);
                break;
            case R.id.login_forgot_zh: //忘记密码
                startActivity(new Intent(this, ResetPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.login://登录
                mMyPhone = mPhone.getText().toString();
                mMyPwd = mPassword.getText().toString();
                // Blank input like "   " counts as empty and only shows a toast, but non-blank
                // values are sent untrimmed, e.g. " 138 " goes out with its spaces.
                if (TextUtils.isEmpty(mMyPhone.trim()) || TextUtils.isEmpty(mMyPwd.trim())) {
                    Toast.makeText(this, R.string.login_phone_pwd_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // The request is only queued when a network is available; otherwise a toast
                    // asks the user to check the connection.
                    boolean isNet = DensityUtil.isNetworkAvailable(this);
                    if (isNet) {
                        post();
                    } else {
                        Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.login_sign: //注册
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(this, SignUpZhActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.login_skip: //跳过
                // commit writes synchronously, so the skip flag is saved before MainActivity
                // starts.
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }


    /**
     * Builds the form fields into map, which getParams hands to Volley; the listener callbacks run
     * on the main thread after the response arrives.
     */
    private void post() {
        method = "cLogin";
        url = "http://www.oldserver.example/legacy/Model/user.php";

        map = new HashMap<>();
        map.put("phone", mMyPhone);
        map.put("password", mMyPwd);
        map.put("method", method);
        Log.i("loginString==", mMyPhone);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.appserver.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (D) {
                    Log.i("login_s===", response);
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // getString also turns a numeric 0 into "0", so both forms count as success; a
                    // missing key throws JSONException, which is only printed.
                    if (object.getString("status").equals("0")) {
                        progressBar.setVisibility(View.VISIBLE);
                        //实现图片加载的旋转动画
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }
                        // The buttons are disabled only on this success path, while the profile is
                        // saved and the next screen starts.
                        findViewById(R.id.login).setClickable(false);
                        findViewById(R.id.login_forgot_zh).setClickable(false);
                        findViewById(R.id.login_skip).setClickable(false);
                        findViewById(R.id.login_sign).setClickable(false);

                        userId = object.getString("id");
                        nickName = object.getString("nickName");
                        phone = object.getString("phone");
                        age = object.getString("age");
                        token = object.getString("token");
                        picture_path = object.getString("portraitUrl");

                        editor.putString("username", nickName);
                        editor.putString("phone", phone);
                        editor.putString("age", age);
                        // The server-returned phone replaces the typed one and the stored password
                        // is dropped, so the next visit shows only the phone.
                        editor.remove("password");
                        editor.putString("token", token);
                        editor.putString("userID", userId);
                        editor.putBoolean("isLogin", true);
                        editor.putString("facebook", "no");
                        // Committed synchronously so MainActivity sees isLogin and the token when
                        // it starts.
                        editor.commit();

                        // getString throws rather than returning null, so this branch runs
                        // whenever the key exists; a relative path such as "img/a.jpg" is stored
                        // with the host prefix added.
                        if (picture_path != null) {
                            editor.putString("picture path", "http://www.appserver.example/" + picture_path).commit();
                        }


                        startActivity(new Intent(LoginZhActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // A non-zero status means bad credentials; the buttons are re-enabled,
                        // though nothing disabled them before the request.
                        findViewById(R.id.login).setClickable(true);
                        findViewById(R.id.login_forgot_zh).setClickable(true);
                        findViewById(R.id.login_skip).setClickable(true);
                        findViewById(R.id.login_sign).setClickable(true);
                        Toast.makeText(LoginZhActivity.this, R.string.login_phone_pwd_error, Toast.LENGTH_LONG).show();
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
                // Called for timeouts, connection failures and HTTP error codes alike, all
                // reported to the user as a network problem.
                if (D) Log.e("volleyerror", "erro2");
                findViewById(R.id.login).setClickable(true);
                findViewById(R.id.login_forgot_zh).setClickable(true);
                findViewById(R.id.login_skip).setClickable(true);
                findViewById(R.id.login_sign).setClickable(true);
                Toast.makeText(LoginZhActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Uses the app-wide request queue instead of creating one per login.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Downloads an image from the URL passed as the first execute argument and hands the decoded
     * Bitmap to onPostExecute.
     */
    public class MYTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // Requires at least one argument; params[0] is the full image URL.
            HttpGet httpGet = new HttpGet(params[0]);
            Bitmap bitmap = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int resCode = httpResponse.getStatusLine().getStatusCode();
                // Only a 200 response is decoded; any other code, a thrown exception, or bytes
                // that BitmapFactory cannot decode leave bitmap null.
                if (resCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] data = EntityUtils.toByteArray(httpEntity);
                    //转换成BitMap
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception e) {

            }

            saveBitmap(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; a null result skips both saving and storing the field.
            if (bitmap != null) {
                LoginZhActivity.this.bitmap = bitmap;

                // Grant of fine location is checked here; if it is missing, write-storage
                // permission is requested with request code 1.
                int hasWriteSdCardPermission = ContextCompat.checkSelfPermission(LoginZhActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasWriteSdCardPermission != PackageManager.PERMISSION_GRANTED) {
                    LoginZhActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                     //保存Bitmap到本地
                    saveBitmap(bitmap);
                }
                //保存Bitmap到本地
                saveBitmap(bitmap);
            }


        }
    }

    /**
     * 保存图片到sd卡
     */
    public void saveBitmap(Bitmap bm) {
        if (D) Log.e(TAG, "保存图片");
        if (D) Log.i("saveBitmap3==", "保存图片");

        // Fixed location on primary external storage; an old file is deleted first, otherwise the
        // parent folders are created.
        File f = new File("/storage/emulated/0/ImageSelector/Pictures/", "tomoloo_touxiang.jpeg");
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // For PNG output the quality value 90 has no effect, since PNG compression is
            // lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            if (D) Log.i(TAG, "已经保存");

            // The local file path overwrites the server URL stored by the login response, then the
            // buttons are re-enabled and MainActivity replaces this screen.
            editor.putBoolean("isLogin", true);
            editor.putString("picture path", "/storage/emulated/0/ImageSelector/Pictures/tomoloo_touxiang.jpeg");
            editor.commit();


            findViewById(R.id.login).setClickable(true);
            findViewById(R.id.login_forgot_zh).setClickable(true);
            findViewById(R.id.login_skip).setClickable(true);
            findViewById(R.id.login_sign).setClickable(true);
            startActivity(new Intent(LoginZhActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();

            if (D)
                Log.d(TAG, "saveBitmap-----logo" + "/storage/emulated/0/ImageSelector/Pictures/" + "tomoloo_touxiang.jpeg");


        } catch (FileNotFoundException e) {
            // On a write failure the exception is only printed; the preferences are not updated
            // and no navigation happens.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
