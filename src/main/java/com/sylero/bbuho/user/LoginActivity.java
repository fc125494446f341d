/*
 * Signs the user in, either with an email and password posted to the app server or through the
 * Facebook login SDK, whose profile is then posted to the same server endpoint. onCreate builds
 * the views and wires the clicks and Facebook objects. onResume then refills the fields from
 * shared preferences and registers the Facebook result handler. Both server paths share one
 * SharedPreferences editor: when the status is "0" they store the user id, nickname, token,
 * portrait path and an isLogin flag, then open MainActivity and finish. A successful login
 * disables the buttons with disClick, and a rejected login or a network error enables them again
 * with clickable.
 */
package com.sylero.bbuho.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:登录管理页
 */

public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Guards every debug Log call in this class; while it is false, none of them run.
     */
    private static boolean D = false;
    private EditText mEmail;
    private EditText mPassword;
    /**
     * Copied from the two fields on each login tap, and read by post() when it builds the request
     * body.
     */
    private String email;
    private String pwd;

    /**
     * The one editor taken from MyApplication.preferences in initEvent; each login response stages
     * several keys on it and commits them together.
     */
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUtility.setWindowStatusBarFull(this);

        setContentView(R.layout.activity_login);
        //当键盘弹出时，activity界面的EditText上移，隐藏键盘时恢复
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Runtime permission requests exist only from Android M. The request is made only when
        // coarse location is not granted yet, and it asks for the three listed permissions under
        // request code 1, which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //1.检查是否已经给了权限，检查 ACCESS_COARSE_LOCATION 权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //申请权限，参数（上下文，权限String数组，requestcode）
                requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        }

        // initView runs first so that mEmail, mPassword and progressBar exist. initEvent sets
        // preferences. SetName needs all of these when onResume runs after onCreate.
        initView();

        initEvent();
    }

    //2. 在 onRequestPermissionsResult 方法中处理用户点击情况
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (D) Log.d(TAG, "requestCode=" + requestCode);
        //requestCode的值与请求时传递的值一致
        if (requestCode == 1) {
            // Only the first entry is checked, which matches the first permission in the request
            // array; an empty result array is ignored.
            if (grantResults.length > 0) {
                //grantResults[]请求返回的结果，这是一个数组
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意了第一个申请的权限
                    checkPermission();
                } else {
                    // Permission Denied 用户拒绝了第一个申请的权限
                    if (D) Log.d(TAG, "权限被拒绝--" + "onRequestPermissionsResult");
                }
            }

        }
    }

    /**
     * Points every button and the background layout at onClick, then prepares the shared state:
     * the preferences and editor, the Facebook SDK, its login manager, and a callback manager that
     * onActivityResult feeds.
     */
    private void initEvent() {
        findViewById(R.id.tv_login_forgot).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_facebook).setOnClickListener(this);
        findViewById(R.id.tv_login_sign).setOnClickListener(this);
        findViewById(R.id.tv_login_skip).setOnClickListener(this);
        findViewById(R.id.login_ll).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // The SDK is set up before its login and callback managers are fetched.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();

        // Holds the user id stored before any login here, or "" if there is none; postFacebook
        // compares the new id against it.
        oldId = preferences.getString("userID", "");
    }

    private void initView() {
        mEmail = (EditText) findViewById(R.id.et_login_email);
        mPassword = (EditText) findViewById(R.id.et_login_pwd);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the fields are refilled and the Facebook handler
        // is registered again each time.
        super.onResume();
        SetName();
        facebookCallback();

    }

    private void SetName() {
        // If the "facebook" key is missing it defaults to "no", so the stored email and password
        // are shown. After a Facebook login both fields are cleared instead. Both successful
        // logins here remove "password", so this screen only ever shows a password written
        // somewhere else.
        String facebook_login = preferences.getString("facebook", "no");
        if (D) Log.i("login_pwd==", preferences.getString("password", ""));
        if (D) Log.i("facebook_login==", facebook_login);

        if (facebook_login.equals("yes")) {
            mEmail.setText("");
            mPassword.setText("");

        } else {
            String myEmail = preferences.getString("name", "");
            String myPassword = preferences.getString("password", "");
            mEmail.setText(myEmail);
            mPassword.setText(myPassword);
            if (D) Log.i("login_pwd==", preferences.getString("password", ""));
        }
    }

    //监听点击事件
    @Override
    public void onClick(View v) {

        // One listener serves all wired views and dispatches on the view id.
        switch (v.getId()) {
            case R.id.login_ll:
                // Tapping the background closes the soft keyboard.
                SystemUtility.hideInputMethod(this, v);
                break;

            // FLAG_ACTIVITY_CLEAR_TOP brings back an instance already in the back stack and
            // removes the activities above it, instead of stacking a second copy.
            case R.id.tv_login_forgot:

                //忘记密码跳转
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;

            case R.id.tv_login:


                //登录
                email = mEmail.getText().toString();
                pwd = mPassword.getText().toString();

                if (TextUtils.isEmpty(email.trim()) || TextUtils.isEmpty(pwd.trim())) {
                    Toast.makeText(LoginActivity.this, R.string.login_email_pwd_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Checking the network before posting lets an offline tap show a toast instead
                    // of queuing a request.
                    boolean isNet = DensityUtil.isNetworkAvailable(LoginActivity.this);
                    if (!isNet) {
                        Toast.makeText(LoginActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    } else {
                        post();
                    }
                }

                break;
            case R.id.tv_login_facebook:

                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // Both branches start the same read-permission login. Without a valid current
                // token, the behavior is first set to WEB_ONLY on the singleton manager and stays
                // set for later taps. The result comes back through onActivityResult into
                // callbackManager.
                if (accessToken != null && !accessToken.isExpired()) {
                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                } else {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);

                    loginManager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                }

                break;
            case R.id.tv_login_sign:
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tv_login_skip:
                // The skip flag is committed synchronously before leaving, and finish() keeps Back
                // from returning to this screen.
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Kept as fields so that each anonymous request's getParams can return the body when Volley
     * builds it.
     */
    private Map<String, String> map;
    private Map<String, String> mapFb;

    private String userId;

    /**
     * Posts email, password and method "login" as form fields through the shared Volley queue. The
     * JSON reply signals success with status "0".
     */
    private void post() {
        String method = "login";

        map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        map.put("method", method);
        if (D) Log.i("loginString==", email + " " + pwd + " " + method);

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (D) Log.i("login_s===", s);
                try {
                    JSONObject object = new JSONObject(s);

                    // Any other status counts as a rejected login. A missing key makes getString
                    // throw JSONException, which is only printed, so no toast appears and the
                    // buttons keep their state.
                    if (object.getString("status").equals("0")) {


                        // The buttons are disabled before navigating, so a second tap cannot start
                        // another login while MainActivity opens.
                        disClick();

                        userId = object.getString("id");
                        String nickName = object.getString("nickName");
                        String age = object.getString("age");
                        String name = object.getString("email");
                        String token = object.getString("token");

                        picture_path = object.getString("portraitUrl");
                        editor.putString("userID", userId);
                        editor.putString("username", nickName);
                        editor.putString("name", name);
                        editor.putString("age", age);
                        // The password is removed from storage, while the email is kept under
                        // "name".
                        editor.remove("password");
                        editor.putString("token", token);
                        editor.putString("facebook", "no");
                        editor.putBoolean("isLogin", true);
                        editor.commit();

                        // The spinner runs during the hand-off to MainActivity; setXuanZhuan
                        // reloads the animation on every call.
                        progressBar.setVisibility(View.VISIBLE);
                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }
                        if (picture_path != null) {
                            // The stored picture path is the server root prefix followed by the
                            // relative portraitUrl.
                            editor.putString("picture path", "http://www.app-server.example/" + picture_path);
                        }
                        // A second commit is needed because the picture path is staged after the
                        // first one.
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {

                        // A rejection enables the buttons again and shows the error toast, leaving
                        // the stored session untouched.
                        clickable();
                        Toast.makeText(LoginActivity.this, R.string.login_email_pwd_error, Toast.LENGTH_LONG).show();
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
                if (D) Log.e("volleyerror", "erro2");
                // Network or HTTP errors enable the buttons again and show the network toast.
                clickable();
                Toast.makeText(LoginActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, and gets the map filled just above.
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }

    /**
     * Created in initEvent; facebookCallback registers its handler on them.
     */
    private LoginManager loginManager;
    private CallbackManager callbackManager;

    /**
     * facebookId and the two name fields are filled in the Graph callback and then passed to
     * postFacebook.
     */
    private String facebookId;
    private String oldId;

    private String FirstName;
    private String LastName;

    /**
     * Registers the login result handler on loginManager. On success it requests /me with the
     * listed fields. The Graph callback then collects the names, id, email, birthday and picture,
     * starts the spinner, disables the buttons and posts to the server.
     */
    private void facebookCallback() {
        AppEventsLogger.activateApp(this);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (D) Log.e("onSuccess", "--------" + loginResult.getAccessToken());
                if (D) Log.e("Token", "--------" + loginResult.getAccessToken().getToken());
                if (D)
                    Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions());
                final GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {

                        // When the cached Profile is loaded it takes precedence over the /me JSON
                        // for the names and id.
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            FirstName = profile.getFirstName();
                            LastName = profile.getLastName();
                            facebookId = profile.getId();
                            if (D) Log.e("ProfileDataNameF", "--" + profile.getFirstName());
                            if (D) Log.e("ProfileDataNameL", "--" + profile.getName());
                            if (D) Log.e("ProfileDataNameL", "--" + profile.getLinkUri());
                            if (D)
                                Log.e("ProfileDataNameL", "--" + profile.getProfilePictureUri(80, 80));
                        } else if (object != null) {
                            //资料还没加载时，用 /me 的回答
                            FirstName = object.optString("first_name");
                            LastName = object.optString("last_name");
                            facebookId = object.optString("id");
                        }

                        // When the Graph call fails, object is null. fbemail then keeps its
                        // earlier value, "" at first, and fbAge can stay null.
                        if (object != null) {
                            fbemail = object.optString("email");
                            fbAge = object.optString("birthday");
                        }

                        // The picture URI is requested at 80 by 80 pixels and only taken from the
                        // Profile.
                        if (profile != null && profile.getProfilePictureUri(80, 80) != null) {
                            fbPath = profile.getProfilePictureUri(80, 80).toString();
                        }


                        progressBar.setVisibility(View.VISIBLE);

                        setXuanZhuan();
                        if (operatingAnim != null) {
                            progressBar.startAnimation(operatingAnim);
                        }

                        disClick();
                        // runOnUiThread runs postFacebook at once if this is already the main
                        // thread, and otherwise posts it there.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                postFacebook(FirstName, LastName, fbemail, facebookId);
                            }
                        });


                    }
                };
                final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), callback);
                Bundle parameters = new Bundle();
                // The fields parameter chooses which /me attributes come back; email and birthday
                // arrive only if the user granted those permissions.
                parameters.putString("fields", "id,name,first_name,last_name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();

                if (D)
                    Log.e("gggggggggg", "ggggggggg: " + loginResult.getAccessToken().toString());
            }

            @Override
            public void onCancel() {
                //取消授权
                Toast.makeText(LoginActivity.this, "facebook_account_oauth_Cancel", Toast.LENGTH_SHORT);

            }

            @Override
            public void onError(FacebookException e) {
                // After an authorization failure, any token still present is logged out so that
                // the next tap starts from a clean state.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {

                        loginManager.logOut();
                    }
                }
                //授权出错
                Toast.makeText(LoginActivity.this, "facebook_account_oauth_Error", Toast.LENGTH_SHORT);
                if (D) Log.e(TAG, "e: " + e);
            }
        });


    }

    private String method;
    /**
     * fbemail and fbPath start as "", and fbAge starts as null; fbemail and fbAge are saved as
     * "name" and "age" after a Facebook login.
     */
    private String fbemail = "";
    private String fbAge;
    private String fbPath = "";

    /**
     * Posts a nickname made of the last name, a space and the first name, plus the Facebook id and
     * method "loginWithFB"; myEmail only appears in the log. For example, first "Ann" and last
     * "Lee" give "Lee Ann".
     */
    private void postFacebook(String firstName, String lastName, String myEmail, String facebookId) {
        method = "loginWithFB";
        String fbName = lastName + " " + firstName;

        mapFb = new HashMap<>();
        mapFb.put("nickName", fbName);
        mapFb.put("facebookId", facebookId);
        mapFb.put("method", method);
        if (D)
            Log.i("signUp_s==", fbName + "--" + myEmail + "--" + facebookId + "--" + method);

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (D) Log.i("signUp_s==fb=", s);
                try {
                    JSONObject object = new JSONObject(s);

                    // The stored name and age come from the Facebook answer, not the server. The
                    // server's email is still read, so a reply without it throws and is only
                    // printed.
                    if (object.getString("status").equals("0")) {
                        String nickName = object.getString("nickName");
                        object.getString("email");
                        userId = object.getString("id");
                        String token = object.getString("token");

                        picture_path = object.getString("portraitUrl");
                        editor.putString("username", nickName);
                        editor.putString("name", fbemail);
                        editor.putString("age", fbAge);
                        editor.remove("password");
                        editor.putString("token", token);
                        editor.putString("facebook", "yes");

                        if (picture_path != null) {
                            editor.putString("picture path", "http://www.app-server.example/" + picture_path);
                        }
                        // userID is written only when it differs from the id stored when this
                        // screen opened; an equal id is already stored.
                        if (!oldId.equals(userId)) {
                            editor.putString("userID", userId);
                        }
                        editor.putBoolean("isLogin", true);
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // A rejection here only enables the buttons again and shows no toast.
                        clickable();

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
                if (D) Log.e("volleyerror", "erro2");
                clickable();
                Toast.makeText(LoginActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFb;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    private String url;
    private SharedPreferences preferences;
    private String picture_path;
    private Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, which is how the Facebook login result reaches the
        // registered handler.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null until setXuanZhuan first runs, which is why both callers check it before starting the
     * animation.
     */
    private Animation operatingAnim;
    private ProgressBar progressBar;

    /**
     * Disables five buttons; login_ll stays clickable so the keyboard can still be dismissed.
     */
    private void disClick() {
        findViewById(R.id.tv_login).setClickable(false);
        findViewById(R.id.tv_login_forgot).setClickable(false);
        findViewById(R.id.tv_login_facebook).setClickable(false);
        findViewById(R.id.tv_login_skip).setClickable(false);
        findViewById(R.id.tv_login_sign).setClickable(false);
    }

    private void clickable() {
        findViewById(R.id.tv_login).setClickable(true);
        findViewById(R.id.tv_login_forgot).setClickable(true);
        findViewById(R.id.tv_login_facebook).setClickable(true);
        findViewById(R.id.tv_login_skip).setClickable(true);
        findViewById(R.id.tv_login_sign).setClickable(true);
    }

    /**
     * A linear interpolator keeps the loaded spin at a constant speed instead of easing in and
     * out.
     */
    private void setXuanZhuan() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Holds 1, the same request code that onCreate passes as a literal and
     * onRequestPermissionsResult tests.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Called from onRequestPermissionsResult when the first requested permission is granted.
     */
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

        }

    }

}
