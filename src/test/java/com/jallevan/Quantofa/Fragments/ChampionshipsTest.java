/*
 * Tests the gironi screens opened from Home and holds static helpers that CalendarTest also uses.
 * open logs in a fresh account with the given {club, edition} favourites, launches the app and
 * taps a Home button. screen and awaitScreen advance the main looper and read the fragment in the
 * main frame. column reads one text per laid-out list row. localClubs and currentFixture compute
 * the expected values straight from the in-process server's state. The three tests cover results
 * per girone (including after a pause and resume), a favourite row opening its girone page, and
 * the empty screens of an account with no favourites.
 */
package com.jallevan.Quantofa.Fragments;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.Calendar.CalendarEditionsListFragment;
import com.jallevan.Quantofa.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quantofa.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChampionshipsTest extends AppTest {

    /** Logs in a new account with these favourite teams, starts the app and taps a Home button. */
    public static <T extends Fragment> T open(int button, Class<T> type, long[]... teams) throws Exception {
        // wizardDone is true, so the account also gets a nickname and a completed wizard before
        // the app is launched.
        logInNewAccount(true, teams);
        // launch follows every activity that the splash and its successors start, until none
        // starts within three seconds.
        launch();
        MainActivity.mainActivity.findViewById(button).performClick();
        return awaitScreen(type);
    }

    public static Fragment screen() {
        // Advances the main looper by 400 ms of simulated time before each read, so pending
        // fragment transactions and delayed posts within that span have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static <T extends Fragment> T awaitScreen(Class<T> type) {
        // await calls screen repeatedly, so each check also advances the looper by another 400 ms.
        await(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** The texts of the given view in each row of the list, once it has rows. */
    public static List<String> column(ListView list, int id) {
        // The list must have an adapter and at least one item. populateItems then has
        // Robolectric's shadow lay out the rows, so getChildAt returns views.
        await(() -> list.getAdapter() != null && list.getCount() > 0);
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        // Reads the laid-out child views rather than the adapter's items, so the result has one
        // entry per child view.
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** The local clubs of the given match day (1-based, over both legs) of an edition. */
    public static List<String> localClubs(long idEdition, int fixture) {
        List<String> names = new ArrayList<>();
        // For example, with fixture 3 the loop keeps only that day's matches, in the server's
        // order, and collects their local club names in that same order.
        for (State.Match m : server.state.editions.get(idEdition).matches)
            if (m.fixture == fixture) names.add(m.local.name);
        return names;
    }

    public static int currentFixture(long idEdition) {
        // Uses the server's own rule for the current match day. The tests open on this fixture and
        // compare against it.
        return server.state.currentFixture(server.state.editions.get(idEdition));
    }

    /**
     * Casts the adapter to FragmentPagerAdapter and the page to GironeFragment, so it fails if the
     * pager holds anything else.
     */
    static GironeFragment page(ViewPager pager, int page) {
        return (GironeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    static ListView results(ViewPager pager, int page) {
        // Selects the page first, then waits for its view before reading the list, as matches does
        // in CalendarTest.
        pager.setCurrentItem(page);
        await(() -> screen() != null && page(pager, page).getView() != null);
        return page(pager, page).getView().findViewById(R.id.gironeFragmentListView);
    }

    @Test
    public void eachGironeListsItsResultsAndATapOpensThatMatch() throws Exception {
        ChampionshipsFragment championships = open(R.id.btnChampionships, ChampionshipsFragment.class,
                new long[]{1001, 101}, new long[]{1012, 102});
        ViewPager pager = championships.getView().findViewById(R.id.championshipsFragmentPager);
        // Once the adapter is set, its count is the number of favourite editions: 2 here.
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 is edition 101 and page 1 is edition 102, following the order of the favourites.
        assertEquals(localClubs(101, currentFixture(101)),
                column(results(pager, 0), R.id.gironeObjectLocalTeamName));
        List<String> second = column(results(pager, 1), R.id.gironeObjectLocalTeamName);
        assertEquals(localClubs(102, currentFixture(102)), second);
        // The loader must be hidden once the results are shown.
        assertEquals(View.GONE, championships.getView().findViewById(R.id.championshipsFragmentLoader).getVisibility());

        // Back to the app after it went to the background: a result still opens its match.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        MainActivity activity = MainActivity.mainActivity;
        // Drives pause, stop, restart, start and resume in the order the system uses when the app
        // returns from the background. The pager found earlier stays in use afterwards.
        app.callActivityOnPause(activity);
        app.callActivityOnStop(activity);
        app.callActivityOnRestart(activity);
        app.callActivityOnStart(activity);
        app.callActivityOnResume(activity);
        ListView list = results(pager, 1);
        // The result is discarded. The call only waits for rows and lays them out so that
        // getChildAt(1) below is not null.
        column(list, R.id.gironeObjectLocalTeamName);
        // Row 1 of edition 102, so the match opened must have second.get(1) as its local team.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MatchFragment match = awaitScreen(MatchFragment.class);
        assertEquals(second.get(1), match.match.getLocalTeamName());
        assertEquals(102, match.match.getIdEdition());
    }

    @Test
    public void aFavouriteTeamRowOpensOnItsGirone() throws Exception {
        FavouriteLeaguesFragment favourites = open(R.id.btnFavorites, FavouriteLeaguesFragment.class,
                new long[]{1001, 101}, new long[]{1021, 103}, new long[]{1012, 102});
        ListView teams = favourites.getView().findViewById(R.id.favouriteLeaguesFragmentListView);
        assertEquals(server.state.editions.get(102L).clubs.get(1).name, column(teams, R.id.txtFavouriteLeagueName).get(2));
        // The tap goes to the row's inner objectLayout, not to the ListView item.
        teams.getChildAt(2).findViewById(R.id.objectLayout).performClick();
        ChampionshipsFragment championships = awaitScreen(ChampionshipsFragment.class);
        ViewPager pager = championships.getView().findViewById(R.id.championshipsFragmentPager);
        await(() -> pager.getAdapter() != null);
        // The pager must open on page 2, the third favourite, whose girone is edition 102.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(102, page(pager, 2).edition.getIdEdition());
    }

    @Test
    public void withoutFavouriteTeamsEachGironiScreenSaysSo() throws Exception {
        // No teams are passed, so the account has no favourites.
        View view = open(R.id.btnChampionships, ChampionshipsFragment.class).getView();
        await(() -> view.findViewById(R.id.championshipsFragmentEmptySection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.championshipsFragmentLoader).getVisibility());
        // Fresh instances of both edition lists are loaded through loadFragment. For each, the
        // empty section must become visible while the loader and the list are gone.
        for (Fragment list : new Fragment[]{new EditionsListFragment(), new CalendarEditionsListFragment()}) {
            MainActivity.mainActivity.loadFragment(list, true);
            View shown = awaitScreen(list.getClass()).getView();
            await(() -> shown.findViewById(R.id.editionsFragmentEmptySection).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, shown.findViewById(R.id.editionsListFragmentLoader).getVisibility());
            assertEquals(View.GONE, shown.findViewById(R.id.editionsListFragmentListView).getVisibility());
        }
    }
}
