/*
 * Robolectric tests of the top rated users screen, reached through the drawer of the launched
 * MainActivity. The helpers read the screen in frame_container and wait for the list to show with
 * its loader hidden. The first test checks each row against the fake server's ranking: rank label,
 * counts and star image. The second test makes the load fail with an invalid token, checks that
 * the error screen appears, then restores the token and retries.
 */
package com.jallevan.Quantofa.Fragments.TopRated;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.R;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import quantofa.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: the top rated users, opened from drawer entry 8.
 */
public class TopRatedTest extends AppTest {

    /**
     * Indexed by the server's star count, so valid counts run from 0 to 6.
     */
    private static final int[] STARS = {R.drawable.stars_0, R.drawable.stars_1, R.drawable.stars_2,
            R.drawable.stars_3, R.drawable.stars_4, R.drawable.stars_5, R.drawable.stars_6};

    /**
     * Set by launchHome and read by every other helper, so launchHome must run first in each test.
     */
    private MainActivity main;

    /** Runs the main looper past the delay with which root screens are loaded. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private Fragment current() {
        // The root screen shown in frame_container, which is read again after each navigation.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private ListView shownList() {
        ListView list = current().getView().findViewById(R.id.topRatedFragmentListView);
        // The loader is checked only after the list is visible, so it must already be hidden by
        // then.
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current().getView().findViewById(R.id.topRatedFragmentLoader).getVisibility());
        return list;
    }

    private void launchHome() throws Exception {
        logInNewAccount(true, new long[]{1001, 101});
        main = (MainActivity) launch();
    }

    private void openFromDrawer() {
        ((Drawer) ReflectionHelpers.getField(main, "menuDrawer")).setSelection(8L, true);
        idle();
    }

    @Test
    public void topRatedShowsTheUsersInRankOrder() throws Exception {
        launchHome();
        openFromDrawer();
        assertEquals(TopRatedFragment.class, current().getClass());
        ListView list = shownList();
        State st = server.state;
        List<State.User> ranked = st.ranked();
        // At most ten rows are shown: 14 ranked users show 10, and 3 users show 3.
        assertEquals(Math.min(10, ranked.size()), list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built straight from the adapter, so rows that do not fit on screen are
            // checked too.
            View row = list.getAdapter().getView(i, null, list);
            State.User user = ranked.get(i);
            assertEquals(user.username, text(row, R.id.txtPositionRating));
            // Rows 1 to 9 show "1°" to "9°" at full alpha. The tenth row shows "10" with alpha 0.
            assertEquals(i < 9 ? (i + 1) + "°" : "10", text(row, R.id.txtPositionRanking));
            assertEquals(i < 9 ? 1f : 0f, row.findViewById(R.id.txtPositionRanking).getAlpha(), 0f);
            assertEquals(String.valueOf(st.commentCount(user)), text(row, R.id.txtComments));
            assertEquals(String.valueOf(st.likeCount(user)), text(row, R.id.txtLikes));
            assertEquals(String.valueOf(st.suggestionCount(user)), text(row, R.id.txtSuggestions));
            // The star image is checked by the drawable resource it was created from.
            assertEquals(STARS[st.stars(user)], shadowOf(((ImageView) row.findViewById(R.id.imageRatingStars)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorScreenAndRetryLoadsTheList() throws Exception {
        launchHome();
        PreferencesManager preferences = PreferencesManager.getInstance();
        String token = preferences.getToken();
        // An invalid token makes the list request fail. The real token is restored before Retry.
        preferences.storeToken("expired");
        openFromDrawer();
        // The condition calls idle itself, so simulated time moves on until the error screen
        // replaces the list.
        await(() -> {
            idle();
            return current() instanceof ErrorFragment;
        });
        preferences.storeToken(token);
        current().getView().findViewById(R.id.errorFragmentRetryButton).performClick();
        idle();
        assertEquals(TopRatedFragment.class, current().getClass());
        // After the retry, the screen, the activity title and the list size must all match a
        // normal load.
        assertEquals("Top Rated", main.getTitle());
        assertEquals(Math.min(10, server.state.ranked().size()), shownList().getCount());
    }
}
