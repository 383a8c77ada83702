/*
 * Opens the news screen from the home button and compares what the list shows with the posts in
 * the test server's state. open must run first, since it sets the activity the other helpers use.
 * shown, scrollToEnd and refresh wait on the fragment's own flags: list visibility, loaded
 * categories and pendingRequest. The tests cover paging, refresh and the detail screen; the
 * category filter on a small and a large category; and recovery after a page that fails.
 */
package com.jallevan.Quantofa.Fragments.News;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import quantofa.server.State;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the news list from the news site, its pages, pull to refresh, the category filter and
 * the detail screen.
 */
public class NewsTest extends AppTest {

    /**
     * Set by open; current and filter read it, so they need open to have run first.
     */
    private MainActivity main;

    private static void idle() {
        // Runs the tasks queued on the main looper without moving the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the list is shown and the categories have arrived. */
    private static NewsFragment shown(NewsFragment news) {
        // All three must hold together: a visible list alone could still be waiting for categories
        // or for a page request.
        await(() -> news.newsListView.getVisibility() == View.VISIBLE && !news.categoriesList.isEmpty() && !news.pendingRequest);
        return news;
    }

    /** Logs in and opens News with the Home button. */
    private NewsFragment open() {
        logIn("mario.rossi@example.com", "password1");
        main = (MainActivity) launch();
        current().getView().findViewById(R.id.btnNews).performClick();
        idle();
        return shown((NewsFragment) current());
    }

    /** Scrolls to the last row and waits for the page this may request. */
    private static void scrollToEnd(NewsFragment news) {
        // The last row, counting the footer, is selected so the list reports reaching its end,
        // which may start a page request.
        news.newsListView.setSelection(news.newsListView.getCount() - 1);
        idle();
        await(() -> !news.pendingRequest);
    }

    /** Pulls the list down, as the swipe layout does on a pull. */
    private static void refresh(NewsFragment news) {
        // The spinner is turned on first, as a real pull would do; the listener is private and is
        // reached through ReflectionHelpers.
        news.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(news.swipeRefreshLayout, "mListener")).onRefresh();
        await(() -> !news.swipeRefreshLayout.isRefreshing());
        idle();
    }

    /** Picks an entry of the filter menu. */
    private void filter(NewsFragment news, String title) {
        shadowOf(main).clickMenuItem(R.id.menuNewsFilter);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The clicked child index equals the title's index in the items, which assumes all filter
        // entries are laid out in the dialog's list.
        dialog.getRecyclerView().getChildAt(dialog.getItems().indexOf(title)).performClick();
        idle();
        shown(news);
    }

    private static List<Long> shownIds(NewsFragment news) throws JSONException {
        List<Long> ids = new ArrayList<>();
        // Reads only as many JSON entries as the adapter reports, so the ids match the rows the
        // list offers.
        for (int i = 0; i < news.newsAdapter.getCount(); i++)
            ids.add(news.news.getJSONObject(i).getLong("id"));
        return ids;
    }

    /** The site's posts, newest first, of one category or (0) of all. */
    private static List<Long> siteIds(int category) {
        // Keeps the order of server.state.posts; a category of 0 keeps every post.
        List<Long> ids = new ArrayList<>();
        for (State.Post post : server.state.posts)
            if (category == 0 || post.category.id == category)
                ids.add(post.id);
        return ids;
    }

    @Test
    public void newsPagesOnScrollRefreshesAndOpensAPost() throws Exception {
        NewsFragment news = open();
        List<Long> all = siteIds(0);
        assertEquals(all.subList(0, 20), shownIds(news));
        // The footer is present after the first page, and it counts toward getCount, which is why
        // row counts are asserted apart from the ids.
        assertEquals(1, news.newsListView.getFooterViewsCount());

        scrollToEnd(news);
        assertEquals(all, shownIds(news));
        // 34 counts rows, footer included, so it is asserted apart from the id list.
        assertEquals(34, news.newsListView.getCount());

        refresh(news);
        // A refresh drops the later pages and shows only the first 20 again.
        assertEquals(all.subList(0, 20), shownIds(news));

        // The first post has an image, the second has none.
        for (int row = 0; row < 2; row++) {
            State.Post post = server.state.posts.get(row);
            news.newsListView.setSelection(row);
            idle();
            // After setSelection(row), child 0 is the selected row at the top of the list.
            View item = news.newsListView.getChildAt(0);
            assertEquals(Html.fromHtml(post.title).toString(), text(item, R.id.txtNewsObjectTitle));
            item.findViewById(R.id.btnNewsObjectMore).performClick();
            idle();
            View detail = current().getView();
            assertEquals(NewsDetailFragment.class, current().getClass());
            assertEquals(Html.fromHtml(post.title).toString(), text(detail, R.id.txtNewsDetailTitle));
            assertEquals(post.date.toLocalDate().toString(), text(detail, R.id.txtNewsDetailDate));
            // The detail compares the HTML-stripped title and content, and the date part of the
            // post's date.
            assertEquals(Html.fromHtml(post.content).toString().trim(), text(detail, R.id.txtNewsDetailContent));
            assertEquals(post.image == null ? View.GONE : View.VISIBLE, detail.findViewById(R.id.newsDetailFeatureImage).getVisibility());
            main.onBackPressed();
            idle();
            // Going back reloads the list, so the loop waits for it before the next row.
            shown(news);
        }
    }

    @Test
    public void theCategoryMenuFiltersSmallAndLargeCategoriesOnEveryPage() throws Exception {
        NewsFragment news = open();
        filter(news, "Mercato");
        // This category fits in one page, so its full id list is shown at once, in 6 rows.
        assertEquals(siteIds(5), shownIds(news));
        assertEquals(6, news.newsListView.getCount());

        filter(news, "Dilettanti");
        // A larger category pages like the whole list: 20 first, the rest after a scroll.
        assertEquals(siteIds(3).subList(0, 20), shownIds(news));
        scrollToEnd(news);
        assertEquals(siteIds(3), shownIds(news));
        // A second scroll at the end must add nothing more, leaving the row count at 24.
        scrollToEnd(news);
        assertEquals(24, news.newsListView.getCount());

        filter(news, "Tutte le news");
        assertEquals(siteIds(0).subList(0, 20), shownIds(news));
    }

    @Test
    public void afterAFailedPageScrollAndRefreshStillWork() throws Exception {
        NewsFragment news = open();
        List<State.Post> posts = server.state.posts;
        State.Post broken = new State.Post(); // without a date: the site fails on its page
        try {
            // Index 20 is the first post of the second page, so the scroll request fails and the
            // list keeps its 20 entries.
            posts.add(20, broken);
            scrollToEnd(news);
            assertEquals(20, news.news.length());
            posts.remove(broken);
            scrollToEnd(news);
            assertEquals(siteIds(0), shownIds(news));

            // At index 0 the broken post breaks the first page, so the refresh fails; after it is
            // removed, a second refresh must restore the first 20.
            posts.add(0, broken);
            refresh(news);
            posts.remove(broken);
            refresh(news);
            assertEquals(siteIds(0).subList(0, 20), shownIds(news));
        } finally {
            // The posts list is shared server state, so the broken post is removed even when an
            // assertion fails; removing an absent element leaves the list unchanged.
            posts.remove(broken);
        }
    }
}
