/*
 * Reports a download of favorite-team feeds: a success flag and the list of team feeds, both set
 * once by the constructor and exposed by getters.
 */
package com.jallevan.Quantofa.Events.Feed;

import com.jallevan.Quantofa.Models.TeamFeed;

import java.util.List;

public class FavoriteTeamsFeedWereDownloadedEvent {

    private Boolean success;
    private List<TeamFeed> feeds;

    public Boolean getSuccess() {
        return success;
    }

    public List<TeamFeed> getFeeds() {
        return feeds;
    }

    public FavoriteTeamsFeedWereDownloadedEvent(Boolean success, List<TeamFeed> feeds) {
        this.success = success;
        this.feeds = feeds;
    }

}
