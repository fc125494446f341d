/*
 * Lets the user pick friends for a challenge. On each resume it reads login state, ids and
 * challenge settings from shared preferences and posts a request for the friend list. Typing, or
 * the keyboard's search action, posts a name search instead. Each response is parsed into
 * FriendsBean rows appended to mList, which the inner MyAdapter draws with an avatar, age and add
 * button. When addFriendType is "01", taps toggle ids in uidString and strs, and closing the
 * screen stores uidString wrapped in brackets under "uidAddString". With any other type, a tap
 * posts an addChallenge request straight away.
 */
package com.sylero.bbuho.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择好友

public class ChallengeAddFriendsActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ChallengeAddFriendsActivity";
    private TextView mNoFriends;        //无好友提示
    private EditText searchFriendsEt;    //搜索框
    /**
     * "01" loads the user's friend list and "02" searches by the text in searchFriendsEt; every
     * call site sets this field and then passes the same value to postShowFriends.
     */
    private String showStyle;
    private String picture_path;
    private String ageStr;
    private JSONArray jsonArray;
    private List<FriendsInfo.FriendsBean> mList;
    private ListView mListView;
    private MyAdapter adapter;
    private boolean isLogin;
    /**
     * Current calendar year, read once in initView; getView subtracts a birthday's first four
     * characters from it to show an age.
     */
    private int mYear;
    private SharedPreferences.Editor editor;
    private String cId;
    private String addUid;
    /**
     * Read in onResume with default "01": "01" collects picks locally into uidString, while any
     * other value posts addChallenge for each tapped row.
     */
    private String addFriendType;
    private String friendName;
    /**
     * Comma-separated ids seeded with the user's own id; picks are appended and unpicks removed.
     * For example, own id 7 plus picks 12 and 30 gives "7,12,30", which is saved as "[7,12,30]"
     * when the screen closes.
     */
    private String uidString;
    /**
     * Holds the user's own id plus one ",<id>" entry per picked friend; getView and the add button
     * look up that comma-prefixed form to decide whether a row is chosen.
     */
    private List<String> strs;
    private String id;
    private String token;
    private String challengeStyle;
    private SharedPreferences preferences;
    private String url;
    private Handler handler;
    private String method;
    /**
     * Offset and page size sent with both list and search requests; nothing here changes them, so
     * each request asks for up to 500 rows from offset 0.
     */
    private int limit = 0;
    private int size = 500;
    /**
     * Rebuilt on every postShowFriends call; a request's getParams returns whatever this field
     * holds when Volley reads it.
     */
    private Map<String, String> map;
    /**
     * The last list or search request queued; it is cancelled when a newer one is sent, because
     * responses append to mList and a stale one would mix its rows in.
     */
    private StringRequest showRequest;
    private String uid = "";
    private boolean isChoose = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_friends);
        // Pans the window instead of resizing the layout when the keyboard opens over the search
        // box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.challenge_friends_title));
        mNoFriends = (TextView) findViewById(R.id.no_friends);
        mListView = (ListView) findViewById(R.id.challenge_add_friends);
        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        searchFriendsEt.setHint(getText(R.string.challenge_friends_search));
        mYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.challenge_friends_confirm).setOnClickListener(this);
        searchFriendsEt.addTextChangedListener(textWatcher);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
        mList = new ArrayList<FriendsInfo.FriendsBean>();
        strs = new ArrayList<String>();
        // The adapter reads the outer mList directly, so clearing mList and calling
        // notifyDataSetChanged is enough to empty the visible list.
        adapter = new MyAdapter(this, mList);

        //键盘监听搜索回车
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed (returns true); other actions
                // return false so default handling still runs. Blank or whitespace-only text just
                // shows a toast, and a search is only sent while logged in.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(ChallengeAddFriendsActivity.this, R.string.search_name_empty, Toast.LENGTH_SHORT).show();
                        //搜索内容为空提示
                    } else {
                        if (isLogin) {
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            showStyle = "02";
                            postShowFriends(showStyle);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        addFriendType = preferences.getString("addFriendType", "01");   //取值判断类型,01:多人，02单人
        challengeStyle = preferences.getString("challengeType", "daily distance");  //挑战方式--默认：每日距离daily distance
        isLogin = preferences.getBoolean("isLogin", false);
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        cId = preferences.getString("cidString", "");
        // Runs on every resume, so the own id can be added more than once; picks are stored as
        // ",<id>", so the bare id never matches a friend row.
        strs.add(id);
        // Only the first resume seeds uidString with the user's id; later resumes keep the picks
        // collected so far.
        if (uidString == null) {
            uidString = id;
        }
        if (isLogin) {
            mList.clear();
            adapter.notifyDataSetChanged();
            showStyle = "01";
            postShowFriends(showStyle);
        }
        // Any challenge type other than "daily distance" gets the speed title.
        if (challengeStyle.equals("daily distance")) {
            ((TextView) findViewById(R.id.challenge_title)).setText(getText(R.string.challenge_by_distance));//根据距离
        } else {
            ((TextView) findViewById(R.id.challenge_title)).setText(getText(R.string.challenge_by_speed));//根据速度
        }
    }

    //显示用户和搜索用户
    private void postShowFriends(final String showStyle) {
        map = new HashMap<>();
        // The friend list goes to the challenge endpoint keyed by "uid", while the search goes to
        // the friend endpoint keyed by "id" with the trimmed text as "searchUser"; both send
        // limit, size and method.
        if (showStyle.equals("01")) {
            method = "searchFriends";
            url = "https://www.sports-app.example/app/Model/challenge.php";
            map.put("uid", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        } else {
            url = "https://www.sports-app.example/app/Model/friend.php";
            method = "searchFriend";
            friendName = searchFriendsEt.getText().toString().trim();
            map.put("searchUser", friendName);
            map.put("id", id);
            map.put("limit", String.valueOf(limit));
            map.put("size", String.valueOf(size));
            map.put("method", method);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("FriendsInfo_s====", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // Status "0" means success; any other status toasts the server's
                            // "error" text. A missing key throws JSONException, which is only
                            // printed, and rows added before the failure stay in mList.
                            if (status.equals("0")) {
                                if (showStyle.equals("01")) {
                                    jsonArray = object.getJSONArray("friendArr");//好友列表
                                } else {
                                    //搜索值
                                    jsonArray = object.getJSONArray("users");
                                }

                                //无好友显示
                                if (jsonArray.length() == 0) {
                                    mNoFriends.setVisibility(View.VISIBLE);
                                } else {
                                    mNoFriends.setVisibility(View.GONE);
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                                    friendsInfo.setNickName(jsonObject.getString("nickName"));
                                    friendsInfo.setId(jsonObject.getString("id"));
                                    friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                    // List rows carry a "birthday" field and search rows an "age"
                                    // field; both are stored as the birthday, and getView reads
                                    // the first four characters of either one.
                                    if (showStyle.equals("01")) {
                                        friendsInfo.setBirthday(jsonObject.getString("birthday"));
                                    } else {
                                        friendsInfo.setBirthday(jsonObject.getString("age"));
                                    }

                                    mList.add(friendsInfo);
                                }
                                adapter.notifyDataSetChanged();
                                // Re-attaches the same adapter after every successful response.
                                mListView.setAdapter(adapter);
                            } else {
                                Toast.makeText(ChallengeAddFriendsActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                return map;
            }
        };

        // Cancelling the previous request first means only the newest list or search can fill
        // mList.
        if (showRequest != null) {
            showRequest.cancel();
        }
        showRequest = stringRequest;
        VolleySingleton.getVolleySingleton(ChallengeAddFriendsActivity.this).addToRequestQueue(stringRequest);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change clears the list and sends a request: empty text reloads the full
            // friend list, and any other text runs a search. Unlike the keyboard search, this path
            // does not check isLogin or trim the text before choosing.
            if (searchFriendsEt.getText().toString().isEmpty()) {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "01";
                postShowFriends(showStyle);
            } else {

                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "02";
                postShowFriends(showStyle);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:             //返回
                // Back stores the bracketed id list whatever addFriendType is, then closes the
                // screen.
                uidString = "[" + uidString + "]";
                editor.putString("uidAddString", uidString);
                editor.commit();
                finish();

                break;
            case R.id.search_friends_iv:    //按钮搜索
                if (isLogin) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showStyle = "02";
                    postShowFriends(showStyle);
                }
                break;

            case R.id.challenge_friends_confirm: //确定
                // Only multi-person mode persists the picks; in the other mode each add was
                // already posted when its row was tapped.
                if (addFriendType.equals("01")) {
                    uidString = "[" + uidString + "]";
                    Log.i("challenge_uidString---", uidString);
                    editor.putString("uidAddString", uidString);
                    editor.commit();
                }
                finish();
                break;
        }
    }

    //邀请个人后
    private void postAfterAdd(String uid) {
        // Sends the challenge id from "cidString", the stored token and the tapped user's id. The
        // reply only decides which toast is shown; the list is not changed.
        String method = "addChallenge";
        final HashMap<String, String> map = new HashMap<>();
        map.put("cid", cId);
        map.put("token", token);
        map.put("uid", uid);
        map.put("method", method);
        Log.i("AfterAdd_s====", cId + "  uid " + uid);

        //请求
        StringRequest stringRequests = new StringRequest(Request.Method.POST,
                "https://www.sports-app.example/app/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("AfterAdd_s====", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                Toast.makeText(ChallengeAddFriendsActivity.this, getText(R.string.challenge_add_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ChallengeAddFriendsActivity.this, getText(R.string.challenge_add_failed), Toast.LENGTH_SHORT).show();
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
                return map;
            }
        };

        VolleySingleton.getVolleySingleton(ChallengeAddFriendsActivity.this).addToRequestQueue(stringRequests);
    }


    //好友列表适配器
    public class MyAdapter extends BaseAdapter {


        private LayoutInflater mInflater = null;

        /**
         * The list argument is not stored; every adapter method reads the outer mList.
         */
        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> list) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override

        public int getCount() {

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

        @SuppressLint("LongLogTag")
        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // View-holder pattern: a new row is inflated once and its child views are cached in
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();

                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.item_add_friends_ch, null);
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
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The portrait path from the server is relative and gets appended to the site
                // root. The placeholder shows while loading and on failure, and RGB_565 uses two
                // bytes per pixel instead of four.
                ImageLoader.getInstance().displayImage("http://www.sports-app.example/" + picture_path, holder.logo, options);
                // Colour and background are set again on every bind from strs, so a recycled row
                // shows the current pick state rather than that of the row it last held.
                boolean chosen = strs.contains("," + friendsBean.getId().trim());
                holder.addTv.setTextColor(getResources().getColor(chosen ? R.color.transparent : R.color.red));
                holder.addTv.setBackgroundResource(chosen ? R.mipmap.waiting : R.mipmap.challenge_addfriend);

                final ViewHolder finalViewHolder = holder;
                holder.addTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String chooseId = friendsBean.getId();
                        if (addFriendType.equals("01")) {
                            String s1 = "," + chooseId.trim();
                            // Unpicking first appends the id, then removes every ",id" followed by
                            // a comma or end of string, so the earlier copy and the new one both
                            // go. For example, "7,12,30" becomes "7,12,30,12" and then "7,30". The
                            // lookahead keeps ",120" intact when ",12" is removed.
                            if (strs.contains(s1)) {
                                finalViewHolder.addTv.setTextColor(getResources().getColor(R.color.red));
                                finalViewHolder.addTv.setBackgroundResource(R.mipmap.challenge_addfriend);
                                uidString = uidString + "," + chooseId.trim();
                                Log.i(TAG, "s1--" + s1);
                                uidString = uidString.replaceAll(s1 + "(?=,|$)", "");
                                // Only one ",id" entry can exist, because the pick branch adds it
                                // only when it is absent.
                                strs.remove(s1);
                                isChoose = strs.contains(s1);
                            } else {

                                // Picking records the id in strs and appends it to uidString, then
                                // shows the waiting image with transparent text.
                                strs.add(s1);
                                isChoose = strs.contains(s1);

                                uidString = uidString + "," + chooseId.trim();
                                finalViewHolder.addTv.setTextColor(getResources().getColor(R.color.transparent));
                                finalViewHolder.addTv.setBackgroundResource(R.mipmap.waiting);
                            }

                            Log.i(TAG, "s1--" + s1);
                            Log.i(TAG, "onClickuidString--" + uidString);
                            Log.i(TAG, "onClickuidString_strs--" + String.valueOf(strs));

                        } else {    //被加入到该挑战者群内
                            // In single mode the button is hidden and the friend is added to the
                            // challenge at once via postAfterAdd.
                            finalViewHolder.addTv.setVisibility(View.INVISIBLE);
                            addUid = friendsBean.getId();
                            postAfterAdd(addUid);
                        }
                    }
                });

                String nickName = friendsBean.getNickName();
                String mBirthday = friendsBean.getBirthday();
                Log.i("age55Str==", mBirthday);
                // Any birthday containing "null" is shown as the text "null". Otherwise the age is
                // mYear minus the first four characters parsed as a number, so the value must
                // start with a four-digit year.
                if (mBirthday.contains("null")) {
                    holder.birthDay.setText("null");
                } else {
                    int age = mYear - Integer.valueOf(mBirthday.substring(0, 4));
                    holder.birthDay.setText(age + "");
                }
                holder.personName.setText(nickName);
            }
            return convertView;
        }
    }

    /**
     * Caches the four child views of one list row; getView stores it in the row's tag.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public TextView birthDay;
        public TextView addTv;
    }
}
