/*
 * Starts loading a full-screen ad as soon as it is constructed, and shows it on request only once
 * loading has finished.
 */
package com.quadalio.gps_info;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdController {

    private InterstitialAd interstitialAd;

    public InterstitialAdController(Context context, String adUnitID) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Calling this before the load completes does nothing, because the load runs asynchronously
     * after the constructor returns.
     */
    public void showAd() {
        if (interstitialAd.isLoaded()) { interstitialAd.show(); }
    }
}
