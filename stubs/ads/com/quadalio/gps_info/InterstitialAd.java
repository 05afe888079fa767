/*
 * Stand-in for the ad service's full-page ad (not served here in the form the app calls), in the
 * package the app imports it from. It fetches nothing: loadAd marks it loaded and tells the
 * listener, a() says whether it is loaded, and b() shows a plain dialog saying "Ad" once.
 */
package com.quadalio.gps_info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) adListener.a();
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad; closing it tells the listener. */
    public void b() {
        loaded = false;
        new AlertDialog.Builder(context)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null) adListener.c();
                    }
                })
                .show();
    }
}
