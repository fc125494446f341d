/*
 * Shows the logged-in user's finished challenges in a pull-to-refresh list, loaded with a Volley
 * form POST, and lets the user open a challenge's ranking by tapping a row or delete it by
 * long-pressing. onCreateView keeps the inflated layout in rootView, then onViewCreated runs
 * initView to find the views and initEvent to read the login state and start the first fetch. The
 * single mList is shared by the adapter, the fetch response, the delayed refresh handler and the
 * delete response. postMyRanking only appends, so every caller clears mList first.
 */
package com.sylero.bbuho.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.sylero.bbuho.challenge.ChallengeRankingActivity;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private List<ChallengeInfo.MyRanking> mList;
    private ListView mListView;
    private TextView mNoInfo, mNoLogin;
    private MySwipeRefreshLayout mSwipeLayout;
    private MyAdapter adapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isLogin;
    private String uId, myName, token, deleteId, tipsStyle;
    /**
     * Sent as the limit and size paging parameters of each fetch: limit 0 and size 500, which
     * nothing in this class changes.
     */
    private int limit=0, size=500;
    private Map<String, String> mapMyRanking, mapDelete;
    /**
     * Message code that onRefresh posts with a delay and the handler below matches.
     */
    private static final int REFRESH_COMPLETE=0X110;
    /**
     * Receives the REFRESH_COMPLETE message about two seconds after a pull. It clears the list,
     * queues a new fetch and stops the spinner right away, so the spinner ends before the response
     * arrives.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case REFRESH_COMPLETE:
                    // isLogin is read only once, in initEvent, so a login made after this view was
                    // created is not seen here.
                    if(isLogin){
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postMyRanking();
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in a field because initView and the response handlers look up views on it later.
        rootView = inflater.inflate(R.layout.fragment_history_record, container, false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initEvent uses mSwipeLayout, mListView and mNoLogin.
        initView();
        initEvent();
    }
    private void initView(){
        mListView=(ListView) rootView.findViewById(R.id.ranking_listView);
        mNoInfo=(TextView)rootView.findViewById(R.id.no_ranking);
        mNoLogin=(TextView)rootView.findViewById(R.id.no_login);
        mSwipeLayout=(MySwipeRefreshLayout)rootView.findViewById(R.id.id_swipe_ly);
        // The refresh spinner cycles through these four colors.
        mSwipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light)
        );
    }

    private void initEvent(){
        // The editor created here is reused by the row click handler to store the chosen challenge
        // before the ranking screen opens.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        mSwipeLayout.setOnRefreshListener(this);

        // mList is created before the adapter, which reads this field directly. The ListView gets
        // the adapter only after a non-empty response.
        mList=new ArrayList<>();
        adapter=new MyAdapter(getActivity(),mList);

        // Missing keys fall back to false or empty strings, so a user who never logged in takes
        // the else branch.
        isLogin= preferences.getBoolean("isLogin", false);
        uId= preferences.getString("userID","");
        token= preferences.getString("token","");
        myName= preferences.getString("username","");

        // Logged in: hide the login hint and load the list. Otherwise hide every hint and the
        // click_info view, then show the not-logged-in dialog.
        if(isLogin) {
            mNoLogin.setVisibility(View.GONE);
            mList.clear();
            adapter.notifyDataSetChanged();
            postMyRanking();
        }else{
            mNoInfo.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.GONE);
            rootView.findViewById(R.id.click_info).setVisibility(View.GONE);
            tipsStyle = "noLogin";
            showTipsDialog(tipsStyle);
        }
        // Pull-to-refresh is only allowed while the list is scrolled to the top
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 whenever the first row is at least partly visible, and
                // also when the list is empty, so refresh stays enabled with no rows.
                if (firstVisibleItem == 0) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * getCount and getItem read the fragment's mList, so any change to that list shows up after
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> mListN) {
            mInflater = LayoutInflater.from(context);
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
            // The row id is the position itself, so ids shift when the list is cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Its child views are
            // cached in a ViewHolder tag, so later binds skip the findViewById calls.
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

            if (position >= 0) {
                final ChallengeInfo.MyRanking myRanking = mList.get(position);
                String rankStyle = myRanking.getChallengeType();
                String rankName = myRanking.getName();
                String rankTime = myRanking.getCreateTime();
                // createTime must be a numeric string of seconds. For example "1500000000" becomes
                // 1500000000000 ms. Anything non-numeric throws NumberFormatException out of
                // getView.
                long time = Long.parseLong(rankTime) * 1000;
                String rank = myRanking.getRanking();
                // Only the exact type "daily distance" gets the distance label and icon. Every
                // other value, including null text, falls through to the speed label and icon.
                if (rankStyle.equals("daily distance")) {
                    holder.itemName.setText(getText(R.string.challenge_by_distance)+" of "  + rankName);
                    holder.img.setImageResource(R.mipmap.challenges_distant);
                } else {
                    holder.itemName.setText(getText(R.string.challenge_by_speed)+" of "  + rankName);
                    holder.img.setImageResource(R.mipmap.challenges_speed);
                }
                holder.itemTime.setText(getText(R.string.profile_birthday)+" "  + DensityUtil.getDateToString(time));
                // A JSON null ranking reaches here as the string "null" from getString and is
                // displayed as "2".
                if(rank.equals("null")){
                    holder.itemRank.setText("2");
                }else {
                    holder.itemRank.setText(rank);
                }
                // Both branches set the text color and the background, so a recycled row that last
                // showed rank 1 does not keep the transparent text and trophy image.
                if(rank.equals("1")) {
                    holder.itemRank.setTextColor(getResources().getColor(R.color.transparent));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_one);
                }else {
                    holder.itemRank.setTextColor(getResources().getColor(R.color.text_black));
                    holder.item_rank_bg.setImageResource(R.mipmap.ranking_normal);
                }
                // Both listeners are set again on every bind so a recycled row acts on the item
                // now at this position, not the one it showed before.
                holder.rankingItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The challenge id is also kept in the deleteId field before the confirm
                        // dialog opens.
                        deleteId = myRanking.getCid();
                        showDeleteChallenge(deleteId);
                        return true;
                    }
                });
                holder.rankingItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cName = myRanking.getName();
                        Log.i("cName==",cName);
                        String cid = myRanking.getCid();
                        Log.i("cidcid==",cid);
                        // "00" is stored when the challenge's initiator name equals the logged-in
                        // username, and "01" otherwise.
                        if (cName.equals(myName)) {
                            editor.putString("inChallenge", "00");
                            editor.commit();
                        }else {
                            editor.putString("inChallenge", "01");
                            editor.commit();
                        }
                        // commit writes synchronously, so in_progress and cidString are stored
                        // before the ranking activity starts.
                        editor.putBoolean("in_progress", false);
                        editor.putString("cidString", cid);
                        editor.commit();
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a ChallengeRankingActivity is already
                        // in the task, the activities above it are cleared instead of stacking
                        // another copy.
                        startActivity(new Intent(getActivity(), ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Holds one row's child views, stored as the row's tag by getView.
     */
    private static class ViewHolder {
        public ImageView img;
        public ImageView item_rank_bg;
        public TextView itemName, itemTime, itemRank;
        public LinearLayout rankingItem;
    }

    /**
     * Posts uid, limit, size and method as form fields. On status "0" it appends each challengeArr
     * entry to mList, so callers must clear the list first to avoid duplicates.
     */
    private void postMyRanking(){
        String method = "allEndChallenge";
        String url = "https://www.challenge-server.example/app/Model/challenge.php";

        mapMyRanking = new HashMap<>();
        mapMyRanking.put("uid", uId);
        mapMyRanking.put("limit", String.valueOf(limit));
        mapMyRanking.put("size", String.valueOf(size));
        mapMyRanking.put("method", method);

        // The anonymous subclass supplies the form body through getParams, returning the map built
        // above.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("allEndChallenge====", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Any status other than "0" shows the server's error text as a toast
                            // and leaves the list untouched.
                            if(status.equals("0")){
                                JSONArray jsonArray = object.getJSONArray("challengeArr");
                                // An empty array shows the no-ranking hint. click_info is hidden
                                // in both branches.
                                if(jsonArray.length() == 0){
                                    mNoInfo.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.click_info).setVisibility(View.GONE);
                                }else{
                                    mNoInfo.setVisibility(View.GONE);
                                    rootView.findViewById(R.id.click_info).setVisibility(View.GONE);
                                    // Every field is read with getString, so a missing key throws
                                    // JSONException. The rows parsed before it stay in mList, but
                                    // the adapter is not notified.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ChallengeInfo.MyRanking messagesInfo = new ChallengeInfo.MyRanking();
                                        messagesInfo.setName(jsonObject.getString("initiatorName"));
                                        messagesInfo.setCid(jsonObject.getString("id"));
                                        messagesInfo.setChallengeType(jsonObject.getString("challengeType"));
                                        messagesInfo.setCreateTime(jsonObject.getString("createTime"));
                                        messagesInfo.setRanking(jsonObject.getString("ranking"));

                                        mList.add(messagesInfo);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // The adapter is attached here, after the first non-empty
                                    // response. Until then the ListView has none, even while mList
                                    // is empty.
                                    mListView.setAdapter(adapter);
                                }
                            }else {
                                Toast.makeText(getActivity(),object.getString("error"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged. The list and the hints stay as they
                            // were.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and server errors are only logged, with no message to the user.
                        Log.e("volleyerror", "erro2");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMyRanking;
            }
        };
        // Volley delivers the listeners on the main thread, so they can touch views and mList
        // directly.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    /*
    *  下拉刷新
     */
    @Override
    public void onRefresh() {
        // Logged in: hide the empty hint and post the refresh message 2000 ms later. Not logged
        // in: stop the spinner at once, since there is nothing to load.
        if(isLogin){
            mNoInfo.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE,2000);
        }else{
            mSwipeLayout.setRefreshing(false);
        }
    }
    /**
     * "noLogin" selects the login-required text. Any other string shows the no-history text. Only
     * the OK button closes the dialog because outside touches are ignored.
     */
    private void showTipsDialog(String str){
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View vv = inflater.inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(vv);
        if(str.equals("noLogin")){
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        }else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_history_record));

        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * A confirm dialog for deleting one challenge. Cancel just closes it, and OK queues the delete
     * request before closing.
     */
    private void showDeleteChallenge(final String deleteId){
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View vv = inflater.inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(vv);
        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(getText(R.string.challenge_delete));
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postDelete(deleteId);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Posts cid, token and method. Only status "0" triggers the reload and the success toast.
     * Other statuses, parse errors and network errors leave the list unchanged.
     */
    private void postDelete(String deleteid) {
        String method = "deleteChallenge";
        String url = "https://www.challenge-server.example/app/Model/challenge.php";
        mapDelete = new HashMap<>();
        mapDelete.put("cid", deleteid);
        mapDelete.put("token", token);
        mapDelete.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("postQuit_s===", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                // Cleared before the reload because postMyRanking appends to mList
                                // rather than replacing it.
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                postMyRanking();
                                Toast.makeText(getActivity(), R.string.challenge_delete_succeed, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other exception from the handler, such as the toast after the
                            // fragment has detached, is caught and logged instead of crashing.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed delete request is only logged, and the row stays in the list.
                        Log.e("volleyerror", "erro2");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapDelete;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }
}
