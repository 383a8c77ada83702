/*
 * Turns each broadcast it receives into a ConnectivityWasChangedEvent on the default EventBus,
 * carrying whether the device has an active network that is both connected and available.
 */
package com.jallevan.Quantofa.Broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallevan.Quantofa.Events.Network.ConnectivityWasChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class NetworkBroadcaster extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A null active network means no network at all, so the check short-circuits to false
        // before any method is called on it.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();

        EventBus.getDefault().post(new ConnectivityWasChangedEvent(isConnected));
    }
}
