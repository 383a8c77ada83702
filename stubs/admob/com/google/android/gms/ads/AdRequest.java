/*
 * Stand-in for the AdMob ad request (Google Mobile Ads SDK): an empty request that AdView and
 * InterstitialAd accept.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
