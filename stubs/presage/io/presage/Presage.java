/*
 * Stand-in for the Presage interstitial ad SDK, which no public registry serves. It serves no ad:
 * every request is answered with onAdNotFound(), so the app falls back to its other ads.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public class Presage {

    private static Presage instance;

    public static Presage getInstance() {
        if (instance == null)
            instance = new Presage();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void adToServe(String type, IADHandler handler) {
        handler.onAdNotFound();
    }
}
