/*
 * Drives the settings reached from the own profile's edit menu, and the screens opened from its
 * rows. The static helpers open a row, fill fields, wait for toasts, cycle the activity through
 * the background, and answer the avatar's picker intent with a generated JPEG. The tests cover an
 * avatar from the gallery and from the camera; password and province changes; account deletion;
 * and, for a Facebook account, enabling free comment only after payment. Several helpers are
 * static and rely on MainActivity.mainActivity and on the fragment returned by shown(), so they
 * act on whatever screen is current.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Auth.LoginEvent;
import com.jallevan.Quantofa.Events.Wizard.WizardWasCompletedEvent;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.R;
import com.mikepenz.materialdrawer.AccountHeader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.drawer;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.field;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.follow;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.idle;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.mainToolbar;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileSettingsTest extends AppTest {

    /** The settings screen, reached from the own profile's edit menu. */
    static View settings() {
        menu(drawer(10), R.id.profileMenuEdit);
        return shown().getView();
    }

    static ListView list(View settings) {
        return settings.findViewById(R.id.profileSettingsFragmentListView);
    }

    static View row(View settings, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so any position
        // can be read and the row reflects the adapter's current data.
        return list(settings).getAdapter().getView(position, null, list(settings));
    }

    static View tap(View settings, int position) {
        // The position doubles as the item id; after the click the newly shown fragment's view is
        // returned.
        list(settings).performItemClick(null, position, position);
        idle();
        return shown().getView();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Waits for the toast with the given text. */
    static void toast(int text) {
        // The toast is cleared after a match, so a later wait cannot succeed on the same old
        // toast.
        await(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Sends the app to the background and back, as the home button does. */
    public static void backgroundAndBack() {
        // Calls the lifecycle methods in the order the system uses for leaving the app and coming
        // back: pause, stop, restart, start, resume.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(MainActivity.mainActivity);
        system.callActivityOnStop(MainActivity.mainActivity);
        system.callActivityOnRestart(MainActivity.mainActivity);
        system.callActivityOnStart(MainActivity.mainActivity);
        system.callActivityOnResume(MainActivity.mainActivity);
        idle();
    }

    /** Fills the free-comment dialog on screen and presses its send button. */
    static void send(int field, String text) {
        // Relies on the free-comment dialog being the newest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        type(dialog.getCustomView(), field, text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Chooses a picture source on the avatar screen and plays the picker app that answers it. */
    static void pick(View avatarScreen, int source, File picture) throws Exception {
        avatarScreen.findViewById(R.id.changeAvatarFragmentAvatarImage).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // the source shown checked is the one that OK opens
        assertEquals((int) field(shown(), "locationSelection"), sources.getListView().getCheckedItemPosition());
        shadowOf(sources).clickOnItem(source);
        // OK on the sources dialog starts the picker activity for the chosen source.
        sources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity main = shadowOf(MainActivity.mainActivity);
        ShadowActivity.IntentForResult started;
        // Activity.startActivity passes a request code of -1, so negative entries are skipped
        // until the picker's request appears.
        do started = main.getNextStartedActivityForResult(); while (started.requestCode < 0);
        Intent asked = started.intent, answer = new Intent();
        if (source == 0) {
            // The camera writes its photo where the picker's file provider points.
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The file name comes from the last path segment of the output URI the camera was
            // given.
            Files.copy(picture.toPath(), new File(MainActivity.mainActivity.getFilesDir(), "pictures/" + output.getLastPathSegment()).toPath());
        } else {
            answer.setData(galleryPicture(picture));
        }
        // Delivers RESULT_OK for the asked intent, which reaches the fragment as the picker's
        // answer.
        main.receiveResult(asked, Activity.RESULT_OK, answer);
    }

    static File picture(String name, int rgb) throws Exception {
        // Only pixel (0,0) is set, to white when source is 1 (0xffffff) and black when it is 0, so
        // the two files differ.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsUploadedAndShownInTheDrawer() throws Exception {
        String email = logInNewAccount(true);
        launch();
        View avatarScreen = tap(settings(), 0);
        ChangeAvatarFragment avatar = (ChangeAvatarFragment) shown();
        View confirm = avatarScreen.findViewById(R.id.changeAvatarFragmentConfirmButton);
        confirm.performClick();
        // Confirming before any picture is chosen is refused.
        toast(R.string.avatar_not_specified);

        // The gallery pass (1) runs before the camera pass (0).
        for (int source = 1; source >= 0; source--) {
            File picture = picture("picture" + source + ".jpg", source * 0xffffff);
            String before = field(avatar, "avatarPath");
            pick(avatarScreen, source, picture);
            // Waiting for avatarPath to differ from its previous value keeps the camera pass from
            // passing on the path left by the gallery pass.
            await(() -> !before.equals(field(avatar, "avatarPath")));
            confirm.performClick();
            toast(R.string.avatar_updated);
            // The drawer header shows the new picture, and so will the next drawer, from the stored user.
            String chosen = field(avatar, "avatarPath");
            ImageView header = ProfileTest.<AccountHeader>field(MainActivity.mainActivity, "accountHeader").getHeaderBackgroundView();
            assertEquals(chosen, field(header.getTag(), "model"));
            assertEquals(chosen, PreferencesManager.getInstance().getUser().getAvatarURL());
            // The stored file, and the server's upload named by the last segment of the avatar
            // URL, must hold the same bytes as the picture picked.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(chosen).toPath()));
            String uploaded = server.state.userByEmail(email).avatar;
            assertArrayEquals(Files.readAllBytes(picture.toPath()), server.state.uploads.get(uploaded.substring(uploaded.lastIndexOf('/') + 1)));
        }
    }

    @Test
    public void passwordAndProvinceChangeWithShortOrUnmatchedPasswordsRefused() throws Exception {
        String email = logInNewAccount(true);
        launch();
        drawer(10);
        backgroundAndBack();
        // After leaving and returning on the own profile, the activity toolbar stays hidden.
        assertEquals(View.GONE, mainToolbar().getVisibility());

        View details = tap(settings(), 1);
        ChangeProfileDetailsFragment fragment = (ChangeProfileDetailsFragment) shown();
        Spinner provinces = details.findViewById(R.id.spinnerChangeProfileDetailsProvince);
        await(() -> provinces.getAdapter() != null);
        // The app goes to the background once the provinces are loaded, and the form must still
        // work when it comes back.
        backgroundAndBack();
        View confirm = details.findViewById(R.id.changeProfileDetailsFragmentConfirmButton);
        type(details, R.id.txtChangeProfileDetailsPassword, "abc12");
        confirm.performClick();
        toast(R.string.password_too_short);
        type(details, R.id.txtChangeProfileDetailsPassword, "secret12");
        type(details, R.id.txtChangeProfileDetailsPasswordConfirmation, "secret13");
        confirm.performClick();
        toast(R.string.password_must_match);
        type(details, R.id.txtChangeProfileDetailsPasswordConfirmation, "secret12");
        confirm.performClick();
        toast(R.string.password_updated);

        // Choosing index 1 when 0 is selected, and 0 otherwise, makes the selection always change;
        // the expected id is asked of the fragment for that index.
        int other = provinces.getSelectedItemPosition() == 0 ? 1 : 0, id = fragment.getProvinceID(other);
        provinces.setSelection(other);
        confirm.performClick();
        toast(R.string.province_updated);
        assertEquals(id, PreferencesManager.getInstance().getUser().getIdProvince());
        assertEquals(id, server.state.userByEmail(email).idProvince);
        // Logging in with the new password shows the change reached the server.
        logIn(email, "secret12");
    }

    @Test
    public void deletingTheAccountNeedsItsPasswordThenTheUserShowsAsRemoved() throws Exception {
        logInNewAccount(true);
        // Leaves a comment on item 48 so the account can be found later as its newest commenter.
        ProfileTest.comment(48, 1);
        launch();
        View delete = tap(settings(), 4);
        View confirm = delete.findViewById(R.id.deleteProfileFragmentConfirmButton);
        confirm.performClick();
        toast(R.string.password_must_be_provided);
        type(delete, R.id.txtPassword, "wrong-password");
        confirm.performClick();
        toast(R.string.wrong_password_provided);
        // The screen goes to the background before the right password is typed, and the deletion
        // must still go through.
        backgroundAndBack();
        type(delete, R.id.txtPassword, "password1");
        confirm.performClick();
        // A successful deletion leads to the login screen and clears the logged-in flag.
        assertEquals(LoginActivity.class, follow().getClass());
        assertFalse(PreferencesManager.getInstance().getLoggedIn());

        logInNewAccount(true);
        launch();
        // A second new account opens the deleted commenter's profile, which must show the
        // removed-user name.
        assertEquals("Utente rimosso", text(ProfileTest.openNewestCommenter(48), R.id.profileFragmentUsername));
    }

    @Test
    public void unlockIsRefusedWhileUnpaidAndKeptOncePaid() throws Exception {
        // A Facebook user: the photo row is never editable.
        String email = "fb" + System.nanoTime() + "@example.com";
        // A bare Activity serves as the context for the network managers, so the login and wizard
        // screens are skipped.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Events<LoginEvent> login = listen(LoginEvent.class);
        new LoginNetworkManager(activity).authenticateWithFacebook(email, "male", email, "Nome", "Cognome");
        assertTrue(login.next().getAuthenticated());
        Events<WizardWasCompletedEvent> wizard = listen(WizardWasCompletedEvent.class);
        new UserNetworkManager(activity).setWizardAsCompleted();
        assertTrue(wizard.next().getCompleted());
        launch();

        View settings = drawer(11);
        // Row 0 shows no edit icon for this account.
        assertEquals("1.0", text(row(settings, 3), R.id.txtSettingsObjectCaption));
        assertEquals(View.GONE, row(settings, 0).findViewById(R.id.settingsObjectEditImage).getVisibility());
        tap(settings, 2);
        // An empty phone number is refused with the generic error.
        send(R.id.txtFreeCommentActivationPhoneNumber, "");
        toast(R.string.generic_error);
        tap(settings, 2);
        send(R.id.txtFreeCommentActivationPhoneNumber, "3331234567");
        toast(R.string.free_comment_enabling_toast);

        // Back later with the code, on a new settings screen: refused while unpaid.
        drawer(10);
        // Reopening settings from another drawer entry builds a new screen, where row 2 now asks
        // for the activation code.
        settings = drawer(11);
        tap(settings, 2);
        send(R.id.txtFreeCommentConfirmActivationCode, server.state.userByEmail(email).secretCode);
        toast(R.string.free_comment_wrong_secret_code_toast);

        // The paid flag is set on the server state directly, with no payment flow.
        server.state.userByEmail(email).paid = true;
        tap(settings, 2);
        send(R.id.txtFreeCommentConfirmActivationCode, server.state.userByEmail(email).secretCode);
        // Once free comment is on, drawer item 11 is removed.
        await(() -> drawer().getDrawerItem(11L) == null);
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof MaterialDialog) shown++;
        assertEquals(1, shown);
        assertTrue(PreferencesManager.getInstance().getUser().getFreeCommentEnabled());
        // Row 2's caption updates on the same settings view that received the code.
        assertEquals("Commento libero attivo!", text(row(settings, 2), R.id.txtSettingsObjectCaption));
        assertEquals(View.GONE, row(settings, 0).findViewById(R.id.settingsObjectEditImage).getVisibility());
    }
}
