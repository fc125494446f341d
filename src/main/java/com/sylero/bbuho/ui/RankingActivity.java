/*
 * Lists the logged-in user's finished challenges with their placing. Each onResume reads the login
 * flag and user id from the shared preferences and, if logged in, clears mList and posts a form
 * request through the Volley queue. The response listener parses challengeArr into
 * ChallengeInfo.MyRanking items, appends them to mList and installs a new MyAdapter, which reads
 * that same mList for its rows. When the user is not logged in, nothing is requested and the list
 * keeps whatever it last showed.
 */
package com.sylero.bbuho.ui;

import android.app.Activity;
import android.content.Context;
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
import com.sylero.bbuho.utils.DensityUtil;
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

/**
 * 我的排名页
 */
public class RankingActivity extends Activity implements View.OnClickListener {

    private static boolean D = false;

    private ListView mListView;
    private Handler handler;
    private Map<String, String> mapMyRanking;
    private List<ChallengeInfo.MyRanking> mList;
    /**
     * These are never changed, so every request sends limit 0 and size 500.
     */
    private int limit = 0;
    private int size = 500;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String uId;
    private boolean isLogin;
    private MyAdapter adapter;

    private String picture_path;
    private TextView mNoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);

        initView();
        initEvent();

    }

    private void initView() {
        /** 标题 */
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.ranking_title));

        mListView = (ListView) findViewById(R.id.ranking_listView);
        mNoInfo = (TextView) findViewById(R.id.no_ranking);
    }

    /**
     * Preferences and mList are set up here in onCreate, before onResume first reads them.
     */
    private void initEvent() {
            preferences = MyApplication.preferences;
           editor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        handler = new Handler();
        mList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLogin = preferences.getBoolean("isLogin", false);
        uId = preferences.getString("userID", "");

        // Clearing before posting keeps repeated resumes from appending duplicate rows; the
        // empty-state text is updated only when the response arrives.
        if (isLogin) { // 检测是否登陆
            mList.clear();
            postMyRanking();
        }
    }

    private void postMyRanking() {
        String method = "allEndChallenge";
        // Rebuilt for each request and returned by getParams, so the POST body carries uid, limit,
        // size and method as form fields.
        mapMyRanking = new HashMap<>();
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit", String.valueOf(limit));
        mapMyRanking.put("size", String.valueOf(size));
        mapMyRanking.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.sample-host.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    if (D) Log.i("allEndChallenge====", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Only status "0" is parsed; any other status shows the server's error
                            // text in a toast. A JSON exception is only printed, so rows added
                            // before it stay in mList without a new adapter.
                            if (status.equals("0")) {
                                JSONArray jsonArray = object.getJSONArray("challengeArr");
                                if (jsonArray.length() == 0) {
                                    mNoInfo.setVisibility(View.VISIBLE);
                                }else {
                                    mNoInfo.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    ChallengeInfo.MyRanking rankingInfo = new ChallengeInfo.MyRanking();
                                    rankingInfo.setName(jsonObject.getString("initiatorName"));
                                    rankingInfo.setChallengeType(jsonObject.getString("challengeType"));
                                    rankingInfo.setCreateTime(jsonObject.getString("createTime"));
                                    rankingInfo.setRanking(jsonObject.getString("ranking"));
                                    mList.add(rankingInfo);

                                }
                                    // A fresh adapter is set after each successful response; it
                                    // draws its rows from mList, so it shows the items just
                                    // appended.
                                    adapter = new MyAdapter(RankingActivity.this, mList);
                                    adapter.notifyDataSetChanged();
                                    mListView.setAdapter(adapter);

                            } else {
                                Toast.makeText(RankingActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, and the screen keeps its current rows.
                Log.e("volleyerror", "erro2");
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMyRanking;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Builds one row per entry of the activity's mList, reusing row views through ViewHolder tags.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> mList) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle, and its child views are
            // cached in a ViewHolder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_my_ranking_list, null);
                holder.img = (ImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.item_rank_bg = (ImageView) convertView.findViewById(R.id.item_rank_bg);
                holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.ranking_item_time);
                holder.itemRank = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.rankingItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            if(position>=0){

                ChallengeInfo.MyRanking myRanking = mList.get(position);

                String rankStyle = myRanking.getChallengeType();
                String rankName = myRanking.getName();
                String rankTime = myRanking.getCreateTime();
                // createTime is read as decimal seconds and multiplied by 1000 to give
                // milliseconds for DensityUtil.getDateToString. A non-numeric string throws
                // NumberFormatException here.
                long time = Long.parseLong(rankTime) * 1000;//时间戳
                String rank = myRanking.getRanking();

                //挑战类型
                if (rankStyle.equals("daily distance")){
                    holder.itemName.setText(getText(R.string.challenge_by_distance) +" of "+ rankName);
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                }else {
                    holder.itemName.setText(getText(R.string.challenge_by_speed) +" of "+ rankName);
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                }
                //挑战时间
                holder.itemTime.setText(getText(R.string.profile_birthday) + " " + DensityUtil.getDateToString(time));

                //名次
                if (rank.equals("null")){ //未知名次,显示排名第二
                    holder.itemRank.setText("2");
                }else {
                    holder.itemRank.setText(rank);
                }

                // This test uses the raw rank, so an entry of "null" shows "2" but keeps the
                // normal background. Only rank "1" gets ranking_one with transparent text, which
                // hides the number over that image.
                if (rank.equals("1")){//第一名显示不同背景
                    holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                }else {
                    holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                }

            }

            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView img;
        public TextView itemName;
        public TextView itemTime;
        public TextView itemRank;
        public LinearLayout rankingItem;
        public ImageView item_rank_bg;

    }
}
