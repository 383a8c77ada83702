/*
 * Checks the calendar reached from Home. A new account with two favourite editions opens the
 * calendar list and picks the second girone. The test then compares the tab titles, the starting
 * tab and the rows of several tabs with the match days held in the in-process server's state, and
 * finally opens one match. The comparison values come from ChampionshipsTest's helpers, which read
 * server.state directly.
 */
package com.jallevan.Quantofa.Fragments.Calendar;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.awaitScreen;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.column;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.currentFixture;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.localClubs;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.open;
import static com.jallevan.Quantofa.Fragments.ChampionshipsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CalendarTest extends AppTest {

    /**
     * The tab is selected first. The test then waits until both the main screen and the fragment
     * the adapter returns for that tab have a view, because findViewById on a page without a view
     * would fail.
     */
    static ListView matches(ViewPager pager, int tab) {
        pager.setCurrentItem(tab);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        await(() -> screen() != null && page.getView() != null);
        return page.getView().findViewById(R.id.calendarFragmentListView);
    }

    @Test
    public void aGironeShowsOneTabPerMatchDayFromTheCurrentOneAndAMatchOpens() throws Exception {
        // Each pair is {club, edition}, as logInNewAccount takes them. The list shows one row per
        // edition, in the order given.
        ListView gironi = open(R.id.btnCalendar, CalendarEditionsListFragment.class, new long[]{1001, 101}, new long[]{1012, 102})
                .getView().findViewById(R.id.editionsListFragmentListView);
        assertEquals(Arrays.asList("Prima Categoria Girone C", "Seconda Categoria Girone F"),
                column(gironi, R.id.txtEditionObjectName));
        // Position 1 is the second row, edition 102, whose matches all later checks read.
        gironi.performItemClick(gironi.getChildAt(1), 1, 1);
        CalendarFragment calendar = awaitScreen(CalendarFragment.class);
        ViewPager pager = calendar.getView().findViewById(R.id.calendarFragmentPager);
        TabLayout tabs = calendar.getView().findViewById(R.id.calendarFragmentTabLayout);
        // The tabs are filled only after the calendar's data arrives, so at least one must exist
        // before the titles are read.
        await(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("1ª A", "2ª A", "3ª A", "4ª A", "5ª A", "1ª R", "2ª R", "3ª R", "4ª R", "5ª R"), titles);
        // Pager items are 0-based and fixtures 1-based, so with current fixture 3 the pager starts
        // on item 2.
        int current = currentFixture(102);
        assertEquals(current - 1, pager.getCurrentItem());

        // Tab index plus one is the fixture: tab 1 holds fixture 2 and tab 8 holds fixture 9,
        // spanning both legs.
        assertEquals(localClubs(102, 2), column(matches(pager, 1), R.id.calendarObjectLocalTeamName));
        assertEquals(localClubs(102, 9), column(matches(pager, 8), R.id.calendarObjectLocalTeamName));
        ListView today = matches(pager, current - 1);
        assertEquals(localClubs(102, current), column(today, R.id.calendarObjectLocalTeamName));
        // The page is taken before the click, so it can still be checked once the match screen has
        // replaced the calendar.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(current - 1);
        // The third row (index 2) is clicked, so the match's local team must be element 2 of that
        // fixture's local clubs.
        today.getChildAt(2).performClick();
        MatchFragment match = awaitScreen(MatchFragment.class);
        assertEquals(localClubs(102, current).get(2), match.match.getLocalTeamName());
        assertEquals(current, match.match.getFixture());
        // the calendar's pages, gone with its view, take no more replies
        assertFalse(EventBus.getDefault().isRegistered(page));
    }
}
