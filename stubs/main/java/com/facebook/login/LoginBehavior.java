/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the app calls.
 * Nobody is signed in unless a test sets a profile with Profile.setCurrentProfile.
 */
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
