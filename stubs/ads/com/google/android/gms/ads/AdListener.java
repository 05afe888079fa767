/*
 * Stand-in for the ad service's listener (not served here in the form the app calls). No network:
 * see AdView and InterstitialAd for what calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void a() {}

    /** A full-page ad was closed. */
    public void c() {}

    public void onAdFailedToLoad(int error) {}
}
