package com.sylero.bbuho.friendsui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 好友添加
 */
public class SearchFriendsActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "AddFriendsActivity";
    private List<FriendsInfo.SearchBean> mList;
    private EditText searchFriendsEt;
    private Handler handler;
    private ListView mListView;
    private MyAdapter adapter;
    private SpannableString etHint;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String picture_path = null;
    private int limit = 0;
    private int size = 500;

    private String searchValue;
    private String searchFriendsType;
    private String id;
    private String friendId;
    private boolean isSearchClick = false;
    private boolean isLogin;
    private String token;
    private boolean processFlag = true;
    private String inContacts;
    Map<String, String> mapSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);

        //设置沉浸式
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getText(R.string.add_friends_title));

        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        mListView = (ListView) findViewById(R.id.add_friends_listView);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.search_friends_iv).setOnClickListener(this);
        findViewById(R.id.contacts).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        etHint = new SpannableString(getText(R.string.add_friends_username));
        searchFriendsEt.setHint(etHint);

        searchFriendsEt.addTextChangedListener(textWatcher);

        handler = new Handler();
        mList = new ArrayList<>();
        adapter = new MyAdapter(SearchFriendsActivity.this, mList);

        //点击虚拟键盘中的搜索键
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        if (isLogin) {
                            boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                            if (isNet) {
                                if (processFlag) {
                                    setProcessFlag();
                                    isSearchClick = true;
                                    mList.clear();
                                    adapter.notifyDataSetChanged();
                                    postUserName();
                                    new TimeThread().start();   //两秒内无法重复点击
                                }

                            } else {
                                Toast.makeText(SearchFriendsActivity.this,R.string.homefragment_check_network,Toast.LENGTH_LONG).show();
                            }

                        }
                    }

                    return true;
                }
                return false;
            }
        });

    }

    // 设置处理请求标志
    private synchronized void setProcessFlag() {
        processFlag = false;
    }

    // 时间线程，间隔2秒后更新标志
    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(2000);
                processFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.search_friends_iv:

                if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    if (isLogin) {
                        boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                        if (isNet) {
                            if (processFlag) {
                                setProcessFlag();
                                isSearchClick = true;
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                postUserName();
                                new TimeThread().start(); //两秒内无法重复点击
                            }

                        } else {
                            Toast.makeText(SearchFriendsActivity.this,R.string.homefragment_check_network,Toast.LENGTH_LONG).show();
                        }


                    }
                }

                break;

            case R.id.contacts:

                inContacts = "01";
                editor.putString("inContacts", inContacts);
                // the phone's contacts as ContactsActivity reads them: "null", then ,"name":"number" for each
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    String contacts = "null";
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    while (cursor.moveToNext()) {
                        contacts += ",\"" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                + "\":\"" + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + "\"";
                    }
                    cursor.close();
                    editor.putString("contactsString", contacts);
                }
                editor.commit();
                startActivity(new Intent(SearchFriendsActivity.this, ContactsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    //提示用户登录或者提示输入用户名
    private void showTipsDialog(String flag) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View vv = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(vv);
        if (flag.equals("noLogin")) {//用户未登录
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else {//用户未输入用户名
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.search_name_empty));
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

    @Override
    protected void onResume() {
        super.onResume();
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);

    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.SearchBean> list) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_add_friends, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.add_friends_logo);
                holder.title = (TextView) convertView.findViewById(R.id.add_friends_name);
                holder.mEmail = (TextView) convertView.findViewById(R.id.add_friends_email);
                holder.addIv = (ImageView) convertView.findViewById(R.id.add_friends_iv);
                holder.addTv = (TextView) convertView.findViewById(R.id.add_friends_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0) {
                final FriendsInfo.SearchBean searchBean = mList.get(position);
                picture_path = searchBean.getPortraitUrl();
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        // 设置图片正在加载时显示的图片
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        // 设置图片加载失败时显示的图片
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage("http://www.app-backend.example/" + picture_path, holder.img, options);

                String nickName = searchBean.getNickName();
                String email = searchBean.getEmail();
                final String friendStatus = searchBean.getFriendStatus();
                Log.i(TAG, "friendStatus==" + friendStatus);

                if (friendStatus.equals("1")) {

                    holder.addIv.setImageResource(R.mipmap.waiting);
                    holder.addTv.setText(getText(R.string.contacts_waiting));
                    holder.addIv.setClickable(false);

                } else if (friendStatus.equals("3")) {

                    holder.addIv.setImageResource(R.mipmap.friends);
                    holder.addTv.setText(getText(R.string.friends_title));
                    holder.addIv.setClickable(false);
                } else {
                    holder.addIv.setImageResource(R.mipmap.add_friends_iv);
                    holder.addTv.setText(getText(R.string.contacts_add));
                    holder.addIv.setClickable(true);
                    holder.addIv.setTag(position);

                    holder.addIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            friendId = searchBean.getId();

                            postAddFriend();

                            holder.addIv.setImageResource(R.mipmap.waiting);//将状态更新为已发送请求
                            holder.addTv.setText(getText(R.string.contacts_waiting));
                            holder.addIv.setClickable(false);
                        }
                    });

                }

                holder.title.setText(nickName);
                holder.mEmail.setVisibility(View.GONE);//隐藏邮箱
                holder.mEmail.setText(email);

            }

            return convertView;
        }

    }

    static class ViewHolder {
        public CircleImageView img;
        public TextView title;
        public TextView mEmail;
        public ImageView addIv;
        public TextView addTv;
    }

    //输入框监听事件
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                mList.clear();
                adapter.notifyDataSetChanged();
            } else {
                boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                if (isNet) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    postUserName();
                } else {
                    Toast.makeText(SearchFriendsActivity.this,R.string.homefragment_check_network,Toast.LENGTH_LONG).show();
                }


            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    //提交搜索数据
    private void postUserName() {
        String methodSearch = "searchAddUser";

        final String friendName = searchFriendsEt.getText().toString().trim();

        mapSearch = new HashMap<>();
        mapSearch.put("id", id);
        mapSearch.put("limit", String.valueOf(limit));
        mapSearch.put("size", String.valueOf(size));
        mapSearch.put("searchUser", friendName);
        mapSearch.put("method", methodSearch);
        Log.i(TAG,"SearchFriends===="+friendName);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/app/Model/friend.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG,"SearchFriends===="+response);
                // the user has typed on since: the answer to the new text fills the list, not this one
                if (!friendName.equals(searchFriendsEt.getText().toString().trim())) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("users");
                        Log.i(TAG,"SearchFriends_length===="+jsonArray.length());
                        if (jsonArray.length() <= 0) {
                            Toast.makeText(SearchFriendsActivity.this, R.string.no_results, Toast.LENGTH_SHORT).show();
                         } else {
                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                FriendsInfo.SearchBean searchInfo = new FriendsInfo.SearchBean();
                                searchInfo.setId(jsonObject.getString("id"));
                                searchInfo.setEmail(jsonObject.getString("email"));
                                searchInfo.setNickName(jsonObject.getString("nickName"));
                                searchInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                searchInfo.setFriendStatus(jsonObject.getString("friendStatus"));

                                mList.add(searchInfo);
                            }

                            adapter.notifyDataSetChanged();
                            mListView.setAdapter(adapter);
                         }
                    } else {
                        String error = object.getString("error");
                        Toast.makeText(SearchFriendsActivity.this, error, Toast.LENGTH_SHORT).show();
                     }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mapSearch;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


    //提交添加好友申请
    private void postAddFriend() {
        String methodAddFriend = "requestAdd";

        final Map<String, String> mapAddFriend = new HashMap<>();
        mapAddFriend.put("token", token);
        mapAddFriend.put("friendId", friendId);
        mapAddFriend.put("method", methodAddFriend);
        Log.i("AddFriend_post==",friendId + " "+ methodAddFriend);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/app/Model/friend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("AddFriendsActivity","bbb_AddFriend===="+s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                Toast.makeText(SearchFriendsActivity.this, R.string.search_friends_succeed, Toast.LENGTH_SHORT).show();

                            } else {
                                String error = object.getString("error");
                                Toast.makeText(SearchFriendsActivity.this, error, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mapAddFriend;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

}
