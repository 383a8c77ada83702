/*
 * Robolectric tests of the profile screen, driven through the running MainActivity as a user would
 * drive it. Static helpers do the driving. idle advances the main looper so that posted fragment
 * loads run, field reads private members by reflection, and follow starts each queued activity
 * intent in turn. comment and openNewestCommenter seed and reach data through MatchNetworkManager,
 * waiting on bus events. Each test logs in an account, seeds comments and launches the app. It
 * then checks either the user's own profile (error screen, stats, paging, likes, logout) or
 * another user's profile opened from a match timeline.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Comment.CommentWasSubmitted;
import com.jallevan.Quantofa.Events.Match.MatchWasDownloadedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.R;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** Runs the main looper for a while, so that posted and delayed work (fragment loads) runs. */
    static void idle() {
        // Half a second of simulated time per call. Callers that need longer call idle inside an
        // await condition, so the clock moves on at every check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass throws here. Any reflective failure becomes an AssertionError that fails
            // the test. The cast to T is unchecked, so a wrong type argument fails only where the
            // caller uses the value.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Drawer drawer() {
        // Read from the current MainActivity.mainActivity on every call, so after a relaunch the
        // new activity's drawer is used.
        return field(MainActivity.mainActivity, "menuDrawer");
    }

    /** Taps a drawer entry of the running main screen; the screen it shows. */
    static View drawer(long id) {
        // Passing true fires the drawer's selection listener, as a real tap would, so the entry's
        // screen is loaded. idle then lets the delayed load run before shown() is read.
        drawer().setSelection(id, true);
        idle();
        return shown().getView();
    }

    static View mainToolbar() {
        return MainActivity.mainActivity.findViewById(R.id.toolbarMainActivity);
    }

    /**
     * performIdentifierAction runs the handler of the profile toolbar's menu item as if it were
     * tapped. The idle after it lets any resulting screen change or started intent be processed.
     */
    static void menu(View profile, int item) {
        ((Toolbar) profile.findViewById(R.id.profileFragmentToolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Follows the activities started from here, as the system would; the last one. */
    static Activity follow() {
        // Returns null if no activity is started within the wait. Otherwise each started intent is
        // started in turn and may queue another, so the loop ends only when none arrives within
        // the wait of 3000 passed to nextStartedActivity.
        Activity current = null;
        Intent next;
        while ((next = nextStartedActivity(3000)) != null)
            current = start(next);
        return current;
    }

    /** Posts goals on a match as the logged-in user. */
    static void comment(long match, int times) {
        // A bare activity supplies the manager's context, so comments can be posted before
        // launch() and without a main screen.
        MatchNetworkManager manager = new MatchNetworkManager(Robolectric.setupActivity(Activity.class));
        // The listener is registered before any request, so no CommentWasSubmitted event can be
        // missed.
        Events<CommentWasSubmitted> sent = listen(CommentWasSubmitted.class);
        for (int k = 0; k < times; k++) {
            // Each iteration waits for its own result event and asserts success before the next
            // request. With times = 12, the server therefore holds twelve comments from this user.
            manager.submitCommentAction(match, 42, 1, null);
            assertTrue(sent.next().getSuccess());
        }
    }

    /** Opens a match's timeline, as the championship screens do, and taps the newest comment's avatar. */
    static View openNewestCommenter(long id) {
        // Listening before fetchMatch ensures the download event is caught. The downloaded match
        // is then handed straight to the fragment.
        Events<MatchWasDownloadedEvent> got = listen(MatchWasDownloadedEvent.class);
        new MatchNetworkManager(MainActivity.mainActivity).fetchMatch(id);
        MatchFragment match = new MatchFragment();
        match.match = got.next().getMatch();
        MainActivity.mainActivity.loadFragment(match, true);
        idle();
        RecyclerView timeline = match.getView().findViewById(R.id.matchFragmentRecyclerView);
        // Rows exist only after the adapter is set and a layout pass has run, so position 0 can be
        // null until then.
        await(() -> timeline.findViewHolderForAdapterPosition(0) != null);
        timeline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageUser).performClick();
        idle();
        return shown().getView();
    }

    @Test
    public void ownProfileShowsStatsPagesPostsLikesAndLogsOut() throws Exception {
        logInNewAccount(true, new long[]{1001, 101});
        // Twelve comments make the stats show "12", and they fill two pages of posts: ten and then
        // two.
        comment(46, 12);
        launch();
        String username = PreferencesManager.getInstance().getUser().getUsername();
        // With the server unreachable both tabs fail: the error screen shows once, and "Riprova"
        // starts the app again.
        String token = PreferencesManager.getInstance().getToken();
        // An invalid token makes the profile requests fail. The real token is kept in token and
        // restored before the retry.
        PreferencesManager.getInstance().storeToken("expired");
        ProfileTest.<AccountHeader>field(MainActivity.mainActivity, "accountHeader").getHeaderBackgroundView().performClick();
        // The condition calls idle itself, so the looper advances on every check until the error
        // screen is shown.
        await(() -> {
            idle();
            return shown() instanceof ErrorFragment;
        });
        // An extra idle lets the second failing request finish. A back stack count of 1 then shows
        // that the error screen was added only once.
        idle();
        assertTrue(shown() instanceof ErrorFragment);
        assertEquals(1, MainActivity.mainActivity.getSupportFragmentManager().getBackStackEntryCount());
        // The token is restored before Retry, so the relaunched MainActivity that follow() returns
        // loads normally.
        PreferencesManager.getInstance().storeToken(token);
        shown().getView().findViewById(R.id.errorFragmentRetryButton).performClick();
        assertEquals(MainActivity.class, follow().getClass());

        // From the drawer's account header (the settings tests come through drawer entry 10).
        ProfileTest.<AccountHeader>field(MainActivity.mainActivity, "accountHeader").getHeaderBackgroundView().performClick();
        idle();
        View profile = shown().getView();
        assertEquals(username, text(profile, R.id.profileFragmentUsername));
        assertEquals(View.GONE, mainToolbar().getVisibility());
        // The comment count arrives asynchronously after the profile opens.
        await(() -> "12".equals(text(profile, R.id.txtProfileStatsFragmentUserComments)));

        // Ten posts a page: scrolling to the end loads the second page.
        RecyclerView posts = profile.findViewById(R.id.my_recycler_view);
        // The adapter may be set late, so the null check comes before the count. The first page
        // holds ten posts.
        await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 10);
        idle();
        // Scrolling far past the end reaches the last row and triggers the next page: 10 + 2 = 12.
        posts.scrollBy(0, 100000);
        await(() -> posts.getAdapter().getItemCount() == 12);

        posts.scrollToPosition(0);
        idle();
        // After the like, the row may be rebound, so the await looks up the view holder again on
        // every check instead of keeping the first one.
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtUserPostLikes).performClick();
        await(() -> {
            idle();
            RecyclerView.ViewHolder row = posts.findViewHolderForAdapterPosition(0);
            return row != null && "1".equals(text(row.itemView, R.id.txtUserPostLikes));
        });

        // Logout should land on LoginActivity with the logged-in flag cleared and the token stored
        // as an empty string.
        menu(profile, R.id.profileMenuLogout);
        assertEquals(LoginActivity.class, follow().getClass());
        assertFalse(PreferencesManager.getInstance().getLoggedIn());
        assertEquals("", PreferencesManager.getInstance().getToken());
    }

    @Test
    public void anotherUsersProfileOpensFromTheirCommentWithTheirStatsAndPosts() throws Exception {
        // The first account posts two comments on match 47 and keeps its username. A second
        // account then logs in, so the newest comment on 47 belongs to the first user.
        String other = server.state.userByEmail(logInNewAccount(true)).username;
        comment(47, 2);
        logInNewAccount(true, new long[]{1001, 101});
        launch();
        View profile = openNewestCommenter(47);
        assertEquals(other, text(profile, R.id.profileFragmentUsername));
        // On another user's profile, the toolbar menu has no visible items, so there is no logout
        // entry.
        assertFalse(((Toolbar) profile.findViewById(R.id.profileFragmentToolbar)).getMenu().hasVisibleItems());
        assertEquals(View.GONE, mainToolbar().getVisibility());
        await(() -> "2".equals(text(profile, R.id.txtProfileStatsFragmentUserComments)));
        RecyclerView posts = profile.findViewById(R.id.my_recycler_view);
        await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);

        // Going back returns to the match, and the main toolbar shows again.
        MainActivity.mainActivity.onBackPressed();
        idle();
        assertTrue(shown() instanceof MatchFragment);
        assertEquals(View.VISIBLE, mainToolbar().getVisibility());
    }
}
