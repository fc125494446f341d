/*
 * Plain stand-in for Google Play services (not served here): why a GoogleApiClient could not connect. The app only
 * names the type; this stand-in's client never fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
