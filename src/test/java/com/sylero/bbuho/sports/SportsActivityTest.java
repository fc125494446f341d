package com.sylero.bbuho.sports;

import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;
import com.sylero.bbuho.fragments.VehicleFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void rideIsRecordedDrawnAndSaved() {
        Host host = Rides.openSports(true);
        List<LatLng> route = Rides.route(22.5, 4);
        Rides.ride(host, Rides.route(22.45, 1)); // before the ride: not part of it
        host.click(R.id.sports_start);
        Rides.ride(host, route);
        assertEquals(route, Rides.drawn(Rides.map(host)));
        host.waitFor(() -> Rides.seconds(host.view(R.id.home_current_time)) >= 2);
        host.back();
        assertEquals(text(R.string.sports_pause_navigation), ShadowToast.getTextOfLatestToast());

        host.click(R.id.sports_pause);
        Rides.ride(host, Rides.route(22.55, 1)); // while paused: not part of it
        host.back();
        assertEquals(text(R.string.sports_stop_navigation), ShadowToast.getTextOfLatestToast());
        host.click(R.id.sports_finish).click(R.id.sports_save);
        assertEquals(MotionRecordActivity.class, host.activity().getClass());
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size()); // the ride screen, left, no longer listens
        int seconds = Rides.seconds(host.view(R.id.activities_to_history_time));
        assertTrue(seconds >= 3);
        assertEquals(String.format("%.1f", seconds * 12.3 / 3600), Rides.shown(host, R.id.activities_to_history_distance));
        assertEquals("12.30", Rides.shown(host, R.id.activities_to_history_speed));
        GoogleMap map = Rides.map(host);
        assertEquals("start " + route.get(0) + " end " + route.get(3), Rides.markers(map));
        assertEquals(route, Rides.drawn(map));
        assertEquals(route.get(0) + " 13.0", map.getCamera().target + " " + map.getCamera().zoom);
    }

    @Test
    public void locationGrantedWhenStartingStartsTheRideDrawnEvery100Metres() {
        VehicleFragment.carStyle = "toml04";
        Host host = DiscoverActivityTest.connect(System.getProperty("vehicle.model", "imoogoo-toml01")).deny(Manifest.permission.ACCESS_FINE_LOCATION);
        Rides.toSports(host, "12.30").allow(Manifest.permission.ACCESS_FINE_LOCATION).click(R.id.sports_start);
        List<LatLng> route = List.of(new LatLng(22.5, 114.0), new LatLng(22.5005, 114.0), new LatLng(22.501, 114.0));
        Rides.ride(host, route);
        assertEquals(List.of(route.get(0), route.get(2)), Rides.drawn(Rides.map(host)));
        host.waitFor(() -> Rides.seconds(host.view(R.id.home_current_time)) >= 2);
        host.click(R.id.sports_pause).click(R.id.sports_finish).click(R.id.sports_save);
        assertEquals(route, Rides.drawn(Rides.map(host)));
    }

    @Test
    public void discardedRideIsNotSaved() {
        Host host = Rides.openSports(true);
        host.click(R.id.sports_start);
        Rides.ride(host, Rides.route(22.5, 2));
        host.click(R.id.sports_pause).click(R.id.sports_finish).click(R.id.sports_return);
        assertEquals(SportsActivity.class, host.activity().getClass());
        assertEquals(View.VISIBLE, host.view(R.id.fl_sports_start).getVisibility());
        host.click(R.id.sports_history_memory);
        assertEquals(HistoryMemoryActivity.class, host.activity().getClass());
        assertEquals(text(R.string.history_no_activity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRideInMilesOnATenByteModelShowsOneAverage() {
        VehicleFragment.carStyle = "toml04";
        Host host = DiscoverActivityTest.connect("imoogoo-bbh01");
        Vehicle.get().speed = 142;
        host.click(R.id.vehicle_setting).click(R.id.setting_mile).back();
        Rides.toSports(host, "8.52").click(R.id.sports_start);
        Rides.ride(host, Rides.route(22.5, 3));
        host.click(R.id.sports_pause).click(R.id.sports_finish).click(R.id.sports_save);
        assertEquals("8.52", Rides.shown(host, R.id.activities_to_history_speed));
        host.click(R.id.top_back).click(R.id.sports_history_memory);
        assertTrue(host.screen(), host.screen().contains("\n8.52\n"));
    }

    @Test
    public void chosenMetricIsShownAndKept() {
        Host host = Rides.openSports(true);
        host.click(R.id.sports_show_value0);
        assertEquals(View.VISIBLE, host.view(R.id.viewFlipper01).getVisibility());
        host.click(R.id.selector_sports_top_speed);
        Rides.later(host);
        assertEquals(View.GONE, host.view(R.id.viewFlipper01).getVisibility());
        assertEquals("12.30 km/h", Rides.shown(host, R.id.select_show_value) + " " + Rides.shown(host, R.id.sports_show_value02));
        Rides.toSports(host.back(), "12.30");
        assertEquals("km/h", Rides.shown(host, R.id.sports_show_value02));
    }

    @Test
    public void mapMusicAndLockTools() {
        Host host = Rides.openSports(true);
        host.click(R.id.sports_map);
        assertEquals(View.VISIBLE, host.view(R.id.map_show).getVisibility());
        host.back();
        assertEquals(View.GONE, host.view(R.id.map_show).getVisibility());
        host.click(R.id.sports_setting);
        assertTrue(host.screen().contains(text(R.string.rides_open_music)));
        host.click(R.id.sports_add_music);
        assertTrue(!host.screen().contains(text(R.string.rides_open_music)));

        host.click(R.id.sports_start).click(R.id.sports_lock);
        assertEquals(View.VISIBLE, host.view(R.id.viewFlipper).getVisibility());
        assertTrue(!host.view(R.id.sports_map).isClickable());
        View unlock = host.view(R.id.sports_slide_unlock);
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
        Rides.later(host);
        assertEquals(View.GONE, host.view(R.id.viewFlipper).getVisibility());
        assertTrue(host.view(R.id.sports_map).isClickable());
        host.click(R.id.sports_pause);
    }
}
