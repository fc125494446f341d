package com.sylero.bbuho.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class LightsFragmentTest {

    @Test
    public void theColourLightSwitchesOffAndOn() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01").click(R.id.main_lights);
        Vehicle vehicle = Vehicle.get();
        assertTrue(host.view(R.id.lights_color_on).isSelected());
        // AA33FFFF0000000024BB: no colour, no brightness
        host.click(R.id.lights_color_on).waitFor(() -> vehicle.lightBrightness == 0);
        assertEquals(0, vehicle.lightColor);
        assertFalse(host.view(R.id.lights_color_on).isSelected());
        // off it stays, when the screen comes back from another
        host.click(R.id.main_vehicle).click(R.id.vehicle_mode).back().click(R.id.main_lights);
        assertFalse(host.view(R.id.lights_color_on).isSelected());

        // a preset is not taken while the light is off; on again, the last colour (red) comes back at full brightness
        host.click(R.id.h_green).click(R.id.lights_color_on).waitFor(() -> vehicle.lightBrightness == 255);
        assertEquals(0xFF0000, vehicle.lightColor);
        assertTrue(host.view(R.id.lights_color_on).isSelected());
    }

    @Test
    public void theToml02SwitchTurnsItsLightOffAndOn() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml02").click(R.id.main_lights);
        Vehicle vehicle = Vehicle.get();
        host.click(R.id.lights_color_on).waitFor(() -> !vehicle.lightOn);
        assertFalse(host.view(R.id.lights_color_on).isSelected());
        host.click(R.id.lights_color_on).waitFor(() -> vehicle.lightOn);
        assertTrue(host.view(R.id.lights_color_on).isSelected());
    }

    @Test
    public void theWheelAndThePresetsSetTheColour() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01").click(R.id.main_lights);
        Vehicle vehicle = Vehicle.get();
        // a corner outside the wheel's round art is clear, read as black, for which the code keeps the last colour (red)
        View wheel = host.view(R.id.light_color);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        host.waitFor(() -> vehicle.lightColor == 0xFF0000);
        assertEquals(315, host.view(R.id.light_pin).getRotation(), 0.5);
        // on the wheel, the colour under the finger (the stand-in art's one colour)
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 32, 8, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 32, 8, 0));
        host.waitFor(() -> vehicle.lightColor == 0x9C27B0);

        host.click(R.id.h_green).waitFor(() -> vehicle.lightColor == 0x00FF00);
        assertEquals(255, vehicle.lightBrightness);
        assertEquals(235, host.view(R.id.light_pin).getRotation(), 0.5);
    }

    @Test
    public void theBrightnessBarDimsTheColourLight() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml01").click(R.id.main_lights);
        Vehicle vehicle = Vehicle.get();
        host.slide(R.id.light_seekBar_bright, 100).waitFor(() -> vehicle.lightBrightness == 100);
        assertEquals(0xFF0000, vehicle.lightColor);
    }

    @Test
    public void eachModeIsSent() {
        Host host = DiscoverActivityTest.connect("imoogoo-toml02").click(R.id.main_lights);
        Vehicle vehicle = Vehicle.get();
        int[] modes = {R.id.lights_music, 0xA505, R.id.lights_random, 0xA205, R.id.lights_stealth, 0xA405, R.id.lights_solid, 0xA105};
        String[] names = {"Music", "Random", "Stealth", "Solid"};
        for (int i = 0; i < names.length; i++) {
            int mode = modes[2 * i + 1];
            host.click(R.id.light_solid_select);
            assertTrue(host.view(R.id.ll_solid_select).isShown());
            host.click(modes[2 * i]).waitFor(() -> vehicle.lightMode == mode);
            assertEquals(names[i], ((TextView) host.view(R.id.light_solid_select_tv)).getText().toString());
            if (i == 0) {
                // music: the bars beat, and the colour controls step aside
                host.waitFor(() -> ((ImageView) host.view(R.id.light_music15)).getDrawable() != null);
                assertFalse(host.view(R.id.light_color).isShown());
            }
        }
        assertFalse(host.view(R.id.ll_light_music).isShown());
        assertEquals(0xFF0000, vehicle.lightColor);
    }

    @Test
    public void theTwoWheelerShowsItsHeadLightAndSwitchesItsBeam() {
        Host host = DiscoverActivityTest.connect("imoogoo-bbh01");
        Vehicle vehicle = Vehicle.get();
        vehicle.headLight = true;
        View head = host.click(R.id.main_lights).view(R.id.lianglun_head_lights_btn);
        host.waitFor(head::isSelected);
        host.click(R.id.lianglun_head_lights_btn).waitFor(() -> !head.isSelected());
        assertFalse(vehicle.headLight);
        host.click(R.id.lianglun_head_lights_btn).waitFor(head::isSelected);
        assertTrue(vehicle.headLight);

        View beam = host.view(R.id.lianglun_beam_lights_btn);
        assertTrue(beam.isSelected());
        // its brightness bar dims the colour its colour bar shows, 008080
        host.slide(R.id.light_beam_seekBar_bright, 128).waitFor(() -> vehicle.beam == 0x004040);
        host.click(R.id.lianglun_beam_lights_btn).waitFor(() -> vehicle.beam == 0);
        assertFalse(beam.isSelected());
        // on again in its last colour 008080 at half brightness, then red at that brightness
        host.click(R.id.lianglun_beam_lights_btn).waitFor(() -> vehicle.beam == 0x004040);
        assertTrue(beam.isSelected());
        host.click(R.id.lianglun_h_red).waitFor(() -> vehicle.beam == 0x800000);
    }

    @Test
    public void withNoVehicleTheLightsAskForOne() {
        Host host = Host.launch().click(R.id.tv_login_skip).click(R.id.main_lights);
        for (int id : new int[]{R.id.lights_color_on, R.id.h_red, R.id.light_solid_select,
                R.id.lianglun_head_lights_btn, R.id.lianglun_beam_lights_btn}) {
            host.click(id);
            assertTrue(host.screen(), host.screen().endsWith("[dialog] The vehicle is not connected\nOK"));
            host.click(R.id.tv_ok);
        }
        assertTrue(host.view(R.id.lights_color_on).isSelected());
        assertFalse(host.view(R.id.ll_solid_select).isShown());
        assertTrue(host.view(R.id.lianglun_beam_lights_btn).isSelected());
    }

    @Test
    public void closingTheMainScreenEndsTheMusicBeat() throws InterruptedException {
        Host host = DiscoverActivityTest.connect("imoogoo-toml02");
        Set<Thread> before = beatThreads();
        host.click(R.id.main_lights).waitFor(() -> !before.containsAll(beatThreads()));
        Set<Thread> beat = beatThreads();
        beat.removeAll(before);
        host.back();
        for (Thread thread : beat) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    // the threads that run the Lights screen's own runnables
    private static Set<Thread> beatThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(LightsFragment.class.getName() + "$"))) {
                threads.add(thread);
            }
        });
        return threads;
    }
}
