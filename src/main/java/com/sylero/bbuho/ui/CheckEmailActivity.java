package com.sylero.bbuho.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.user.LoginActivity;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * Description:找回密码邮件已发送，提示查看邮箱
 */
public class CheckEmailActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.forgot_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.check_email_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_email_login:
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }
}
