/*
 * Shows a friend's profile summary and a list of that friend's finished challenges. Each time the
 * screen resumes, it reads the speed unit and the friend id from shared preferences, resets the
 * distance and speed labels to zero in that unit and, when a network is up, sends two Volley POST
 * requests. One response fills the name, distance, speed and portrait, and the other refills
 * mList, which MyAdapter reads to build the ranking rows. ImageThread loads a bitmap on a worker
 * thread and hands it to a Handler to set on the view.
 */
package com.sylero.bbuho.friendsui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfoActivity extends Activity implements View.OnClickListener {

    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Handler handler;
    /**
     * Form fields for the profile request; rebuilt on every call and handed to Volley through
     * getParams.
     */
    private Map<String, String> mapTopInfo; //顶部信息
    private Map<String, String> mapMyRanking; //排名
    private String picture_path;
    private CircleImageView mLogoIv;
    private TextView mAdressTv, mNameTv, mAvgSpeedTv, mODOTv, mTimeTv,mNoInfo;
    private ListView mListView;
    private MyAdapter adapter;
    private List<ChallengeInfo.MyRanking> mList;
    private String mUnit;
    /**
     * Sent as the paging fields of the challenge request, so one request asks for up to 500
     * entries starting at offset 0.
     */
    private int limit=0,size=500;

    //换算英里
    private double ratioNum = 1;

    /**
     * Read from the "friendId" preference in onResume and sent as "id" or "uid" in both requests.
     */
    private String uId;//好友id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        //替换当前界面颜色
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        mNameTv = (TextView) findViewById(R.id.friends_info_name);
        mAdressTv = (TextView) findViewById(R.id.friends_info_address);
        mODOTv = (TextView) findViewById(R.id.friends_info_odo);
        mTimeTv = (TextView) findViewById(R.id.friends_info_time);
        mAvgSpeedTv = (TextView) findViewById(R.id.friends_info_avgspeed);
        mLogoIv = (CircleImageView) findViewById(R.id.friends_info_logo);
        mListView = (ListView) findViewById(R.id.ranking_listView);
        mNoInfo = (TextView) findViewById(R.id.no_ranking);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        // Created once and shared with MyAdapter, which reads this field directly; it is cleared
        // before each new ranking request.
        mList = new ArrayList<ChallengeInfo.MyRanking>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so a unit changed elsewhere takes effect when the
        // user comes back to this screen.
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        uId = preferences.getString("friendId","");
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkInfo = cm.getActiveNetworkInfo();
        //底部文字
        //英里换算
        if (mUnit.equals("KPH")) {
            // Any unit value other than exactly "KPH" selects miles: ratioNum becomes 0.6 and the
            // zero placeholders show miles and mph until the profile response replaces them.
            ratioNum = 1;
            mODOTv.setText("0.0(km)");
            mAvgSpeedTv.setText("0.0(km/h)");
        }else {
            ratioNum = 0.6;
            mODOTv.setText("0.0(miles)");
            mAvgSpeedTv.setText("0.0(mph)");
        }
        //获取头部
        if (networkInfo != null && networkInfo.isAvailable()) {
            // Both requests go out only when an active network reports itself available; otherwise
            // a toast appears and the zero placeholders stay.
            postShowValue();
            // Clearing first means the rows appended by the ranking response replace those from an
            // earlier resume instead of adding to them.
            mList.clear();
            postMyRanking();
        } else {
            Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
        }
    }

    //头部信息
    private void postShowValue() {
        mapTopInfo = new HashMap<String, String>();
        String url = "https://www.app-server.example/api/Model/user.php";
        String getTopInfo = "getTopInfo";
        mapTopInfo.put("id", uId);
        mapTopInfo.put("method", getTopInfo);
        // Volley delivers this callback on the main thread, which is why it can set the views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("forget_s===", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // Only status "0" updates the views; any other status leaves the placeholders
                    // without a message, unlike the ranking request.
                    if (status.equals("0")) {
                        mNameTv.setText(object.getString("nickName"));
                        if (mUnit.equals("KPH")) {
                            // Scales totalMileage by ratioNum and divides by 1000; for example
                            // 5000 gives 5000 × 1 / 1000 = 5.0, shown as "5.0(km)".
                            float odo = (float) (Double.parseDouble(object.getString("totalMileage")) * ratioNum / 1000);
                            mODOTv.setText(String.format("%.1f", odo)+"(km)");
                            // The topSpeed value, times ratioNum and 3.6, is what the avgspeed
                            // label shows; 10 gives 10 × 1 × 3.6 = 36.0 km/h.
                            float topSpeed = (float) (Double.parseDouble(object.getString("topSpeed")) * ratioNum * 3.6);
                            mAvgSpeedTv.setText(String.format("%.1f",topSpeed)+"(km/h)");
                        }else {
                            float odo = (float) (Double.parseDouble(object.getString("totalMileage")) * ratioNum / 1000);
                            mODOTv.setText(String.format("%.1f", odo)+"(miles)");
                            // In miles, 5000 mileage gives 5000 × 0.6 / 1000 = 3.0 miles and a
                            // topSpeed of 10 gives 10 × 0.6 × 3.6 = 21.6 mph.
                            float topSpeed = (float) (Double.parseDouble(object.getString("topSpeed")) * ratioNum * 3.6);
                            mAvgSpeedTv.setText(String.format("%.1f",topSpeed)+"(mph)");
                        }
                        //图片网络接口
                        picture_path = object.getString("portraitUrl");
                        // The add_friends_logo image shows while the portrait loads and if it
                        // fails; the image is cached in memory and on disk, and RGB_565 uses two
                        // bytes per pixel instead of four.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.add_friends_logo)
                                .showImageOnFail(R.mipmap.add_friends_logo)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        // portraitUrl holds only a path, which is appended to a fixed host before
                        // loading.
                        ImageLoader.getInstance().displayImage("http://www.app-server.example/" + picture_path, mLogoIv, options);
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
                // Volley calls getParams when it encodes the form body, so it sends the map built
                // just before the request was queued.
                return mapTopInfo;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    //底部排名列表
    private void postMyRanking() {
        mapMyRanking = new HashMap<String, String>();
        String url = "https://www.app-server.example/api/Model/challenge.php";
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit", String.valueOf(limit));
        mapMyRanking.put("size", String.valueOf(size));
        mapMyRanking.put("method", "allEndChallenge");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("allEndChallenge====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("challengeArr");
                        // The "no ranking" hint is visible only when the server returns an empty
                        // challengeArr.
                        if (jsonArray.length()==0){
                            mNoInfo.setVisibility(View.VISIBLE);
                        }else {
                            mNoInfo.setVisibility(View.GONE);
                        }
                        // Each array entry becomes one MyRanking holding name, type, creation time
                        // and ranking, appended to mList in server order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ChallengeInfo.MyRanking rankingInfo = new ChallengeInfo.MyRanking();
                            rankingInfo.setName(jsonObject.getString("initiatorName"));
                            rankingInfo.setChallengeType(jsonObject.getString("challengeType"));
                            rankingInfo.setCreateTime(jsonObject.getString("createTime"));
                            rankingInfo.setRanking(jsonObject.getString("ranking"));
                            mList.add(rankingInfo);
                        }
                        // A new adapter is set on every response; it takes its row count and rows
                        // from the activity's mList.
                        adapter = new MyAdapter(FriendsInfoActivity.this,mList);
                        adapter.notifyDataSetChanged();
                        mListView.setAdapter(adapter);
                    }else {
                        // A non-zero status shows the server's "error" text; if that key is
                        // absent, getString throws and the catch below only logs it.
                        Toast.makeText(FriendsInfoActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                return mapMyRanking;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Adapts the activity's mList into ranking rows; rows are inflated from item_my_ranking_list
     * and reused through ViewHolder tags.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> mList) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer activity's mList, so the count follows whatever that list holds when
            // the ListView asks.
            return mList.size();//返回数组的长度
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // 观察上一个Item的布局view是否为空
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // found once and stored in the tag, so later reuse skips findViewById.
            if (convertView == null) {
                // 动态加载卡片布局文件
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_my_ranking_list, null);
                // 保存关键控件的引用
                holder.img = (ImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.item_rank_bg = (ImageView) convertView.findViewById(R.id.item_rank_bg);
                holder.itemName = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.itemTime = (TextView) convertView.findViewById(R.id.ranking_item_time);
                holder.itemRank = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.rankingItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);
                // 为该卡片View设置暗标识
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();//根据存储的游标查找相应的
            }
            if (position >= 0) {
                ChallengeInfo.MyRanking myRanking = mList.get(position);
                String rankStyle = myRanking.getChallengeType();//挑战类型
                String rankName = myRanking.getName();//挑战人姓名
                String rankTime = myRanking.getCreateTime();//挑战的时间
                // createTime is read as seconds and multiplied by 1000 for milliseconds, e.g.
                // 1500000000 becomes 1500000000000; a non-numeric value makes parseLong throw
                // here.
                long time = Long.parseLong(rankTime)*1000;
                String rank = myRanking.getRanking();//排名
                //根据挑战类型显示文字和图标
                if (rankStyle.equals("daily distance")){
                    holder.itemName.setText(getText(R.string.challenge_by_distance)+" of "+rankName);
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                }else {
                    holder.itemName.setText(getText(R.string.challenge_by_speed)+" of "+rankName);
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                }
                //排名-时间-类型(按距离-按速度直接图片)-按距离-用户名
                holder.itemTime.setText(getText(R.string.profile_birthday)+" "+ DensityUtil.getDateToString(time));
                //加入不能为空的判断
                if (rank.equals("null")){
                    // org.json returns the text "null" for a JSON null, and in that case the row
                    // shows "2" as its rank.
                    holder.itemRank.setText("2");
                }else {
                    holder.itemRank.setText(rank);
                }
                //根据排名显示相应的颜色切换，背景
                if (rank.equals("1")){
                    // For rank "1" the number is drawn in a transparent colour so only the
                    // ranking_one badge is visible; every other rank, including the "null" case,
                    // gets black text on the normal badge.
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

    /**
     * Static, so it keeps no reference to the activity; it only caches a row's child views.
     */
    private static class ViewHolder {
        public ImageView img;
        public TextView itemName;
        public TextView itemTime;
        public TextView itemRank;//名次
        public LinearLayout rankingItem;
        public ImageView item_rank_bg; //背景
    }

    /**
     * Downloads an image on its own thread and posts the decoded bitmap to the given Handler, so
     * the view is updated on that Handler's thread.
     */
    public class ImageThread extends Thread {
        String url;
        Handler handler;
        ImageView imageView;

        public ImageThread(String url, Handler handler, ImageView imageView) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            Log.i("img_url==", url);
        }

        @Override
        public void run() {
            // For this one fixed address, the more_info_user image is set from this thread and
            // nothing is downloaded.
            if (url.equals("http://www.other-server.example/")) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                Bitmap bitmap;
                try {
                    URL myUrl = new URL(url);
                    // openStream blocks this worker thread until the whole stream is read; an
                    // IOException is only logged and leaves the view unchanged.
                    bitmap = BitmapFactory.decodeStream(myUrl.openStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This thread was created without a Runnable, so Thread.run does nothing here.
            super.run();
        }
    }
}
