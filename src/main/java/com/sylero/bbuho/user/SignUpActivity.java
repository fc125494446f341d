/*
 * Collects a user name, email, password, repeated password and a birth date from three wheel
 * pickers, then checks them and posts them as form fields to a registration endpoint through a
 * shared Volley queue. onCreate runs initView before initEvent, because initEvent fills the
 * pickers that initView looks up. The picker listeners write the chosen month, day and year into
 * string fields, and onClick joins these into the age. post then builds the parameter map that the
 * request reads later. When the server reports status 0, the profile is stored in the app's shared
 * preferences and the login screen opens; the skip button stores a flag and opens the main screen
 * instead.
 */
package com.sylero.bbuho.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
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
import com.sylero.bbuho.view.PickerView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User registration screen
 */
public class SignUpActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SignUpActivity";
    /**
     * Debug switch; while it is false, every Log call guarded by it is skipped, so no entered user
     * data reaches the log.
     */
    private static boolean D = false;

    /** Email of login */
    private EditText mEmail;

    /** Password Entry field of login */
    private EditText mPassword;

    private EditText mRePassword;

    /** Age Wheelpicker */
    private PickerView mMonthPv;
    private PickerView mDayPv;
    private PickerView mYearPv;
    /**
     * Localized month names with January at index 0; used both to fill the month picker and to map
     * a selected name back to its two-digit number.
     */
    private String[] resultList;

    /** The user enters age */
    private String mAgeYear = "1993";
    private String mAgeMonth = "07";
    private String mAgeDate = "15";
    /**
     * Birth date joined as year/month/day on each sign-up tap; if no picker was moved, the
     * defaults above give 1993/07/15.
     */
    private String mMyAge;

    /** User name field */
    private EditText mUserName;

    /** Shared preferences */
    private SharedPreferences.Editor editor;
    /**
     * Both come from the application-wide preferences in initEvent; writes through editor are only
     * persisted by the commit calls in onClick and in the success handler.
     */
    private SharedPreferences preferences;

    /** the user name */
    private String username;

    private String email;

    private String password;

    private String rePassword;

    private String methodSign;
    private Animation operatingAnim;

    /** Network status */
    private NetworkInfo networkInfo;
    private ConnectivityManager cm;
    private String userId;
    private String FirstName;
    private String LastName;
    /**
     * Form fields for the registration POST; rebuilt on every post call and handed to Volley
     * through getParams.
     */
    Map<String, String> map;
    private String url;
    private LoginManager loginManager;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarFull(this);
        setContentView(R.layout.activity_signup);
        // ADJUST_RESIZE shrinks the layout when the soft keyboard opens, so the lower form fields
        // stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Order matters: initEvent calls setData on the picker views that initView finds, so
        // swapping these calls would leave them null.
        initView();
        initEvent();
    }

    @SuppressWarnings("deprecation")
    private void initEvent() {
        // Set the trigger
        this.findViewById(R.id.tv_sign_up).setOnClickListener(this);
        this.findViewById(R.id.tv_sign_skip).setOnClickListener(this);
        this.findViewById(R.id.sign_ll).setOnClickListener(this);
        // Instantiate the shared preferences file
        preferences = MyApplication.preferences;
        // A single editor is kept and reused for every preference write on this screen.
        editor = preferences.edit();

        // Network detection to judge
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        //Facebook statistics app launch
        AppEventsLogger.activateApp(this);


        // Age picker
        List<String> dataMonth = new ArrayList<>();
        List<String> dataDay = new ArrayList<>();
        List<String> dataYear = new ArrayList<>();
        // Twelve string resources in calendar order; a name's position here decides the month
        // number that the picker listener stores.
        resultList = new String[]{
                getString(R.string.sign_january),
                getString(R.string.sign_february),
                getString(R.string.sign_march),
                getString(R.string.sign_april),
                getString(R.string.sign_may),
                getString(R.string.sign_june),
                getString(R.string.sign_july),
                getString(R.string.sign_august),
                getString(R.string.sign_september),
                getString(R.string.sign_october),
                getString(R.string.sign_november),
                getString(R.string.sign_december)};
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 12; i++) {
            dataMonth.add(resultList[i]);
        }
        for (int i = 1; i <= 31; i++) {
            // Days 1 to 31 are zero padded, so 5 becomes 05 and 12 stays 12, matching the
            // two-digit month format; the list is the same whatever month is chosen.
            dataDay.add(i < 10 ? ("0"+i) : (""+i));
        }
        // With current year Y this lists Y-50 through Y-1, fifty entries, so the current year
        // itself is not offered.
        for (int i = mYear-50; i < mYear; i++) {
            dataYear.add(i < 10 ? ("0"+i) : (""+i));
        }
        mMonthPv.setData(dataMonth);
        mMonthPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Maps the shown name back by its index in resultList; for example the seventh
                // name, index 6, gives 07, and text matching no name leaves the previous month
                // unchanged.
                if (text.equals(resultList[0])) {
                    mAgeMonth = "01";
                } else if (text.equals(resultList[1])) {
                    mAgeMonth = "02";
                } else if (text.equals(resultList[2])) {
                    mAgeMonth = "03";
                } else if (text.equals(resultList[3])) {
                    mAgeMonth = "04";
                } else if (text.equals(resultList[4])) {
                    mAgeMonth = "05";
                } else if (text.equals(resultList[5])) {
                    mAgeMonth = "06";
                } else if (text.equals(resultList[6])) {
                    mAgeMonth = "07";
                } else if (text.equals(resultList[7])) {
                    mAgeMonth = "08";
                } else if (text.equals(resultList[8])) {
                    mAgeMonth = "09";
                } else if (text.equals(resultList[9])) {
                    mAgeMonth = "10";
                } else if (text.equals(resultList[10])) {
                    mAgeMonth = "11";
                } else if (text.equals(resultList[11])) {
                    mAgeMonth = "12";
                }

            }
        });

        mDayPv.setData(dataDay);
        mDayPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Day and year text are stored exactly as shown, already padded by the lists built
                // above.
                mAgeDate = text;
            }
        });

        mYearPv.setData(dataYear);
        mYearPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mAgeYear = text;
            }
        });
    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.et_sign_username);
        mEmail = (EditText) findViewById(R.id.et_sign_email);
        mPassword = (EditText) findViewById(R.id.et_sign_pwd);
        mRePassword = (EditText) findViewById(R.id.et_sign_re_password);
        mMonthPv= (PickerView) findViewById(R.id.mon_pv);
        mDayPv= (PickerView) findViewById(R.id.day_pv);
        mYearPv= (PickerView) findViewById(R.id.year_pv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The sign up button
            case R.id.tv_sign_up:
                // Gets the user name and password
                mMyAge = mAgeYear + "/" + mAgeMonth + "/" + mAgeDate;
                username = mUserName.getText().toString();
                email = mEmail.getText().toString();
                password = mPassword.getText().toString();
                rePassword = mRePassword.getText().toString();
                if(D)Log.i("signUp_String00==", username + " " + mMyAge + " " + email);
                // Checks run in order: any field that is blank after trimming shows one toast and
                // stops. Only then is the network checked, then password equality, so a mismatch
                // is reported only while online. The untrimmed values are what get sent.
                if (TextUtils.isEmpty(username.trim()) || TextUtils.isEmpty(email.trim()) || TextUtils.isEmpty(password.trim()) || TextUtils.isEmpty(rePassword.trim())) {
                    Toast.makeText(SignUpActivity.this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Has a network
                    networkInfo = cm.getActiveNetworkInfo();
                    boolean isNet = DensityUtil.isNetworkAvailable(SignUpActivity.this);
                    if (isNet) {
                        if (password.equals(rePassword)) {
                            // Send the registration request to the server
                            post();
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.password_entries_must_match, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SignUpActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // skip
            case R.id.tv_sign_skip:
                // commit writes the skip flag synchronously before the main screen starts.
                editor.putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task, and
                // finish then drops this screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // A tap on the form background hides the keyboard; the case then falls through to
            // default, which does nothing more.
            case R.id.sign_ll:
                SystemUtility.hideInputMethod(SignUpActivity.this, view);
            default:
                break;
        }
    }

    /**
     * Sends the registration request to the server
     */
    private void post() {
        methodSign = "register";
        // Falls back to a fixed date whenever the joined age contains the text null.
        if(mMyAge.contains("null")){
            mMyAge = "1993/06/15";
        }
        map = new HashMap<String, String>();
        // The method field carries register alongside the user name, age, email and password.
        map.put("method",methodSign);
        map.put("userName", username);
        map.put("age", mMyAge);
        map.put("email", email);
        map.put("password", password);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://signup.example/app/Model/user.php" ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if(D) Log.i("stringRequest_s=", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // Status 0 counts as success. The success toast appears only when the
                            // result text contains the success phrase, but preferences are saved
                            // and navigation happens for any status 0. Any other status shows the
                            // server's error text as a long toast.
                            if(object.getString("status").equals("0")){
                                if(object.getString("result").contains("Registered successfully!")){
                                    Toast.makeText(SignUpActivity.this,getText(R.string.sign_up_succed),Toast.LENGTH_LONG).show();
                                }
                                if(D){
                                    Log.i("signUp_String==",username + " " + mMyAge + " " + email
                                            + " " + methodSign);
                                }
                                //Save username
                                editor.putString("username",username);
                                editor.putString("age",mMyAge);
                                editor.putString("name",email);
                                // The password is removed from preferences rather than stored,
                                // facebook is set to no, and the email is saved under the name
                                // key.
                                editor.remove("password");
                                editor.putString("facebook", "no");
                                editor.commit();
                                if(D)Log.i("object_result==", object.getString("result"));
                                findViewById(R.id.tv_sign_up).setClickable(true);
                                // Opens the login screen, clearing activities above it in the
                                // task, and finishes this one.
                                Intent intent = new Intent(SignUpActivity.this,LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                if(D)Log.i("object_error==", object.getString("error"));
                                Toast.makeText(SignUpActivity.this, object.getString("error"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, whether a timeout or an error HTTP status, shows the same
                // check-network toast.
                Toast.makeText(SignUpActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads the form parameters from here when encoding the POST body; it
                // returns the map built in the same post call.
                return map;
            }
        };
        // The request goes on the app-wide queue held by VolleySingleton, and its listeners above
        // handle the reply.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


}
