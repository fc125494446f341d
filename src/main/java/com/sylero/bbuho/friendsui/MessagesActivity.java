package com.sylero.bbuho.friendsui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class MessagesActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "MessagesActivity";
    private static final String METHODS = "https://www.app-server.example/server/Model/friend.php";
    private static final String BBUHO_Pic = "http://www.app-server.example/";
    private ListView mListView;
    private MyAdapter adapter;
    private TextView mNoInfo;
    private List<FriendsInfo.MessagesBean> mList;
    private int limit = 0;
    private int size = 500;
    private String friendName;
    private Bitmap bitmap;
    Map<String, String> mapMessages;
    private String id;
    private String token;
    private String friendId;
    private Handler handler;
    private boolean isLogin;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String picture_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        //沉浸式的布局
        SystemUtility.setWindowStatusBarColor(this,R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView(){
        TextView textView = (TextView)findViewById(R.id.text_title);
        textView.setText(getText(R.string.message_title));

        mNoInfo = (TextView)findViewById(R.id.messages_no_info);
        mListView = (ListView)findViewById(R.id.messages);
    }

    private void initEvent(){
        findViewById(R.id.top_back).setOnClickListener(this);

        preferences = MyApplication.preferences;
        editor = preferences.edit();

        handler = new Handler();
        mList = new ArrayList<>();
        adapter = new MyAdapter(MessagesActivity.this,mList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
        if (isLogin){
            mList.clear();
            adapter.notifyDataSetChanged();
            postMessages();
        }
    }

    private void showTipsDialog(String type){
        final Dialog dialog  = new Dialog(this,R.style.dialog_warn);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_login,null);
        dialog.setContentView(view);
        if (type.equals("noLogin")){
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        }else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.messages_no_info));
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

    /*messages msg*/
    private void postMessages() {
        final String methodMessages = "requestAddShow";
        mapMessages = new HashMap<String, String>();
        mapMessages.put("id", id);
        mapMessages.put("limit", String.valueOf(limit));
        mapMessages.put("size", String.valueOf(size));
        mapMessages.put("method", methodMessages);
        Log.i(TAG, "Messages_id====" + id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, METHODS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "Messages_friend====" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("0")){
                                JSONArray jsonArray = object.getJSONArray("friends");
                                Log.i("jsonArray.length()=", String.valueOf(jsonArray.length()));
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                if (jsonArray.length() == 0){
                                    mNoInfo.setVisibility(View.VISIBLE);
                                }else {
                                    mNoInfo.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        FriendsInfo.MessagesBean messagesInfo = new FriendsInfo.MessagesBean();
                                        messagesInfo.setNickName(jsonObject.getString("nickName"));
                                        messagesInfo.setId(jsonObject.getString("id"));
                                        messagesInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                        mList.add(messagesInfo);
                                    }
                                    adapter.notifyDataSetChanged();
                                    mListView.setAdapter(adapter);
                                }

                            }else {
                                Toast.makeText(MessagesActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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

                return mapMessages;
            }
        };
        VolleySingleton.getVolleySingleton(MessagesActivity.this).addToRequestQueue(stringRequest);
    }

    public void onClick(View view) {
        finish();
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context, List<FriendsInfo.MessagesBean> mList) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_friends_messages, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.messages_friend_logo);
                holder.title = (TextView) convertView.findViewById(R.id.messages_friend_name);
                holder.addBtn = (TextView)convertView.findViewById(R.id.message_accept);
                holder.refuseBtn = (TextView) convertView.findViewById(R.id.message_refuse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0 ) {
                final FriendsInfo.MessagesBean messagesBean = mList.get(position);
                picture_path = messagesBean.getPortraitUrl();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(BBUHO_Pic + picture_path, holder.img, options);
                String nickName = messagesBean.getNickName();
                holder.title.setText(nickName);

                holder.addBtn.setTag(position);
                holder.refuseBtn.setTag(position);
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendId = messagesBean.getId();
                        postDisAgree("Y");
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }
                });

                holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendId = messagesBean.getId();
                        postDisAgree("N");
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }
                });

            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public CircleImageView img;
        public TextView addBtn;
        public TextView refuseBtn;
        public TextView title;
    }

    public void showInfo(int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(MessagesActivity.this);
        builder.setTitle(getText(R.string.message_agree) + " " + mList.get(position).getNickName() +
                " " + getText(R.string.message_agree_info));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String choose = "Y";
                postDisAgree(choose);
                mList.clear();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String choose = "N";
                postDisAgree(choose);
                mList.clear();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void postDisAgree(String choose) {
        final String method = "confirmAdd";
        final Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("friendId", friendId);
        map.put("choose", choose);
        map.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, METHODS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "DisAgree====" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (!object.getString("status").equals("0")){
                                Toast.makeText(MessagesActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // load the list again, now that the server holds the choice
                        postMessages();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                postMessages();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(MessagesActivity.this).addToRequestQueue(stringRequest);
    }
}
