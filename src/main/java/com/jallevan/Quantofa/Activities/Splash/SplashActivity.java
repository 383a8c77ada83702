/*
 * Gatekeeper between launch and MainActivity, driven by a single server reply. Each start
 * registers for events and then asks ApplicationNetworkManager for init data, passing the app's
 * version name. The AppInitWasReceivedEvent handler either goes straight on, or shows a dialog
 * that cannot be dismissed, with a store button and, for an optional update only, a "later"
 * button. Every way out of the splash goes through openMainActivity or through the store link, and
 * both finish this activity.
 */
package com.jallevan.Quantofa.Activities.Splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.AppInitWasReceivedEvent;
import com.jallevan.Quantofa.Items.JalleVanAd;
import com.jallevan.Quantofa.Libraries.ApplicationNetworkManager;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The launcher: asks the server for the app's init data (update check, a fresh copy of the
 * stored user, the own-studio ad), then opens the main screen with that ad. A mandatory update
 * stops here.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The request is sent after registering, so its reply cannot arrive before the subscriber
        // exists, and it is repeated on every start.
        new ApplicationNetworkManager(this).appInit(Support.getAppVersionName());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(final AppInitWasReceivedEvent event) {
        // A failed init still opens the app, without the own ad.
        if (!event.getSuccess() || !event.getNeedsUpdate()) {
            openMainActivity(event.getJalleVanAd());
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.update_title)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market URI built from this app's package name opens its own store
                        // page, and finishing means a return from the store does not land on a
                        // stale splash.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        finish();
                    }
                });
        // The mandatory case gets no negative button, so the store link is the only way out of the
        // dialog.
        if (event.getMandatoryUpdate()) {
            builder.setMessage(R.string.update_mandatory_message);
        } else {
            builder.setMessage(R.string.update_message)
                    .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openMainActivity(event.getJalleVanAd());
                        }
                    });
        }
        builder.show();
    }

    private void openMainActivity(JalleVanAd jalleVanAd) {
        Intent intent = new Intent(this, MainActivity.class);
        // The ad travels under the key "jallevan_ad", which the receiving screen has to read with
        // the same key.
        intent.putExtra("jallevan_ad", jalleVanAd);
        startActivity(intent);
        finish();
    }
}
