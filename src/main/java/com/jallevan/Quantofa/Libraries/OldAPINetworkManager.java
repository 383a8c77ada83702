/*
 * Queries the older competitions endpoint, APIProvider.oldAPICompetitions, with GET query
 * parameters and turns the JSON replies into lists of Competition or MatchDate models. All three
 * methods call the same route and differ only in the parameters they send, the keys they read back
 * and the event class they post on the default EventBus. A failed request or a reply without an
 * expected key posts the matching event with a false flag and null payloads. An empty array still
 * posts success with an empty list.
 */
package com.jallevan.Quantofa.Libraries;

import android.content.Context;

import com.jallevan.Quantofa.Events.Calendar.CompetitionsWereFetchedEvent;
import com.jallevan.Quantofa.Events.Calendar.FilteredCompetitionsWereFetchedEvent;
import com.jallevan.Quantofa.Events.Calendar.MatchDatesWereFetchedEvent;
import com.jallevan.Quantofa.Models.Competition;
import com.jallevan.Quantofa.Models.MatchDate;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class OldAPINetworkManager {

    // PROPERTIES
    private Context context;

    // METHODS
    // Constructor
    public OldAPINetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Sends id_edition as the only query parameter, so an idEdition of 5 requests "?id_edition=5".
     */
    public void getCompetitions(final long idEdition) {
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_edition", String.valueOf(idEdition));
        client.get(APIProvider.oldAPICompetitions, params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<Competition> competitions = new ArrayList<>();
                    // A missing "competitions" key or an element that is not an object throws, and
                    // the catch posts (false, null).
                    JSONArray competitionsArray = response.getJSONArray("competitions");

                    for (int i = 0; i < competitionsArray.length(); i++) {
                        JSONObject competitionJson = competitionsArray.getJSONObject(i);
                        Competition competition = new Competition();
                        competition.buildCompetitionFromJSON(competitionJson);
                        // Stamping the edition after parsing means each Competition carries the
                        // edition that was requested, whatever buildCompetitionFromJSON filled in.
                        competition.setIdEdition(idEdition);
                        competitions.add(competition);
                    }

                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new CompetitionsWereFetchedEvent(true, competitions));
                } catch (Exception e) {
                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new CompetitionsWereFetchedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dispatching the event to be caught by its corresponding listeners
                EventBus.getDefault().post(new CompetitionsWereFetchedEvent(false, null));
            }
        });
    }

    /**
     * Uses the same route and parameter as getCompetitions, but reads the two date arrays and the
     * competition date instead of a competition list.
     */
    public void getMatchDays(final long idEdition) {
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_edition", String.valueOf(idEdition));
        client.get(APIProvider.oldAPICompetitions, params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<MatchDate> firstLap = new ArrayList<>();
                    List<MatchDate> returnLap = new ArrayList<>();

                    // First-leg dates are tagged "A" and return-leg dates "R", the same letters
                    // that fetchCompetitionsByDateAndType takes as its type.
                    JSONArray datesFirstMatch = response.getJSONArray("dates-first-match");

                    for (int i = 0; i < datesFirstMatch.length(); i++) {
                        JSONObject object = datesFirstMatch.getJSONObject(i);
                        MatchDate date = new MatchDate();
                        date.buildMatchDateFromJSON(object, "A");
                        firstLap.add(date);
                    }

                    JSONArray datesReturnMatch = response.getJSONArray("dates-return-match");
                    for (int i = 0; i < datesReturnMatch.length(); i++) {
                        JSONObject object = datesReturnMatch.getJSONObject(i);
                        MatchDate date = new MatchDate();
                        date.buildMatchDateFromJSON(object, "R");
                        returnLap.add(date);
                    }

                    // All three keys are required. If any is missing, the whole fetch fails and
                    // neither list is delivered.
                    String competitionDate = response.getString("competition-date");
                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new MatchDatesWereFetchedEvent(true, firstLap, returnLap, competitionDate));
                } catch (Exception e) {
                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new MatchDatesWereFetchedEvent(false, null, null, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dispatching the event to be caught by its corresponding listeners
                EventBus.getDefault().post(new MatchDatesWereFetchedEvent(false, null, null, null));
            }
        });
    }

    /**
     * type must not be null: equals runs before the request is sent, so a null type throws to the
     * caller instead of posting an event.
     */
    public void fetchCompetitionsByDateAndType(final long idEdition, int date, String type) {
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_edition", String.valueOf(idEdition));
        params.add("match_day", String.valueOf(date));
        // "A" maps to 1 and every other value, including "R", maps to 2. So date 3 with type "R"
        // sends match_day=3 and id_match_type=2.
        params.add("id_match_type", type.equals("A") ? "1" : "2");
        client.get(APIProvider.oldAPICompetitions, params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<Competition> competitions = new ArrayList<>();
                    JSONArray competitionsArray = response.getJSONArray("competitions");

                    for (int i = 0; i < competitionsArray.length(); i++) {
                        JSONObject competitionJson = competitionsArray.getJSONObject(i);
                        Competition competition = new Competition();
                        competition.buildCompetitionFromJSON(competitionJson);
                        // Each Competition is stamped with the requested edition here as well, as
                        // in getCompetitions.
                        competition.setIdEdition(idEdition);
                        competitions.add(competition);
                    }

                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new FilteredCompetitionsWereFetchedEvent(true, competitions));
                } catch (Exception e) {
                    // Dispatching the event to be caught by its corresponding listeners
                    EventBus.getDefault().post(new FilteredCompetitionsWereFetchedEvent(false, null));
                }
            }

            // Failures post FilteredCompetitionsWereFetchedEvent, not
            // CompetitionsWereFetchedEvent. Listeners for the unfiltered list are therefore not
            // triggered by this query.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dispatching the event to be caught by its corresponding listeners
                EventBus.getDefault().post(new FilteredCompetitionsWereFetchedEvent(false, null));
            }
        });
    }

}
