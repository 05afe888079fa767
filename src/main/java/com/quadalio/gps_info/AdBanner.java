/*
 * Creates a standard banner ad view, starts loading an ad into it and adds it to the given layout;
 * the view takes no space in the layout until a load succeeds, and gives it up again if a load
 * fails.
 */
package com.quadalio.gps_info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner {

    private AdView adView;

    public AdBanner(Context context, RelativeLayout layout, String adUnitID) {

        adView = new AdView(context);

        // Wrapping content lets the fixed banner size set the view's dimensions.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitID);

        // Stays hidden until an ad has loaded
        adView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The listener only switches visibility, so a failed request leaves no empty gap.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int error) {
                adView.setVisibility(View.GONE);
            }
        });

        adView.loadAd(adRequest);
        layout.addView(adView);
    }
}
