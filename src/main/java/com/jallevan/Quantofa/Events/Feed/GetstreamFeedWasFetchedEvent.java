/*
 * Reports a dashboard feed fetch: a success flag, the list of feed items and a next-page value,
 * all fixed by the constructor.
 */
package com.jallevan.Quantofa.Events.Feed;

import com.jallevan.Quantofa.Models.DashboardFeed;

import java.util.List;

public class GetstreamFeedWasFetchedEvent {

    private Boolean success;
    private String nextPage;
    /**
     * Package-private, unlike the other two fields.
     */
    List<DashboardFeed> feeds;

    public Boolean getSuccess() {
        return success;
    }

    public String getNextPage() {
        return nextPage;
    }

    public List<DashboardFeed> getFeeds() {
        return feeds;
    }

    public GetstreamFeedWasFetchedEvent(Boolean success, String nextPage, List<DashboardFeed> feeds) {
        this.success = success;
        this.nextPage = nextPage;
        this.feeds = feeds;
    }

}
