/*
 * Stand-in for the AdMob banner view (Google Mobile Ads SDK), which this build does not ship.
 * It takes its place in layouts and serves no ad: loadAd() never fills the view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad network here: the banner stays empty.
    }
}
