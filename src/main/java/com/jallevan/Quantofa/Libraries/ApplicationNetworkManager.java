/*
 * Runs three server calls: point standings, top-rated users and app init. Each parses the JSON
 * reply into models and announces the outcome as an EventBus event rather than returning it.
 * Parsing sits inside a try block, so a malformed reply is reported like a network failure, with a
 * false success flag and a null payload. appInit also writes shared state, storing any user it
 * receives through the PreferencesManager singleton.
 */
package com.jallevan.Quantofa.Libraries;

import android.content.Context;

import com.jallevan.Quantofa.Events.AppInitWasReceivedEvent;
import com.jallevan.Quantofa.Events.PointStandingsWereFetchedEvent;
import com.jallevan.Quantofa.Events.TopRatedWereFetchedEvent;
import com.jallevan.Quantofa.Items.JalleVanAd;
import com.jallevan.Quantofa.Models.Ranking;
import com.jallevan.Quantofa.Models.User;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationNetworkManager {

    private Context context;

    public ApplicationNetworkManager(Context ctx){
        this.context = ctx;
    }

    public void fetchPointStandings(long competitionID, String gender) {
        AsyncHttpClient httpClient = Support.getHttpClient();
        // Route example: competition 7 with gender "m" becomes buildRoute("ranking/7/m"), which is
        // the base API followed by /v1/ranking/7/m. The gender string is concatenated as given,
        // without encoding.
        httpClient.get(APIProvider.buildRoute(APIProvider.pointStandings + "/" + competitionID + "/" + gender), null, new Support.JsonResponseHandler(){
            // This override reads a top-level JSON array, one element per ranking.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {

                    List<Ranking> rankings = new ArrayList<>();
                    // Rankings keep the array's order. An empty array yields an empty list and
                    // still a success event.
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject item = response.getJSONObject(i);
                        Ranking ranking = new Ranking();
                        ranking.buildRankingFromJSON(item);
                        rankings.add(ranking);
                    }
                    EventBus.getDefault().post(new PointStandingsWereFetchedEvent(true, rankings));
                }
                catch(Exception e){
                    e.printStackTrace();
                    // If any element fails to parse, the whole list is dropped. The event carries
                    // false and null, not the rankings built so far.
                    EventBus.getDefault().post(new PointStandingsWereFetchedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new PointStandingsWereFetchedEvent(false, null));
            }
        });
    }

    public void fetchTopRated(){
        AsyncHttpClient httpClient = Support.getHttpClient();
        httpClient.get(APIProvider.buildRoute(APIProvider.topRated), null, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    List<User> toprated = new ArrayList<>();
                    // Unlike standings, users come from the "users" array inside a JSON object. If
                    // that key is missing, the call throws and is reported as a failure.
                    JSONArray usersArray = response.getJSONArray("users");
                    for(int i = 0; i < usersArray.length(); i++){
                        JSONObject item = usersArray.getJSONObject(i);
                        User user = new User();
                        user.buildUserFromJSON(item);
                        toprated.add(user);
                    }
                    EventBus.getDefault().post(new TopRatedWereFetchedEvent(true, toprated));
                } catch(Exception e){
                    e.printStackTrace();
                    EventBus.getDefault().post(new TopRatedWereFetchedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new TopRatedWereFetchedEvent(false, null));
            }
        });
    }

    public void appInit(String appVersion){
        AsyncHttpClient httpClient = Support.getHttpClient();
        // Route example: version "2.1" gives app/init/android/2.1 under the /v1 base.
        httpClient.get(APIProvider.buildRoute(APIProvider.appInit + "/" + appVersion), null, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Both flags come from the "update" object. If it or either key is missing,
                    // the whole init is reported as failed and no user is stored.
                    Boolean updateAvailable = response.getJSONObject("update").getBoolean("update_available");
                    Boolean backwardCompatible = response.getJSONObject("update").getBoolean("backward_compatible");

                    // has() alone is not enough. A key present with a JSON null would make
                    // getJSONObject throw, so isNull skips it and the init still succeeds without
                    // a user.
                    if(response.has("user") && !response.isNull("user")) {
                        // User data may be available
                        User user = new User();
                        JSONObject userData = response.getJSONObject("user");
                        user.buildUserFromJSON(userData);
                        // The user is stored before the ad is parsed. A bad ad object therefore
                        // leaves the new user saved while the event reports failure.
                        PreferencesManager.getInstance().storeUser(user);
                    }

                    // Stays null when ads_available is false, and the event then carries no ad.
                    JalleVanAd ad = null;
                    Boolean hasAds = response.getJSONObject("ad").getBoolean("ads_available");
                    if(hasAds){
                        ad = new JalleVanAd(response.getJSONObject("ad").getString("banner"), response.getJSONObject("ad").getString("banner_url"), response.getJSONObject("ad").getString("interstitial"), response.getJSONObject("ad").getString("interstitial_url"));
                    }

                    // The third argument is the negation of backward_compatible. Example:
                    // update_available true with backward_compatible false gives (true, true,
                    // true, ad), while both true gives (true, true, false, ad).
                    EventBus.getDefault().post(new AppInitWasReceivedEvent(true, updateAvailable, !backwardCompatible, ad));
                } catch(Exception e){
                    e.printStackTrace();
                    // Whether parsing or the request failed, every flag is false and the ad is
                    // null.
                    EventBus.getDefault().post(new AppInitWasReceivedEvent(false, false, false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new AppInitWasReceivedEvent(false, false, false, null));
            }
        });
    }

}
