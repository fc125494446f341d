package com.sylero.bbuho.sports;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;
import com.sylero.bbuho.fragments.VehicleFragment;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;

/** What the ride tests share: the way to the ride screen, GPS fixes, and reading the map and the ride list. */
class Rides {
    /**
     * Starts the app as a guest, on the Vehicle tab connects the stand-in vehicle (of the run's model, riding at its
     * 12.3 km/h) when asked, and opens the ride screen with the map button the tab shows.
     */
    static Host openSports(boolean connected) {
        VehicleFragment.carStyle = "toml04"; // as a new app process has it: the tests share one process
        return toSports(connected ? DiscoverActivityTest.connect(System.getProperty("vehicle.model", "imoogoo-toml01"))
                : Host.launch().click(R.id.tv_login_skip), connected ? "12.30" : "0.0");
    }

    /** From the Vehicle tab, opens the ride screen and waits for it to show this speed. */
    static Host toSports(Host host, String speed) {
        host.click(host.view(R.id.vehicle_map).isShown() ? R.id.vehicle_map : R.id.vehicle_track_btn);
        return host.waitFor(() -> shown(host, R.id.sports_speed_value).startsWith(speed));
    }

    /** A route going north from (22.5, 114.0), one fix every 0.001 degree (111 m). */
    static List<LatLng> route(double start, int fixes) {
        List<LatLng> route = new ArrayList<>();
        for (int i = 0; i < fixes; i++) {
            route.add(new LatLng(start + i * 0.001, 114.0));
        }
        return route;
    }

    static void ride(Host host, List<LatLng> route) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (LatLng point : route) {
            SystemClock.sleep(1000);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(point.latitude);
            fix.setLongitude(point.longitude);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            host.settle();
        }
    }

    static GoogleMap map(Host host) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) host.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        host.settle();
        return map[0];
    }

    /** The route drawn last. */
    static List<LatLng> drawn(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        return lines.isEmpty() ? new ArrayList<>() : lines.get(lines.size() - 1).getPoints();
    }

    static String markers(GoogleMap map) {
        StringBuilder out = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            out.append(marker.getIcon().getResourceId() == R.mipmap.location_green ? "start " : "end ").append(marker.getPosition()).append(' ');
        }
        return out.toString().trim();
    }

    static int seconds(TextView text) {
        String[] hms = text.getText().toString().split(":");
        return hms.length < 3 ? 0 : Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    static List<View> rows(Host host) {
        List<View> rows = new ArrayList<>();
        ViewGroup list = host.view(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rl_item);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String shown(Host host, int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** Lets the phone's clock run past what the app posts for later. */
    static void later(Host host) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        host.settle();
    }
}
