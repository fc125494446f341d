package com.sylero.bbuho.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    /** Starts the app with a vehicle of this model in range and opens the Vehicle tab's Bluetooth screen as a guest. */
    public static Host discover(String model) {
        String run = System.getProperty("vehicle.model");
        System.setProperty("vehicle.model", model);
        Host host = Host.launch();
        if (run == null) {
            System.clearProperty("vehicle.model");
        } else {
            System.setProperty("vehicle.model", run);
        }
        host.click(R.id.tv_login_skip).click(R.id.vehicle_bluetooth);
        return host.waitFor(() -> host.screen().contains(model));
    }

    /** The same, then connects with the factory password and waits for the dashboard to show the vehicle. */
    public static Host connect(String model) {
        Host host = discover(model).clickText(model);
        enterPassword(host, "000000");
        return host.waitFor(() -> host.activity() instanceof MainActivity && host.screen().contains("12.3"));
    }

    static void enterPassword(Host host, String password) {
        host.waitFor(() -> host.find(EditText.class) != null);
        host.find(EditText.class).setText(password);
        host.clickText("OK");
    }

    @Test
    public void connectsWithThePasswordAfterRefusingAWrongOne() {
        Host host = discover("imoogoo-toml01").clickText("imoogoo-toml01");
        enterPassword(host, "123456");
        host.waitFor(() -> host.find(EditText.class) != null);
        assertEquals("Wrong password, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity() instanceof DiscoverActivity);

        enterPassword(host, "000000");
        host.waitFor(() -> host.activity() instanceof MainActivity && host.screen().contains("80 %"));
        assertTrue(host.screen(), host.screen().matches("(?s)12\\.3\nKMH\n80 %\nTRIP \\(km\\)\n0\\.\\d\nODO \\(km\\)\n123\\.\\d.*"));
        assertEquals("000000", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
        assertEquals("toml01", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
    }

    @Test
    public void cancellingThePasswordOrLosingTheLinkDisconnects() {
        Host host = discover("imoogoo-toml01").clickText("imoogoo-toml01");
        host.waitFor(() -> host.find(EditText.class) != null).clickText("Cancel");
        assertNull(LFBluetootService.getInstent().getConnectedAddress());
        host.back();

        host.click(R.id.vehicle_bluetooth).waitFor(() -> host.screen().contains("imoogoo-toml01")).clickText("imoogoo-toml01");
        enterPassword(host, "000000");
        host.waitFor(() -> host.screen().contains("80 %"));
        Vehicle.get().dropLink();
        host.settle();
        assertTrue(host.screen(), host.screen().startsWith("0.0\nKMH\n0%\nTRIP (km)\n0.0\nODO (km)\n0.0"));
        assertTrue(!MyApplication.preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, true));
        host.click(R.id.vehicle_mode);
        assertTrue(host.screen(), host.screen().contains("The vehicle is not connected"));
    }
}
