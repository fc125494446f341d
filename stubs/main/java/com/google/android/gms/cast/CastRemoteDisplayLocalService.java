/*
 * Plain stand-in for Google Play services cast (not served here): only what the app's zzu and zzv call.
 */
package com.google.android.gms.cast;

public class CastRemoteDisplayLocalService {
    static final Logger zzapq = new Logger();

    static void access$6100(CastRemoteDisplayLocalService service, NotificationSettings settings) {
    }

    static void access$5500(boolean stopped) {
    }

    public static class NotificationSettings {
    }

    static class Logger {
        void zzb(String message) {
        }
    }
}
