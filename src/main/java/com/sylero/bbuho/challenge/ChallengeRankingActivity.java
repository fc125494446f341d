/*
 * Shows the ranking of one challenge. The challenge id and the login flag are read from shared
 * preferences on every resume, and each resume starts a Volley POST. The JSON reply is parsed into
 * RankingBean rows in mList, and the inner adapter renders those rows. The speed-unit preference,
 * read once in initEvent, sets the conversion factor num and the unit labels used when scores are
 * formatted. Tapping a row saves that player's id to preferences before opening ChallengeActivity,
 * so the next screen can read which player was chosen.
 */
package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the two top-bar buttons itself; each list row gets its own click listener in
 * the adapter.
 */
public class ChallengeRankingActivity extends Activity implements View.OnClickListener {

    //本地SharedPreferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Handler handler;

    // 网络请求
    private Map<String, String> mapChallengeRanking;
    /**
     * Multiplier applied to every displayed score: 1 when the unit preference is "KPH", 0.6 for
     * any other value.
     */
    private double num = 1;
    private int limit = 0;
    private int size = 10;

    /**
     * Challenge id sent as "cid"; it is reloaded from the "cidString" preference on each resume,
     * so it follows whatever challenge was last stored there.
     */
    private String cId;

    //判断登录
    private boolean isLogin;

    private ListView mListView;
    private List<ChallengeInfo.RankingBean> mList;
    private MyAdapter adapter;

    private TextView mNoInfo;

