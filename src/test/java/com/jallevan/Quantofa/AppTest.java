package com.jallevan.Quantofa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Auth.LoginEvent;
import com.jallevan.Quantofa.Events.Auth.UserWasRegisteredEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamWasAddedEvent;
import com.jallevan.Quantofa.Events.Wizard.NicknameWasSetEvent;
import com.jallevan.Quantofa.Events.Wizard.WizardWasCompletedEvent;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.RegistrationNetworkManager;
import com.jallevan.Quantofa.Events.User.FreeCommentCodeWasRequestedEvent;
import com.jallevan.Quantofa.Events.User.FreeCommentWasEnabledEvent;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Team;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import quantofa.server.QuantofaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the replacement server runs in-process and the app points at it through
 * the "quantofa.server" property; singletons that outlive a test's application are reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static QuantofaServer server;
    private static int accounts;
    /** The activity that launch or start opened last. */
    private static ActivityController<? extends Activity> opened;

    @Before
    public void startServerAndReset() throws Exception {
        if (server == null) {
            server = QuantofaServer.start(0);
            System.setProperty("quantofa.server", server.url());
        }
        resetStatic(PreferencesManager.class, "mInstance");
        // A returning user: the drawer no longer opens by itself on the first launch, where a
        // back press would only close it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("navigation_drawer_learned", true).commit();
        resetStatic(EventBus.class, "defaultInstance");
        // The file provider keeps the folders of the first test's application.
        Field fileProviderRoots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, where the HTTP callbacks arrive, until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The screen that the main activity shows.
     */
    protected static Fragment shown() {
        return MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The text of a TextView within the view.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Logs in through the app's own login call, as the login screen does.
     */
    protected static void logIn(String email, String password) {
        Events<LoginEvent> login = listen(LoginEvent.class);
        new LoginNetworkManager(Robolectric.setupActivity(Activity.class)).authenticate(email, password);
        assertTrue(login.next().getAuthenticated());
    }

    /**
     * Registers a new account through the app's own calls and stays logged in with it: with the
     * given favourite teams ({club, edition} pairs) and, when wizardDone, a nickname and the
     * wizard completed. Returns the account's email; its password is "password1".
     */
    protected static String logInNewAccount(boolean wizardDone, long[]... teams) throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        String email = "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
        Events<UserWasRegisteredEvent> registered = listen(UserWasRegisteredEvent.class);
        new RegistrationNetworkManager(context).register(email, "password1", "Nome", "Cognome", 12);
        assertEquals("ok", registered.next().getStatus());

        UserNetworkManager user = new UserNetworkManager(context);
        Events<FavoriteTeamWasAddedEvent> added = listen(FavoriteTeamWasAddedEvent.class);
        for (long[] team : teams) {
            Team favourite = new Team();
            favourite.buildTeamFromJSON(new JSONObject().put("id_club", team[0]).put("id_edition", team[1])
                    .put("name", "").put("league", ""));
            user.addTeamToFavorites(favourite);
            assertTrue(added.next().getSuccess());
        }
        if (wizardDone) {
            Events<NicknameWasSetEvent> nickname = listen(NicknameWasSetEvent.class);
            user.chooseNickname("tifoso" + accounts + (System.nanoTime() % 100000));
            assertTrue(nickname.next().getSuccess());
            Events<WizardWasCompletedEvent> completed = listen(WizardWasCompletedEvent.class);
            user.setWizardAsCompleted();
            assertTrue(completed.next().getCompleted());
        }
        return email;
    }

    /**
     * Gives the account free comments as only a test may: its subscription is marked paid on the
     * server, then the app's own calls request and confirm the code, as the settings do.
     */
    protected static void unlockFreeComments(String email) {
        server.state.userByEmail(email).paid = true;
        UserNetworkManager user = new UserNetworkManager(Robolectric.setupActivity(Activity.class));
        Events<FreeCommentCodeWasRequestedEvent> requested = listen(FreeCommentCodeWasRequestedEvent.class);
        user.subscribeToFreeComment("3331234567");
        assertTrue(requested.next().getSuccess());
        Events<FreeCommentWasEnabledEvent> enabled = listen(FreeCommentWasEnabledEvent.class);
        user.activateFreeComment(server.state.userByEmail(email).secretCode);
        assertTrue(enabled.next().getSuccess());
    }

    /**
     * The picture as a gallery app hands it back: a content:// address that only its provider can
     * read (here the app's own file provider, which serves the files' "pictures" folder).
     */
    protected static Uri galleryPicture(File picture) throws IOException {
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures/gallery-" + picture.getName());
        shared.getParentFile().mkdirs();
        Files.copy(picture.toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.jallevan.Quantofa.multipicker.fileprovider", shared);
    }

    /**
     * Opens the launcher and, as the system would, each activity that the current one starts,
     * until none is started within a while: the screen that then waits for the user.
     */
    protected static Activity launch() {
        Activity current = Robolectric.buildActivity(
                com.jallevan.Quantofa.Activities.Splash.SplashActivity.class).setup().get();
        while (true) {
            Intent next = nextStartedActivity(3000);
            if (next == null)
                return current;
            current = start(next);
        }
    }

    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            opened = Robolectric.buildActivity(type, intent).setup();
            return opened.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Rebuilds the activity opened last, as the system does after a change of theme or language.
     */
    protected static Activity recreate() {
        return opened.recreate().get();
    }

    /**
     * The web view's page, or (mainFrame false) one of its images, fails to load.
     */
    protected static void failLoad(WebView web, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(AppTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    /**
     * The next activity started, waiting up to the given time for one; null if none.
     */
    protected static Intent nextStartedActivity(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return next;
    }

    /**
     * Collects the events of one type posted on the EventBus.
     */
    public static class Events<T> {
        public final java.util.List<T> received = new java.util.ArrayList<>();
        private final Class<T> type;

        private Events(Class<T> type) {
            this.type = type;
            EventBus.getDefault().register(this);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(Object event) {
            if (type.isInstance(event))
                received.add(type.cast(event));
        }

        public T next() {
            await(() -> !received.isEmpty());
            return received.remove(0);
        }
    }

    protected static <T> Events<T> listen(Class<T> type) {
        return new Events<>(type);
    }
}
