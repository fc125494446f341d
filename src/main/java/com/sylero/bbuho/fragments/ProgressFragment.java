/*
 * Shows the logged-in user's challenges in a pull-to-refresh list and opens a ranking screen for
 * the one tapped. When the view is created, the user id, name and login flag are read from shared
 * preferences. If the user is logged in, a Volley form POST is sent and the JSON reply fills
 * mList, which the inner adapter draws. Otherwise a dialog is shown. A pull on the list posts a
 * delayed message to mHandler, which clears mList and sends the request again. Tapping a row
 * writes the challenge id and the user's role to preferences before the ranking activity starts.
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
import android.view.animation.Animation;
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
import com.sylero.bbuho.utils.ChangeToHour;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "HistoryFragment";
    private View rootView;
    private List<ChallengeInfo.ChallengesBean> mList; //挑战列表
    private ListView mListView;
    private MyAdapter adapter;
    private Animation operatingAnim;
    /**
     * Form fields for the challenge request; rebuilt on every postChallenges call and handed to
     * Volley through getParams.
     */
    private Map<String, String> mapChallenges;
    private TextView mNoLogin;
    /**
     * Set only in initEvent, so the refresh paths keep the login state read when the view was
     * created.
     */
    private boolean isLogin;
    private String id;
    private String myName; //本人名字
    private String name; //挑战发起者名字
    private String challengeType;  //挑战种类
    /**
     * Like name and challengeType, time and countNum are scratch values that getView overwrites
     * for each row, so they only hold the last drawn row's data.
     */
    private String time;
    private String countNum;
    private String tipsStyle;
    private TextView mNoInfo;
    private Handler handler;

    //为避免载入所有的挑战记录，定义limit size
    private int limit = 0;
    private int size = 500;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Message code that mHandler matches to run the delayed reload started by onRefresh.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * cid and cName are filled when a row is tapped; cid is then saved to preferences as
     * "cidString".
     */
    private String cid;
    private String cName;

    /**
     * Built with the no-argument Handler, so messages run on the thread that created the fragment.
     * Clearing and notifying before postChallenges removes stale rows at once. The spinner stops
     * right after the request is queued, not when the reply arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    if (isLogin) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postChallenges();
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_in_progress, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initEvent uses mSwipeLayout, mNoLogin, mNoInfo and mListView,
        // which only exist after the lookups.
        initView();
        initEvent();
    }

    private void initView() {
        mListView = (ListView) rootView.findViewById(R.id.challenge_subject);
        mNoInfo = (TextView) rootView.findViewById(R.id.challenges_no_info);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
    }

    private void initEvent() {
        // The editor is kept for the row click handlers, which write the selected challenge into
        // these shared preferences.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mSwipeLayout.setOnRefreshListener(this);
        handler = new Handler();
        mList = new ArrayList<ChallengeInfo.ChallengesBean>();
        // The adapter wraps the same mList instance, but the list view only gets it after the
        // first non-empty successful reply.
        adapter = new MyAdapter(getActivity(), mList);

        id = preferences.getString("userID", "");
        myName = preferences.getString("username", "");
        isLogin = preferences.getBoolean("isLogin", false);

        if (isLogin) {
            mNoLogin.setVisibility(View.GONE);
            // postChallenges only appends, so the list is emptied before each load.
            mList.clear();
            adapter.notifyDataSetChanged();
            postChallenges();
        } else {
            // Both hint texts stay hidden for a logged-out user; the dialog carries the message
            // instead.
            mNoInfo.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.GONE);
            tipsStyle = "noLogin";
            showTipsDialog(tipsStyle);

        }
        Log.i("methollengesid====", id);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 whenever any part of the first row shows. So
                // pull-to-refresh works only at the top, and a downward drag further down scrolls
                // the list instead.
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
     * "noLogin" picks the login message; any other string shows the no-in-progress message.
     * Touching outside does not close the dialog; the OK button dismisses it.
     */
    private void showTipsDialog(String str) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View vv = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(vv);
        if (str.equals("noLogin")) {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_in_progress));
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
     * Sends one POST and appends each returned challenge to mList. Callers must clear mList first,
     * or a reload duplicates rows.
     */
    private void postChallenges() {
        String port = "/app/Model/challenge.php";
        String url = "https://www.server.example" + port;
        String methodName = "allChallenge";
        mapChallenges = new HashMap<>();
        mapChallenges.put("uid", id);
        // With limit 0 and size 500, at most the first 500 challenges are requested in a single
        // page.
        mapChallenges.put("limit", String.valueOf(limit)); //传递0
        mapChallenges.put("size", String.valueOf(size)); //显示500条数据
        mapChallenges.put("method", methodName);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("methollenges====", s);
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    // A status of "0" means success; any other value shows the server's "error"
                    // text as a toast.
                    String state = object.getString("status");
                    if (state.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("challengeArr");
                        Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                        // An empty array shows the no-info text and leaves the adapter unattached
                        // if this is the first load.
                        if (jsonArray.length() == 0) {
                            mNoInfo.setVisibility(View.VISIBLE);
                        } else {
                            mNoInfo.setVisibility(View.GONE);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                ChallengeInfo.ChallengesBean messagesInfo = new ChallengeInfo.ChallengesBean();
                                // Each field is read with getString, so a missing key throws
                                // JSONException. That stops the loop, and the catch below only
                                // prints the trace.
                                messagesInfo.setId(jsonObject.getString("id"));
                                messagesInfo.setChallengeType(jsonObject.getString("challengeType"));
                                messagesInfo.setInitiatorId(jsonObject.getString("InitiatorId"));
                                messagesInfo.setInitiatorName(jsonObject.getString("initiatorName"));
                                messagesInfo.setLongTime(jsonObject.getString("longTime"));
                                messagesInfo.setCount(jsonObject.getString("count"));
                                messagesInfo.setSurplusTime(jsonObject.getString("surplusTime"));
                                mList.add(messagesInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // The adapter is attached again on every successful non-empty load;
                            // the first time, this is what makes rows appear.
                            mListView.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(getActivity(), object.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors are only logged, so the user sees no message and the
                // list keeps whatever it held.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it encodes the body, returning the map built in
                // postChallenges.
                return mapChallenges;
            }
        };
        // The request goes on the shared Volley queue; Volley delivers both listeners on the main
        // thread, so they may touch views directly.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onRefresh() {
        // A logged-in pull hides the no-info text and reloads after a 2000 ms delay through
        // mHandler. Otherwise the spinner is stopped at once and no request is sent.
        if (isLogin) {
            mNoInfo.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        } else {
            mSwipeLayout.setRefreshing(false);
        }

    }


    /**
     * Reads the fragment's mList field directly for the count, the items and each row's data.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.ChallengesBean> list) {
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once
            // per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_challenges_subject, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_challenges_style);
                holder.mTitle = (TextView) convertView.findViewById(R.id.tv_challenges_title);
                holder.mCount = (TextView) convertView.findViewById(R.id.tv_challenges_count);
                holder.mTime = (TextView) convertView.findViewById(R.id.tv_challenges_time);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.item_challenges);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                final ChallengeInfo.ChallengesBean challengesBean = mList.get(position);
                challengeType = challengesBean.getChallengeType();
                name = challengesBean.getInitiatorName();
                countNum = challengesBean.getCount();
                time = challengesBean.getSurplusTime();
                // Only the exact type "daily speed" gets the speed icon and title; every other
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
                // NumberFormatException otherwise. ChangeToHour.changeTomin formats the number for
                // display.
                String myTime = ChangeToHour.changeTomin(Integer.parseInt(time));
                holder.mTime.setText(myTime);
                // The listener is set again on every bind because recycled rows still carry the
                // previous row's listener. The final challengesBean keeps each click tied to its
                // own row.
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cName = challengesBean.getInitiatorName();
                        Log.i("cName==", cName);
                        cid = challengesBean.getId();  //挑战ID

                        Log.i("cidcid==", cid);
                        // The role is chosen by comparing the initiator's name with the stored
                        // username: "00" if they match, "01" otherwise. Ids are not compared.
                        if (cName.equals(myName)) {
                            editor.putString("inChallenge", "00");
                            editor.commit();
                        } else {
                            editor.putString("inChallenge", "01");
                            editor.commit();
                        }
                        editor.putBoolean("in_progress", true);
                        editor.putString("cidString", cid);
                        editor.commit();
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ranking activity in the task
                        // to the front and closes any activities above it, instead of stacking a
                        // second copy.
                        startActivity(new Intent(getActivity(), ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView can rebind recycled rows without searching the
     * layout again.
     */
    private static class ViewHolder {
        public ImageView img;
        public TextView mTitle;
        public TextView mCount;
        public TextView mTime;
        private LinearLayout ll_item;
    }

}
