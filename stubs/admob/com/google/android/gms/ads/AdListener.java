/*
 * Stand-in for the AdMob ad listener (Google Mobile Ads SDK). The stand-in ads never load, so
 * onAdLoaded() is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
