/*
 * Shows a challenge screen with two child tabs, history and in-progress, and a message icon that
 * reflects whether the server reports challenge messages. After the view exists, initView looks up
 * the widgets and preferences, then initEvent builds the tab lists and picks the starting tab from
 * the hosting activity's intent. Radio changes route through onCheckedChanged to switchBarItem,
 * which shows one child and hides the other in one transaction. On each resume the login state is
 * reread, and when logged in a POST request refreshes the message icon.
 */
package com.sylero.bbuho.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.challenge.ChallengeMainActivity;
import com.sylero.bbuho.challenge.ChallengeMessageActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private View rootView;
    private RadioGroup mRadig_group;
    private FragmentTransaction transaction;
    private List<Fragment> fragmentList;
    private List<RadioButton> tabButtonList;
    private RadioButton buttonHistory, buttonProgress;
    /**
     * Set in onResume and read by onClick to decide between opening a screen and showing the
     * not-logged-in toast.
     */
    private boolean isLogin;
    private String token, uid;
    private String method;
    private String addFriendType;
    private Map<String, String> mapChInfo, mapMsgInfo;

    private String challengeType = "daily distance", longTime = "8";
    /**
     * Sent as the "limit" and "size" form fields of the message request, as the strings "0" and
     * "500".
     */
    private int limit = 0, size = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the framework attaches the returned view;
        // rootView is kept for the later findViewById calls.
        rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initEvent hands the looked-up radio buttons to
        // initializeFragments and reads the preferences through them.
        initView();
        initEvent();
    }

    private void initView() {
        mRadig_group = (RadioGroup) rootView.findViewById(R.id.challenge_bottom_rg);
        buttonHistory = (RadioButton) rootView.findViewById(R.id.challenge_history_record);
        buttonProgress = (RadioButton) rootView.findViewById(R.id.challenge_in_progress);
        preferences = MyApplication.preferences;
        editor = preferences.edit();

    }


    /**
     * Needs initView to have run, because the button fields it stores in tabButtonList would
     * otherwise be null.
     */
    private void initEvent() {
        rootView.findViewById(R.id.challenge_intent).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_create).setOnClickListener(this);
        mRadig_group.setOnCheckedChangeListener(this);
        // Must precede switchBarItem below, which indexes both lists built here.
        initializeFragments();
        Intent intent = getActivity().getIntent();
        // With a null intent no tab is switched, so no child fragment is added or shown.
        if (intent != null) {
            int mode = intent.getIntExtra(Constants.PREFENCES_PERSONAL_MODE, -1);
            if (mode != -1) {
                switch (mode) {
                    case 0:
                        tabButtonList.get(0).setSelected(true);
                        tabButtonList.get(1).setSelected(false);
                        break;
                    case 1:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(true);
                        break;
                    default:
                        break;
                }
                // Other mode values skip the selection step, and switchBarItem then hides every
                // added tab without showing one, since no index matches.
                switchBarItem(mode);
            } else {
                switchBarItem(0);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so a login or logout done on another screen takes effect when the
        // user returns.
        isLogin = preferences.getBoolean("isLogin", false);
        token = preferences.getString("token", "");
        uid = preferences.getString("userID", "");
        if (isLogin) {
            postMessagesInfo();
        }
    }


    private void initializeFragments() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new HistoryFragment());
        fragmentList.add(new ProgressFragment());
        //重建时沿用恢复的子页，不再重复添加
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            for (int i = 0; i < fragmentList.size(); i++) {
                // Matching is by exact class, so the restored instance takes the slot of the new
                // one and switchBarItem sees it as already added instead of adding a second copy.
                if (fragmentList.get(i).getClass() == restored.getClass()) {
                    fragmentList.set(i, restored);
                }
            }
        }
        // Button order must match fragmentList: index 0 is history, index 1 is in-progress.
        tabButtonList = new ArrayList<RadioButton>(fragmentList.size());
        tabButtonList.add(buttonHistory);
        tabButtonList.add(buttonProgress);
    }


    /**
     * Builds one transaction across all tabs and commits it once. For example, with history added
     * and in-progress not yet added, index 1 hides history, unchecks its button, adds in-progress
     * to fragment_container01 and shows it.
     */
    public void switchBarItem(int index) {

        transaction = getChildFragmentManager().beginTransaction();

        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            RadioButton radioButton = tabButtonList.get(i);
            if (index == i) {
                if (fragment.isAdded()) {
                    // An already added tab is not re-added; its onResume is called directly so it
                    // can refresh while being shown again.
                    fragment.onResume();
                    radioButton.setSelected(true);
                } else {
                    transaction.add(R.id.fragment_container01, fragment);
                    radioButton.setSelected(true);
                }
                transaction.show(fragment);
            } else {
                if (fragment.isAdded()) {
                    // Only added fragments are paused and hidden; a tab never added needs nothing.
                    fragment.onPause();
                    transaction.hide(fragment);
                    radioButton.setChecked(false);
                }
            }
        }
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Stays -1 for any other view id, so the range check below ignores the event.
        int indexBar = -1;

        switch (i) {
            case R.id.challenge_history_record:
                tabButtonList.get(0).setSelected(true);
                tabButtonList.get(1).setSelected(false);
                indexBar = 0;
                break;

            case R.id.challenge_in_progress:
                indexBar = 1;
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(true);
                break;
        }

        if (indexBar > -1 && indexBar < tabButtonList.size()) {
            tabButtonList.get(indexBar).setSelected(true);
            switchBarItem(indexBar);
        }
    }

    // Switches the message icon depending on whether there are challenge messages
    private void postMessagesInfo() {
        String methodMessages = "addChallengeShow";
        mapMsgInfo = new HashMap<>();
        mapMsgInfo.put("id", uid);
        mapMsgInfo.put("limit", String.valueOf(limit));
        mapMsgInfo.put("size", String.valueOf(size));
        mapMsgInfo.put("method", methodMessages);
        // The response runs on the main thread, so it may change the icon directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/app/Model/challenge.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String MessagesInfo) {
                Log.i("MessagesInfo====", MessagesInfo);
                try {
                    JSONObject jsonObject = new JSONObject(MessagesInfo);
                    // Any status other than "0" leaves the icon as it was; a message icon is set
                    // when userArrs has entries and the no-data icon when it is empty.
                    if (jsonObject.getString("status").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("userArrs");
                        if (jsonArray.length() > 0) {
                            ((ImageView) rootView.findViewById(R.id.challenge_intent)).setImageResource(R.mipmap.message_info);
                        } else {
                            ((ImageView) rootView.findViewById(R.id.challenge_intent)).setImageResource(R.mipmap.message_nodata);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, leaving the icon unchanged.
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
                // Supplies the fields built above as the POST form body.
                return mapMsgInfo;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.challenge_intent:
                if (isLogin) {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the screen in the
                    // task rather than stacking another on top.
                    startActivity(new Intent(getActivity(), ChallengeMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(getActivity(), R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.challenge_create:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), ChallengeMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(getActivity(), R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
