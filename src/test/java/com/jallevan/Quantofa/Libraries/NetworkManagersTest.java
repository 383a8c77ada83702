/*
 * Runs an email login through LoginNetworkManager, checks the LoginEvent and the logged-in user
 * that PreferencesManager holds afterwards, then fetches the user model with UserNetworkManager to
 * show that the stored session carries into the next call. Each step waits on its event through
 * listen() and next().
 */
package com.jallevan.Quantofa.Libraries;

import android.app.Activity;

import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Auth.LoginEvent;
import com.jallevan.Quantofa.Events.User.UserModelWasFetchedEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkManagersTest extends AppTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Robolectric
     * activity as the context for both network managers.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void loginStoresTheTokenThatLaterCallsCarry() {
        Events<LoginEvent> login = listen(LoginEvent.class);
        new LoginNetworkManager(activity).authenticate("luca.verdi@example.com", "password3");
        LoginEvent event = login.next();
        assertTrue(event.getAuthenticated());
        assertFalse(event.getFacebook());
        assertTrue(PreferencesManager.getInstance().getLoggedIn());
        assertEquals("luca_bomber", PreferencesManager.getInstance().getUser().getUsername());

        // GET user answers only with the bearer token that login stored.
        Events<UserModelWasFetchedEvent> user = listen(UserModelWasFetchedEvent.class);
        new UserNetworkManager(activity).fetchUserModel();
        assertTrue(user.next().wasFetched());
    }
}
