/*
 * Shows a challenge profile screen for the logged-in player and lets them cheer or taunt. Each
 * time the screen resumes, it reads the login flag, challenge id and player uid from shared
 * preferences and, if logged in, posts a profile request. That response fills in the name, join
 * date, avatar, cheer and taunt counts and challenge description. A cheer or taunt tap posts its
 * own request, and a success status triggers the profile request again so the counts refresh.
 * Views are bound in onCreate before onResume can fire a request, because the response callbacks
 * write straight into them.
 */
package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.sylero.bbuho.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button and the cheer and taunt labels, dispatching by view
 * id.
 */
public class ChallengeProfileActivity extends Activity implements View.OnClickListener {
    private TextView uName, uJoined, chTitle, chTitleInfo, chCount, chTime, uCheer, uTaunt;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isLogin;
    /**
     * cid and uid are reloaded from preferences on every resume, the other strings hold values
     * from the latest profile response, and method is overwritten by whichever request was built
     * last.
     */
    private String cid, uid, nickName, createTime, challengeType, longTime, count, cheer, taunt, choose, method;
    private Handler handler;
    private CircleImageView profileLogo;
    private String picture_path;
    private String portraitUrl;
    /**
     * Kept as fields because each request's getParams returns the field itself when Volley builds
     * the body.
     */
    private Map<String, String> mapPrifile;
    private Map<String, String> mapCheerTaunt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        // initView must run before initEvent, since initEvent attaches listeners to uCheer and
        // uTaunt, which stay null until initView binds them.
        initView();
        initEvent();
    }

    private void initView() {
        TextView mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.profile_title));
        uName = (TextView) findViewById(R.id.player_name);
        uJoined = (TextView) findViewById(R.id.player_joined);
        uCheer = (TextView) findViewById(R.id.profile_cheer);
        uTaunt = (TextView) findViewById(R.id.profile_taunt);
        chTitle = (TextView) findViewById(R.id.profile_challenge_style);
        chTitleInfo = (TextView) findViewById(R.id.profile_challenge_time);
        chCount = (TextView) findViewById(R.id.profile_challenge_people_count);
        chTime = (TextView) findViewById(R.id.profile_challenge_time_count);
        profileLogo = (CircleImageView) findViewById(R.id.profile_logo);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        uCheer.setOnClickListener(this);
        uTaunt.setOnClickListener(this);
        // Taken from the application's shared preferences instance, which onResume reads; onCreate
        // always precedes onResume, so it is set in time.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on resume rather than on create, so a login or challenge change made on another
        // screen shows when the user comes back; when not logged in, no request is sent and the
        // views keep their layout defaults.
        isLogin = preferences.getBoolean("isLogin", false);//判断是否登录过
        cid = preferences.getString("cidString", "");
        uid = preferences.getString("playerUid", "");
        if (isLogin) {
            postProfile();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.profile_cheer:
                choose = "cheer";
                postCheerTaunt(choose);
                break;
            case R.id.profile_taunt:
                choose = "taunt";
                postCheerTaunt(choose);
                break;
        }
    }

    /**
     * Posts uid, the choice ("cheer" or "taunt") and the method name as form fields; only a
     * response status of "0" leads to a profile reload, while other statuses, malformed JSON and
     * network errors are just logged.
     */
    private void postCheerTaunt(final String choose) {
        method = "cheerOrTaunt";
        mapCheerTaunt = new HashMap<>();
        mapCheerTaunt.put("uid", uid);
        mapCheerTaunt.put("choose", choose);
        mapCheerTaunt.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.carapp.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("cheerOrTaunt_s===", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // getString throws JSONException when "status" is absent, which the
                            // catch below absorbs, so nothing is refreshed.
                            if (status.equals("0")) {
                                if (choose.equals("cheer")) {
                                }
                                postProfile();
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
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapCheerTaunt;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts cid, uid and the method name, then copies the reply's fields into the views; because
     * the cheer and taunt handlers call this again, it is also the refresh path.
     */
    private void postProfile() {
        method = "challengeUserInfo";
        mapPrifile = new HashMap<>();
        mapPrifile.put("cid", cid);
        mapPrifile.put("uid", uid);
        mapPrifile.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.carapp.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("challengeUserInfo_s===", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                challengeType = object.getString("challengeType");
                                longTime = object.getString("longTime");
                                count = object.getString("count");
                                nickName = object.getString("nickName");
                                createTime = object.getString("createTime");
                                // createTime arrives in seconds and is scaled to milliseconds for
                                // date formatting, e.g. "1500000000" becomes 1500000000000; a
                                // non-numeric value throws NumberFormatException, caught by the
                                // generic catch before any view is updated.
                                long time = Long.parseLong(createTime) * 1000;
                                cheer = object.getString("cheer");
                                taunt = object.getString("taunt");
                                uName.setText(nickName);
                                picture_path = object.getString("portraitUrl");
                                // The placeholder logo is shown while loading and on failure, the
                                // image is cached in memory and on disk, and RGB_565 decodes at 2
                                // bytes per pixel instead of 4.
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.mipmap.add_friends_logo)
                                        .showImageOnFail(R.mipmap.add_friends_logo)
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                                        .build();
                                // portraitUrl is treated as a path relative to the site root and
                                // appended to it.
                                ImageLoader.getInstance().displayImage("http://www.carapp.example/" + picture_path, profileLogo, options);
                                uJoined.setText(getText(R.string.profile_birthday) + " " + DensityUtil.getDateToString(time));
                                // The count is shown in parentheses after the label, e.g. a cheer
                                // value of "5" gives the cheer label followed by "(5)".
                                uCheer.setText(getText(R.string.profile_cheer) + "(" + cheer + ")");
                                uTaunt.setText(getText(R.string.profile_taunt) + "(" + taunt + ")");
                                chCount.setText(count);
                                chTime.setText(longTime + " " + getText(R.string.profile_time_style));
                                // Only the exact string "daily distance" selects the distance
                                // wording; any other value, including a different letter case,
                                // falls through to the speed wording.
                                if (challengeType.equals("daily distance")) {
                                    chTitle.setText(getText(R.string.challenge_by_distance));
                                    chTitleInfo.setText(getText(R.string.challenge_distance_info) + " " + longTime + " " + getText(R.string.profile_time_style01) + " ?");
                                } else {
                                    chTitle.setText(getText(R.string.challenge_by_speed));
                                    chTitleInfo.setText(getText(R.string.challenge_speed_info) + " " + longTime + " " + getText(R.string.profile_time_style01) + " ?");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures only log, so the views keep whatever the previous successful
            // response set.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapPrifile;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

}
