package com.sylero.bbuho.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.EditText;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    /** Starts the app with a vehicle of this model in range; the run's own setting stays as it was. */
    public static Host launch(String model) {
        String run = System.getProperty("vehicle.model");
        System.setProperty("vehicle.model", model);
        Host host = Host.launch();
        if (run == null) {
            System.clearProperty("vehicle.model");
        } else {
            System.setProperty("vehicle.model", run);
        }
        return host;
    }

    /** Opens the Bluetooth screen from the Vehicle tab and picks the vehicle of this name once it is listed. */
    public static Host pick(Host host, String name) {
        host.click(R.id.vehicle_bluetooth).waitFor(() -> host.screen().contains(name));
        return host.clickText(name);
    }

    public static void enterPassword(Host host, String password) {
        host.waitFor(() -> host.find(EditText.class) != null);
        host.find(EditText.class).setText(password);
        host.clickText("OK");
    }

    /** A guest connects to a vehicle of this model with the factory password, and the dashboard shows it. */
    public static Host connect(String model) {
        Host host = pick(launch(model).click(R.id.tv_login_skip), model);
        enterPassword(host, "000000");
        return host.waitFor(() -> host.activity() instanceof MainActivity && host.screen().contains("12.3"));
    }

    @Test
    public void connectsWithThePasswordAfterRefusingAWrongOne() {
        Host host = pick(launch("imoogoo-toml01").click(R.id.tv_login_skip), "imoogoo-toml01");
        enterPassword(host, "123456");
        host.waitFor(() -> host.find(EditText.class) != null);
        assertEquals("Wrong password, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity() instanceof DiscoverActivity);

        enterPassword(host, "000000");
        host.waitFor(() -> host.activity() instanceof MainActivity && host.screen().contains("80 %"));
        assertTrue(host.screen(), host.screen().matches("(?s)Vehicles\nSettings\n12\\.3\nKMH\n80 %\nTRIP \\(km\\)\n0\\.\\d\nODO \\(km\\)\n123\\.\\d.*"));
        assertEquals("000000", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
        assertEquals("toml01", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        assertEquals(2, MyApplication.preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0));
    }

    @Test
    public void cancellingThePasswordOrLosingTheLinkDisconnects() {
        Host host = pick(launch("imoogoo-toml01").click(R.id.tv_login_skip), "imoogoo-toml01");
        host.waitFor(() -> host.find(EditText.class) != null).clickText("Cancel");
        assertNull(LFBluetootService.getInstent().getConnectedAddress());
        host.back();

        enterPassword(pick(host, "imoogoo-toml01"), "000000");
        host.waitFor(() -> host.screen().contains("80 %"));
        Vehicle.get().dropLink();
        host.settle();
        assertTrue(host.screen(), host.screen().startsWith("Vehicles\nSettings\n0.0\nKMH\n0%\nTRIP (km)\n0.0\nODO (km)\n0.0"));
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, true));
        host.click(R.id.vehicle_mode);
        assertTrue(host.screen(), host.screen().contains("The vehicle is not connected"));
    }

    @Test
    public void aPhoneWithoutBluetoothLeLeavesTheSearchAtOnce() {
        Host host = Host.launch().click(R.id.tv_login_skip);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        host.click(R.id.vehicle_bluetooth);
        assertTrue(host.activity() instanceof MainActivity);
    }
}
