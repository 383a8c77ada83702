/*
 * Exercises the favourites screen of the main activity under Robolectric. Each test logs in a new
 * account with some team pairs, selects the fifth drawer entry through the private drawer field,
 * and waits until the list holds one row per pair. The first test adds, removes and opens a
 * favourite while tracking the activity toolbar, and ends on the championship pager. The second
 * fills the list to twelve entries and checks the refusals for a thirteenth team and for a repeat.
 * The clicks, searches and favourite counts come from the static helpers of WizardTest.
 */
package com.jallevan.Quantofa.Fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Activities.FirstUse.WizardTest;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.R;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.add;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.click;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.favourites;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.row;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.search;
import static com.jallevan.Quantofa.Activities.FirstUse.WizardTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    /**
     * Advances the main looper by 300 ms of simulated time so pending fragment transactions and
     * posted work run, then returns whatever fragment fills the frame container; callers read it
     * right after a drawer selection or a click.
     */
    private static Fragment current() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View screen;

    /** Launches the app for a new account with these teams and opens drawer entry 4; its email. */
    private String openFavourites(long[]... teams) throws Exception {
        String email = logInNewAccount(true, teams);
        MainActivity main = (MainActivity) launch();
        // menuDrawer is private in MainActivity, so it is read by reflection; setSelection with
        // true fires the item listener as a tap would, and that listener is what swaps the
        // fragment.
        Field drawer = MainActivity.class.getDeclaredField("menuDrawer");
        drawer.setAccessible(true);
        ((Drawer) drawer.get(main)).setSelection(4L, true);
        assertTrue(current() instanceof FavouriteLeaguesFragment);
        screen = current().getView();
        ListView list = screen.findViewById(R.id.favouriteLeaguesFragmentListView);
        // The adapter is filled asynchronously; waiting for a count equal to the number of pairs
        // passed makes sure the account's favourites have arrived before any row is touched.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == teams.length);
        return email;
    }

    @Test
    public void drawerFavouritesAddRemoveAndOpenATeamsGirone() throws Exception {
        String email = openFavourites(new long[]{1001, 101}, new long[]{1011, 102});
        View toolbar = MainActivity.mainActivity.findViewById(R.id.toolbarMainActivity);
        // The favourites screen keeps the activity toolbar hidden while it is shown.
        assertEquals(View.GONE, toolbar.getVisibility());
        // Out of the app and back: the screen keeps its own toolbar only.
        getInstrumentation().callActivityOnStop(MainActivity.mainActivity);
        getInstrumentation().callActivityOnStart(MainActivity.mainActivity);
        assertEquals(View.GONE, toolbar.getVisibility());
        ListView list = screen.findViewById(R.id.favouriteLeaguesFragmentListView);
        // add searches from the FAB and waits for the list to reach 3 rows; favourites then
        // confirms the account's stored count agrees.
        add(screen.findViewById(R.id.favouriteLeaguesFragmentFABNew), "Sporting", list, 3);
        assertEquals(3, favourites(email));

        // Removing row 0 leaves the second original pair and the team just added.
        click(row(list, 0).findViewById(R.id.btnFavouriteLeagueRemove));
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, favourites(email));

        // Sporting Rovato plays in edition 103, the second of the user's gironi (102, 103).
        click(row(list, 1).findViewById(R.id.objectLayout));
        Fragment girone = current();
        // Opening a team leaves the favourites screen, so the activity toolbar is visible again.
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(girone instanceof ChampionshipsFragment);
        assertEquals(103, ((ChampionshipsFragment) girone).idEdition);
        ViewPager pager = girone.getView().findViewById(R.id.championshipsFragmentPager);
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aThirteenthTeamAndADuplicateAreRefused() throws Exception {
        long[][] twelve = new long[12][];
        for (int i = 0; i < 12; i++)
            twelve[i] = new long[]{1001 + i % 6 + i / 6 * 10, 101 + i / 6};
        String email = openFavourites(twelve);
        View fab = screen.findViewById(R.id.favouriteLeaguesFragmentFABNew);
        // At twelve entries the FAB answers with the limit toast instead of opening the search.
        click(fab);
        assertEquals(WizardTest.text(R.string.max_number_of_allowed_teams_reached), toast());

        ListView list = screen.findViewById(R.id.favouriteLeaguesFragmentListView);
        // Dropping the last row frees a slot, so the next add reaches the duplicate check rather
        // than the limit check.
        click(row(list, 11).findViewById(R.id.btnFavouriteLeagueRemove));
        await(() -> list.getAdapter().getCount() == 11);
        // The first search result is expected to be a team already in the list, so the count stays
        // at 11.
        search(fab, "Valbrembo").performItemClick(null, 0, 0);
        assertEquals(WizardTest.text(R.string.team_already_in_the_list), toast());
        assertEquals(11, favourites(email));
    }
}
