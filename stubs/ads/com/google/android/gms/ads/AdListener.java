/*
 * Stand-in for the ad service's listener (an ad service is not rebuilt here). No network:
 * see AdView and InterstitialAd for what calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void onAdLoaded() {}

    /** A full-page ad was closed. */
    public void onAdClosed() {}

    public void onAdFailedToLoad(int error) {}
}
