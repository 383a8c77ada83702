/*
 * Sends the signed-in user's account, favorites, wizard, comment and avatar requests to the
 * backend and reports each outcome by posting an event on the default EventBus instead of
 * returning a value. Every public method builds its route with APIProvider.buildRoute, takes a
 * client from Support.getHttpClient and attaches a Support.JsonResponseHandler whose success and
 * failure callbacks each post one event. Most write operations also show a non-cancelable
 * ProgressDialog before the request and dismiss it in both callbacks. Screens must therefore
 * subscribe to the matching event type before calling, and read the success flag and payload from
 * it. fetchUserModel and setWizardAsCompleted also update the user kept by PreferencesManager.
 */
package com.jallevan.Quantofa.Libraries;

import android.app.ProgressDialog;
import android.content.Context;

import com.jallevan.Quantofa.Events.Calendar.UserEditionsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamSearchResultEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamWasAddedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamWasDeletedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.User.AccountWasDeletedEvent;
import com.jallevan.Quantofa.Events.User.AvatarWasUploadedEvent;
import com.jallevan.Quantofa.Events.User.FreeCommentCodeWasRequestedEvent;
import com.jallevan.Quantofa.Events.User.FreeCommentWasEnabledEvent;
import com.jallevan.Quantofa.Events.User.PasswordWasChangedEvent;
import com.jallevan.Quantofa.Events.User.PasswordWasResetEvent;
import com.jallevan.Quantofa.Events.User.ProvinceWasChangedEvent;
import com.jallevan.Quantofa.Events.User.UserCommentsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.User.UserModelWasFetchedEvent;
import com.jallevan.Quantofa.Events.User.UserStatsWereFetchedEvent;
import com.jallevan.Quantofa.Events.Wizard.NicknameWasSetEvent;
import com.jallevan.Quantofa.Events.Wizard.WizardWasCompletedEvent;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.Models.Team;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.Models.UserStats;
import com.jallevan.Quantofa.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no request state of its own, so one instance can start several requests at once, and each
 * request's dialog and callback stay tied to that call through closures.
 */
public class UserNetworkManager {

    /**
     * Used both to read localized dialog messages and to build ProgressDialogs, so it must be a
     * context that can display a dialog window, such as an Activity.
     */
    private Context context;

