package com.jallevan.Quantofa.Activities;

import android.app.Activity;

import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void aLoggedOutUserLandsOnLogin() {
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
    }
}
