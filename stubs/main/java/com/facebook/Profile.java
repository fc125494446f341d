/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be had here): only the members the app calls.
 * Nobody is signed in unless a test sets a profile with Profile.setCurrentProfile.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return firstName + " " + lastName;
    }

    public Uri getLinkUri() {
        return null;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
