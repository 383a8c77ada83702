/*
 * Application class that stores the application context in a static field for code that has no
 * Context of its own. It also answers whether a usable network is present, and lazily creates the
 * single analytics tracker that fragments share.
 */
package com.jallevan.Quantofa.Libraries;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Quantofa extends Application {

    private static Context context;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context stays null until this runs, so getContext returns null and connected
        // throws if either is called earlier.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The same test as NetworkBroadcaster: a default network that is connected and available.
     */
    public static boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a tracker; the
     * first call creates it and later calls return the same one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        return mTracker;
    }
}