    public UserNetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Sends the new password twice, as password and password_confirmation, so the confirmation
     * always matches what was passed in; posts PasswordWasChangedEvent with true or false.
     */
    public void changePassword(String password) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        // Shows the password-specific message and blocks the screen: with setCancelable(false) the
        // back button can't close the dialog, so only the callbacks below end it.
        loadingDialog.setMessage(context.getResources().getString(R.string.changing_password));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("password", password);
        params.add("password_confirmation", password);
        // Uses PATCH on auth/password/change; any response the handler treats as a failure,
        // including a network error, reports false with no further detail.
        client.patch(APIProvider.buildRoute("auth/password/change"), params, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new PasswordWasChangedEvent(true));
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new PasswordWasChangedEvent(false));
            }
        });
    }

    /**
     * Updates only the id_province field of the user resource with PATCH, sending the integer as
     * text, e.g. 12 becomes "12"; the result arrives as ProvinceWasChangedEvent.
     */
    public void changeProvince(int provinceID) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_province", String.valueOf(provinceID));
        client.patch(APIProvider.buildRoute("user"), params, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new ProvinceWasChangedEvent(true));
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new ProvinceWasChangedEvent(false));
            }
        });
    }

    /**
     * Requests a password reset for the given email and reports one of three text outcomes, "ok",
     * "unknown" or "fail", through PasswordWasResetEvent, so subscribers compare strings rather
     * than a boolean.
     */
    public void resetPassword(String email) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.resetting_password));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("email", email);
        client.post(APIProvider.buildRoute("auth/reset"), params, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new PasswordWasResetEvent("ok"));
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Starts from "fail" and upgrades to "unknown" only when the error body has an
                // error.message matching the whole pattern "Unknown.*". For example, "Unknown
                // email" gives "unknown", while "User Unknown" stays "fail".
                String errorType = "fail";
                try {
                    JSONObject errorObject = errorResponse.getJSONObject("error");
                    if(errorObject.getString("message").matches("Unknown.*")) {
                        errorType = "unknown";
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new PasswordWasResetEvent(errorType));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Downloads the current user from the user route, builds a User from the JSON object and
     * stores it through PreferencesManager before posting UserModelWasFetchedEvent(true). The
     * stored copy is what setWizardAsCompleted later reads and rewrites.
     */
    public void fetchUserModel() {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_fetch_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("user"), null, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Parsing and storing share one try block, so a bad field reports false and skips
                // storeUser, leaving the previously stored user unchanged.
                try {
                    User user = new User();
                    user.buildUserFromJSON(response);
                    PreferencesManager.getInstance().storeUser(user);
                    EventBus.getDefault().post(new UserModelWasFetchedEvent(true));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new UserModelWasFetchedEvent(false));
                }
                // Sits outside the try block, so the dialog closes whether parsing succeeded or
                // not.
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new UserModelWasFetchedEvent(false));
            }
        });
    }

    /**
     * Loads the user's favorite teams without a dialog, which suits background refreshes; the
     * result is FavoriteTeamsWereDownloadedEvent with the list, or false with a null list.
     */
    public void fetchUserTeams() {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("user/teams"), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<Team> teams = new ArrayList<>();
                    // Expects an object whose "data" key holds the team array. An empty array
                    // posts success with an empty list, not a failure.
                    JSONArray array = response.getJSONArray("data");
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Team team = new Team();
                        team.buildTeamFromJSON(object);
                        teams.add(team);
                    }
                    EventBus.getDefault().post(new FavoriteTeamsWereDownloadedEvent(true, teams));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new FavoriteTeamsWereDownloadedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new FavoriteTeamsWereDownloadedEvent(false, null));
            }
        });
    }

    /**
     * Searches all teams by the query parameter q with no dialog, so it can run while the user is
     * typing.
     */
    public void searchTeams(final String searchTerm) {
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("q", searchTerm);
        // This handler overrides the JSONArray form of onSuccess, so it expects the response body
        // to be a top-level array rather than an object with a data key.
        client.get(APIProvider.buildRoute("app/teams"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<Team> teams = new ArrayList<>();
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        Team team = new Team();
                        team.buildTeamFromJSON(object);
                        teams.add(team);
                    }
                    // Each event carries searchTerm, on success and on both failure paths, so a
                    // subscriber can tell which query a result belongs to when several searches
                    // overlap.
                    EventBus.getDefault().post(new FavoriteTeamSearchResultEvent(true, teams, searchTerm));
                }
                catch (Exception e) {
                    EventBus.getDefault().post(new FavoriteTeamSearchResultEvent(false, null, searchTerm));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new FavoriteTeamSearchResultEvent(false, null, searchTerm));
            }
        });
    }

    /**
     * Identifies the favorite by the team's club id and edition id, both sent as text, so the same
     * club in two editions counts as two separate favorites.
     */
    public void addTeamToFavorites(final Team team) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_club", String.valueOf(team.getIdClub()));
        params.add("id_edition", String.valueOf(team.getIdEdition()));
        client.post(APIProvider.buildRoute("user/teams"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The event carries the same Team object that was passed in, on success and on
                // failure, so the subscriber can update exactly that entry.
                EventBus.getDefault().post(new FavoriteTeamWasAddedEvent(true, team));
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new FavoriteTeamWasAddedEvent(false, team));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends the same club and edition pair as addTeamToFavorites, but as a DELETE on the same
     * user/teams route.
     */
    public void removeTeamFromFavorites(final Team team) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_club", String.valueOf(team.getIdClub()));
        params.add("id_edition", String.valueOf(team.getIdEdition()));
        client.delete(APIProvider.buildRoute("user/teams"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new FavoriteTeamWasDeletedEvent(true, team));
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The failure event carries null instead of the team, so subscribers cannot read
                // which team failed to be removed from a failure event.
                EventBus.getDefault().post(new FavoriteTeamWasDeletedEvent(false, null));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sets the username as a step of the setup wizard. NicknameWasSetEvent's second flag separates
     * a rejected name from other failures.
     */
    public void chooseNickname(String nickname) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("username", nickname);
        client.post(APIProvider.buildRoute("user/wizard/username"), params, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new NicknameWasSetEvent(true, false));
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A message starting with "Validation" posts (false, true), meaning the server
                // refused this particular nickname. Any other message posts (false, false).
                try {
                    JSONObject errorObject = errorResponse.getJSONObject("error");
                    if(errorObject.getString("message").startsWith("Validation")) {
                        EventBus.getDefault().post(new NicknameWasSetEvent(false, true));
                    }
                    else {
                        EventBus.getDefault().post(new NicknameWasSetEvent(false, false));
                    }
                }
                catch (Exception e) {
                    EventBus.getDefault().post(new NicknameWasSetEvent(false, false));
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Marks the setup wizard finished on the server with a PATCH that has no parameters, then
     * mirrors that in the stored user.
     */
    public void setWizardAsCompleted() {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        client.patch(APIProvider.buildRoute("user/wizard/complete"), null, new Support.JsonResponseHandler() {

            // Success callback
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Relies on PreferencesManager already holding a user, such as the one
                // fetchUserModel stores. Setting the flag locally keeps the cached user in step
                // with the server without another download.
                User user = PreferencesManager.getInstance().getUser();
                user.setAppWizardCompleted(true);
                PreferencesManager.getInstance().storeUser(user);
                // The success event is posted only after the updated user is stored, so a
                // subscriber that reads PreferencesManager on this event sees the completed flag.
                EventBus.getDefault().post(new WizardWasCompletedEvent(true));
                loadingDialog.dismiss();
            }

            // Failure callback
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new WizardWasCompletedEvent(false));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Loads the editions tied to the user with no dialog and reports them through
     * UserEditionsWereDownloadedEvent. The response is read as a top-level array.
     */
    public void fetchEditions() {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("user/editions"), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<Edition> editions = new ArrayList<>();
                    // Works all or nothing like the team parsers: an empty array gives success
                    // with an empty list, and any bad element gives false with a null list.
                    for(int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        Edition edition = new Edition();
                        edition.buildEditionFromJSON(object);
                        editions.add(edition);
                    }
                    EventBus.getDefault().post(new UserEditionsWereDownloadedEvent(true, editions));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new UserEditionsWereDownloadedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new UserEditionsWereDownloadedEvent(false, null));
            }
        });
    }

    /**
     * Builds the route by string concatenation, e.g. userID 42 gives "user/42/stats", so it can
     * load stats for users other than the signed-in one.
     */
    public void fetchUserStats(long userID) {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("user/" + userID + "/stats"), null, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Parsing here is not wrapped in try, so whatever buildUserStatsFromJSON does with
                // a partial object decides the stats that are posted.
                UserStats userStats = new UserStats();
                userStats.buildUserStatsFromJSON(response);
                EventBus.getDefault().post(new UserStatsWereFetchedEvent(true, userStats));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new UserStatsWereFetchedEvent(false, null));
            }
        });
    }

    /**
     * Posts the phone number to the free-comment subscribe route. FreeCommentCodeWasRequestedEvent
     * reports only whether the server accepted the request.
     */
    public void subscribeToFreeComment(String phoneNumber) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("phone_number", phoneNumber);
        client.post(APIProvider.buildRoute("user/free-comment/subscribe"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Here the dialog is dismissed before the event is posted, the reverse of most
                // other methods, so subscribers receive the event with the dialog already gone.
                loadingDialog.dismiss();
                EventBus.getDefault().post(new FreeCommentCodeWasRequestedEvent(true));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new FreeCommentCodeWasRequestedEvent(false));
            }
        });
    }

    /**
     * Sends the code the user entered to the sibling activate route; FreeCommentWasEnabledEvent
     * reports only whether the server accepted the code, with no reason on failure.
     */
    public void activateFreeComment(String secretCode) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("secret_code", secretCode);
        client.post(APIProvider.buildRoute("user/free-comment/activate"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new FreeCommentWasEnabledEvent(true));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new FreeCommentWasEnabledEvent(false));
            }
        });
    }

    /**
     * Fetches one page of a user's comments, reporting the parsed comments and the total page
     * count through UserCommentsWereDownloadedEvent.
     */
    public void fetchUserComments(long userID, int page) {
        AsyncHttpClient client = Support.getHttpClient();
        // The page goes into the route as a query string and params is null, e.g. userID 7 and
        // page 2 give "user/7/comments?page=2".
        client.get(APIProvider.buildRoute("user/" + userID + "/comments?page=" + String.valueOf(page)), null, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Reads last_page as text and parses it, so a numeric 5 or a string "5" both
                    // give 5. A value such as "5.5" makes parseInt throw, and the whole page then
                    // reports failure.
                    int pages = Integer.parseInt(response.getString("last_page"));
                    List<Comment> comments = new ArrayList<>();
                    JSONArray array = response.getJSONArray("comments");
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.buildCommentFromJSON(object);
                        comments.add(comment);
                    }
                    EventBus.getDefault().post(new UserCommentsWereDownloadedEvent(true, comments, pages));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Failures use -1 as the page count, which is not a valid number of pages,
                    // alongside a null list.
                    EventBus.getDefault().post(new UserCommentsWereDownloadedEvent(false, null, -1));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new UserCommentsWereDownloadedEvent(false, null, -1));
            }
        });
    }

    /**
     * Deletes the account with a DELETE on the user route, sending the password as both password
     * and password_confirmation so the server can verify it.
     */
    public void deleteAccount(String password) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("password", password);
        params.add("password_confirmation", password);
        client.delete(APIProvider.buildRoute("user"), params, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new AccountWasDeletedEvent(true, false));
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    JSONObject errorObject = errorResponse.getJSONObject("error");
                    if(errorObject.getString("message").startsWith("Validation")) {
                        EventBus.getDefault().post(new AccountWasDeletedEvent(false, true));
                    }
                    else {
                        EventBus.getDefault().post(new AccountWasDeletedEvent(false, false));
                    }
                }
                catch (Exception e) {
                    EventBus.getDefault().post(new AccountWasDeletedEvent(false, false));
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Uploads the image file at path as the multipart field avatar and reports only success or
     * failure through AvatarWasUploadedEvent.
     */
    public void uploadAvatar(String path) {
        // Loading dialog
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Preparing file to be uploaded
        RequestParams params = new RequestParams();
        // Attaches the file before any request is made. If that throws, for example because no
        // file exists at path, the method posts failure and returns early, and the HTTP call never
        // starts.
        try {
            params.put("avatar", new File(path));
        } catch(Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new AvatarWasUploadedEvent(false));
            // The dialog was already shown and can't be cancelled, so it must be dismissed before
            // the early return or it would stay on screen for good.
            loadingDialog.dismiss();
            return;
        }

        // HTTP Call
        AsyncHttpClient client = Support.getHttpClient();
        // Reached only once the file is attached, so both callbacks can assume the request carried
        // an avatar.
        client.post(APIProvider.buildRoute("user/avatar"), params, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EventBus.getDefault().post(new AvatarWasUploadedEvent(true));
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new AvatarWasUploadedEvent(false));
                loadingDialog.dismiss();
            }
        });
    }
}
