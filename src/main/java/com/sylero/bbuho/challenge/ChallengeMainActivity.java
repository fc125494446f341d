/*
 * Lets a logged-in user set up a daily distance or daily speed challenge and send it to a server.
 * A two-page ViewFlipper switches between the two kinds, either by swipe or by buttons. Each page
 * has its own 1–24 hour list that sets the challenge length. challengeType, currentIndex and the
 * two duration strings are the state these handlers must keep in step. onResume reloads login,
 * token and participant data from the shared preferences, and the start button posts a
 * createChallenge request through the Volley queue. When the server answers with status "0", the
 * new challenge id is stored and the ranking screen opens; the add-friend buttons store the type
 * before opening the friend picker.
 */
package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.RulesActivity;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeMainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private ViewFlipper viewFlipper;
    /**
     * 0 means the distance page and 1 the speed page; onTouch keeps it within 0..1, while the
     * next/back buttons set it directly.
     */
    private int currentIndex = 0;      //页面指示
    private float touchDownX;  //手机滑动，手指落下的X
    /**
     * onTouch compares these two values, and a horizontal drag counts as a swipe only when it
     * exceeds 100 pixels.
     */
    private float touchUpX;   //手机滑动，手指抬起X

    private TextView mChallengeTime, mChallengeTimeSpeed;

    //修改shareinfo文件
    private SharedPreferences.Editor editor;
    /**
     * Taken from MyApplication; every write on this screen goes through the one editor built from
     * it and is committed at once.
     */
    private SharedPreferences preferences;
    /**
     * uidString is the participant list sent as "uid". With no friends added it is the user's own
     * id in brackets, e.g. "[42]".
     */
    private String token, uid, uidString;
    /**
     * isStart guards against sending twice: it is cleared just before posting and set again when a
     * reply or error arrives.
     */
    private boolean isLogin, isStart;
    private Map<String, String> mapChInfo, mapMsgInfo, mapChallengeSet;
    private String url, method;
    private String addFriendType;
    /**
     * Must match the visible page, because postChallengeSet uses it to choose which duration to
     * send.
     */
    private String challengeType = "daily distance";
    /**
     * Durations are whole hours kept as strings, defaulting to 8; longTime belongs to the distance
     * page and longTimeSpeed to the speed page.
     */
    private String longTime = "8";
    private String longTimeSpeed = "8";
    private int challengeTypeNum;

    private int limit = 0;
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_challenge);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        MyApplication.addActivity(this);
        // initView must run first, since initEvent uses the flipper and TextViews it looks up.
        initView();
        initEvent();
    }

    private void initView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mChallengeTime = (TextView) findViewById(R.id.select_challenge_time);
        mChallengeTimeSpeed = (TextView) findViewById(R.id.select_challenge_time_speed);
        //修改shareinfo文件
        preferences = MyApplication.preferences;
        // Created once and reused for every preference write in this activity.
        editor = preferences.edit();
    }

    private void initEvent() {
        viewFlipper.setOnTouchListener(this);
        findViewById(R.id.challenge_next_distance).setOnClickListener(this);
        findViewById(R.id.challenge_next_speed).setOnClickListener(this);
        findViewById(R.id.challenge_back_distance).setOnClickListener(this);
        findViewById(R.id.challenge_back_speed).setOnClickListener(this);

        findViewById(R.id.challenge_add_friend).setOnClickListener(this);
        findViewById(R.id.challenge_add_friend_speed).setOnClickListener(this);
        findViewById(R.id.select_time).setOnClickListener(this);
        findViewById(R.id.select_time_speed).setOnClickListener(this);
        findViewById(R.id.select_time_off).setOnClickListener(this);
        findViewById(R.id.challenge_start).setOnClickListener(this);
        findViewById(R.id.challenge_rule).setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);


        // Filled in descending order, so position 0 holds "24 H" and the last position "01 H"; the
        // hour for a position is 24 - position.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.challenge_lv_item);
        ListView lvSelectTime = (ListView) findViewById(R.id.lv_select_time);
        lvSelectTime.setAdapter(adapter);
        for (int i = 24; i > 0; i--) {
            String strI = String.valueOf(i);
            // Single-digit hours get a leading zero, e.g. 5 becomes "05 H".
            if (strI.length() < 2) {
                strI = "0" + strI;
            }
            adapter.add(strI + " H");
        }
        lvSelectTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping position 16 shows "8 H" without padding and stores "8", then
                // hides the picker panel.
                mChallengeTime.setText(24 - position + " H");
                longTime = String.valueOf(24 - position);
                findViewById(R.id.ll_select_challenge_time).setVisibility(View.INVISIBLE);
            }
        });

        // Same 24-entry list for the speed page, stored separately in longTimeSpeed so each page
        // keeps its own choice.
        final ArrayAdapter<String> adapterSpeed = new ArrayAdapter<>(this, R.layout.challenge_lv_item);
        ListView lvSelectTimeSpeed = (ListView) findViewById(R.id.lv_select_time_speed);
        lvSelectTimeSpeed.setAdapter(adapterSpeed);
        for (int i = 24; i > 0; i--) {
            String strISpeed = String.valueOf(i);
            if (strISpeed.length() < 2) {
                strISpeed = "0" + strISpeed;
            }
            adapterSpeed.add(strISpeed + " H");
        }
        lvSelectTimeSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChallengeTimeSpeed.setText(24 - position + " H");
                longTimeSpeed = String.valueOf(24 - position);
                findViewById(R.id.ll_select_challenge_time_speed).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the start button each time the screen comes back to the front.
        isStart = true;
        isLogin = preferences.getBoolean("isLogin", false);
        token = preferences.getString("token", "");
        uid = preferences.getString("userID", "");
        // The friend picker may have written uidAddString; without it the list holds only the
        // current user.
        uidString = preferences.getString("uidAddString", "[" + uid + "]");
        Log.i("challenge_uidString==", uidString + " -- " + uid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_time_off:
                findViewById(R.id.ll_select_challenge_time).setVisibility(View.INVISIBLE);
                findViewById(R.id.ll_select_challenge_time_speed).setVisibility(View.INVISIBLE);
                break;
            case R.id.challenge_start:

                // Start needs a network, then a login; isStart then blocks a second request while
                // one is pending.
                boolean isNet = DensityUtil.isNetworkAvailable(this);
                if (isNet) {
                    if (isLogin) {
                        if (isStart) {
                            isStart = false;
                            postChallengeSet();
                        }
                    } else {
                        Toast.makeText(this, R.string.challenge_no_log, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.challenge_rule:
                startActivity(new Intent(this, RulesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Moves to the speed page, recording index 1 and the speed type so a later start sends
            // the right kind.
            case R.id.challenge_next_distance:
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                viewFlipper.showPrevious();
                currentIndex = 1;
                challengeType = "daily speed";
                break;
            // Returns to the distance page, resetting index and type to match.
            case R.id.challenge_back_speed:
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                viewFlipper.showNext();
                currentIndex = 0;
                challengeType = "daily distance";
                break;
            case R.id.top_back:
                // Leaving resets the participant list to the user alone, so friends added here do
                // not carry over to the next visit.
                editor.putString("uidAddString", "[" + uid + "]");//修改挑战UI
                editor.commit();
                finish();

                break;
            case R.id.select_time:
                findViewById(R.id.ll_select_challenge_time).setVisibility(View.VISIBLE);
                break;
            case R.id.select_time_speed:
                findViewById(R.id.ll_select_challenge_time_speed).setVisibility(View.VISIBLE);
                break;
            // Both add-friend buttons save addFriendType "01" and the page's type, so the friend
            // picker can read which challenge it is adding to.
            case R.id.challenge_add_friend_speed:
                addFriendType = "01";
                challengeType = "daily speed";
                //修改shareinfo文件
                editor.putString("challengeType", challengeType);
                editor.putString("addFriendType", addFriendType);
                editor.commit();
                startActivity(new Intent(this, ChallengeAddFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_add_friend:
                addFriendType = "01";
                challengeType = "daily distance";
                //修改shareinfo文件
                editor.putString("challengeType", challengeType);
                editor.putString("addFriendType", addFriendType);
                editor.commit();
                startActivity(new Intent(this, ChallengeAddFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;
        }
    }


    /**
     * Builds the form fields from the current state. Example: on the speed page with 12 H picked,
     * longTime is sent as "12" even if the distance page still shows 8.
     */
    private void postChallengeSet() {
        mapChallengeSet = new HashMap<>();
        String methodChallenge = "createChallenge";
        mapChallengeSet.put("token", token);
        mapChallengeSet.put("uid", uidString);
        mapChallengeSet.put("challengeType", challengeType);
        mapChallengeSet.put("longTime", challengeType.equals("daily speed") ? longTimeSpeed : longTime);
        mapChallengeSet.put("method", methodChallenge);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.challenge-server.example/app/Model/challenge.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("challenge_s===", s);

                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // Status "0" means the challenge was created; any other status shows a failure
                    // toast and re-enables start.
                    if (status.equals("0")) {
                        isStart = true;
                        String challengeId = object.getString("challengeId");
                        Toast.makeText(ChallengeMainActivity.this, R.string.challenge_succeed, Toast.LENGTH_SHORT).show();
                        // The challenge id, the "00" in-challenge flag and a reset participant
                        // list are committed before the ranking screen opens and this one
                        // finishes.
                        editor.putString("cidString", challengeId);//cid
                        editor.putString("inChallenge", "00");//修改挑战UI
                        editor.putString("uidAddString", "[" + uid + "]");
                        editor.commit();
                        startActivity(new Intent(ChallengeMainActivity.this, ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();

                    } else {
                        isStart = true;
                        Toast.makeText(ChallengeMainActivity.this, R.string.challenge_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    isStart = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                isStart = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapChallengeSet;
            }
        };

        // The request joins the shared queue and this method returns at once; the listeners run
        // later on the main thread.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN makes the view keep receiving the gesture, including its
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            // A right swipe goes back to the distance page and is ignored when already at index 0.
            // Example: down at 300 and up at 450 gives 150 > 100, so from the speed page it shows
            // the previous child.
            if (touchUpX - touchDownX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                if (currentIndex <= 0) {
                    return true;
                }
                currentIndex--;
                viewFlipper.showPrevious();
                challengeType = "daily distance";
            } else if (touchDownX - touchUpX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                if (currentIndex >= 1) {
                    return true;
                }
                currentIndex++;
                viewFlipper.showNext();
                challengeType = "daily speed";
            }
            Log.i("challengeType==", challengeType);
            // Every ACTION_UP is consumed, even drags of 100 pixels or less, which change nothing.
            return true;
        }
        // Other actions, such as moves, are not handled here.
        return false;
    }
}
