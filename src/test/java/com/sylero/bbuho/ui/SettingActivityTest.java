package com.sylero.bbuho.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.SeekBar;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static int bar(Host host, int id) {
        return ((SeekBar) host.view(id)).getProgress();
    }

    @Test
    public void settingsSentComeBackFromTheVehicle() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01");
        Vehicle vehicle = Vehicle.get();
        host.click(R.id.vehicle_setting).waitFor(() -> bar(host, R.id.seekBar_power) == 4);
        assertEquals(9, bar(host, R.id.seekBar_max));
        assertEquals(6, bar(host, R.id.seekBar_sensitivity));

        host.slide(R.id.seekBar_max, 2);
        assertTrue(host.screen(), host.screen().contains("[dialog] Highest speed\n8 km/h"));
        host.click(R.id.blt_set_ok_fix).slide(R.id.seekBar_power, 2).click(R.id.blt_set_ok_fix);
        host.slide(R.id.seekBar_sensitivity, 8).click(R.id.blt_set_ok_fix);
        host.click(R.id.ll_setting_shutdown_time).clickText("\t60\t\t\t\t\t").clickText("OK");
        host.waitFor(() -> vehicle.shutdown == 60);
        assertEquals(8, vehicle.maxSpeed);
        assertEquals(2, vehicle.force);
        assertEquals(8, vehicle.sensitivity);

        host.back().waitFor(() -> host.screen().startsWith("Vehicles\nSettings\n8.0\n"));
        host.click(R.id.vehicle_setting).waitFor(() -> bar(host, R.id.seekBar_power) == 2);
        assertEquals(2, bar(host, R.id.seekBar_max));
        assertEquals(8, bar(host, R.id.seekBar_sensitivity));
        host.click(R.id.ll_setting_shutdown_time);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void renameAndNewPasswordTakeEffectOnTheNextConnection() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01");
        host.click(R.id.vehicle_setting).waitFor(() -> bar(host, R.id.seekBar_power) == 4);
        host.click(R.id.ll_setting_change_blu_name).type(R.id.bluetooth_new_name, "Blue Q1").click(R.id.change_name_ok);
        assertEquals("Name changed", ShadowToast.getTextOfLatestToast());

        host.click(R.id.ll_setting_change_blu_pwd).type(R.id.enter_old_password, "000000");
        host.type(R.id.enter_new_password, "65432").type(R.id.confirm_new_password, "65432").click(R.id.change_password_save);
        assertEquals("The password must be 6 characters", ShadowToast.getTextOfLatestToast());
        host.type(R.id.enter_new_password, "654321").type(R.id.confirm_new_password, "654321").click(R.id.change_password_save);
        assertTrue(host.activity() instanceof SettingActivity);

        host.waitFor(() -> bar(host, R.id.seekBar_power) == 4).click(R.id.ll_setting_system_information);
        assertTrue(host.screen(), host.screen().contains("Name\nBlue Q1\nBluetooth address\n" + Vehicle.ADDRESS + "\nModel\ntoml01"));
        host.back().back();

        Vehicle.get().dropLink();
        DiscoverActivityTest.pick(host, "Blue Q1").waitFor(() -> host.activity() instanceof MainActivity && host.screen().contains("80 %"));
        assertEquals("654321", Vehicle.get().password);
    }
}
