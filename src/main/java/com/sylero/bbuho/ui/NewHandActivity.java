package com.sylero.bbuho.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * 新手手册：选好车型后的使用说明，之后进入主页
 */
public class NewHandActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hand);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        findViewById(R.id.new_hand_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
