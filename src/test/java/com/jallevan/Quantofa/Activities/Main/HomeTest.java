/*
 * Checks Home and its navigation for a logged-in account: the buttons and drawer entries that swap
 * fragments in the main frame, the toolbar title and drawer toggle each screen sets, and the ads
 * and rate prompt shown on opening. Each test calls openHome or launch first, which sets the
 * shared main field the helpers read. settle advances the main looper by a second after each step
 * so posted and delayed work has run before asserting. Private MainActivity fields are read by
 * reflection, and server.state is locked while one test changes its ad flag.
 */
package com.jallevan.Quantofa.Activities.Main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.Browser.BrowserFragment;
import com.jallevan.Quantofa.Fragments.Calendar.CalendarEditionsListFragment;
import com.jallevan.Quantofa.Fragments.ChampionshipsFragment;
import com.jallevan.Quantofa.Fragments.ComingSoon.ComingSoonFragment;
import com.jallevan.Quantofa.Fragments.Dashboard.DashboardFragment;
import com.jallevan.Quantofa.Fragments.Dialogs.JalleVanInterstitial;
import com.jallevan.Quantofa.Fragments.EditionsListFragment;
import com.jallevan.Quantofa.Fragments.FavouriteLeaguesFragment;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.Fragments.News.NewsFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileSettingsFragment;
import com.jallevan.Quantofa.Fragments.TopRated.TopRatedFragment;
import com.jallevan.Quantofa.R;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Set by openHome or launch in each test; every helper below reads it, so they fail if called
     * before.
     */
    private MainActivity main;

    /** Home for a new account; the drawer opens by itself until the user has learned it. */
    private void openHome(boolean drawerLearned) throws Exception {
        logInNewAccount(true, new long[]{1001, 101});
        // commit writes synchronously, so the flag is stored before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", drawerLearned).commit();
        main = (MainActivity) launch();
        settle();
    }

    private static void settle() {
        // idleFor also runs tasks delayed up to one second, which plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment screen() {
        // The fragment in the main frame is the screen the user sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void click(int id) {
        // Looks the id up in the current fragment's view, so a button of the earlier screen cannot
        // be clicked by mistake.
        screen().getView().findViewById(id).performClick();
    }

    private JalleVanInterstitial interstitial() {
        return (JalleVanInterstitial) main.getSupportFragmentManager().findFragmentByTag("interstitial");
    }

    /**
     * The drawer and toolbar are private fields of MainActivity, so they are read by reflection.
     */
    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(main);
    }

    private String openedLink() {
        Intent intent = nextStartedActivity(1000);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Removing the server's base URL leaves the path, so the checks do not depend on the test
        // server's port.
        return intent.getDataString().replace(server.url(), "");
    }

    /**
     * A shown toggle goes with an unlocked drawer and a hidden one with a drawer locked closed;
     * the assertion checks both together.
     */
    private void assertMenuToggle(boolean shown) throws Exception {
        Drawer drawer = (Drawer) field("menuDrawer");
        assertEquals(shown, drawer.getActionBarDrawerToggle().isDrawerIndicatorEnabled());
        assertEquals(shown ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                drawer.getDrawerLayout().getDrawerLockMode(Gravity.START));
    }

    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        // Fails first if the dialog is not showing, so a dismissed dialog's text cannot pass.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackReturns() throws Exception {
        openHome(true);
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("Quantofa", main.getTitle());
        // the own-studio banner and interstitial from appInit, each opening its link
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.jallevanAd).getVisibility());
        click(R.id.jallevanAd);
        // The banner's link is on the test server; the path proves which link the banner was
        // given.
        assertEquals("/api/get_recent_posts/", openedLink());
        JalleVanInterstitial ad = interstitial();
        // The image URL is built from the test server's base URL.
        assertEquals(server.url() + "/img/interstitial.png", ad.interstitialImage);
        ad.getView().findViewById(R.id.interstitialImage).performClick();
        assertEquals("/api/get_category_index/", openedLink());
        // rebuilt by the system, the shown ad keeps its picture
        main = (MainActivity) recreate();
        settle();
        // After the rebuild the restored fragments are scanned for the interstitial rather than
        // looked up by tag.
        for (Fragment shown : main.getSupportFragmentManager().getFragments())
            if (shown instanceof JalleVanInterstitial) {
                assertEquals(server.url() + "/img/interstitial.png", ((JalleVanInterstitial) shown).interstitialImage);
                shown.getView().findViewById(R.id.interstitialCloseButton).performClick();
            }
        settle();
        assertNull(interstitial());

        // Each pair is a Home button id and the fragment class it must show.
        Object[][] buttons = {
                {R.id.btnChampionships, ChampionshipsFragment.class}, {R.id.btnPointStandings, EditionsListFragment.class},
                {R.id.btnDashboard, DashboardFragment.class}, {R.id.btnCalendar, CalendarEditionsListFragment.class},
                {R.id.btnFavorites, FavouriteLeaguesFragment.class}, {R.id.btnNews, NewsFragment.class}};
        for (Object[] button : buttons) {
            click((Integer) button[0]);
            settle();
            assertEquals(button[1], screen().getClass());
            assertMenuToggle(false);
            // Back on a pushed screen returns to Home and shows the drawer toggle again.
            main.onBackPressed();
            settle();
            assertTrue(screen() instanceof HomeFragment);
            assertMenuToggle(true);
            assertNull(interstitial()); // one an hour, the dashboard's included
        }
        // two quick taps open only the first screen
        click(R.id.btnChampionships);
        click(R.id.btnNews);
        settle();
        assertEquals(ChampionshipsFragment.class, screen().getClass());
        // One back-stack entry proves the second tap pushed nothing either.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerEntriesOpenTheirScreensWithTheirTitles() throws Exception {
        // With the learned flag false the drawer opens by itself on launch.
        openHome(false);
        // on the first launch the drawer is open: back closes it and stays on Home
        assertTrue(((Drawer) field("menuDrawer")).isDrawerOpen());
        main.onBackPressed();
        // The first Back only closes the drawer, so the activity keeps running.
        assertFalse(main.isFinishing());
        assertTrue(screen() instanceof HomeFragment);

        // null: the screen hides the main toolbar for its own
        Object[][] entries = {
                {DashboardFragment.class, "Bacheca"}, {ChampionshipsFragment.class, "Campionati e risultati"},
                {EditionsListFragment.class, "Scelta Girone"}, {FavouriteLeaguesFragment.class, null},
                {ComingSoonFragment.class, "Quanto FAns"}, {ComingSoonFragment.class, "FAboulus"},
                {NewsFragment.class, "News dal mondo dei dilettanti"}, {TopRatedFragment.class, "Top Rated"},
                {ComingSoonFragment.class, "888"}, {ProfileFragment.class, null},
                {ProfileSettingsFragment.class, "Gestione profilo"}, {BrowserFragment.class, "Guida all'uso"},
                {BrowserFragment.class, "Termini e condizioni"}};
        for (int i = 0; i < entries.length; i++) {
            ((Drawer) field("menuDrawer")).setSelection(i + 1, true);
            settle();
            assertEquals(entries[i][0], screen().getClass());
            if (entries[i][1] != null)
                assertEquals(entries[i][1], String.valueOf(((Toolbar) field("toolbar")).getTitle()));
            // Each entry replaces the screen rather than stacking on the one before, so the back
            // stack stays at a single entry.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // the terms page is loaded and shown though an image of it fails; a failed page hides it
        // behind the error dialog
        WebView web = screen().getView().findViewById(R.id.browserFragmentWebView);
        // The last URL loaded is the page of the final entry.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/termini-e-condizioni/"));
        failLoad(web, false);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        failLoad(web, true);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(main.getString(R.string.browserErrorMessage), message(ShadowDialog.getLatestDialog()));

        // the account header opens the own profile
        main.findViewById(R.id.material_drawer_account_header_background).performClick();
        settle();
        assertEquals(ProfileFragment.class, screen().getClass());
        // The profile opened from the header gets profileOwner set to true in its arguments.
        assertTrue(screen().getArguments().getBoolean("profileOwner"));
    }

    @Test
    public void theUnlockEntryIsLeftOutForAUserWithFreeComments() throws Exception {
        // logInNewAccount returns the account that unlockFreeComments then updates on the server.
        unlockFreeComments(logInNewAccount(true));
        main = (MainActivity) launch();
        // Only identifier 11 is dropped; 12 is still there.
        assertNull(((Drawer) field("menuDrawer")).getDrawerItem(11L));
        assertNotNull(((Drawer) field("menuDrawer")).getDrawerItem(12L));
    }

    @Test
    public void withoutAnOwnAdHomeFallsBackToTheAdServices() throws Exception {
        // The server reads this flag from its own thread, so it is changed under the same lock.
        synchronized (server.state) {
            server.state.ad.put("ads_available", false);
        }
        try {
            openHome(true);
        } finally {
            synchronized (server.state) {
                server.state.ad.put("ads_available", true);
            }
        }
        assertEquals(View.GONE, screen().getView().findViewById(R.id.jallevanAd).getVisibility());
        // With no own ad the banner hides and the ad service view shows in its place.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.adView).getVisibility());
        assertNull(interstitial());
        assertNotNull(field("mInterstitialAd")); // Presage found none, so AdMob was asked
    }

    @Test
    public void theRatePromptShowsOnceItsThresholdsAreMetInsteadOfTheInterstitial() throws Exception {
        // Seven days since install and four launches are stored before openHome so the launch it
        // makes meets the prompt's thresholds.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))
                .putInt("launch_times", 4).commit();
        openHome(true);
        assertEquals(main.getString(R.string.rating_message), message(ShadowDialog.getLatestDialog()));
        // With the rate prompt shown, the interstitial is not added.
        assertNull(interstitial());
    }
}
