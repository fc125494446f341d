package com.sylero.bbuho.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class ModeSelectActivityTest {

    @Test
    public void eachModeSetsTheVehicle() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01");
        Vehicle vehicle = Vehicle.get();
        host.click(R.id.vehicle_mode);
        assertTrue(host.view(R.id.mode_inter).isSelected());

        host.click(R.id.ll_advanced).waitFor(() -> vehicle.sensitivity == 10);
        assertEquals(6, vehicle.force);
        assertEquals(15, vehicle.maxSpeed);
        host.click(R.id.ll_intemerdiate).waitFor(() -> vehicle.sensitivity == 6);
        assertEquals(4, vehicle.force);
        assertEquals(10, vehicle.maxSpeed);
        host.click(R.id.ll_beginner).waitFor(() -> vehicle.sensitivity == 3);
        assertEquals(1, vehicle.force);
        assertEquals(6, vehicle.maxSpeed);

        host.back().waitFor(() -> host.screen().startsWith("Vehicles\nSettings\n6.0\n"));
        assertEquals(1, MyApplication.preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0));
    }
}
