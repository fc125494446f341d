package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Lists the challenge messages for the logged-in user and sends accept or refuse answers. Every
 * request posts form fields to the same challenge endpoint, and the "method" field picks the
 * server action.
 */
public class ChallengeMessageActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ChallengeMessageActivity";
    private MyAdapter adapter;
    private ListView mListView;
    private TextView mNoInfo;
    private List<ChallengeInfo.ChallengeMessages> mList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String id;
    private String token, mid, cId;
    private String url;
    private String picture_path;
    private Bitmap bitmap;
    private Handler handler;
    /**
     * Every request sends limit 0 and size 500. Nothing in this class changes them.
     */
    private int limit = 0;//初始化
    private int size = 500;
    private boolean isLogin;
    private Map<String, String> mapChallengeMessages;
    private Map<String, String> mapChallengeAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_message);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        TextView mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.messages_title));
        mListView = (ListView) findViewById(R.id.challenge_messages);
        mNoInfo = (TextView) findViewById(R.id.messages_no_info);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<>();
        adapter = new MyAdapter(this, mList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        token = preferences.getString("token", "");
        id = preferences.getString("userID", "");
        isLogin = preferences.getBoolean("isLogin", false);
        if (isLogin) {
            // The response handler appends to mList. Clearing here on every resume keeps rows from
            // being listed twice after returning to this screen. When not logged in, nothing is
            // loaded and the list keeps its old contents.
            mList.clear();
            adapter.notifyDataSetChanged();
            postChallengeMsg();
        }

    }

    private void showTipsDialog(String tipType) {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(view);
        // Any tipType other than "noLogin" shows the no-messages text.
        if (tipType.equals("noLogin")) {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.challenge_no_log));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.messages_no_info));
        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false); // 使屏幕外侧不可点击
        dialog.show();
    }

    private void postChallengeMsg() {
        String methodMessages = "addChallengeShow";
        mapChallengeMessages = new HashMap<>();
        mapChallengeMessages.put("id", id);
        mapChallengeMessages.put("limit", String.valueOf(limit));
        mapChallengeMessages.put("size", String.valueOf(size));
        mapChallengeMessages.put("method", methodMessages);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.carapp.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("addChallengeShow====",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Status "0" means success. Any other status shows the server's
                            // "error" text and leaves mList unchanged.
                            if (status.equals("0")) {
                                JSONArray jsonArray = object.getJSONArray("userArrs");
                                Log.i("jsonArray.length()=",String.valueOf(jsonArray.length()));
                                if (jsonArray.length()==0){
                                    mNoInfo.setVisibility(View.VISIBLE);
                                }else {
                                    mNoInfo.setVisibility(View.GONE);
                                }
                                // A missing field throws JSONException and ends the loop. Rows
                                // added before it stay in mList, but the list is not refreshed for
                                // them.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ChallengeInfo.ChallengeMessages messagesInfo = new ChallengeInfo.ChallengeMessages();
                                    messagesInfo.setNickName(jsonObject.getString("nickName"));
                                    messagesInfo.setId(jsonObject.getString("id"));
                                    messagesInfo.setCid(jsonObject.getString("cid"));
                                    messagesInfo.setMid(jsonObject.getString("mid"));
                                    messagesInfo.setChallengeType(jsonObject.getString("challengeType"));
                                    messagesInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                    mList.add(messagesInfo);
                                }
                                // The list view gets an adapter only here, after a successful
                                // load. Until then the adapter built in initEvent is not attached
                                // to any view.
                                adapter = new MyAdapter(ChallengeMessageActivity.this, mList);
                                mListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(ChallengeMessageActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                return mapChallengeMessages;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * The list argument is not kept. Count, items and rows all read the activity's mList, so this
     * adapter always shows whatever mList holds now, even after mList is cleared or refilled.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<ChallengeInfo.ChallengeMessages> mList) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_challenge_messages, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.messages_friend_logo);
                holder.title = (TextView) convertView.findViewById(R.id.messages_friend_name);
                holder.info = (TextView) convertView.findViewById(R.id.messages_invite);
                holder.addBtn = (TextView) convertView.findViewById(R.id.message_accept);
                holder.refuseBtn = (TextView) convertView.findViewById(R.id.message_refuse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position >= 0) {
                final ChallengeInfo.ChallengeMessages messagesBean = mList.get(position);
                picture_path = messagesBean.getPortraitUrl();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                        .build();
                // The portrait URL from the server is a path joined onto the site root over plain
                // http. The placeholder image shows while loading and on failure.
                ImageLoader.getInstance().displayImage("http://www.carapp.example/" + picture_path, holder.img, options);
                String nickName = messagesBean.getNickName();
                // Any challengeType other than "daily speed" is shown as a distance challenge.
                if (messagesBean.getChallengeType().equals("daily speed")) {
                    holder.info.setText(getText(R.string.messages_invite) + " " + getText(R.string.speed));
                } else {
                    holder.info.setText(getText(R.string.messages_invite) + " " + getText(R.string.distance));
                }
                holder.title.setText(nickName);
                holder.addBtn.setTag(position);
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity fields mid and cId carry this row's ids into postDisAgree.
                        // Refusing sets only mid, because cId is read only when choose is "Y".
                        cId = messagesBean.getCid();
                        mid = messagesBean.getMid();
                        String choose = "Y";
                        // The answer and the reload are queued without waiting on each other. The
                        // list is emptied at once so the answered row disappears before the reload
                        // returns.
                        postDisAgree(choose);
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postChallengeMsg();
                    }
                });
                holder.refuseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mid = messagesBean.getMid();
                        String choose = "N";
                        postDisAgree(choose);
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postChallengeMsg();
                    }
                });
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView title, info, addBtn, refuseBtn;
        public CircleImageView img;
    }

    /**
     * Uses mid and cId as last set by a row button, because this method does not set them.
     * Choosing "no" empties the list without reloading it, so it stays empty until the next
     * resume.
     */
    public void showInfo(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChallengeMessageActivity.this);
        builder.setTitle(getText(R.string.messages_agree) + " " + mList.get(position).getNickName() + " " + getText(R.string.messages_agree01));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String choose = "Y";
                postDisAgree(choose);
                mList.clear();
                adapter.notifyDataSetChanged();
                postChallengeMsg();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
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

    private void postDisAgree(final String choose) {
        String method = "acceptChallenge";
        mapChallengeAgree = new HashMap<>();
        mapChallengeAgree.put("token", token);
        mapChallengeAgree.put("mid", mid);
        mapChallengeAgree.put("choose", choose);
        mapChallengeAgree.put("method", method);
        Log.i("DisAgree==", "mid==" + mid + " choose==" + choose + " method==" + method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.carapp.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DisAgree====",response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                // Both answers mark the user as in a challenge. Only an accept
                                // stores the challenge id and moves on.
                                editor.putString("inChallenge", "01");
                                editor.commit();
                                if (choose.equals("Y")) {
                                    // ChallengeProfileActivity reads "cidString" on resume. commit
                                    // writes synchronously, so the value is saved before the next
                                    // screen starts.
                                    editor.putString("cidString", cId);
                                    editor.commit();
                                    Intent intent = new Intent(ChallengeMessageActivity.this, ChallengeActivity.class);
                                    // CLEAR_TOP reuses an existing ChallengeActivity in the task
                                    // and closes the activities above it.
                                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                }
                            } else {
                                Toast.makeText(ChallengeMessageActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                return mapChallengeAgree;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * The back button is the only view given this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
