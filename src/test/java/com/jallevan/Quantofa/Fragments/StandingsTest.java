/*
 * Robolectric tests that the point standings table on screen matches the table computed from the
 * fake server's state. Both table helpers render rows as "rank club points" strings, so the screen
 * and the server data compare as plain lists. tapStandingsItem reaches the table through the menu
 * in the main toolbar. One test opens the table from the editions list. The other opens it from
 * the calendar and then from a match, each time for edition 103.
 */
package com.jallevan.Quantofa.Fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.Calendar.CalendarEditionsListFragment;
import com.jallevan.Quantofa.Fragments.Calendar.CalendarFragment;
import com.jallevan.Quantofa.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quantofa.server.State;

import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.awaitScreen;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.column;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.open;
import static org.junit.Assert.assertEquals;

public class StandingsTest extends AppTest {

    /** Rank, club and points of each row of the table on screen, or of the server's standings. */
    static List<String> table(PointStandingsFragment screen) {
        ListView rows = screen.getView().findViewById(R.id.pointStandingsFragmentListView);
        // The loop runs over the rank column's size and joins the columns by index. If the club or
        // points column is shorter, an IndexOutOfBoundsException fails the test.
        List<String> club = column(rows, R.id.txtClub), points = column(rows, R.id.txtPoints), rank = column(rows, R.id.txtPositionRank);
        List<String> table = new ArrayList<>();
        for (int i = 0; i < rank.size(); i++) table.add(rank.get(i) + " " + club.get(i) + " " + points.get(i));
        // The loader being gone confirms the rows come from a finished load.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.pointStandingsFragmentLoader).getVisibility());
        return table;
    }

    static List<String> table(long idEdition) {
        List<String> table = new ArrayList<>();
        for (State.Row row : server.state.standings(server.state.editions.get(idEdition)))
            table.add(row.position + " " + row.club.name + " " + (row.points - row.penalty));
        return table;
    }

    /** Taps the standings item of the menu that the screen put in the main toolbar. */
    static PointStandingsFragment tapStandingsItem() {
        Toolbar toolbar = MainActivity.mainActivity.findViewById(R.id.toolbarMainActivity);
        // performIdentifierAction returns true only when the item exists and was handled, so a
        // missing standings item fails here.
        assertEquals(true, toolbar.getMenu().performIdentifierAction(R.id.gironiMenuChampionship, 0));
        return awaitScreen(PointStandingsFragment.class);
    }

    @Test
    public void aGironeOpensItsTableInStandingsOrder() throws Exception {
        EditionsListFragment editions = open(R.id.btnPointStandings, EditionsListFragment.class,
                new long[]{1001, 101}, new long[]{1012, 102});
        ListView list = editions.getView().findViewById(R.id.editionsListFragmentListView);
        // The two editions appear in the order given by this assertion. Position 1 below is
        // therefore the second one, and its table must equal the server's table for edition 102.
        assertEquals(Arrays.asList("Prima Categoria Girone C", "Seconda Categoria Girone F"),
                column(list, R.id.txtEditionObjectName));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(table(102), table(awaitScreen(PointStandingsFragment.class)));
    }

    @Test
    public void theCalendarAndMatchMenusOpenTheTableOfTheirGirone() throws Exception {
        ListView list = open(R.id.btnCalendar, CalendarEditionsListFragment.class, new long[]{1021, 103})
                .getView().findViewById(R.id.editionsListFragmentListView);
        column(list, R.id.txtEditionObjectName);
        // The first calendar edition leads to the calendar screen, whose toolbar menu offers the
        // standings of edition 103.
        list.performItemClick(list.getChildAt(0), 0, 0);
        awaitScreen(CalendarFragment.class);
        assertEquals(table(103), table(tapStandingsItem()));

        // Back from the standings returns to the calendar. Its list view may not exist yet, hence
        // the await before reading it.
        MainActivity.mainActivity.onBackPressed();
        View calendar = awaitScreen(CalendarFragment.class).getView();
        await(() -> calendar.findViewById(R.id.calendarFragmentListView) != null);
        ListView results = calendar.findViewById(R.id.calendarFragmentListView);
        column(results, R.id.calendarObjectLocalTeamName);
        // The first result opens its match. The match screen's menu must lead to the same
        // edition's table.
        results.getChildAt(0).performClick();
        awaitScreen(MatchFragment.class);
        assertEquals(table(103), table(tapStandingsItem()));
    }
}
