/*
 * Shows three ways to look for friends (by username, by Facebook or by email) and a back button.
 * Tapping one of the three saves its label under the key searchFriendsType in the app-wide
 * SharedPreferences and then opens SearchFriendsActivity. The choice travels through preferences,
 * not through the Intent, so the value must be written before the next screen starts. initEvent
 * must run before any tap, because onClick uses the editor it creates.
 */
package com.sylero.bbuho.friendsui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

/**
 *  添加好友界面
 */

public class AddFriendsActivity extends Activity implements View.OnClickListener{
    /**
     * Holds the most recent choice. The other methods only write it.
     */
    private String searchFriendsType;
    private SharedPreferences preferences;      //本地存取
    private SharedPreferences.Editor editor;    //本地存取

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);//系统状态栏颜色
        initView();
        initEvent();
    }

    private void initView(){
        TextView topTitle = (TextView)findViewById(R.id.text_title);
        topTitle.setText(getText(R.string.add_friends_title));
    }

    private void initEvent(){
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.add_friends_username).setOnClickListener(this);
        findViewById(R.id.add_friends_facebook).setOnClickListener(this);
        findViewById(R.id.add_friends_email).setOnClickListener(this);

        // The preferences object is shared through MyApplication, so anything written here is
        // visible to every other screen that reads the same instance.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.add_friends_username:
                searchFriendsType = "Username";
                editor.putString("searchFriendsType", searchFriendsType);
                // commit writes synchronously, so searchFriendsType is stored before startActivity
                // runs on the next line.
                editor.commit();
                // With FLAG_ACTIVITY_CLEAR_TOP, if a SearchFriendsActivity is already in the task,
                // the activities above it are closed and that instance comes forward instead of a
                // second copy being stacked.
                startActivity(new Intent(this,SearchFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.add_friends_facebook:
                searchFriendsType = "Facebook";
                editor.putString("searchFriendsType", searchFriendsType);
                editor.commit();
                startActivity(new Intent(this,SearchFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.add_friends_email:
                searchFriendsType = "Email";
                editor.putString("searchFriendsType", searchFriendsType);
                editor.commit();
                startActivity(new Intent(this,SearchFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }
}
