package com.jallevan.Quantofa.Fragments;

import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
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
        logInNewAccount(true, teams);
        launch();
        MainActivity.mainActivity.findViewById(button).performClick();
        return awaitScreen(type);
    }

    public static Fragment screen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static <T extends Fragment> T awaitScreen(Class<T> type) {
        await(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** The texts of the given view in each row of the list, once it has rows. */
    public static List<String> column(ListView list, int id) {
        await(() -> list.getAdapter() != null && list.getCount() > 0);
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }


    /** The local clubs of the given match day (1-based, over both legs) of an edition. */
    public static List<String> localClubs(long idEdition, int fixture) {
        List<String> names = new ArrayList<>();
        for (State.Match m : server.state.editions.get(idEdition).matches)
            if (m.fixture == fixture) names.add(m.local.name);
        return names;
    }

    static ListView results(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return ((GironeFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page))
                .getView().findViewById(R.id.gironeFragmentListView);
    }

    @Test
    public void eachGironeListsItsResultsAndATapOpensThatMatch() throws Exception {
        ChampionshipsFragment championships = open(R.id.btnChampionships, ChampionshipsFragment.class,
                new long[]{1001, 101}, new long[]{1012, 102});
        ViewPager pager = championships.getView().findViewById(R.id.championshipsFragmentPager);
        await(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(localClubs(101, server.state.currentFixture(server.state.editions.get(101L))),
                column(results(pager, 0), R.id.gironeObjectLocalTeamName));
        List<String> second = column(results(pager, 1), R.id.gironeObjectLocalTeamName);
        assertEquals(localClubs(102, server.state.currentFixture(server.state.editions.get(102L))), second);
        assertEquals(View.GONE, championships.getView().findViewById(R.id.championshipsFragmentLoader).getVisibility());

        // Back to the app after it went to the background: a result still opens its match.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        MainActivity activity = MainActivity.mainActivity;
        app.callActivityOnPause(activity);
        app.callActivityOnStop(activity);
        app.callActivityOnRestart(activity);
        app.callActivityOnStart(activity);
        app.callActivityOnResume(activity);
        ListView list = results(pager, 1);
        column(list, R.id.gironeObjectLocalTeamName);
        list.performItemClick(list.getChildAt(1), 1, 1);
        MatchFragment match = awaitScreen(MatchFragment.class);
        assertEquals(second.get(1), match.match.getLocalTeamName());
        assertEquals(102, match.match.getIdEdition());
    }
}
