/*
 * Robolectric tests of the login screen, run against the in-process QuantofaServer that AppTest
 * provides as server. They cover email login, a wrong password, a plain-text error page, local
 * email validation, Facebook login and its cancellation, and both outcomes of a password reset. A
 * Facebook account is simulated through the LoginManager.ACCOUNT_PROPERTY system property. Network
 * answers are asynchronous, so outcomes are checked through AppTest's await and
 * nextStartedActivity helpers rather than right after a click.
 */
package com.jallevan.Quantofa.Activities.Authentication;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import quantofa.server.QuantofaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @After
    public void forgetFacebookAccount() {
        // Leaving the property set would give the next test a Facebook account.
        // aCancelledFacebookLogInLeavesLoginAsItWas relies on the property being unset.
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
    }

    /**
     * Fills in both fields and clicks login, then returns the activity without waiting. The
     * request is still in flight when this returns.
     */
    private static Activity typeAndLogIn(String email, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInWithEmailAndPassword() {
        typeAndLogIn("mario.rossi@example.com", "password1");
        // MainActivity starting is the proof that the login completed.
        Intent next = nextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user must be the server's record for this email.
        assertEquals("mario_rossi", PreferencesManager.getInstance().getUser().getUsername());
    }

    @Test
    public void aWrongPasswordIsRefusedAndLoginStays() {
        Activity login = typeAndLogIn("mario.rossi@example.com", "wrong-password");
        // The toast is awaited because the refusal arrives asynchronously.
        await(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A short wait is enough to show that no activity starts after a refusal.
        assertNull(nextStartedActivity(500));
        assertFalse(PreferencesManager.getInstance().getLoggedIn());
    }

    @Test
    public void aServerErrorPageEndsTheWaitWithTheFailureMessage() throws Exception {
        // a proxy in front of the API answers both logins with a plain-text page
        Field field = QuantofaServer.class.getDeclaredField("http");
        // QuantofaServer's HttpServer is private, so it is reached by reflection to add a route.
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(server);
        // HttpServer picks the context with the longest matching path prefix, so this one catches
        // every request under /v1/auth/, both the email and the Facebook login.
        http.createContext("/v1/auth/", exchange -> {
            // 11 is the byte length of "Bad Gateway". The 502 with a non-JSON body drives the app
            // through Support.JsonResponseHandler's plain-text failure path.
            exchange.sendResponseHeaders(502, 11);
            exchange.getResponseBody().write("Bad Gateway".getBytes());
            exchange.close();
        });
        try {
            Activity login = typeAndLogIn("mario.rossi@example.com", "password1");
            await(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be closed even though the error body could not be parsed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Setting an account makes the Facebook click reach the server instead of counting as
            // cancelled.
            System.setProperty(LoginManager.ACCOUNT_PROPERTY, "fb-7001,male,fabio.neri@example.com,Fabio,Neri");
            login.findViewById(R.id.btnLoginFacebook).performClick();
            await(() -> login.getString(R.string.facebook_login_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(PreferencesManager.getInstance().getLoggedIn());
        } finally {
            // Removing the route in finally gives later tests the normal server even if an
            // assertion above fails.
            http.removeContext("/v1/auth/");
        }
    }

    @Test
    public void anInvalidEmailIsCaughtBeforeAnyCall() {
        // "mario.rossi@" has no domain and must be rejected on the device.
        Activity login = typeAndLogIn("mario.rossi@", "password1");
        assertEquals(login.getString(R.string.email_validation_failure), ShadowToast.getTextOfLatestToast());
        // No dialog ever appeared, which shows that no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInWithFacebook() {
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "fb-7001,male,fabio.neri@example.com,Fabio,Neri");
        launch().findViewById(R.id.btnLoginFacebook).performClick();
        Intent next = nextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferencesManager.getInstance().getLoggedInWithFacebook());
        assertTrue(PreferencesManager.getInstance().getUser().isFacebookUser());
        // The server-side record of the new Facebook user must end up with province 12.
        assertEquals(12, server.state.userByEmail("fabio.neri@example.com").idProvince);
    }

    @Test
    public void aCancelledFacebookLogInLeavesLoginAsItWas() {
        Activity login = launch();
        // No account property is set here, so the Facebook login ends as cancelled.
        login.findViewById(R.id.btnLoginFacebook).performClick();
        assertNull(nextStartedActivity(500));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The screen stays open and shows nothing.
        assertFalse(login.isFinishing());
    }

    /**
     * Opens the forgot-password dialog, types the email into its input, presses the positive
     * button and waits until the latest toast equals expectedMessage.
     */
    private static void resetPassword(String email, String expectedMessage) {
        Activity login = launch();
        login.findViewById(R.id.btnLoginForgotPassword).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> expectedMessage.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordForAKnownEmail() {
        // A registered email gets the confirmation that a reset email was sent.
        resetPassword("luca.verdi@example.com", "Ti abbiamo inviato un'email per reimpostare la password");
    }

    @Test
    public void forgotPasswordForAnUnknownEmail() {
        // An unknown email gets the message that no account uses it.
        resetPassword("nessuno@example.com", "Nessun account registrato con questa email");
    }
}
