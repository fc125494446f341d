package com.sylero.bbuho.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * Description:帮助页：应用的使用说明
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_title));
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
