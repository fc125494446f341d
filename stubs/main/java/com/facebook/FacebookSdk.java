/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the app calls.
 * Nobody is signed in unless a test sets a profile with Profile.setCurrentProfile.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
