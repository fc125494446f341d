package com.sylero.bbuho.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sylero.bbuho.R;
import com.sylero.bbuho.fragments.ChallengeFragment;
import com.sylero.bbuho.fragments.FriendsFragment;
import com.sylero.bbuho.fragments.LightsFragment;
import com.sylero.bbuho.fragments.MoreFragment;
import com.sylero.bbuho.fragments.VehicleFragment;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:主页，底部导航切换五个页面
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private FragmentTransaction transaction;
    private Fragment[] fragments;
    private List<RadioButton> tabButtonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        setContentView(R.layout.activity_main);
        initializeFragments();
        //带有挑战子页参数（骑行记录返回时）时打开挑战页，挑战页按参数显示子页
        switchBarItem(getIntent().hasExtra(Constants.PREFENCES_PERSONAL_MODE) ? 3 : 0);
        ((RadioGroup) findViewById(R.id.main_bottom_rg)).setOnCheckedChangeListener(this);
    }

    private void initializeFragments() {
        tabButtonList = new ArrayList<RadioButton>();
        tabButtonList.add((RadioButton) findViewById(R.id.main_vehicle));
        tabButtonList.add((RadioButton) findViewById(R.id.main_lights));
        tabButtonList.add((RadioButton) findViewById(R.id.main_friends));
        tabButtonList.add((RadioButton) findViewById(R.id.main_challenge));
        tabButtonList.add((RadioButton) findViewById(R.id.main_more));
        fragments = new Fragment[]{new VehicleFragment(), new LightsFragment(), new FriendsFragment(),
                new ChallengeFragment(), new MoreFragment()};
        //重建时沿用FragmentManager恢复的页面，不再重复添加
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i].getClass() == restored.getClass()) {
                    fragments[i] = restored;
                }
            }
        }
    }

    //页面只添加一次，之后显示或隐藏
    public void switchBarItem(int index) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (index == i) {
                if (!fragment.isAdded()) {
                    transaction.add(R.id.fragment_container, fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        tabButtonList.get(index).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        for (int i = 0; i < tabButtonList.size(); i++) {
            if (tabButtonList.get(i).getId() == checkedId) {
                switchBarItem(i);
            }
        }
    }
}
