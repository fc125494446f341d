/*
 * Matches the phone contacts saved in preferences against registered accounts and lists the two
 * groups of results. On each resume, when the user is logged in and the network is up, both lists
 * are cleared and the contacts string is posted together with the user id. The reply holds userArr
 * (registered users) and Phones (unregistered numbers), which fill two ListViews through MyAdapter
 * and MyAdapter01. A registered row's button sends a requestAdd post with the token and that row's
 * id. An unregistered row's button opens the SMS app with a share text. The fields id, token,
 * contactsString and addId carry state between onResume, the row clicks and the two requests.
 */
package com.sylero.bbuho.friendsui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends界面—Add界面—从Contacts添加朋友界面
 */

public class ContactsActivity extends Activity implements View.OnClickListener {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Handler handler;
    private Handler handler01;
    private MyAdapter adapter;


    private MyAdapter01 adapter01;
    private List<FriendsInfo.FriendsBean> mList;    //有账号的好友
    private List<FriendsInfo.PhonesBean> mList01;    //无账号的手机联系人
    private ListView mListView;

    private String id;  //当前用户id
    /**
     * Rebuilt on every postMyContacts call. getParams returns whatever this field holds at the
     * moment Volley builds the request body.
     */
    private Map<String, String> map;

    private ListView mListView01;
    private String contactsString;
    private JSONArray jsonArrayUserArr, jsonArrayPhones;    //手机联系人，从后台获取有注册账号的联系人
    /**
     * addId is written by a row click just before postAddFriend reads it, so those two steps must
     * stay in that order.
     */
    private String method, picture_path, url01, token, phoneNo, addId;
    private int limit = 0, size = 10;
    private String inContacts;
    private boolean isLogin, isNetUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);//系统状态栏颜色
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        initView();
        initEvent();
    }

    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.text_title);
        topTitle.setText(getText(R.string.contacts_title));
        mListView = (ListView) findViewById(R.id.has_sign_listView);
        mListView01 = (ListView) findViewById(R.id.no_sign_listView);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        handler = new Handler();
        handler01 = new Handler();
        // The two lists are created once and afterwards only cleared and refilled, never replaced.
        // Both adapters keep reading the same list instances.
        mList = new ArrayList<FriendsInfo.FriendsBean>();
        mList01 = new ArrayList<FriendsInfo.PhonesBean>();
        adapter = new MyAdapter(this, mList);
        adapter01 = new MyAdapter01(this, mList01);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inContacts = preferences.getString("inContacts", "01");
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
        // The default "" passes the check below. Only the literal text "null" stops loading.
        contactsString = preferences.getString("contactsString", "");

        isNetUse = DensityUtil.isNetworkAvailable(this);
        // If the user is not logged in, or the stored contacts are "null", nothing is fetched and
        // both lists stay as they were.
        if (isLogin && !contactsString.equals("null")) {
            if (isNetUse) {
                // Clearing and notifying before the request keeps a repeated resume from appending
                // the same rows a second time.
                mList.clear();
                mList01.clear();
                adapter.notifyDataSetChanged();
                adapter01.notifyDataSetChanged();
                postMyContacts();

            } else {
                // When offline, only a toast appears. The rows from an earlier load remain on
                // screen.
                Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 获取已登录用户手机中的联系人
    private void postMyContacts() {

        // Drops the first five characters and wraps the rest in braces, for example "abcdeXYZ"
        // becomes "{XYZ}". The field is overwritten, but onResume reloads the raw value before
        // every call, so the wrapping is applied once per request. An empty string is sent
        // unchanged.
        if (contactsString.length() != 0){
            contactsString = "{" + contactsString.substring(5, contactsString.length()) + "}";

        }
        String url = "https://www.friends-app.example/app/Model/friend.php";
        method = "addFriendPhone";

        map = new HashMap<String, String>();
        map.put("id", id);
        map.put("Phones", contactsString);
        map.put("method", method);

        // Only the length is logged, not the contacts themselves.
        Log.i("Contacts_length====", String.valueOf(contactsString.length()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A status of "0" marks success. Any other status goes to the else branch,
                    // which shows the server's error text.
                    if (object.getString("status").equals("0")) {
                        jsonArrayUserArr = object.getJSONArray("userArr");
                        Log.i("Contacts_s====", String.valueOf(object.getJSONArray("userArr").length()));

                        if (object.getJSONArray("userArr").length() > 0) {
                            for (int i = 0; i < jsonArrayUserArr.length(); i++) {
                                JSONObject jsonObject = jsonArrayUserArr.getJSONObject(i);
                                FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                                // A missing key makes getString throw a JSONException, which the
                                // catch below handles. Rows added before that point stay in mList,
                                // but the adapter is not notified.
                                friendsInfo.setId(jsonObject.getString("id"));
                                friendsInfo.setNickName(jsonObject.getString("name"));
                                friendsInfo.setPhone(jsonObject.getString("phone"));
                                friendsInfo.setFriendStatus(jsonObject.getString("friendStatus"));
                                friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                mList.add(friendsInfo);

                            }

                            adapter.notifyDataSetChanged();
                            // The adapter is attached to the ListView only here, so the list shows
                            // nothing until a successful reply arrives.
                            mListView.setAdapter(adapter);
                        } else {
                            // With no registered matches, the registered list is hidden.
                            mListView.setVisibility(View.GONE);
                        }
                        // The Phones array is read even when userArr was empty. If the key is
                        // missing, getJSONArray throws and the catch handles it.
                        jsonArrayPhones = object.getJSONArray("Phones");
                        if (jsonArrayPhones.length() > 0) {
                            for (int i = 0; i < jsonArrayPhones.length(); i++) {
                                JSONObject jsonObject = jsonArrayPhones.getJSONObject(i);
                                FriendsInfo.PhonesBean phoneInfo = new FriendsInfo.PhonesBean();
                                phoneInfo.setNickName(jsonObject.getString("nickName"));
                                phoneInfo.setPhone(jsonObject.getString("phone"));
                                mList01.add(phoneInfo);

                            }
                            adapter01.notifyDataSetChanged();
                            mListView01.setAdapter(adapter01);
                        }

                    } else {
                        // On failure, only the unregistered list is hidden.
                        mListView01.setVisibility(View.GONE);
                        Toast.makeText(ContactsActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so both lists stay empty and no message appears.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };

        // Volley runs the request off the main thread and delivers onResponse on the main thread,
        // so the list updates above run on the UI thread.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Cached through setTag on each row view, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public CircleImageView logo; //头像
        public TextView personName;//名字
        public TextView birthDay;//手机号
        public TextView addTv;//添加按钮
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        /**
         * The list parameter is not stored. getCount, getItem and getView read the activity's
         * mList field, which is the same list passed in from initEvent.
         */
        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> mList) {
            //根据context上下文加载布局
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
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
        @SuppressLint("LongLogTag")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = inflater.inflate(R.layout.item_add_friends_contacts, null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.friends_logo);
                holder.personName = (TextView) convertView.findViewById(R.id.friends_name);
                holder.birthDay = (TextView) convertView.findViewById(R.id.friends_birthday);
                holder.addTv = (TextView) convertView.findViewById(R.id.add_friends);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            if (position >= 0) {
                final FriendsInfo.FriendsBean friendsBean = mList.get(position);
                picture_path = friendsBean.getPortraitUrl();
                final String mName = friendsBean.getNickName();
                String phoneNo = friendsBean.getPhone();
                String friendStatus = friendsBean.getFriendStatus();

                holder.birthDay.setText(phoneNo);
                holder.personName.setText(mName);

                // friendStatus "1" shows a disabled waiting button. "3" hides the row's inner
                // layout. Any other value shows a clickable Add button. Every branch sets the
                // inner layout's visibility, so a recycled row never keeps a visibility left over
                // from another row.
                if (friendStatus.equals("1")) {
                    convertView.findViewById(R.id.ll_friend_item).setVisibility(View.VISIBLE);
                    holder.addTv.setText(getText(R.string.contacts_waiting));
                    holder.addTv.setBackgroundResource(R.drawable.shape_btn_contacts_waite);
                    holder.addTv.setClickable(false);

                } else if (friendStatus.equals("3")) {
                    convertView.findViewById(R.id.ll_friend_item).setVisibility(View.GONE);
                    holder.addTv.setText(getText(R.string.contacts_waiting));
                    holder.addTv.setClickable(false);

                } else {
                    convertView.findViewById(R.id.ll_friend_item).setVisibility(View.VISIBLE);
                    holder.addTv.setText(getText(R.string.contacts_add));
                    holder.addTv.setBackgroundResource(R.drawable.shape_btn_contacts);
                    holder.addTv.setClickable(true);
                    holder.addTv.setTag(position);
                    // A final copy is needed so the anonymous listener can reach this holder.
                    final ViewHolder finalHolder = holder;
                    holder.addTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // addId must be set before postAddFriend reads it. The button switches
                            // to waiting at once, without waiting for the reply.
                            addId = friendsBean.getId();
                            postAddFriend();
                            finalHolder.addTv.setText(getText(R.string.contacts_waiting));
                            finalHolder.addTv.setBackgroundResource(R.drawable.shape_btn_contacts_waite);
                            finalHolder.addTv.setClickable(false);
                        }
                    });
                }

            }

            return convertView;
        }

    }

    /**
     * Uses the same item layout as ViewHolder. addTv here serves as the share button.
     */
    static class ViewHolder01 {
        public CircleImageView logo; //头像
        public TextView personName;//名字
        public TextView birthDay;//手机号
        public TextView addTv;//分享按钮
    }

    public class MyAdapter01 extends BaseAdapter {

        private LayoutInflater mInflater = null;

        /**
         * As with MyAdapter, the parameter is not stored, and the methods read the activity's
         * mList01 field.
         */
        private MyAdapter01(Context context, List<FriendsInfo.PhonesBean> mList01) {
            //根据context上下文加载布局
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList01.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return mList01.get(position);
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @SuppressLint("LongLogTag")
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder01 holder = null;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                holder = new ViewHolder01();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_add_friends_contacts, null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.friends_logo);
                holder.personName = (TextView) convertView.findViewById(R.id.friends_name);
                holder.birthDay = (TextView) convertView.findViewById(R.id.friends_birthday);
                holder.addTv = (TextView) convertView.findViewById(R.id.add_friends);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder01) convertView.getTag();

            }
            if (i >= 0) {
                final FriendsInfo.PhonesBean phoneBean = mList01.get(i);

                String mName = phoneBean.getNickName();
                String phoneNo = phoneBean.getPhone();

                holder.birthDay.setText(phoneNo);
                holder.personName.setText(mName);
                holder.addTv.setText(getText(R.string.contacts_share));

                // A new listener is set on every bind and replaces the old one, so a recycled row
                // sends to its current phone number.
                holder.addTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String textSend = getText(R.string.share_text).toString();
                        String selectPhoneNo = phoneBean.getPhone();
                        sendSMS(textSend, selectPhoneNo);
                    }
                });
            }

            return convertView;
        }

    }

    // 启动系统短信
    private void sendSMS(String smsBody, String selectPhoneNo) {
        // The smsto: URI fills in the recipient, and the sms_body extra fills in the message.
        // ACTION_SENDTO hands both to a messaging app.
        Uri smsToUri = Uri.parse("smsto:" + selectPhoneNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
        // The unregistered list is emptied after the SMS screen opens. onResume fetches it again
        // on return, if the user is logged in and the network is up.
        mList01.clear();
        adapter01.notifyDataSetChanged();
    }

    //  添加好友
    private void postAddFriend() {
        url01 = "https://www.other-app.example/App/Model/friend.php";
        String methodAddFriend = "requestAdd";

        // A local final map gives each add request its own parameters, even if another Add is
        // tapped before this one is sent.
        final Map<String, String> mapAddFriend = new HashMap<String, String>();
        // The server receives the token rather than the user id. friendId names the user to be
        // added.
        mapAddFriend.put("token", token);
        mapAddFriend.put("friendId", addId);
        mapAddFriend.put("method", methodAddFriend);
        Log.i("AddFriend_post==", addId + " " + methodAddFriend);

        StringRequest stringRequest01 = new StringRequest(Request.Method.POST, url01, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("bbb_AddFriend====", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Status "0" shows the success toast. Any other status shows the server's
                    // error text.
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(ContactsActivity.this, R.string.search_friends_succeed, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ContactsActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the row's button stays in the waiting state set by the click.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapAddFriend;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest01);

    }
}
