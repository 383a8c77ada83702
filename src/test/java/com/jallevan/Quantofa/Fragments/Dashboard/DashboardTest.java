/*
 * Tests the dashboard: a header ViewPager with one card per favourite team and a paged
 * RecyclerView feed below it. openDashboard sets the main and dashboard fields, which the helpers
 * use afterwards. settle advances the main looper by one simulated second after each action,
 * because taps, fragment changes and HTTP replies take effect only then. Failures are produced by
 * removing the session token from the server's state and putting it back later. Expected values
 * are read from the fragment's own dashboardFeeds and from the server. The last tests parse server
 * JSON and a hand-built feed directly, without the screen.
 */
package com.jallevan.Quantofa.Fragments.Dashboard;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.DashboardFailureAdapter;
import com.jallevan.Quantofa.Adapters.FeedsAdapter;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Comment.LikeWasSubmittedEvent;
import com.jallevan.Quantofa.Events.Feed.GetstreamFeedWasFetchedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Fragments.FavouriteLeaguesFragment;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileFragment;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.DashboardFeed;
import com.jallevan.Quantofa.Models.Match;
import com.jallevan.Quantofa.Models.TeamFeed;
import com.jallevan.Quantofa.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.function.Predicate;

import quantofa.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTest {

    /**
     * Set by openDashboard. recreate and the error test assign new values to these fields.
     */
    private MainActivity main;
    private DashboardFragment dashboard;

    /** A new account with these favourites opens the dashboard from Home and waits for its feed. */
    private void openDashboard(long[]... teams) throws Exception {
        // wizardDone is true, so launch is expected to end on the main activity.
        logInNewAccount(true, teams);
        main = (MainActivity) launch();
        settle();
        screen().getView().findViewById(R.id.btnDashboard).performClick();
        settle();
        dashboard = (DashboardFragment) screen();
        // A non-null dashboardFeeds marks the arrival of the first feed page.
        await(() -> dashboard.dashboardFeeds != null);
        settle();
    }

    /** Back to the dashboard, whose new view loads its cards and feed again. */
    private void back() {
        // Back pops the match or profile screen. assertSame checks that the same dashboard
        // instance returns, with a new view, so header and posts look the views up again.
        main.onBackPressed();
        settle();
        assertSame(dashboard, screen());
        await(() -> header().getAdapter() != null && posts().getAdapter() != null);
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private RecyclerView posts() {
        return dashboard.getView().findViewById(R.id.bachecaFragmentRecyclerView);
    }

    private ViewPager header() {
        return dashboard.getView().findViewById(R.id.bachecaFragmentHeaderViewPager);
    }

    /**
     * Returns the first matching index and throws when none matches, so each call also asserts
     * that such an entry exists.
     */
    private int find(Predicate<DashboardFeed> test) {
        for (int i = 0; i < dashboard.dashboardFeeds.size(); i++)
            if (test.test(dashboard.dashboardFeeds.get(i)))
                return i;
        throw new AssertionError("not in the feed");
    }

    /**
     * The list is scrolled first, because findViewHolderForAdapterPosition returns null for a
     * position with no bound holder.
     */
    private View row(int position) {
        posts().scrollToPosition(position);
        settle();
        return posts().findViewHolderForAdapterPosition(position).itemView;
    }

    private void scrollToEnd() {
        // 100000 px goes past the end of any feed here, which is how the tests trigger the next
        // page.
        posts().scrollBy(0, 100000);
        settle();
    }

    /** The user pulls the list down, as if a minute after the last load when later; true if it loads. */
    private boolean pull(boolean later) throws Exception {
        if (later) {
            // Moves lastRefreshTime 61 s back, just past the one-minute span within which the
            // tests expect a pull to be ignored.
            Field time = DashboardFragment.class.getDeclaredField("lastRefreshTime");
            time.setAccessible(true);
            time.set(dashboard, System.currentTimeMillis() - 61000);
        }
        SwipeRefreshLayout swipe = dashboard.getView().findViewById(R.id.bachecaFragmentSwipeToRefresh);
        // Sets refreshing as a real pull would, then calls the private listener directly.
        // isRefreshing after the call is read as whether a load started.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe.isRefreshing();
    }

    private void token(String token, State.User user) {
        // The change is made under the lock on server.state, so it does not interleave with other
        // code that locks the same object.
        synchronized (server.state) {
            // A null user unmaps the token so the server no longer accepts it; a user maps it
            // back.
            if (user == null)
                server.state.tokens.remove(token);
            else
                server.state.tokens.put(token, user);
        }
    }

    @Test
    public void favouriteCardsAndAPagedFeedThatRefreshesOnPull() throws Exception {
        openDashboard(new long[]{1001, 101}, new long[]{1012, 102});
        assertEquals("Bacheca", main.getTitle().toString());
        // one card per favourite team: teams, score, match day and both standings rows
        assertEquals(2, header().getAdapter().getCount());
        // instantiateItem returns the card fragment for position 0.
        UserFavouriteFragment card = (UserFavouriteFragment) header().getAdapter().instantiateItem(header(), 0);
        Match match = card.feed.getMatch();
        View view = card.getView();
        // The card's texts joined as, for example, "Home 2-1 Away, 3° giornata" must match the
        // card's Match object.
        assertEquals(match.getLocalTeamName() + " " + match.getLocalScore() + "-" + match.getVisitorScore() + " "
                        + match.getVisitorTeamName() + ", " + match.getMatchDay() + "° giornata",
                text(view, R.id.txtDashboardUserFavouriteLocalTeam) + " " + text(view, R.id.txtDashboardUserFavouriteLocalScore)
                        + "-" + text(view, R.id.txtDashboardUserFavouriteVisitorScore) + " "
                        + text(view, R.id.txtDashboardUserFavouriteVisitorTeam) + ", " + text(view, R.id.txtdashboardUserFavouriteTurn));
        // Card 0 belongs to favourite club 1001, as the local or the visitor team.
        assertTrue(match.getLocalTeamID() == 1001 || match.getVisitorTeamID() == 1001);
        assertEquals(card.feed.getRanking().getPosition() + " " + card.feed.getRankingOther().getPosition(),
                text(view, R.id.txtdashboardUserFavouriteLocalRank) + " " + text(view, R.id.txtdashboardUserFavouriteVisitorRank));
        // The two standings rows must show different positions.
        assertNotEquals(text(view, R.id.txtdashboardUserFavouriteLocalRank), text(view, R.id.txtdashboardUserFavouriteVisitorRank));

        // the first page: the welcome post, news and the comments on the teams' matches
        assertEquals(10, dashboard.dashboardFeeds.size());
        assertTrue(dashboard.dashboardFeeds.get(0).getActivity().getWelcomePost());
        find(f -> f.getVerb().equals("featured_news"));
        find(f -> f.getVerb().equals("system_news"));
        int comment = find(f -> f.getActivity().getComment() != null);
        // A row liked by others shows "name e altri ...", so only the part before " e altri" is
        // compared with the author.
        assertEquals(dashboard.dashboardFeeds.get(comment).getActivity().getComment().getUser().getUsername(),
                text(row(comment), R.id.txtUsername).split(" e altri")[0]);

        // the next page comes when the end is reached
        Events<GetstreamFeedWasFetchedEvent> pages = listen(GetstreamFeedWasFetchedEvent.class);
        scrollToEnd();
        pages.next();
        settle();
        assertTrue(dashboard.dashboardFeeds.size() > 10);
        // The adapter's count equals the grown list, so the new page is shown and not just stored.
        assertEquals(dashboard.dashboardFeeds.size(), posts().getAdapter().getItemCount());

        // a pull within a minute of the last load is ignored, a later one loads the first page again
        assertFalse(pull(false));
        assertTrue(pull(true));
        pages.next();
        settle();
        // Back to 10: the reload replaced the list with the first page instead of appending to it.
        assertEquals(10, dashboard.dashboardFeeds.size());

        // a tap on the card opens its match; back shows the cards again
        card = (UserFavouriteFragment) header().getAdapter().instantiateItem(header(), 0);
        card.getView().findViewById(R.id.dashboardUserFavouriteMatchLayout).performClick();
        settle();
        assertEquals(card.feed.getMatch().getId(), ((MatchFragment) screen()).match.getId());
        back();
        card = (UserFavouriteFragment) header().getAdapter().instantiateItem(header(), 0);
        // The card's team text must be filled again after the dashboard's view is rebuilt.
        assertTrue(text(card.getView(), R.id.txtDashboardUserFavouriteLocalTeam).length() > 1);
    }

    @Test
    public void aCommentIsLikedAndLeadsToItsMatchAndItsAuthor() throws Exception {
        openDashboard(new long[]{1001, 101});
        // A comment by another user, so the like goes to someone else's post.
        int position = find(f -> f.getActivity().getComment() != null
                && f.getActivity().getComment().getUser().getId() != PreferencesManager.getInstance().getUser().getId());
        Comment comment = dashboard.dashboardFeeds.get(position).getActivity().getComment();
        int likes = comment.getNumberLike();
        Events<LikeWasSubmittedEvent> like = listen(LikeWasSubmittedEvent.class);
        for (int i = 0; i < 2; i++) { // like, then take it back
            row(position).findViewById(R.id.userPostLikesIcon).performClick();
            like.next();
            settle();
            // Example with 4 likes: the first click likes the post, comment.getLiked() is true and
            // 5 is expected (3 if it had been liked before the click). The second click undoes it
            // and 4 is expected again.
            assertEquals(String.valueOf(i == 1 ? likes : comment.getLiked() ? likes + 1 : likes - 1), text(row(position), R.id.txtUserPostLikes));
        }

        row(position).findViewById(R.id.btnShowMatchDetail).performClick();
        settle();
        assertEquals(dashboard.dashboardFeeds.get(position).getActivity().getMatch().getId(), ((MatchFragment) screen()).match.getId());
        back();

        row(position).findViewById(R.id.imageUser).performClick();
        settle();
        // The profile must receive the author's id and profileOwner false, since the author is
        // another user.
        assertEquals(comment.getUser().getId(), screen().getArguments().getInt("userID"));
        assertFalse(screen().getArguments().getBoolean("profileOwner"));
        assertEquals(ProfileFragment.class, screen().getClass());
        back();

        // the featured news link opens in the browser
        int news = find(f -> f.getVerb().equals("featured_news"));
        row(news).findViewById(R.id.btnReadMore).performClick();
        // The browser intent is read from the application's started activities, waiting up to one
        // second.
        Intent intent = nextStartedActivity(1000);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(dashboard.dashboardFeeds.get(news).getActivity().getNews().getNewsUrl(), intent.getDataString());
    }

    @Test
    public void theCardsOutliveARebuildAndAMatchThatCantBeReadIsNotHalfShown() throws Exception {
        openDashboard(new long[]{1001, 101});
        // rebuilt by the system (a change of theme or language): the dashboard shown builds its
        // cards again from their saved feeds, then the app opens Home
        main = (MainActivity) recreate();
        settle();
        assertTrue(screen() instanceof HomeFragment);

        // a match with a score that is not a number leaves the card's match empty, as none
        HttpURLConnection teams = (HttpURLConnection) new URL(server.url() + "/v1/user/teams").openConnection();
        // Fetches the favourites straight from the server with the app's stored token and takes
        // the first entry of "data".
        teams.setRequestProperty("Authorization", "Bearer " + PreferencesManager.getInstance().getToken());
        JSONObject served = new JSONObject(new String(teams.getInputStream().readAllBytes())).getJSONArray("data").getJSONObject(0);
        // The unmodified entry parses. After the local score is changed to "-", parsing returns
        // false and no match is kept.
        assertTrue(new TeamFeed().buildTeamFeedFromJSON(served));
        served.getJSONObject("match").getJSONObject("scores").put("local", "-");
        TeamFeed feed = new TeamFeed();
        assertFalse(feed.buildTeamFeedFromJSON(served));
        assertNull(feed.getMatch());
    }

    @Test
    public void withoutFavouritesTheEmptyCardLeadsToTheFavourites() throws Exception {
        openDashboard();
        // With no favourites the header holds a single card, an EmptyFavouriteFragment.
        assertEquals(1, header().getAdapter().getCount());
        Fragment card = (Fragment) header().getAdapter().instantiateItem(header(), 0);
        assertEquals(EmptyFavouriteFragment.class, card.getClass());
        card.getView().findViewById(R.id.fragmentEmptyFavoriteLayout).performClick();
        settle();
        assertEquals(FavouriteLeaguesFragment.class, screen().getClass());
    }

    @Test
    public void failedLoadsShowTheFailureRowOrTheErrorScreenWhoseRetryReloads() throws Exception {
        openDashboard(new long[]{1001, 101}, new long[]{1012, 102});
        String token = PreferencesManager.getInstance().getToken();
        State.User user = server.state.userByEmail(PreferencesManager.getInstance().getUser().getEmail());
        // With the token removed, the next page request fails and the fetched event reports no
        // success.
        token(token, null);
        Events<GetstreamFeedWasFetchedEvent> pages = listen(GetstreamFeedWasFetchedEvent.class);
        scrollToEnd();
        assertFalse(pages.next().getSuccess());
        settle();
        // On failure the feed's adapter is replaced by the failure adapter.
        assertTrue(posts().getAdapter() instanceof DashboardFailureAdapter);
        token(token, user);
        // a pull loads the feed again, and the next page then joins the same list
        pull(true);
        pages.next();
        settle();
        FeedsAdapter adapter = (FeedsAdapter) posts().getAdapter();
        assertEquals(10, adapter.getItemCount());
        scrollToEnd();
        pages.next();
        settle();
        // The same adapter instance must receive the next page, proving that the pull's reload did
        // not leave a separate list behind.
        assertSame(adapter, posts().getAdapter());
        assertTrue(adapter.getItemCount() > 10);

        // the favourites fail: the error screen, whose retry loads the dashboard again
        main.onBackPressed();
        settle();
        // The token is removed before the dashboard opens, so loading the favourites fails.
        token(token, null);
        screen().getView().findViewById(R.id.btnDashboard).performClick();
        await(() -> { // the error screen is loaded as a root screen, after the drawer's 300 ms
            settle();
            return screen() instanceof ErrorFragment;
        });
        // The error screen keeps the dashboard in previousFragment, and the retry must bring back
        // that same instance.
        dashboard = (DashboardFragment) ((ErrorFragment) screen()).previousFragment;
        assertEquals("Errore", main.getTitle().toString());
        token(token, user);
        screen().getView().findViewById(R.id.errorFragmentRetryButton).performClick();
        settle();
        assertSame(dashboard, screen());
        await(() -> posts().getAdapter() != null);
        assertEquals(10, posts().getAdapter().getItemCount());
        assertEquals(2, header().getAdapter().getCount());
        settle();
        // After one more settle, both cards are laid out as children of the header pager.
        assertEquals(2, header().getChildCount());
    }

    @Test
    public void feedTimesAreReadInUtcWithoutTheirMicroseconds() throws Exception {
        // Seconds end in .999999 and one second is subtracted, so the time is just past. Read as
        // 999999 ms, the fraction would add about 1000 s, roughly 16.7 minutes, putting the time
        // in the future.
        String now = ZonedDateTime.now(ZoneOffset.UTC).withNano(999999000).minusSeconds(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS"));
        JSONObject info = new JSONObject().put("issuer", "").put("created_at", "").put("title", "")
                .put("content", "").put("image_url", "").put("news_url", "");
        JSONObject activity = new JSONObject().put("verb", "system_news").put("time", now).put("actor", "Staff").put("info", info);
        DashboardFeed feed = new DashboardFeed();
        assertTrue(feed.buildDashboardFeedFromJSON(new JSONObject().put("verb", "system_news")
                .put("activity_count", 1).put("activities", new JSONArray().put(activity))));
        // The row is built straight from a FeedsAdapter holding the one feed, without a
        // RecyclerView, and its date text is read.
        View row = new FeedsAdapter(Collections.singletonList(feed))
                .onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0).itemView;
        String shown = text(row, R.id.txtDate);
        assertTrue(shown, shown.endsWith("ago")); // "In 16 min." when microseconds were read as milliseconds
    }
}
