/*
 * Plain stand-in for Google Play services cast (not served here): only what the app's zzv calls.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

public final class CastRemoteDisplay {
    public interface CastRemoteDisplaySessionCallbacks {
        void onRemoteDisplayEnded(Status status);
    }
}
