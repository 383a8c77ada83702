/*
 * Walks the first-use wizard for accounts the test server creates: favourite teams, nickname, the
 * completed screen, the info pager and finally Home. The public static helpers are written for
 * reuse: click idles the main looper after each tap, search opens the add dialog and waits for
 * results, add picks the first result and waits for the list to reach a row count, and favourites
 * reads the count from the server rather than the screen. Every check of a change is made twice,
 * on the list and on server.state, so a row shown without a stored change fails. One test clears
 * singletons by reflection to act out a process restart.
 */
package com.jallevan.Quantofa.Activities.FirstUse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.EmptySectionAdapter;
import com.jallevan.Quantofa.Adapters.FavouriteLeagueAdapter;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Wizard.NicknameWasSetEvent;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WizardTest extends AppTest {

    /** Clicks a view and idles the main looper. */
    public static void click(View view) {
        view.performClick();
        // Tapped views often post their work; idling runs it so the following assertions see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add button, types the term into the search dialog and waits for the results. */
    public static ListView search(View fab, String term) {
        click(fab);
        // The add button opens its search in a dialog, and the latest dialog is taken as that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtFavouriteLeaguesDialogSearch)).setText(term);
        ListView results = dialog.findViewById(R.id.favouriteLeaguesDialogListView);
        // Results come from a network search, so the adapter stays null until they arrive.
        await(() -> results.getAdapter() != null);
        return results;
    }

    /** Picks the first result of a search and waits until the list shows the given number of rows. */
    public static void add(View fab, String term, ListView list, int rows) {
        ListView results = search(fab, term);
        // Picks position 0, the first result; no view is passed, only the position.
        results.performItemClick(null, 0, 0);
        // The list must not be the EmptySectionAdapter, so a placeholder adapter with the same
        // count does not end the wait.
        await(() -> list.getAdapter().getCount() == rows && !(list.getAdapter() instanceof EmptySectionAdapter));
    }

    /** The row of the list at a position, as the list draws it. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the test reads the row as the
        // adapter produces it without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    public static int favourites(String email) {
        // Reads the server's stored favourites, proving a change reached the server and not only
        // the list.
        return server.state.userByEmail(email).favourites.size();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(int id) {
        // Uses the application context, so strings can be read after an activity has finished.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void wizardFromTeamsToHomeAndNotAgainAfterARestart() throws Exception {
        // With false the launcher opens the team step instead of Home, as the next assertion
        // shows; the two pairs give the account two favourites.
        String email = logInNewAccount(false, new long[]{1001, 101}, new long[]{1011, 102});
        Activity teams = launch();
        assertTrue(teams instanceof AddFavouriteTeamsActivity);
        ListView list = teams.findViewById(R.id.addFavouriteTeamActivityListView);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        View fab = teams.findViewById(R.id.addFavouriteTeamActivityFABNew);
        // drawn over the app bar's edge that it sits on, not under it
        assertTrue(fab.getZ() >= teams.findViewById(R.id.addFavouriteTeamActivityAppBarLayout).getZ());
        // Starting from two rows, one added team makes three.
        add(fab, "Sporting", list, 3);
        // The new team is appended, so it is the last row, index 2.
        assertEquals("Sporting Rovato", ((TextView) row(list, 2).findViewById(R.id.txtFavouriteLeagueName)).getText().toString());
        assertEquals(3, favourites(email));

        // Removing the first row brings the list and the server back to two.
        click(row(list, 0).findViewById(R.id.btnFavouriteLeagueRemove));
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, favourites(email));

        click(teams.findViewById(R.id.btnAddFavoriteTeamNext));
        Activity nickname = start(nextStartedActivity(1000));
        assertTrue(nickname instanceof ChooseNicknameActivity);
        // nanoTime modulo 100000 gives a suffix of at most five digits, so each run tries a
        // different name; a nanoTime ending in 1234567 gives tifo34567.
        String name = "tifo" + System.nanoTime() % 100000;
        ((EditText) nickname.findViewById(R.id.txtChooseNickname)).setText(name);
        click(nickname.findViewById(R.id.btnChooseNicknameNext));
        // The longer wait covers the server call that stores the nickname before the next screen
        // starts.
        Activity completed = start(nextStartedActivity(5000));
        assertEquals(name, ((TextView) completed.findViewById(R.id.txtFirstUseCompletedUsername)).getText().toString());
        assertEquals(name, server.state.userByEmail(email).username);

        click(completed.findViewById(R.id.btnFirstUseSetupCompletedNext));
        Activity moreInfo = start(nextStartedActivity(5000));
        // The wizard is marked complete on the server by the time the info pager opens.
        assertTrue(server.state.userByEmail(email).wizardComplete);
        assertEquals(3, ((ViewPager) moreInfo.findViewById(R.id.moreInfoViewPager)).getAdapter().getCount());
        click(moreInfo.findViewById(R.id.btnMoreInfoDone));
        MainActivity main = (MainActivity) start(nextStartedActivity(1000));
        // Idles so MainActivity's fragment transaction has run before the frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);

        // A restart: a new process reads the stored user again; the launcher refreshes it.
        Field preferences = PreferencesManager.class.getDeclaredField("mInstance");
        // The singleton field is private and static, so it must be made accessible and is set with
        // a null target.
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Clearing the static reference too leaves no earlier MainActivity for the new launch to
        // reuse.
        MainActivity.mainActivity = null;
        Activity again = launch();
        // After the restart the launcher goes to Home, so the wizard is not shown again.
        assertTrue(again instanceof MainActivity);
        assertTrue(((MainActivity) again).getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
    }

    @Test
    public void aThirteenthTeamADuplicateAndBadNicknamesAreRefused() throws Exception {
        // Twelve favourites, the number at which the add button refuses.
        long[][] twelve = new long[12][];
        for (int i = 0; i < 12; i++)
            twelve[i] = new long[]{1001 + i % 6 + i / 6 * 10, 101 + i / 6};
        String email = logInNewAccount(false, twelve);
        Activity teams = launch();
        ListView list = teams.findViewById(R.id.addFavouriteTeamActivityListView);
        await(() -> list.getAdapter() != null);
        View fab = teams.findViewById(R.id.addFavouriteTeamActivityFABNew);
        // At twelve teams the add button shows a toast instead of the search dialog.
        click(fab);
        assertEquals(text(R.string.max_number_of_allowed_teams_reached), toast());

        // Dropping the last row to eleven lets the search open again.
        click(row(list, 11).findViewById(R.id.btnFavouriteLeagueRemove));
        await(() -> list.getAdapter().getCount() == 11);
        // This search finds a team the account already follows.
        ListView results = search(fab, "Valbrembo");
        // Below 3 characters the results are cleared and no search goes out.
        EditText term = ShadowDialog.getLatestDialog().findViewById(R.id.txtFavouriteLeaguesDialogSearch);
        term.setText("Va");
        // Two characters clear the earlier results, which the null adapter proves.
        assertNull(results.getAdapter());
        term.setText("Valbrembo");
        await(() -> results.getAdapter() != null);
        // Picking the team already in the list gives a toast, and the server count stays at
        // eleven.
        results.performItemClick(null, 0, 0);
        assertEquals(text(R.string.team_already_in_the_list), toast());
        assertEquals(11, favourites(email));

        click(teams.findViewById(R.id.btnAddFavoriteTeamNext));
        Activity nickname = start(nextStartedActivity(1000));
        EditText field = nickname.findViewById(R.id.txtChooseNickname);
        View next = nickname.findViewById(R.id.btnChooseNicknameNext);
        // An empty field is refused by the screen with a toast.
        click(next);
        assertEquals(text(R.string.username_not_specified), toast());
        // Three characters are refused for length, still without a server call.
        field.setText("abc");
        click(next);
        assertEquals(text(R.string.invalid_username_length), toast());
        // This name already belongs to another account on the test server, so the refusal comes
        // back from the server and is awaited.
        field.setText("mario_rossi");
        click(next);
        await(() -> text(R.string.username_taken).equals(toast()));
        assertNull(nextStartedActivity(500));
        // The refused name is not stored; the user's username stays the empty string.
        assertEquals("", server.state.userByEmail(email).username);
    }

    @Test
    public void anEmptyListNeedsATeamARowTapOpensNothingAndASetNicknameIsSkipped() throws Exception {
        String email = logInNewAccount(false);
        Activity teams = launch();
        ListView list = teams.findViewById(R.id.addFavouriteTeamActivityListView);
        // With no favourites the list gets the EmptySectionAdapter rather than staying without
        // one.
        await(() -> list.getAdapter() instanceof EmptySectionAdapter);
        click(teams.findViewById(R.id.btnAddFavoriteTeamNext));
        assertEquals(text(R.string.teams_not_added), toast());
        // Next refuses an empty list with a toast and starts nothing.
        assertNull(nextStartedActivity(500));

        add(teams.findViewById(R.id.addFavouriteTeamActivityFABNew), "Sporting", list, 1);
        assertEquals(1, favourites(email));
        // The MainActivity that started the wizard has finished: a tap loads nothing into it.
        click(row(list, 0).findViewById(R.id.objectLayout));
        assertTrue(MainActivity.mainActivity.isFinishing());
        assertNull(MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        // A nickname chosen before a restart: Next then skips the nickname step.
        Events<NicknameWasSetEvent> nickname = listen(NicknameWasSetEvent.class);
        // Setting the nickname through the network manager, outside the nickname screen, acts out
        // a name chosen in an earlier session.
        new UserNetworkManager(teams).chooseNickname("ripresa" + System.nanoTime() % 100000);
        assertTrue(nickname.next().getSuccess());
        Activity resumed = launch();
        ListView again = resumed.findViewById(R.id.addFavouriteTeamActivityListView);
        // The relaunched team step shows the stored favourite through its real adapter before Next
        // is pressed.
        await(() -> again.getAdapter() instanceof FavouriteLeagueAdapter);
        click(resumed.findViewById(R.id.btnAddFavoriteTeamNext));
        // With a nickname already on the server, Next goes straight to the completed screen.
        assertEquals(FirstUseSetupCompletedActivity.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
    }
}
