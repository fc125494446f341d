/*
 * Shows the Recent Games screen: onCreate sets the layout, the status-bar colour and the title,
 * and the back button is the only view given a click listener.
 */
package com.sylero.bbuho.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * Recent Games 页
 */
public class RecentGamesActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_games);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        /** 标题 */
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.recent_games_title));

    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    /**
     * Every click closes the screen, since top_back is the only view registered.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
