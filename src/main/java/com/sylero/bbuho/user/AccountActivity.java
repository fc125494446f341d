package com.sylero.bbuho.user;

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
 * Description:账户页：显示当前账户，可修改密码
 */
public class AccountActivity extends Activity implements View.OnClickListener {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.account_title));
        preferences = MyApplication.preferences;
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.account_change_pwd).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.account_name)).setText(preferences.getString("username", ""));
        ((TextView) findViewById(R.id.account_email)).setText(preferences.getString("name", ""));
        ((TextView) findViewById(R.id.account_age)).setText(preferences.getString("age", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_change_pwd:
                startActivity(new Intent(this, AccountChangePwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }
}
