/*
 * Stand-in for the vehicle, a Bluetooth LE device that cannot be had here, built on Robolectric's Bluetooth shadows.
 * It advertises under its name (at first its model ID), serves one GATT service FFE0 (the phone writes commands to
 * FFE2, the vehicle notifies on FFE1), checks "CODE=<password>" against its own password (000000 until "SC+"
 * changes it) and answers with its model ID, or "CODE=ERR" when the password is wrong. Then it streams its
 * telemetry every 500 ms (battery, speed, trip, odometer: F1/F2/F3 frames on 6-byte models, A1/A2 on 10-byte ones)
 * and answers the app's commands from its own state: power, start force, max speed (which caps its speed),
 * sensitivity, shutdown time, cruise, "RC", "SN+" (rename), "SC+", the self-check and the lights: the colour light
 * (AA33 frames; "RDA+V8" on and "RDA+V9" off on the toml02), the head light ("HLGT=0/1", told on "HLGT=?") and the beam
 * ("LGHT+FF05rrggbb", "LGHT+FF00000000").
 * Its model is a setting of the run, -Dvehicle.model=imoogoo-toml01 (the default), imoogoo-toml02 or tomoloo2111
 * (6-byte frames), imoogoo-toml03 or imoogoo-bbh01 (10-byte frames). Host.launch() starts it; get() is the running one.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class Vehicle {
    public static final String ADDRESS = "C4:BE:84:00:00:01";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static Vehicle running;

    public final String model;
    public String name;
    public String password = "000000";
    private int battery = 80;
    /** Riding speed in 0.1 km/h, capped by maxSpeed while on. */
    public int speed = 123;
    public int maxSpeed = 15;
    public int force = 4;
    public int sensitivity = 6;
    public int shutdown = 30;
    public boolean on = true;
    private boolean cruise;
    /** Self-check: bit i set means item i+1 is faulty. */
    public int faults;
    private double tripMeters;
    private double odoMeters = 123400;
    /** Colour light: its mode as the app codes it (an AA33FFFF frame sets only colour and brightness), RGB, 0..255. */
    public int lightMode = 0x0005;
    public int lightColor = 0xFFFFFF;
    public int lightBrightness = 255;
    /** The colour light's switch on the toml02, which keeps its mode, colour and brightness while off. */
    public boolean lightOn = true;
    public boolean headLight;
    /** Beam light colour, already scaled by its brightness; 0 when off. */
    public int beam = 0x808080;

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::stream;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean loggedIn;

    /** Switches on the phone's Bluetooth and puts a vehicle of the run's model in range, advertising. */
    public static Vehicle start() {
        running = new Vehicle(System.getProperty("vehicle.model", "imoogoo-toml01"));
        return running;
    }

    public static Vehicle get() {
        return running;
    }

    private Vehicle(String model) {
        this.model = model;
        name = model;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::link);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    /** The vehicle goes out of range or is switched off: the link drops. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private boolean tenBytes() {
        return model.equals("imoogoo-toml03") || model.equals("imoogoo-bbh01");
    }

    // A phone opens a GATT connection: the vehicle shows its service, hears the phone's writes, and the link comes up.
    private void link(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        phone = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    loggedIn = false;
                    handler.removeCallbacks(ticker);
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] command = characteristic.getValue().clone();
                handler.post(() -> answer(command));
                phone.onCharacteristicWrite(g, characteristic, status);
            }
        });
        handler.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    private void answer(byte[] command) {
        if ((command[0] & 0xFF) != 0xAA) {
            answer(new String(command, StandardCharsets.US_ASCII));
        } else if (loggedIn && command.length == 5 && (command[4] & 0xFF) == 0xBB && command[3] == zeros(command[1], command[2])) {
            set(command[1] & 0xFF, command[2] & 0xFF);
        } else if (loggedIn && command.length == 10 && command[1] == 0x33 && (command[9] & 0xFF) == 0xBB
                && command[8] == zeros(Arrays.copyOfRange(command, 1, 8))) {
            int mode = (command[2] & 0xFF) << 8 | command[3] & 0xFF;
            lightMode = mode == 0xFFFF ? lightMode : mode;
            lightColor = (command[4] & 0xFF) << 16 | (command[5] & 0xFF) << 8 | command[6] & 0xFF;
            lightBrightness = command[7] & 0xFF;
        } else if (loggedIn && command.length == 6 && command[1] == 0x04 && command[4] == (byte) (0xAA ^ 0x04 ^ 0x06 ^ 0x01)) {
            cruise = !cruise;
            send(status());
        }
    }

    private void answer(String command) {
        if (command.startsWith("CODE=")) {
            loggedIn = command.substring(5).equals(password);
            if (!loggedIn) {
                send("CODE=ERR".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            send(model.getBytes(StandardCharsets.US_ASCII));
            if (!tenBytes()) {
                send(six(0xF6, force, sensitivity << 4 | (maxSpeed - 5)));
                send(six(0xF7, 0, on ? 1 : 0));
            }
            handler.removeCallbacks(ticker);
            stream();
        } else if (!loggedIn) {
            return;
        } else if (command.startsWith("SC+")) {
            password = command.substring(3);
        } else if (command.startsWith("SN+")) {
            name = command.substring(3);
            shadowOf(device).setName(name);
        } else if (command.equals("HLGT=?")) {
            send(("HLGT=" + (headLight ? 1 : 0)).getBytes(StandardCharsets.US_ASCII));
        } else if (command.equals("RDA+V8") || command.equals("RDA+V9")) {
            lightOn = command.equals("RDA+V8");
        } else if (command.startsWith("HLGT=")) {
            headLight = command.equals("HLGT=1");
        } else if (command.startsWith("LGHT+FF")) {
            beam = command.startsWith("LGHT+FF05") ? Integer.parseInt(command.substring(9), 16) : 0;
        } else if (command.equals("RC")) {
            if (tenBytes()) {
                send(status());
            } else {
                send(six(0xF6, force, sensitivity << 4 | (maxSpeed - 5)));
                send(six(0xFA, shutdown, 0));
            }
        }
    }

    // A 5-byte command AA <cmd> <value> <checksum> BB: apply it, and answer with the frame that shows it.
    private void set(int order, int value) {
        if (order == 0x0F) {
            on = value == 1;
        } else if (order == 0x5F) {
            force = value;
        } else if (order == 0x6F) {
            maxSpeed = value;
        } else if (order == 0x7F) {
            sensitivity = value;
        } else if (order == 0xBF) {
            shutdown = value;
        } else if (order == 0x8F && value == 1) {
            selfCheck();
            return;
        } else {
            return;
        }
        if (tenBytes()) {
            send(status());
        } else if (order == 0x0F) {
            send(six(0xF7, 0, on ? 1 : 0));
        } else if (order == 0xBF) {
            send(six(0xFA, shutdown, 0));
        } else {
            send(six(0xF6, force, sensitivity << 4 | (maxSpeed - 5)));
        }
    }

    private void selfCheck() {
        if (tenBytes()) {
            int flags = 0;
            for (int i = 0; i < 4; i++) {
                flags |= (faults >> i & 1) << (7 - i);
            }
            send(ten(0xA3, flags, 0, 0, 0, 0));
            return;
        }
        // 6-byte models: AA, one byte per item (00 OK, 01 fault), in two notifications that fit the default MTU
        byte[] first = new byte[20];
        first[0] = (byte) 0xAA;
        for (int i = 0; i < 11; i++) {
            first[1 + i] = (byte) (faults >> i & 1);
        }
        first[19] = (byte) 0xBB;
        send(first);
        send(new byte[]{(byte) 0xAA, 0, 0, 0, 0, 0, 0, (byte) 0xBB});
    }

    private int currentSpeed() {
        return on ? Math.min(speed, maxSpeed * 10) : 0;
    }

    private byte[] status() {
        int s = currentSpeed();
        return ten(0xA1, battery, s >> 8, s, 0, (cruise ? 0x10 : 0) | (force <= 1 ? 1 : force <= 4 ? 2 : 3));
    }

    private void stream() {
        int s = currentSpeed();
        tripMeters += s / 36.0 * 0.5;
        odoMeters += s / 36.0 * 0.5;
        int trip = (int) (tripMeters / 100);
        int odo = (int) (odoMeters / 100);
        if (tenBytes()) {
            send(status());
            send(ten(0xA2, trip >> 8, trip, odo >> 16, odo >> 8, odo));
        } else {
            send(six(0xF1, battery, s));
            send(six(0xF2, trip >> 8, trip));
            send(six(0xF3, odo >> 8, odo));
        }
        handler.postDelayed(ticker, 500);
    }

    /** Notifies the phone of one frame, as the vehicle's radio does. */
    public void send(byte[] data) {
        notify.setValue(data);
        phone.onCharacteristicChanged(gatt, notify, data);
    }

    // AA type A B checksum BB, the checksum being the count of 0-bits in type, A and B
    private static byte[] six(int type, int a, int b) {
        return new byte[]{(byte) 0xAA, (byte) type, (byte) a, (byte) b, zeros((byte) type, (byte) a, (byte) b), (byte) 0xBB};
    }

    // AA type 00 p3..p7 XOR BB, the XOR running over every byte before it
    private static byte[] ten(int type, int... payload) {
        byte[] frame = new byte[10];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        for (int i = 0; i < 5; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        for (int i = 0; i < 8; i++) {
            frame[8] ^= frame[i];
        }
        frame[9] = (byte) 0xBB;
        return frame;
    }

    private static byte zeros(byte... body) {
        int zeros = 0;
        for (byte b : body) {
            zeros += 8 - Integer.bitCount(b & 0xFF);
        }
        return (byte) zeros;
    }
}
