/*
 * Stand-in for the ad service's ad sizes (not served here in the form the app calls).
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize a = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
