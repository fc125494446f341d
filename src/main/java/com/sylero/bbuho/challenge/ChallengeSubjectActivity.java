/*
 * Lists every challenge available to the logged-in user. On each resume the user id, user name and
 * login flag are read from shared preferences, and a new mList is created; if the user is logged
 * in, a Volley POST fetches the challenges into that list. The inner adapter draws each
 * ChallengesBean, with icon and title chosen by challenge type. Tapping a row stores the challenge
 * id under "cidString", plus a flag saying whether the current user started it, and then opens
 * ChallengeActivity. The ranking screen reads that same "cidString" key.
 */
package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.bean.ChallengeInfo;
import com.sylero.bbuho.utils.ChangeToHour;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeSubjectActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ChallengeSubjectActivity";

    //本地SharedPreferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Handler handler;


    // 网络请求
    private Map<String, String> mapChallenges;
    private int limit = 0;
    /**
     * Paging values sent with every request: the request starts at offset 0 and asks for up to 500
     * challenges in one call.
     */
    private int size = 500;

    //userUid
    private String id;
    private String myName;



    //判断是否登录
    private boolean isLogin;

    private ListView mListView;
    private List<ChallengeInfo.ChallengesBean> mList;
    private MyAdapter adapter;

    private TextView mNoInfo;

    /**
     * These fields are overwritten for each row the adapter draws, and cName and cid for each tap.
     * Their values therefore belong only to the last row drawn or tapped.
     */
    private String challengeType, name, cName, cid, countNum;

    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_challenge_subject);

        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);

        initView();
        initEvent();
    }

    //界面控件设置
    private void initView() {
        TextView titleText = (TextView) this.findViewById(R.id.text_title);
        titleText.setText(getText(R.string.subject_title));

        mListView = (ListView) this.findViewById(R.id.challenge_subject);
        mNoInfo = (TextView) findViewById(R.id.challenges_no_info);
    }

    //点击事件
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty-string defaults mean a missing user id or name is sent or compared as "".
        id = preferences.getString("userID", "");
        myName = preferences.getString("username", "");
        isLogin = preferences.getBoolean("isLogin", false);

        // A new list replaces the old one on each resume. The adapter reads the outer mList, so
        // the notify below makes any attached adapter report the new, empty list at once.
        mList = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // When logged out, nothing is fetched and the list shown stays empty.
        if (isLogin) {
            mList.clear();
            postChallenges();
        }
    }

    //挑战列表
    private void postChallenges() {
        final String methodChallenges = "allChallenge";
        // The request sends the user id, the paging window and the method name "allChallenge";
        // getParams returns this map.
        mapChallenges = new HashMap<>();
        mapChallenges.put("uid", id);
        mapChallenges.put("limit", String.valueOf(limit));
        mapChallenges.put("size", String.valueOf(size));
        mapChallenges.put("method", methodChallenges);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("methollenges====", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status other than "0" only shows the server's "error" text, and
                            // the list stays empty.
                            if (object.getString("status").equals("0")) {

                                    //json数据解析
                                    JSONArray jsonArray = object.getJSONArray("challengeArr");
                                    Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                                    // An empty "challengeArr" shows the no-info label; otherwise
                                    // the label is hidden.
                                    if (jsonArray.length() == 0) {
                                        mNoInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        mNoInfo.setVisibility(View.GONE);
                                    }
                                    // Each element must carry all seven keys; note "InitiatorId"
                                    // starts with a capital I. A missing key throws JSONException
                                    // and stops the remaining rows.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ChallengeInfo.ChallengesBean challengesBean = new ChallengeInfo.ChallengesBean();
                                        challengesBean.setId(jsonObject.getString("id"));
                                        challengesBean.setChallengeType(jsonObject.getString("challengeType"));
                                        challengesBean.setInitiatorId(jsonObject.getString("InitiatorId"));
                                        challengesBean.setInitiatorName(jsonObject.getString("initiatorName"));
                                        challengesBean.setLongTime(jsonObject.getString("longTime"));
                                        challengesBean.setCount(jsonObject.getString("count"));
                                        challengesBean.setSurplusTime(jsonObject.getString("surplusTime"));
                                        mList.add(challengesBean);
                                    }

                                    // A new adapter is bound after every successful reply so the
                                    // ListView shows the filled mList.
                                    adapter = new MyAdapter(ChallengeSubjectActivity.this, mList);
                                    adapter.notifyDataSetChanged();
                                    mListView.setAdapter(adapter);
                            } else {
                                Toast.makeText(ChallengeSubjectActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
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
                return mapChallenges;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeSubjectActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * 挑战列表适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Only the context is kept; the rows always come from the activity's mList.
         */
        private MyAdapter(Context context, List<ChallengeInfo.ChallengesBean> list) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts come directly from the outer mList, so a list swapped in onResume is picked
            // up here.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_challenges_subject, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_challenges_style);
                holder.mTitle= (TextView) convertView.findViewById(R.id.tv_challenges_title);
                holder.mCount= (TextView) convertView.findViewById(R.id.tv_challenges_count);
                holder.mTime= (TextView) convertView.findViewById(R.id.tv_challenges_time);
                holder.ll_item= (LinearLayout) convertView.findViewById(R.id.item_challenges);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0) {
                final ChallengeInfo.ChallengesBean challengesBean = mList.get(position);

                // The row's values are copied into activity fields before use, so those fields
                // always hold the values of the last row drawn.
                challengeType = challengesBean.getChallengeType();
                name = challengesBean.getInitiatorName();
                countNum = challengesBean.getCount();
                time = challengesBean.getSurplusTime();

                // Only the exact text "daily speed" selects the speed icon and title; every other
                // type is shown as a distance challenge.
                if (challengeType.equals("daily speed")) {
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                    holder.mTitle.setText(getText(R.string.challenges_by_speed) + " " + name);
                } else {
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                    holder.mTitle.setText(getText(R.string.challenges_by_distance) + " " + name);
                }
                holder.mCount.setText(countNum);
                // surplusTime must be an integer string: Integer.parseInt throws
                // NumberFormatException otherwise. The number is formatted by
                // ChangeToHour.changeTomin before display.
                String myTime = ChangeToHour.changeTomin(Integer.parseInt(time));
                holder.mTime.setText(myTime);

                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cName = challengesBean.getInitiatorName();
                        Log.i("cName==", cName);
                        cid = challengesBean.getId();
                        Log.i("cidcid==", cid);

                        // Compares the initiator name with the stored user name. A match stores
                        // "00" under "inChallenge"; any other name stores "01".
                        if (cName.equals(myName)) {
                            editor.putString("inChallenge", "00");
                            editor.commit();
                        } else {
                            editor.putString("inChallenge", "01");
                            editor.commit();
                        }
                        // The ranking activity reads this same key as its challenge id, so it must
                        // be committed before the next screen resumes.
                        editor.putString("cidString", cid);
                        editor.commit();
                        // CLEAR_TOP returns to an existing ChallengeActivity in the task, if there
                        // is one, instead of stacking a new one.
                        startActivity(new Intent(ChallengeSubjectActivity.this, ChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    }
                });
            }
            return convertView;
        }

    }

    //对指定控件的容纳
    private static class ViewHolder {
        public ImageView img;
        public TextView mTitle;
        public TextView mCount;
        public TextView mTime;
        private LinearLayout ll_item;
    }

    @Override
    public void onClick(View view) {
        // Only top_back has this listener registered, so any click that reaches here closes the
        // screen.
        this.finish();
    }

}
