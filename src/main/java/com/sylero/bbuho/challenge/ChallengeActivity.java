/*
 * Shows the signed-in user's current challenge and lets them invite friends, open a contestant's
 * profile or leave the challenge. Each time the screen resumes, it reads the login and challenge
 * state from the app's shared preferences, clears the contestant list and posts a
 * "seeChallengeInfo" request. The reply fills the header views and the list that MyAdapter draws.
 * Confirming the quit dialog posts "outChallenge" and closes the screen if the server reports
 * success. Both requests reuse the shared method field, and each keeps its form fields in its own
 * map field.
 */
package com.sylero.bbuho.challenge;

import android.app.Activity;
import android.app.Dialog;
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
import com.sylero.bbuho.utils.ChangeToHour;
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
 * One activity handles the clicks for the title bar, the invite button and the quit button,
 * telling them apart by view id in onClick.
 */
public class ChallengeActivity extends Activity implements View.OnClickListener{
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ImageView challengeTypeLogo;
    private TextView mTitle,mTitleInfo,mCount,mTime,mRemainTime,mNoFriends;
    /**
     * The challenge fields are filled only from a successful info reply and are left as they are
     * when a reply fails or cannot be parsed.
     */
    private String method,cid,token,challengeId,challengeType,initiatorId,initiatorName,longTime,count,surplusTime,inChallenge ,message;
    private Map<String, String> mapChallenge;
    private Map<String, String> mapQuit;
    private ListView mListView;
    /**
     * The list that MyAdapter reads; onResume empties it and the info reply appends to it.
     */
    private List<ChallengeInfo.ContestantBean> mList;
    private boolean isLogin,inProgress;
    private Handler handler;
    private MyAdapter adapter;
    /**
     * Shared by every row: getView sets it just before loading that row's portrait.
     */
    private String picture_path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        SystemUtility.setWindowStatusBarColor(ChallengeActivity.this,R.color.top_bg_color);
        MyApplication.addActivity(ChallengeActivity.this);
        // initView must run before initEvent, and both must run before onResume, which needs the
        // preferences, the list and the adapter set up here.
        initView();
        initEvent();
    }
    private void initView(){
        //init title bar
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.challenge_title));
        ((TextView)findViewById(R.id.top_info_tv)).setText(getText(R.string.challenge_activity_quit));
        ((TextView)findViewById(R.id.top_info_tv)).setTextColor(getResources().getColor(R.color.color_yellow));
        ((ImageView)findViewById(R.id.top_info)).setImageResource(R.mipmap.challenge_activity_info);
        challengeTypeLogo=(ImageView)findViewById(R.id.challenge_type_logo);
        mTitle=(TextView)findViewById(R.id.challenge_style);
        mTitleInfo=(TextView)findViewById(R.id.challenge_result_time);
        mCount=(TextView)findViewById(R.id.challenge_people_count);
        mTime=(TextView)findViewById(R.id.challenge_time_count);
        mRemainTime=(TextView)findViewById(R.id.challenge_remain_time);
        mListView=(ListView)findViewById(R.id.challenge_player);
        mNoFriends=(TextView)findViewById(R.id.challenge_no_info);
    }
    private void initEvent(){
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_info).setOnClickListener(this);
        findViewById(R.id.top_info_tv).setOnClickListener(this);
        // The ranking icon is hidden, so the top bar shows only the text label, and that label
        // opens the quit dialog.
        findViewById(R.id.top_info).setVisibility(View.GONE);
        findViewById(R.id.challenge_start_add).setOnClickListener(this);
        findViewById(R.id.challenge_activity_quit).setOnClickListener(this);

        //SharedPreferences
        preferences= MyApplication.preferences;
        // One editor serves every write in this screen; each write is followed by commit, which
        // saves it synchronously.
        editor =preferences.edit();
        handler=new Handler();
        mList=new ArrayList<>();

        // The list argument is not kept by the adapter. MyAdapter reads the outer mList directly,
        // so changes show up after notifyDataSetChanged.
        adapter=new MyAdapter(ChallengeActivity.this,mList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The defaults apply when a key is missing: "00" counts as not yet in a challenge, and
        // in_progress counts as true.
        inChallenge=preferences.getString("inChallenge","00");
        inProgress=preferences.getBoolean("in_progress",true);
        cid=preferences.getString("cidString","");
        token=preferences.getString("token", "");
        isLogin=preferences.getBoolean("isLogin",false);

        // When the user is not logged in, nothing is loaded and the invite button keeps whatever
        // visibility it already had.
        if (isLogin){
            if (inProgress){
                // The invite button shows only when all three hold: logged in, in_progress true
                // and inChallenge exactly "00". For example, inChallenge "01" hides it.
                if (inChallenge.equals("00")){
                    findViewById(R.id.challenge_start_add).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.challenge_start_add).setVisibility(View.GONE);
                }

            }else{
                findViewById(R.id.challenge_start_add).setVisibility(View.GONE);
            }
            // Clearing before each request stops repeated resumes from appending the same
            // contestants again, because the reply only adds rows.
            mList.clear();
            adapter.notifyDataSetChanged();

            postChallengeInfo();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.challenge_start_add://添加(邀请）朋友
                // The invite type goes through preferences rather than the intent. It is committed
                // before the next screen starts, so the value is already saved when that screen
                // opens.
                editor.putString("addFriendType","02");
                editor.commit();
                // CLEAR_TOP reuses an instance of the target already in the task and removes the
                // activities above it, instead of stacking a second copy.
                Intent addFriendIntent=new Intent(ChallengeActivity.this,ChallengeAddFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(addFriendIntent);
                break;
            case R.id.challenge_activity_quit://退出挑战
                showQuitDialog();
                break;
            case R.id.top_back://返回
                finish();
                break;
            case R.id.top_info://跳转挑战排名
                Intent rankingIntent=new Intent(ChallengeActivity.this,ChallengeRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(rankingIntent);
                break;
            // The title-bar text label shows the quit wording, so it opens the same confirmation
            // as the quit button.
            case R.id.top_info_tv:
                showQuitDialog();
                break;
        }
    }
    /**
     * The dialog is built from scratch on each call. Touching outside it does nothing, so the user
     * must pick a button or press back.
     */
    private void showQuitDialog() {
        final Dialog dialog = new Dialog(ChallengeActivity.this, R.style.dialog_warn);
        View view = LayoutInflater.from(ChallengeActivity.this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        TextView mText=(TextView)dialog.findViewById(R.id.tv_speed_value);
        mText.setText(getText(R.string.quit_info));
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog closes at once, and the request's result arrives later as a toast.
                // The activity finishes only if the server reports success.
                postQuit();
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Only the challenge id goes to the server, so the info load does not depend on the token.
     */
    private void postChallengeInfo(){
        method="seeChallengeInfo";
        mapChallenge = new HashMap<>();
        mapChallenge.put("cid", cid);
        mapChallenge.put("method",method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.app-host.example/bbuho/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("seeChallengeInfo_s===", s);
                        try {
                            // If the reply is not JSON or a key is missing, getString throws and
                            // the catch logs it. Any views updated before that point keep their
                            // new values.
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // A status of "0" means success. Any other status shows the server's
                            // error text as a toast.
                            if(status.equals("0")){
                                challengeId=object.getString("cid");
                                challengeType=object.getString("challengeType");
                                initiatorId=object.getString("InitiatorId");
                                initiatorName=object.getString("initiatorName");
                                longTime=object.getString("longTime");
                                count=object.getString("count");
                                surplusTime=object.getString("surplusTime");
                                // The match is exact and case-sensitive. Any other type, including
                                // an unknown one, falls through to the speed layout.
                                if (challengeType.equals("daily distance")){
                                    challengeTypeLogo.setImageResource(R.mipmap.challenge_distance);
                                    mTitle.setText(getText(R.string.challenge_by_distance));
                                    mTitleInfo.setText(getText(R.string.challenge_distance_info)+" "+longTime+" "+getText(R.string.profile_time_style01)+" ?");
                                }else{
                                    challengeTypeLogo.setImageResource(R.mipmap.challenge_speed);
                                    mTitle.setText(getText(R.string.challenge_by_speed));
                                    mTitleInfo.setText(getText(R.string.challenge_speed_info)+" "+longTime+" "+getText(R.string.profile_time_style01)+" ?");
                                }
                                mCount.setText(count);
                                mTime.setText(longTime+" "+getText(R.string.profile_time_style));
                                // surplusTime must be an integer string. A value such as "12.5"
                                // makes parseInt throw, the generic catch logs it, and the
                                // contestant list is skipped.
                                String mTimeChange=ChangeToHour.changeTomin(Integer.parseInt(surplusTime));
                                mRemainTime.setText(mTimeChange);

                                JSONArray userArray = object.getJSONArray("userArr");
                                // The "no info" label is shown only when the user array is empty.
                                // Otherwise it is hidden.
                                if(userArray.length() == 0){
                                    mNoFriends.setVisibility(View.VISIBLE);
                                }else{
                                    mNoFriends.setVisibility(View.GONE);
                                }
                                // Each entry must have nickName, id and portraitUrl. A missing key
                                // stops the loop, and the rows added before it stay in mList.
                                for (int i = 0; i < userArray.length(); i++) {
                                    JSONObject eachPlayer = userArray.getJSONObject(i);
                                    ChallengeInfo.ContestantBean playerInfo = new ChallengeInfo.ContestantBean();
                                    playerInfo.setNickName(eachPlayer.getString("nickName"));
                                    playerInfo.setId(eachPlayer.getString("id"));
                                    playerInfo.setPortraitUrl(eachPlayer.getString("portraitUrl"));
                                    mList.add(playerInfo);
                                }
                                adapter.notifyDataSetChanged();
                                // The adapter is attached here, on the first successful reply.
                                // Until then the ListView has no adapter, so the earlier notify
                                // calls change nothing on screen.
                                mListView.setAdapter(adapter);
                            }else {
                                Toast.makeText(ChallengeActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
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
                // A failed info request is only logged. The user sees the previous or empty screen
                // and no message.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapChallenge;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeActivity.this).addToRequestQueue(stringRequest);
    }
    /**
     * Quitting sends both the challenge id and the saved token.
     */
    private void postQuit(){
        method="outChallenge";
        mapQuit= new HashMap<>();
        mapQuit.put("cid", cid);
        mapQuit.put("token", token);
        mapQuit.put("method",method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-host.example/bbuho/Model/challenge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("postQuit_s===", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // finish only runs on success, so after a failure the user stays on
                            // the screen and can try again.
                            if(status.equals("0")){
                                Toast.makeText(ChallengeActivity.this, getText(R.string.quit_success), Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                message= object.getString("error");
                                Log.i("postQuit_m===",message );
                                // The server's error text is matched by substring. When it says
                                // the challenge has ended, a dedicated message is shown. Every
                                // other failure gets the generic quit error.
                                if(message.contains("The challenge is end,out challenge failed!")){
                                    Toast.makeText(ChallengeActivity.this, getText(R.string.quit_end_error), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(ChallengeActivity.this, getText(R.string.quit_error), Toast.LENGTH_SHORT).show();
                                }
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
                // Unlike the info request, a network failure here also tells the user that
                // quitting failed.
                Log.e("volleyerror", "erro2");
                Toast.makeText(ChallengeActivity.this, getText(R.string.quit_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapQuit;
            }
        };
        VolleySingleton.getVolleySingleton(ChallengeActivity.this).addToRequestQueue(stringRequest);
    }

    //adapter
    static class ViewHolder{
        public CircleImageView logo;
        public TextView personName;
        public LinearLayout playerItem;
    }
    /**
     * The adapter reads the activity's mList, so row positions match mList indexes.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater =null;
        private MyAdapter(Context context,List<ChallengeInfo.ContestantBean> mlist){
            mInflater=LayoutInflater.from(context);

        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, because contestants have no numeric key here.
            return i;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when the ListView has no recycled view to hand over.
            // Otherwise the stored holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_players_list, null);
                //获取控件对象
                holder.logo=(CircleImageView)view.findViewById(R.id.friends_item_logo);
                holder.personName=(TextView)view.findViewById(R.id.friends_item_name);
                holder.playerItem=(LinearLayout)view.findViewById(R.id.social_item);

                view.setTag(holder);
            } else {
                //已经创建，重新设置内容
                holder = (ViewHolder) view.getTag();
            }
            if (position >= 0){
                ChallengeInfo.ContestantBean playerBean=mList.get(position);
                // Recycled rows are rebound every time, so a row never shows the name, image or
                // click target of the contestant it held before.
                picture_path=playerBean.getPortraitUrl();
                //headPortrait
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // portraitUrl is a relative path, which is joined to the host prefix to make the
                // full image address.
                ImageLoader.getInstance().displayImage("http://www.app-host.example/" + picture_path, holder.logo, options);
                //personName
                String name=playerBean.getNickName();
                holder.personName.setText(name);

                //personUid
                final String uid=playerBean.getId();
                holder.playerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile screen is reached through the saved "playerUid" preference
                        // rather than an intent extra. The value is committed before the activity
                        // starts.
                        editor.putString("playerUid",uid);
                        editor.commit();
                        Intent profileIntent=new Intent(ChallengeActivity.this,ChallengeProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(profileIntent);
                    }
                });
            }
            return view;
        }
    }


}
