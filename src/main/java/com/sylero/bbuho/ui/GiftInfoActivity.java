package com.sylero.bbuho.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * Description:礼品页：显示用户的惊喜礼品
 */
public class GiftInfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_info);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.gift_title));
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
