/*
 * Stand-in for the ad service's request (an ad service is not rebuilt here): it carries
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
