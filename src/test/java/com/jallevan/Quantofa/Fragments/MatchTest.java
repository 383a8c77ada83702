/*
 * Checks the match screen against the test server's state, read directly as Java objects.
 * openMatch loads a match the way the calendar does: it downloads the match, stacks a
 * MatchFragment holding it, and waits for the timeline. row and rows read the timeline
 * RecyclerView. The tests cover the header, paging, pull to refresh and likes on one match; the
 * score-suggestion dialog on an open match and on a closed one; and two stacked matches that each
 * keep their own data after going back.
 */
package com.jallevan.Quantofa.Fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Match.MatchWasDownloadedEvent;
import com.jallevan.Quantofa.Events.Match.ScoreWasSubmittedEvent;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import quantofa.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatchTest extends AppTest {

    /**
     * Opens a match as the calendar does (fetchMatch, then a stacked MatchFragment) and waits for
     * its timeline.
     */
    public static MatchFragment openMatch(long id) {
        // The listener is registered before fetchMatch so the download event cannot fire before
        // anyone waits for it.
        Events<MatchWasDownloadedEvent> got = listen(MatchWasDownloadedEvent.class);
        new MatchNetworkManager(MainActivity.mainActivity).fetchMatch(id);
        MatchFragment fragment = new MatchFragment();
        // The fragment is given its match from the event before being loaded, so it never shows
        // without data.
        fragment.match = got.next().getMatch();
        MainActivity.mainActivity.loadFragment(fragment, true);
        // A hidden progress bar on a resumed fragment marks the end of the first timeline load.
        await(() -> fragment.isResumed() && fragment.getView().findViewById(R.id.matchFragmentProgressBar).getVisibility() == View.GONE);
        return fragment;
    }

    /** The row at that position of the match timeline, scrolled into view. */
    public static View row(MatchFragment match, int position) {
        RecyclerView list = match.getView().findViewById(R.id.matchFragmentRecyclerView);
        // RecyclerView only creates holders for laid-out positions, so the row is scrolled into
        // view and the test waits until its holder exists.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts adapter items, not laid-out views, so it tells how many comments have been loaded so
     * far.
     */
    static int rows(MatchFragment match) {
        return ((RecyclerView) match.getView().findViewById(R.id.matchFragmentRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void aMatchShowsItsHeaderPagesItsTimelineAndTogglesALike() throws Exception {
        String email = logInNewAccount(true, new long[]{1001, 101});
        launch();
        MatchFragment match = openMatch(16);
        View view = match.getView();
        State.Match served = server.state.matches.get(16L);
        assertEquals(served.local.name, text(view, R.id.txtMatchFragmentHeaderLocalTeam));
        assertEquals(served.visitor.name, text(view, R.id.txtMatchFragmentHeaderVisitorTeam));
        assertEquals(String.valueOf(served.shownLocal()), text(view, R.id.txtMatchFragmentHeaderLocalScore));
        assertEquals(String.valueOf(served.shownVisitor()), text(view, R.id.txtMatchFragmentHeaderVisitorScore));
        assertEquals("1° giornata", text(view, R.id.txtMatchFragmentHeaderTurn));
        assertEquals(served.date.toString(), text(view, R.id.txtMatchFragmentHeaderDate));

        // 12 comments: the first page holds 10, scrolling to its end loads the other 2
        assertEquals(10, rows(match));
        assertEquals("Gol da fuori area per " + served.local.name, text(row(match, 0), R.id.txtContent));
        ((RecyclerView) view.findViewById(R.id.matchFragmentRecyclerView)).scrollBy(0, 100000);
        await(() -> rows(match) == 12);

        // pull to refresh starts again from the first page
        SwipeRefreshLayout swipe = view.findViewById(R.id.matchFragmentSwipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener private, so it is read by reflection and called as
        // a real pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh drops the loaded pages, so the count falls back to one page of 10 and the
        // spinner must stop.
        await(() -> rows(match) == 10 && !swipe.isRefreshing());

        // a like toggles: the count moves up, then back down
        State.Comment first = server.state.comments.stream().filter(c -> c.match == served && c.action != null && c.action.id == 43).findFirst().get();
        long me = server.state.userByEmail(email).id;
        // Both strings come from the server's count before any click, for example 2 likes gives
        // "2" and "3".
        String before = String.valueOf(first.likes.size()), after = String.valueOf(first.likes.size() + 1);
        // The icon and the count text both toggle the like, so each is pressed once to go up and
        // back down.
        row(match, 0).findViewById(R.id.userPostLikesIcon).performClick();
        await(() -> text(row(match, 0), R.id.txtUserPostLikes).equals(after));
        assertTrue(first.likes.contains(me));
        row(match, 0).findViewById(R.id.txtUserPostLikes).performClick();
        await(() -> text(row(match, 0), R.id.txtUserPostLikes).equals(before));
        assertFalse(first.likes.contains(me));
    }

    /**
     * Robolectric records the newest dialog, so the one opened by the FAB click is read right
     * after it.
     */
    static MaterialDialog resultDialog(MatchFragment match) {
        match.getView().findViewById(R.id.matchFragmentFABSubmitResult).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theResultDialogSuggestsAScoreAndAClosedMatchRefuses() throws Exception {
        logInNewAccount(true, new long[]{1024, 103});
        launch();
        MatchFragment match = openMatch(75);
        String local = String.valueOf(server.state.matches.get(75L).shownLocal());
        assertEquals(local, text(match.getView(), R.id.txtMatchFragmentHeaderLocalScore));
        // The listener is registered before any submission, so each next() returns the event of
        // the submission just made.
        Events<ScoreWasSubmittedEvent> scores = listen(ScoreWasSubmittedEvent.class);

        // the dialog starts from the header's score; one more goal for the home side
        MaterialDialog dialog = resultDialog(match);
        View form = dialog.getCustomView();
        // One local increase moves, for example, a header score of 2 to 3 in the form; the visitor
        // presses are made but their result is not checked.
        form.findViewById(R.id.btnLocalTeamIncrease).performClick();
        form.findViewById(R.id.btnVisitorTeamDecrease).performClick();
        form.findViewById(R.id.btnVisitorTeamIncrease).performClick();
        assertEquals(String.valueOf(Integer.parseInt(local) + 1), text(form, R.id.txtLocalTeamResult));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(scores.next().getSuccess());
        assertEquals(text(form, R.id.txtLocalTeamResult), text(match.getView(), R.id.txtMatchFragmentHeaderLocalScore));
        // The server keeps the suggestion in suggestedLocal, which must match the new form value.
        assertEquals(Integer.parseInt(local) + 1, (int) server.state.matches.get(75L).suggestedLocal);
        assertFalse(dialog.isShowing());

        // and back, so the standings stay as they were
        dialog = resultDialog(match);
        dialog.getCustomView().findViewById(R.id.btnLocalTeamDecrease).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(scores.next().getSuccess());
        assertEquals(local, text(match.getView(), R.id.txtMatchFragmentHeaderLocalScore));

        // an old match takes no suggestion
        MatchFragment closed = openMatch(1);
        dialog = resultDialog(closed);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The closed match answers with the suggestion-disabled flag instead of success, and its
        // stored suggestion stays null.
        assertTrue(scores.next().getSuggestionDisabled());
        assertEquals(ShadowToast.getTextOfLatestToast(), closed.getString(R.string.suggestion_submission_disabled));
        assertFalse(dialog.isShowing());
        assertEquals(null, server.state.matches.get(1L).suggestedLocal);
    }

    @Test
    public void aMatchLeftOnTheBackStackKeepsItsOwnData() throws Exception {
        logInNewAccount(true, new long[]{1001, 101});
        launch();
        MatchFragment first = openMatch(16);
        // Opening a second match pushes the first onto the back stack.
        MatchFragment second = openMatch(19);
        assertEquals(server.state.matches.get(19L).local.name, text(second.getView(), R.id.txtMatchFragmentHeaderLocalTeam));
        assertEquals("-", text(second.getView(), R.id.txtMatchFragmentHeaderLocalScore));
        // Going back rebuilds the first fragment's view; its header and timeline must come from
        // its own match field, not from the last match downloaded.
        MainActivity.mainActivity.onBackPressed();
        await(() -> first.isResumed() && first.getView().findViewById(R.id.matchFragmentProgressBar).getVisibility() == View.GONE);
        await(() -> rows(first) == 10);
        assertEquals(16L, first.match.getId());
        assertEquals(server.state.matches.get(16L).local.name, text(first.getView(), R.id.txtMatchFragmentHeaderLocalTeam));
    }
}
