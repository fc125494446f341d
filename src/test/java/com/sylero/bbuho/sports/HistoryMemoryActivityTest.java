package com.sylero.bbuho.sports;

import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.ChangeToHour;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class HistoryMemoryActivityTest {

    @Test
    public void ridesAreListedByDayOpenedAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        long yesterday = System.currentTimeMillis() / 1000 - 86400;
        List<LatLng> earlier = Rides.route(22.4, 3);
        JSONArray points = new JSONArray();
        for (LatLng point : earlier) {
            points.put(new JSONObject().put("altitude", 0).put("longitude", point.longitude).put("latitude", point.latitude));
        }
        new GPSInfoService(app).insert(new GPSInfo(points.toString(), "" + yesterday, "1.2", "600", "250", "7.2"));

        Host host = Rides.openSports(true);
        List<LatLng> today = Rides.route(22.6, 3);
        host.click(R.id.sports_start);
        Rides.ride(host, today);
        host.click(R.id.sports_pause).click(R.id.sports_finish).click(R.id.sports_save);
        host.waitFor(() -> new GPSInfoService(app).select().getCount() == 2);
        host.click(R.id.top_back).click(R.id.sports_history_memory);

        String screen = host.screen();
        assertTrue(screen, screen.contains(ChangeToHour.changeTimeToDate(yesterday * 1000) + "\n1.20\nkm\n00:10:00"));
        assertTrue(screen, screen.contains(ChangeToHour.changeTimeToDate(System.currentTimeMillis())));
        assertEquals(2, Rides.rows(host).size());
        for (List<LatLng> route : List.of(earlier, today)) {
            Rides.rows(host).get(route == earlier ? 0 : 1).performClick();
            host.settle();
            GoogleMap map = Rides.map(host);
            assertEquals("start " + route.get(0) + " end " + route.get(2), Rides.markers(map));
            assertEquals(route, Rides.drawn(map));
            host.waitOnReturn(() -> true, 1); // the user leaves the app and comes back to the ride
            assertEquals(route, Rides.drawn(Rides.map(host)));
            host.click(R.id.top_back);
        }

        View row = Rides.rows(host).get(0);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Rides.later(host); // held down
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        host.settle();
        assertEquals(HistoryMemoryActivity.class, host.activity().getClass());
        host.click(R.id.delete_record);
        assertEquals(1, Rides.rows(host).size());
        assertTrue(host.screen(), !host.screen().contains("1.20"));
        host.back();
        assertEquals(MainActivity.class, host.activity().getClass());
        // back from the ride history, the app shows the challenge sub-tab it hands on: in progress
        assertTrue(host.view(R.id.challenge_bottom_rg).isShown());
        assertTrue(host.view(R.id.challenge_in_progress).isSelected());
    }

    @Test
    public void listIsPulledToRefresh() {
        Host host = Rides.openSports(false).click(R.id.sports_history_memory);
        assertEquals(text(R.string.history_no_activity), ShadowToast.getTextOfLatestToast());
        host.pull(R.id.listView).clickText(text(R.string.list_load_more));
        Rides.later(host);
        assertTrue(host.screen(), host.screen().endsWith(text(R.string.list_load_more)));
        new GPSInfoService(RuntimeEnvironment.getApplication()).insert(new GPSInfo("[]", "" + System.currentTimeMillis() / 1000, "1.2", "600", "250", "7.2"));
        host.pull(R.id.listView);
        assertTrue(host.screen(), host.screen().endsWith("1.20\nkm\n00:10:00\n7.20\n" + text(R.string.list_load_more)));
        Rides.rows(host).get(0).performClick();
        host.settle();
        // the ride's screen asks for the location it shows, and for nothing else
        assertEquals(PackageManager.PERMISSION_GRANTED, host.activity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(PackageManager.PERMISSION_DENIED, host.activity().checkSelfPermission(Manifest.permission.READ_CONTACTS));
    }
}
