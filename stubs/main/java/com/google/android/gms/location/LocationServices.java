/*
 * Plain stand-in for Google Play services location (not served here): only the API token that the app adds to its
 * GoogleApiClient. The app's locations come from Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Void> API = new Api<>();

    private LocationServices() {
    }
}
