package com.sylero.bbuho.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class VehicleFragmentTest {

    private static long loops() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == VehicleFragment.class).count();
    }

    @Test
    public void tenByteVehicleShowsOnTheDashboardInMphAfterSwitchingUnits() {
        Host host = DiscoverActivityTest.connect("imoogoo-bbh01");
        assertTrue(host.screen(), host.screen().matches("(?s)Vehicles\nSettings\n12\\.3\nKMH\n80%\nTRIP \\(km\\)\n0\\.\\d\nODO \\(km\\)\n123\\.\\d.*"));

        host.click(R.id.vehicle_setting).click(R.id.setting_mile).back();
        host.waitFor(() -> host.screen().startsWith("Vehicles\nSettings\n7.4\nMPH"));
        assertTrue(host.screen(), host.screen().matches("(?s)Vehicles\nSettings\n7\\.4\nMPH\n80%\nTRIP \\(miles\\)\n0\\.\\d\nODO \\(miles\\)\n74\\.\\d.*"));
    }

    @Test
    public void standbyTurnsTheVehicleOffAndOn() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01");
        assertTrue(host.view(R.id.vehicle_standby).isSelected());
        host.click(R.id.vehicle_standby).waitFor(() -> host.screen().startsWith("Vehicles\nSettings\n0.0"));
        assertFalse(Vehicle.get().on);
        assertFalse(host.view(R.id.vehicle_standby).isSelected());
        host.click(R.id.vehicle_standby).waitFor(() -> host.screen().startsWith("Vehicles\nSettings\n12.3"));
        assertTrue(Vehicle.get().on);
    }

    @Test
    public void quickStartTipsOpenAndClose() {
        Host host = Host.launch().click(R.id.tv_login_skip).click(R.id.vehicle_enjoy);
        assertTrue(host.screen(), host.screen().contains("[dialog] Quick start\nTap the Bluetooth icon to find and connect your vehicle."));
        host.click(R.id.enjoy_ok);
        assertFalse(host.screen().contains("[dialog]"));
    }

    @Test
    public void framesThatFailTheirChecksAreIgnored() {
        Host host = DiscoverActivityTest.connect("imoogoo-bbh01");
        Vehicle vehicle = Vehicle.get();
        // AA A1 00 <battery> <speed> 00 <gear> XOR BB: 50 %, 20.0 km/h, with a wrong XOR, a wrong trailer, a short frame
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xA1, 0, 50, 0, (byte) 200, 0, 2, 0x01, (byte) 0xBB});
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xA1, 0, 50, 0, (byte) 200, 0, 2, (byte) 0xF3, (byte) 0xBA});
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xF1, 50, (byte) 200, 0x09, (byte) 0xBB});
        host.settle();
        assertTrue(host.screen(), host.screen().startsWith("Vehicles\nSettings\n12.3\nKMH\n80%"));
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xA1, 0, 50, 0, (byte) 200, 0, 2, (byte) 0xF3, (byte) 0xBB});
        // A2: trip 0x0102 = 25.8 km, odometer 0x010203 = 6605.1 km (three bytes)
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xA2, 0, 1, 2, 1, 2, 3, 0x0B, (byte) 0xBB});
        host.settle();
        assertTrue(host.screen(), host.screen().matches("(?s)Vehicles\nSettings\n20\\.0\nKMH\n50%\nTRIP \\(km\\)\n25\\.8\nODO \\(km\\)\n6605\\.1.*"));

        // a 6-byte model name switches the dashboard to F frames
        vehicle.send("imoogoo-toml01".getBytes());
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xF1, 30, 55, 0x0C, (byte) 0xBB});
        host.settle();
        assertTrue(host.screen(), host.screen().startsWith("Vehicles\nSettings\n5.5\nKMH\n30 %"));
    }

    @Test
    public void leavingTheTabsEndsTheDashboardsLoop() {
        Host host = Host.launch().click(R.id.tv_login_skip);
        long running = loops();
        host.back().waitFor(() -> loops() < running);
    }
}
