/*
 * Shows the signed-in user's friend list, fetched from the app server with Volley, and lets the
 * user filter it by name, pull to refresh it, and open the message, add-friend and friend-detail
 * screens. onViewCreated runs initView, then initData, then initEvent; initEvent reads the login
 * flag and user id from shared preferences and, when logged in and online, calls postFriends("01")
 * and postMessages. postFriends appends parsed entries to the shared mList that MyAdapter renders.
 * Name searches come from the text watcher, the keyboard search key or the search icon, and all of
 * them call postFriends("02") behind the processFlag gate, which TimeThread reopens two seconds
 * later. A pull to refresh waits 2000 ms through mHandler and then reloads both requests.
 */
package com.sylero.bbuho.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.sylero.bbuho.bean.FriendsInfo;
import com.sylero.bbuho.friends.SideBar;
import com.sylero.bbuho.friendsui.FriendsInfoActivity;
import com.sylero.bbuho.friendsui.MessagesActivity;
import com.sylero.bbuho.friendsui.SearchFriendsActivity;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.CircleImageView;
import com.facebook.login.widget.ProfilePictureView;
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
 * 好友列表
 */
public class FriendsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * What the delayed message carries that onRefresh posts to mHandler; handleMessage reloads
     * only for this value.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private View rootView;
    private ListView sortListView;
    /**
     * dialog is the overlay view that sideBar uses to show the touched letter; mNoFriends and
     * mNoLogin are inline hint texts.
     */
    private TextView dialog,mNoFriends,mNoLogin;
    private SideBar sideBar;
    private MyAdapter adapter;
    /**
     * Shared by the adapter, the response handlers and the sidebar listener. Responses only append
     * to it, so every caller clears it before sending a request.
     */
    private List<FriendsInfo.FriendsBean> mList;
    /**
     * Created in initEvent on the UI thread so TimeThread can post view work back to that thread.
     */
    private Handler handler;
    /**
     * Picks the text in showTipsDialog: "noLogin" shows the not-logged-in message, and any other
     * value shows the no-friends message.
     */
    private String tipsStyle;

    private String methodFriends;
    /**
     * "01" loads the full list with server method "search"; "02" runs a name search with method
     * "searchFriend".
     */
    private String showStyle;
    private SwipeRefreshLayout mSwipeLayout;

    private Bitmap bitmap;

    private EditText searchFriendsEt;
    /**
     * The trimmed text sent by the last name search; TimeThread compares the field against it to
     * decide whether to search again.
     */
    private String friendName;
    private String friendId,picture_path;
    private String id;
    private Map<String,String> mapMessages;
    /**
     * Replaced by a fresh map on each postFriends call, so reference identity marks the newest
     * friends request.
     */
    private Map<String, String> mapFriends;
    /**
     * Sent as "0" and "500" with every friends and messages request; nothing in this class changes
     * them.
     */
    private int limit=0;
    private int size=500;

    private boolean isSearchClick=false;
    private boolean isLogin;

    private JSONArray jsonArray;
    /**
     * True while a name search may start. setProcessFlag clears it, and TimeThread sets it back to
     * true after 2000 ms.
     */
    private boolean processFlag = true;

    private SharedPreferences  preference;
    private SharedPreferences.Editor mEditor;
    /**
     * A pull to refresh ends here after its 2000 ms delay. The spinner is stopped as soon as the
     * requests are queued, not when their answers arrive.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    if (isLogin){
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="01";
                        postFriends(showStyle);
                        postMessages();
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        }

    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    /**
     * Finds the views and then calls initData and initEvent, which use those views, so this order
     * is required.
     */
    private void initView() {
        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.friends_title));
        ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
        ((ImageView) rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.add_friends_btn);
        ((TextView) rootView.findViewById(R.id.top_back_tv)).setText(getText(R.string.messages_title));
        ((TextView) rootView.findViewById(R.id.top_info_tv)).setText(getText(R.string.contacts_add));
        searchFriendsEt = (EditText) rootView.findViewById(R.id.search_friends_et);
        // The watcher is attached before initEvent reads the login flag. isLogin is still false at
        // that point, so an early text change touches neither the null mList nor the network.
        searchFriendsEt.addTextChangedListener(textWatcher);
        mNoFriends= (TextView) rootView.findViewById(R.id.no_friends);
        mNoLogin= (TextView) rootView.findViewById(R.id.no_login);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sortListView = (ListView) rootView.findViewById(R.id.lv_contact);
        mSwipeLayout= (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        // These colours are cycled by the refresh spinner.
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        initData();
        initEvent();
    }

    private void initData() {
        sideBar.setTextView(dialog);

    }
    /**
     * onTextChanged reads the whole field, not the changed range. An empty field reloads the full
     * list without checking the gate. Non-empty text starts a search only while processFlag is
     * true; text typed while the gate is closed is picked up later by TimeThread.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing "ann" quickly. "a" starts a search and closes the gate, so "an" and
            // "ann" are ignored. After 2 s TimeThread finds "ann", which differs from "a", and
            // searches again.
            if (searchFriendsEt.getText().toString().isEmpty()){
                if (isLogin){
                    mList.clear();
                    showStyle="01";
                    adapter.notifyDataSetChanged();
                    postFriends(showStyle);
                }
            }else{
                if (isLogin){
                    if (processFlag){
                        setProcessFlag();
                        isSearchClick =true;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="02";
                        postFriends(showStyle);
                        new TimeThread().start();
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Sets up preferences, the list, the adapter and the listeners, then reads the login state and
     * starts the first load.
     */
    private void initEvent() {
        preference= MyApplication.preferences;
        mEditor=preference.edit();
        mSwipeLayout.setOnRefreshListener(this);
        handler=new Handler();
        mList = new ArrayList<>();
        // The list argument is not stored; the adapter reads the fragment's mList directly. It is
        // first attached to the ListView when a friends response arrives.
        adapter=new MyAdapter(getActivity(),mList);
        rootView.findViewById(R.id.top_info).setOnClickListener(this);
        rootView.findViewById(R.id.top_back).setOnClickListener(this);
        rootView.findViewById(R.id.search_friends_iv).setOnClickListener(this);
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any search action is reported as consumed, even when the trimmed text is empty,
                // the user is logged out or the gate is closed and nothing is sent.
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchFriendsEt.getText().toString().trim().isEmpty()) {
                        if (isLogin){
                            if (processFlag){
                                setProcessFlag();
                                isSearchClick =true;
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                showStyle="02";
                                postFriends(showStyle);
                                new TimeThread().start();
                            }
                        }

                }
                    return true;
                }
                return false;

            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Linear scan in the server's order for the first nickname whose upper-cased form
                // starts with the touched letter. For example, touching "B" selects the first
                // "bob", wherever it sits in the list.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getNickName().toUpperCase().startsWith(s)) {
                        sortListView.setSelection(i);
                        break;
                    }
                }
            }
        });

        // Defaults to false and "" when the keys have never been written.
        isLogin=preference.getBoolean("isLogin",false);
        id=preference.getString("userID","");
        if (isLogin){
            mNoLogin.setVisibility(View.GONE);
            mList.clear();
            // Connectivity is checked only here at startup; refresh, search and onResume send
            // requests without checking.
            boolean isNet=DensityUtil.isNetworkAvailable(getActivity());
            if (isNet){
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle="01";
                postFriends(showStyle);
                postMessages();
            }else{
                Toast.makeText(getActivity(),R.string.homefragment_check_network,Toast.LENGTH_LONG).show();
            }
        } else {
            // When logged out, both inline hints are hidden and the modal dialog carries the
            // message instead.
            mNoFriends.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.GONE);
        tipsStyle="noLogin";
        showTipsDialog(tipsStyle);
        }

        //监听好友列表滚动事件
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull to refresh is enabled only while the first row is at the top, so the
                // gesture does not compete with scrolling the list up.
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
        // Updates only the pending-request icon, for example after returning from
        // MessagesActivity. On first display it runs after the postMessages call in initEvent, so
        // two such requests are sent.
        if (isLogin){
            postMessages();
        }
    }

    /**
     * Builds a modal dialog from dialog_no_login. Touching outside does not close it; only tv_ok
     * dismisses it.
     */
    private void showTipsDialog(final String str) {
        final Dialog dialog=new Dialog(getActivity(), R.style.dialog_warn);
        LayoutInflater mInflater=LayoutInflater.from(getActivity());
        View contentView=mInflater.inflate(R.layout.dialog_no_login,null);
        dialog.setContentView(contentView);
        if (str.equals("noLogin")){
            ((TextView)dialog.findViewById(R.id.tv_no_data)).
                    setText(getText(R.string.challenge_no_log));
        }else{
            ((TextView)dialog.findViewById(R.id.tv_no_data)).
                    setText(getText(R.string.no_friends));
        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks the server for pending friend requests ("requestAddShow") and only switches the
     * top_back icon between the no-data and has-info images by whether the "friends" array is
     * empty. Any status other than "0" shows the server's "error" text.
     */
    private void postMessages() {
        final String methodMessages="requestAddShow";
        mapMessages=new HashMap<String,String>();
        mapMessages.put("id",id);
        mapMessages.put("limit",String.valueOf(limit));
        mapMessages.put("size",String.valueOf(size));
        mapMessages.put("method",methodMessages);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://www.app-server.example/service/Model/friend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(ProfilePictureView.TAG,"Messages_friend===="+s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")){
                                JSONArray jsonArray=jsonObject.getJSONArray("friends");
                                Log.i("jsonArray.length()=",String.valueOf(jsonArray.length()));
                                if (jsonArray.length()==0){
                                    ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
                                }else{
                                    ((ImageView) rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_info);
                                }
                            }else{
                                Toast.makeText(getActivity(),jsonObject.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("volleyerror","erro2");
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                return mapMessages;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Builds the POST parameters for the selected mode; the two modes differ only in the method
     * name and the added searchUser key. Each call creates a new map, so its reference marks the
     * newest request.
     */
    private void postFriends(final String showStyle) {
        if (showStyle.equals("01")){
            methodFriends="search";
            mapFriends=new HashMap<String,String>();
            mapFriends.put("id",id);
            mapFriends.put("limit",String.valueOf(limit));
            mapFriends.put("size",String.valueOf(size));
            mapFriends.put("method",methodFriends);
        }else{
            methodFriends="searchFriend";
            friendName=searchFriendsEt.getText().toString().trim();
            mapFriends=new HashMap<String,String>();
            mapFriends.put("id",id);
            mapFriends.put("limit",String.valueOf(limit));
            mapFriends.put("size",String.valueOf(size));
            mapFriends.put("searchUser",friendName);
            mapFriends.put("method",methodFriends);
        }
        // Captured so getParams sends this call's own map and the response can tell whether it is
        // still the newest. For example, clearing the field while a "02" search is in flight
        // replaces mapFriends, so the stale search answer is dropped instead of being appended to
        // the reloaded full list.
        final Map<String,String> params=mapFriends;

        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://www.app-server.example/service/Model/friend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(ProfilePictureView.TAG,"FriendsInfo_s===="+s);
                        // a later request (the text changed or was cleared) fills the list with its own answer
                        if (params!=mapFriends){
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")){
                                // The result array is under "friends" for the full list and under
                                // "users" for a name search.
                                if (showStyle.equals("01")){
                                    jsonArray=jsonObject.getJSONArray("friends");
                                }else{
                                    jsonArray=jsonObject.getJSONArray("users");
                                }
                                // An empty result shows the inline no-friends text and records
                                // tipsStyle.
                                if (jsonArray.length()==0){
                                    mNoFriends.setVisibility(View.VISIBLE);
                                    tipsStyle="noFriends";
                                }else{
                                    mNoFriends.setVisibility(View.GONE);
                                }
                                // getString throws JSONException when an entry lacks nickName, id
                                // or portraitUrl. That ends the loop and skips the adapter refresh
                                // below, while entries already added stay in mList.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject friendObject=jsonArray.getJSONObject(i);
                                    FriendsInfo.FriendsBean friendsInfo=new FriendsInfo.FriendsBean();
                                    friendsInfo.setNickName(friendObject.getString("nickName"));
                                    friendsInfo.setId(friendObject.getString("id"));
                                    friendsInfo.setPortraitUrl(friendObject.getString("portraitUrl"));
                                    mList.add(friendsInfo);
                                }
                                adapter.notifyDataSetChanged();
                                // Re-attaching on every response also covers the first response,
                                // before which the ListView had no adapter.
                                sortListView.setAdapter(adapter);
                            }else{
                                Toast.makeText(getActivity(),jsonObject.getString("error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                return params;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Renders one row per entry of the fragment's mList; the row count and items always come from
     * that field.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> mList) {
            //根据context上下文加载布局，这里是作为内部类去加载的
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //how many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position
            // in the data set.
            //获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: found child views are cached in the row's tag so a recycled row
            // skips findViewById.
            ViewHolder viewHolder;

            //判断convertView是否为空
            //如果不为空可以复用
            //如果为空，需要加载R.layout.item_friends_list
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_friends_list, null);
                viewHolder.logo= (CircleImageView) convertView.findViewById(R.id.friends_item_logo);
                viewHolder.personName= (TextView) convertView.findViewById(R.id.friends_item_name);
                viewHolder.socialItem= (LinearLayout) convertView.findViewById(R.id.social_item);

                convertView.setTag(viewHolder);


            } else
                viewHolder = (ViewHolder) convertView.getTag();

            if (position >= 0) {
                final FriendsInfo.FriendsBean friendsInfo = mList.get(position);
                // Stored in a shared field and overwritten on each bind. It holds a relative path
                // that is prefixed with the server's base address below.
                picture_path = friendsInfo.getPortraitUrl();
                // A placeholder shows while loading and on failure. RGB_565 uses 2 bytes per pixel
                // instead of 4 for ARGB_8888, and images are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader.getInstance().displayImage("http://www.app-server.example/" + picture_path, viewHolder.logo, options);

                String nickName=friendsInfo.getNickName();

                viewHolder.personName.setText(nickName);

                // The click listener is replaced on every bind, so a recycled row opens the friend
                // now at its position rather than the one it showed before.
                viewHolder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        friendId=friendsInfo.getId();
                        // The friend id reaches FriendsInfoActivity through the "friendId"
                        // preference, not an intent extra. commit writes it synchronously before
                        // the activity starts.
                        mEditor.putString("friendId",friendId);
                        mEditor.commit();
                        startActivity(new Intent(getActivity(), FriendsInfoActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });

            }

            return convertView;
        }

    }

    /**
     * Holds one row's child views; it is stored as the row view's tag.
     */
    static class ViewHolder {
        public LinearLayout socialItem;
        public TextView personName;
        public CircleImageView logo;


    }

    /**
     * The message and add-friend buttons show a toast when logged out. The search icon does
     * nothing when logged out, and unlike the keyboard action it does not check for empty text, so
     * it can send an empty searchUser.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:// 跳转到消息列表
                if (isLogin){
                    startActivity(new Intent(getActivity(), MessagesActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else{
                    Toast.makeText(getActivity(),R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.search_friends_iv:
                if (isLogin){
                    if (processFlag){
                        setProcessFlag();
                        isSearchClick =true;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="02";
                        postFriends(showStyle);
                        new TimeThread().start();
                    }
                }
                break;
            case R.id.top_info://添加好友
                if (isLogin){
                    startActivity(new Intent(getActivity(), SearchFriendsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else{
                    Toast.makeText(getActivity(),R.string.challenge_no_log, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    // 两秒后重新允许搜索
    // and then searches the text typed in those two seconds, which the text watcher let pass
    private class TimeThread extends Thread {

        /**
         * Runs off the UI thread: sleeps 2000 ms, reopens the gate, then posts to the UI handler
         * because the EditText must be read on that thread. If the sleep is interrupted, the catch
         * runs and processFlag stays false.
         */
        public void run() {
            try {
                sleep(2000);
                processFlag=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String text=searchFriendsEt.getText().toString().trim();
                        // The dummy arguments are harmless because the watcher reads the field
                        // itself. For example, if the field still holds "a" and friendName is "a",
                        // no repeat search is sent.
                        if (!text.isEmpty()&&!text.equals(friendName)){
                            textWatcher.onTextChanged(text,0,0,0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Closes the search gate; the method synchronizes on the fragment instance.
     */
    private synchronized void setProcessFlag() {
        processFlag = false;
    }

    @Override
    public void onRefresh() {
        if (isLogin){
            mNoFriends.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        }else{
            mSwipeLayout.setRefreshing(false);
        }
    }
}
