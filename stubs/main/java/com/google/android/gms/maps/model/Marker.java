/*
 * Plain stand-in for Google Play services maps (not served here): a marker placed on a GoogleMap; remove() takes it off.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shown;

    /** Made by GoogleMap.addMarker; shown is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> shown) {
        this.options = options;
        this.shown = shown;
    }

    public void remove() {
        shown.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
