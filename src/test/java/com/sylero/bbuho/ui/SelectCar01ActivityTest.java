package com.sylero.bbuho.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SelectCar01ActivityTest {

    @Test
    public void theChosenModelIsKeptAndTheGuideLeadsToTheMainScreen() {
        Host host = Host.launch().start(new Intent(RuntimeEnvironment.getApplication(), SelectCar01Activity.class));
        host.click(R.id.confirm_ll);
        assertTrue(host.screen(), host.screen().contains("[dialog] Please choose your vehicle"));
        assertTrue(host.activity() instanceof SelectCar01Activity);
        host.click(R.id.tv_ok).click(R.id.select_car_hoverboard_q_ll).click(R.id.selector_car_q1_c_ll).click(R.id.confirm_ll);
        assertTrue(host.activity() instanceof NewHandActivity);
        assertEquals("01", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        host.click(R.id.new_hand_start);
        assertTrue(host.activity() instanceof MainActivity);
    }
}
