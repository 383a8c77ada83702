/*
 * Fetches the dashboard's two feeds: the user's favourite teams and one page at a time of the
 * stream feed. Each call builds a client carrying the stored token, sends a GET to a route from
 * APIProvider and parses the JSON into model objects. It then posts one event on the default
 * EventBus, so callers must subscribe to get the result. A failed request and a body that fails to
 * parse are reported alike: success false with a null payload.
 */
package com.jallevan.Quantofa.Libraries;

import android.content.Context;

import com.jallevan.Quantofa.Events.Feed.FavoriteTeamsFeedWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Feed.GetstreamFeedWasFetchedEvent;
import com.jallevan.Quantofa.Models.DashboardFeed;
import com.jallevan.Quantofa.Models.TeamFeed;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedNetworkManager {

    private Context context;

    public FeedNetworkManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * The favourite teams with their standings and current match, under "data". No dialog: the
     * dashboard has its own loader.
     */
    public void fetchUserFavoriteTeams() {
        // A fresh client per call carries whatever token is stored at this moment.
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute(APIProvider.favoriteTeamsFeed), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<TeamFeed> feeds = new ArrayList<>();
                    // A missing or non-array "data" key throws here and ends in the catch, which
                    // posts a failure.
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        TeamFeed feed = new TeamFeed();
                        feed.buildTeamFeedFromJSON(array.getJSONObject(i));
                        feeds.add(feed);
                    }
                    // The list keeps the server's order and is empty, not null, when "data" is an
                    // empty array.
                    EventBus.getDefault().post(new FavoriteTeamsFeedWereDownloadedEvent(true, feeds));
                } catch (Exception e) {
                    // Any exception, even one thrown while parsing a single item, discards the
                    // whole list.
                    e.printStackTrace();
                    EventBus.getDefault().post(new FavoriteTeamsFeedWereDownloadedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures whose body is not a JSON object also arrive here through
                // Support.JsonResponseHandler, with errorResponse null; it is not read.
                EventBus.getDefault().post(new FavoriteTeamsFeedWereDownloadedEvent(false, null));
            }
        });
    }

    /**
     * One page of the feed; "" asks for the first. The event carries the token of the next page,
     * "" after the last one.
     */
    public void fetchGetstreamFeed(String nextPage) {
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        // nextPage must not be null, since equals is called on it. "" leaves out the "next"
        // parameter, so the server returns the first page.
        if (!nextPage.equals(""))
            params.add("next", nextPage);
        client.get(APIProvider.buildRoute(APIProvider.getstreamFeed), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<DashboardFeed> feeds = new ArrayList<>();
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        DashboardFeed feed = new DashboardFeed();
                        feed.buildDashboardFeedFromJSON(results.getJSONObject(i));
                        feeds.add(feed);
                    }
                    // The "next" value is the token a caller passes back into fetchGetstreamFeed
                    // to get the following page. A response without it throws and posts a failure
                    // instead.
                    EventBus.getDefault().post(new GetstreamFeedWasFetchedEvent(true, response.getString("next"), feeds));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new GetstreamFeedWasFetchedEvent(false, null, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new GetstreamFeedWasFetchedEvent(false, null, null));
            }
        });
    }
}
