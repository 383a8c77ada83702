/*
 * Checks where the launcher sends a user: a logged-out user to login, a user whose wizard is done
 * to Home with the ad the test server supplies, and an outdated install to a mandatory update
 * prompt that ends in the store. Each test sets up its state before launch, because the launcher
 * decides the route when it starts.
 */
package com.jallevan.Quantofa.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void aLoggedOutUserLandsOnLogin() {
        Activity screen = launch();
        // Nothing is stored, so the launcher opens the login screen directly.
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void aUserWhoseWizardIsDoneLandsOnHomeWithTheOwnAd() throws Exception {
        // The stored user still says the wizard is not done: the launcher's init refreshes it.
        logInNewAccount(true, new long[]{1001, 101});
        MainActivity screen = (MainActivity) launch();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        // The banner URL starts with the test server's base URL, so it came from the server's
        // reply.
        assertTrue(screen.jalleVanAd.getBanner().startsWith(server.url()));
    }

    @Test
    public void aMandatoryUpdateStopsAtTheLauncher() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The installed version is set to 0.9 so the launcher treats the install as outdated, as
        // the mandatory update dialog below shows.
        shadowOf(packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        Activity splash = launch();
        assertEquals(com.jallevan.Quantofa.Activities.Splash.SplashActivity.class, splash.getClass());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.update_mandatory_message), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is hidden, so the dialog offers no way to keep using the app.
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStartedActivity(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // After opening the store the launcher finishes itself.
        assertTrue(splash.isFinishing());
        // Nothing else is started after the store intent.
        assertNull(nextStartedActivity(500));
    }
}
