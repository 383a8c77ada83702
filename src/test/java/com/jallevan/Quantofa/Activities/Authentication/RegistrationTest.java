/*
 * Drives the registration screen under Robolectric against the test server that AppTest provides,
 * checking toasts, started intents and the users the server stores. Each test opens the form from
 * the login screen, fills and confirms it, then reads the outcome. The helpers must run in order:
 * openRegistration waits for the province spinner's adapter, fill types the four fields and
 * presses confirm, and accept answers the dialog that confirm raises. One test holds the lock on
 * server.state so the server's reply stays pending while the form is used.
 */
package com.jallevan.Quantofa.Activities.Authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.jallevan.Quantofa.Activities.Browser.BrowserActivity;
import com.jallevan.Quantofa.Activities.FirstUse.AddFavouriteTeamsActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTest {

    /**
     * The registration screen as the login screen opens it, with the provinces loaded.
     */
    private static Activity openRegistration() {
        // Starts from the login screen so the registration screen is opened by the same intent the
        // app sends.
        launch().findViewById(R.id.btnLoginRegister).performClick();
        Activity registration = start(nextStartedActivity(1000));
        assertEquals(RegistrationActivity.class, registration.getClass());
        // The spinner gets its adapter only once the provinces arrive, so waiting on it keeps
        // later selections from running against an empty spinner.
        await(() -> ((Spinner) registration.findViewById(R.id.spnrProvince)).getAdapter() != null);
        return registration;
    }

    private static void fill(Activity registration, String email, String password, String firstName, String lastName) {
        ((EditText) registration.findViewById(R.id.txtSignupEmail)).setText(email);
        ((EditText) registration.findViewById(R.id.txtSignupPassword)).setText(password);
        ((EditText) registration.findViewById(R.id.txtSignupFirstName)).setText(firstName);
        ((EditText) registration.findViewById(R.id.txtSignupLastName)).setText(lastName);
        // Confirm is pressed inside fill, so every call validates the form; on valid input it
        // raises the dialog that accept answers.
        registration.findViewById(R.id.btnSignupConfirmation).performClick();
    }

    /**
     * Needs a dialog already shown by fill's confirm click; with none, getLatestDialog gives null
     * and the click throws.
     */
    private static void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registerAndLandInTheWizard() {
        Activity registration = openRegistration();
        Spinner province = (Spinner) registration.findViewById(R.id.spnrProvince);
        // The first province is preselected; choosing position 1 later makes the stored id differ
        // from the default.
        assertEquals("Bergamo", province.getSelectedItem());
        province.setSelection(1);

        registration.findViewById(R.id.btnSignupTerms).performClick();
        Intent terms = nextStartedActivity(1000);
        assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
        // Only a substring of the extra is checked, so the host and query of the terms page can
        // change without breaking the test.
        assertTrue(terms.getStringExtra("url").contains("termini-e-condizioni"));
        // the page shows though one of its images fails
        WebView web = start(terms).findViewById(R.id.browserActivityWebView);
        // The registration activity is still alive beneath the browser, so fill below acts on the
        // same form after the terms page was opened.
        failLoad(web, false);
        shadowOf(web).getWebViewClient().onPageFinished(web, terms.getStringExtra("url"));
        assertEquals(View.VISIBLE, web.getVisibility());

        fill(registration, "anna.conti@example.com", "secret1", "Anna", "Conti");
        accept();
        Intent main = nextStartedActivity(10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the login screen beneath goes with the old task: Back from Home leaves the app
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags passes only if both are set, whatever other flags the intent
        // carries.
        assertEquals(newTask, main.getFlags() & newTask);
        assertTrue(PreferencesManager.getInstance().getLoggedIn());
        // The spinner was set to position 1 but the user gets province id 3, so the form sends the
        // province's own id rather than its index.
        assertEquals(3, server.state.userByEmail("anna.conti@example.com").idProvince);

        start(main);
        // Starting the main screen for a fresh account passes it straight on to the favourite
        // teams step.
        assertEquals(AddFavouriteTeamsActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
    }

    @Test
    public void theFormStopsBadInputBeforeAnyCall() {
        Activity registration = openRegistration();
        // Each row holds email, password, first name, last name and the name of the string
        // resource the toast must show; each row breaks one rule and keeps the others valid.
        String[][] mistakes = {
                {"anna.conti@", "secret1", "Anna", "Conti", "email_validation_failure"},
                {"anna.conti@example.com", "", "Anna", "Conti", "password_must_be_provided"},
                {"anna.conti@example.com", "12345", "Anna", "Conti", "password_too_short"},
                {"anna.conti@example.com", "secret1", "An", "Conti", "first_name_length"},
                {"anna.conti@example.com", "secret1", "Anna", "Co", "last_name_length"},
        };
        for (String[] mistake : mistakes) {
            fill(registration, mistake[0], mistake[1], mistake[2], mistake[3]);
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so a
            // misspelled resource name fails the test instead of passing.
            int message = registration.getResources().getIdentifier(mistake[4], "string", registration.getPackageName());
            assertEquals(registration.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // Validation stops at a toast, so confirm never raised the dialog that would send the
        // request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void acceptingBeforeTheProvincesArriveSendsNothing() {
        Activity login = launch();
        // Counted before the lock so the final check proves no account was created.
        int accounts = server.state.users.size();
        synchronized (server.state) { // the provinces wait until the terms are accepted
            login.findViewById(R.id.btnLoginRegister).performClick();
            // The form is used before the provinces load, which the lock holds back.
            Activity registration = start(nextStartedActivity(1000));
            fill(registration, "anna.conti@example.com", "secret1", "Anna", "Conti");
            accept();
            // Runs the main looper's pending work so the toast posted after accepting exists
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(registration.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        }
        // After the lock is released the server can answer, yet no main screen may start from the
        // aborted attempt.
        assertNull(nextStartedActivity(1000));
        assertEquals(accounts, server.state.users.size());
    }

    @Test
    public void aUsedEmailIsRefused() {
        Activity registration = openRegistration();
        // This email already belongs to an account on the test server.
        fill(registration, "luca.verdi@example.com", "secret1", "Luca", "Verdi");
        accept();
        await(() -> registration.getString(R.string.registration_email_error).equals(ShadowToast.getTextOfLatestToast()));
        // Waits half a second only, since the refusal toast already shows the request finished.
        assertNull(nextStartedActivity(500));
    }

    @Test
    public void aConnectivityChangeReloadsTheFormOnce() {
        Activity registration = openRegistration();
        // A connectivity broadcast makes the screen restart itself: it starts a new copy of itself
        // and finishes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent reload = nextStartedActivity(1000);
        assertEquals(RegistrationActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(registration.isFinishing());
        start(reload);
        // The new copy must not reload again on start, or every reload would start another.
        assertNull(nextStartedActivity(1000));
    }
}
