/*
 * Stand-in for the ad service's request (not served here in the form the app calls): it carries
 * nothing, since the stand-in ads are never fetched.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
