package com.sylero.bbuho.ui;

import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class CheckInfoActivityTest {

    @Test
    public void selfCheckShowsTheVehicleFaults() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01");
        Vehicle.get().faults = 0b101;
        host.click(R.id.vehicle_setting).waitFor(() -> host.screen().contains("Self-check")).clickText("Self-check");
        host.waitFor(() -> host.screen().contains("Fault"));
        assertTrue(host.screen(), host.screen().contains(
                "Left motor\nFault\nRight motor\nOK\nLeft hall sensor\nFault\nRight hall sensor\nOK\nBattery\nOK"));

        // back on the screen, a new self-check shows what the vehicle finds now
        Vehicle.get().faults = 0b010;
        host.waitOnReturn(() -> host.screen().contains("Left motor\nOK\nRight motor\nFault\nLeft hall sensor\nOK"), 10);
    }

    @Test
    public void twoWheelSelfCheckReadsItsA3Frame() {
        Host host = DiscoverActivityTest.connect("imoogoo-bbh01");
        Vehicle.get().faults = 0b0010;
        host.click(R.id.vehicle_setting).waitFor(() -> host.screen().contains("Self-check")).clickText("Self-check");
        host.waitFor(() -> host.screen().contains("Fault"));
        assertTrue(host.screen(), host.screen().contains("Motor\nOK\nBattery\nFault\nController\nOK\nBrake\nOK"));
        assertTrue(host.activity() instanceof CheckInfoLiangLunActivity);
    }
}
