/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the app calls.
 * Nobody is signed in unless a test sets a profile with Profile.setCurrentProfile.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
