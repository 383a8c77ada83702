/*
 * Stand-in for the AdMob interstitial (Google Mobile Ads SDK). It serves no ad: loadAd() never
 * loads, isLoaded() stays false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        // Never called back: no ad loads.
    }

    public void loadAd(AdRequest request) {
        // No ad network here: the listener is never told of a loaded ad.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
