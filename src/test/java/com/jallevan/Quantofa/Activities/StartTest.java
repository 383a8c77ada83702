package com.jallevan.Quantofa.Activities;

import android.app.Activity;

import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void aLoggedOutUserLandsOnLogin() {
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void aUserWhoseWizardIsDoneLandsOnHome() throws Exception {
        logInNewAccount(true, new long[]{1001, 101});
        Activity screen = launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(((MainActivity) screen).getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
    }
}