    /**
     * The adapter writes picture_path for each row it draws; the server response sets
     * challengeType, which selects speed or distance formatting for every row.
     */
    private String picture_path, mUnit,challengeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_challenge_ranking);

        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);

        // Registers the activity with the application-wide list kept by MyApplication.
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    //界面控件设置
    private void initView() {
        TextView titleText = (TextView) this.findViewById(R.id.text_title);
        titleText.setText(getText(R.string.challenge_ranking_title));
        ImageView info = (ImageView) this.findViewById(R.id.top_info);
        info.setImageResource(R.mipmap.challenging_info);
        ((TextView) findViewById(R.id.top_info_tv)).setText(getText(R.string.challenge_title));

        mListView = (ListView) this.findViewById(R.id.challenge_ranking);
        mNoInfo = (TextView) findViewById(R.id.challenge_no_ranking);
    }

    //点击事件
    private void initEvent() {
        // Uses the shared preferences instance from MyApplication, so initEvent must run before
        // onResume touches preferences.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        // 设置速度单位
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        // A missing preference falls back to "KPH", so the default is the factor 1 with km-based
        // labels.
        if (mUnit.equals("KPH")) {
            num = 1;
        } else {
            num = 0.6;
        }

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_info).setOnClickListener(this);
        handler = new Handler();
        mList = new ArrayList<>();
        // The adapter reads the activity's mList directly rather than the list argument, so
        // clearing or refilling mList changes what it reports.
        adapter = new MyAdapter(this, mList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login state and challenge id are re-read here so that changes made on other screens
        // apply when the user returns.
        isLogin = preferences.getBoolean("isLogin", false);
        cId = preferences.getString("cidString", "");
        if (isLogin) {
            // Clearing before the request stops a second resume from appending the same rows
            // twice; without login nothing is cleared or fetched.
            mList.clear();
            adapter.notifyDataSetChanged();
            postChallengeRanking();
        }
    }

    //挑战排名
    private void postChallengeRanking() {
        final String method = "challengeScore";
        mapChallengeRanking = new HashMap<>();
        // Only the challenge id and the method name are sent; getParams returns this map when
        // Volley builds the form body.
        mapChallengeRanking.put("cid", cId);
        mapChallengeRanking.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.app-server.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("challengeScore====", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any status other than "0" shows the server's "error" text as a
                            // toast, and the list stays empty.
                            if (object.getString("status").equals("0")) {

                                    //json数据解析
                                    JSONArray jsonArray = object.getJSONArray("userArr");
                                    // An empty "userArr" shows the no-ranking label; challengeType
                                    // is read only when there is at least one row.
                                    if (jsonArray.length() == 0) {
                                        mNoInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        mNoInfo.setVisibility(View.GONE);
                                        challengeType = object.getString("challengeType");
                                    }
                                    // Each array element must contain all six keys; a missing one
                                    // throws JSONException, which drops every remaining row.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ChallengeInfo.RankingBean rankingBean = new ChallengeInfo.RankingBean();
                                        rankingBean.setNickName(jsonObject.getString("nickName"));
                                        rankingBean.setId(jsonObject.getString("id"));
                                        rankingBean.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                        rankingBean.setScore(jsonObject.getString("score"));
                                        rankingBean.setCarNumber(jsonObject.getString("carNumber"));
                                        rankingBean.setRanking(jsonObject.getString("ranking"));
                                        mList.add(rankingBean);
                                    }

                                    // A new adapter is built and attached on every successful
                                    // reply; it still reads the same mList.
                                    adapter = new MyAdapter(ChallengeRankingActivity.this, mList);
                                    adapter.notifyDataSetChanged();
                                    mListView.setAdapter(adapter);

                            } else {
                                Toast.makeText(ChallengeRankingActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                // Returns the map built for this request, so each request posts the cid that was
                // current when it was made.
                return mapChallengeRanking;
            }
        };
        // Queues the request on the app-wide Volley queue; the reply arrives later on the listener
        // above.
        VolleySingleton.getVolleySingleton(ChallengeRankingActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * 排行榜适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Only the context is used here; the list parameter is never stored.
         */
        private MyAdapter(Context context, List<ChallengeInfo.RankingBean> list) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts come straight from the outer mList, so the row count is whatever that list
            // holds when the ListView asks.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses the inflated row and its cached child views whenever the ListView passes back
            // a recycled convertView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_ranking_list, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.item_rank_bg = (ImageView) convertView.findViewById(R.id.item_rank_bg);
                holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.itemCar = (TextView) convertView.findViewById(R.id.ranking_item_car);
                holder.itemValue = (TextView) convertView.findViewById(R.id.ranking_item_value);
                holder.itemRank = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.rankingItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0) {
                final ChallengeInfo.RankingBean rankingBean = mList.get(position);
                picture_path = rankingBean.getPortraitUrl();
                //显示圆形头像
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo) // resource or drawable
                        .showImageOnFail(R.mipmap.add_friends_logo) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The portrait path from the server is relative and is appended to the server
                // root. The placeholder image shows while loading and if loading fails, and
                // results are cached in memory and on disk.
                ImageLoader.getInstance().displayImage("http://www.app-server.example/" + picture_path, holder.img, options);

                //name
                String nickName = rankingBean.getNickName();
                //car
                String carNumber = rankingBean.getCarNumber();
                // value
                String score = rankingBean.getScore();
                // ranking
                String rank = rankingBean.getRanking();

                holder.itemName.setText(nickName);

                // A "daily speed" score is multiplied by 3.6, which turns metres per second into
                // km/h, and then by num. Example: "10" gives 36.0 km/h, or 36 × 0.6 = 21.6 mph.
                if(challengeType.equals("daily speed")) {
                    if (mUnit.equals("KPH")) {
                        holder.itemValue.setText(String.format("%.1f",Double.valueOf(score) * 3.6f * num) + " "+ "km/h");

                    }else {
                        holder.itemValue.setText(String.format("%.1f",Double.valueOf(score) * 3.6f * num) + " "+ "mph");
                    }
                }else {
                    if (mUnit.equals("KPH")) {
                        // Any other challenge type is treated as a distance in metres: score /
                        // 1000 × num. Example: "12500" gives 12.5 km, or 7.5 miles.
                        holder.itemValue.setText(String.format("%.1f",Double.valueOf(score) / 1000 * num) + " "+ "km");

                    }else {
                        holder.itemValue.setText(String.format("%.1f",Double.valueOf(score) / 1000 * num) + " "+ "miles");
                    }
                }

                // A JSON null read with getString arrives as the text "null", so in that case the
                // app name resource is shown instead.
                if (carNumber.equals("null")) {
                    holder.itemCar.setText(getText(R.string.my_app_name));
                }else {
                    holder.itemCar.setText(carNumber);
                }

                // Rank "1" uses the dedicated badge image and hides the number by making the text
                // transparent; a recycled view may still hold an old number, but it stays
                // invisible.
                if (rank.equals("1")) {
                    holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                }else {
                    holder.itemRank.setText(rank);
                    holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                }

                holder.rankingItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen player's id is stored under "playerUid" and committed before
                        // the next activity starts, so that activity can read it.
                        editor.putString("playerUid", rankingBean.getId());
                        editor.commit();
                        // CLEAR_TOP brings back an existing ChallengeActivity in the task, if
                        // there is one, instead of stacking another copy.
                        startActivity(new Intent(ChallengeRankingActivity.this, ChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }
            return convertView;
        }

    }

    //对指定控件的容纳
    private static class ViewHolder {
        public CircleImageView img;
        public ImageView item_rank_bg;
        public TextView itemName;
        public TextView itemCar;
        public TextView itemValue;
        public TextView itemRank;
        public LinearLayout rankingItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only top_back and top_info have this listener registered, so these are the only two
            // cases.
            case R.id.top_back:
                this.finish();
                break;
            case R.id.top_info:
                // The info button also returns to ChallengeActivity with CLEAR_TOP, but unlike a
                // row tap it does not change "playerUid".
                startActivity(new Intent(this,ChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

}
