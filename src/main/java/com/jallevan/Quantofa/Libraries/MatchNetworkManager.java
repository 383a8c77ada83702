/*
 * Talks to the backend's match endpoints through the shared asynchronous client from Support,
 * turning JSON replies into Match, Comment and CommentAction models or sending form data. No
 * method returns a result: each one reports its outcome only by posting an event on the default
 * EventBus from inside the response callbacks, so listeners must be registered before a call is
 * made. fetchMatch, submitScore, submitCommentAction and submitFreeComment show a non-cancelable
 * ProgressDialog built from the stored Context, and every exit path of those methods dismisses it.
 * Parsing errors inside a success callback are caught and reported with the same failed event as
 * an HTTP failure.
 */
package com.jallevan.Quantofa.Libraries;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Comment.CommentActionsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Comment.CommentWasSubmitted;
import com.jallevan.Quantofa.Events.Comment.LikeWasSubmittedEvent;
import com.jallevan.Quantofa.Events.Match.MatchWasDownloadedEvent;
import com.jallevan.Quantofa.Events.Match.ScoreWasSubmittedEvent;
import com.jallevan.Quantofa.Events.MatchCommentsWereDownloadedEvent;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.CommentAction;
import com.jallevan.Quantofa.Models.CommentMeta;
import com.jallevan.Quantofa.Models.Match;
import com.jallevan.Quantofa.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchNetworkManager {

    // PROPERTIES
    private Context context;

    // METHODS
    // Constructor
    public MatchNetworkManager(Context context) {
        // Kept for building the progress dialogs and reading their string resources, so it has to
        // be a Context that can show a dialog.
        this.context = context;
    }

    /**
     * Loads one match and posts MatchWasDownloadedEvent, either true with the parsed Match or
     * false with a null match.
     */
    public void fetchMatch(final long matchID) {
        // Displaying a dialog view for showing
        // the user the app is fetching the match
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_fetch_message));
        // Not cancelable, so the dialog stays up until one of the callbacks below dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        // For matchID 42 the route is built from "match/42"; null params make it a plain GET with
        // no query string.
        client.get(APIProvider.buildRoute("match/" + String.valueOf(matchID)), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Filling a match model with data from the response
                    Match match = new Match();
                    // If the body lacks what buildMatchFromJSON reads and it throws, the catch
                    // below reports failure, so a half-filled Match never reaches listeners.
                    match.buildMatchFromJSON(response);

                    // Dispatching the event for
                    // being caught by its corresponding listener
                    EventBus.getDefault().post(new MatchWasDownloadedEvent(true, match));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    EventBus.getDefault().post(new MatchWasDownloadedEvent(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new MatchWasDownloadedEvent(false, null));
            }
        });
    }

    /**
     * The page goes into the path as a query string, so matchID 7 and page 2 request
     * "match/7/comments?page=2". The reply must hold a "comments" array, a "match" object and
     * "last_page", or the whole fetch fails.
     */
    public void fetchComments(long matchID, int page) {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("match/" + String.valueOf(matchID) + "/comments?page=" + String.valueOf(page)), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    List<Comment> comments = new ArrayList<>();
                    // An empty array still succeeds and posts an empty list. A missing key or an
                    // element that is not an object throws JSONException into the catch.
                    JSONArray commentsArray = response.getJSONArray("comments");

                    for (int i = 0; i < commentsArray.length(); i++) {
                        JSONObject object = commentsArray.getJSONObject(i);

                        Comment comment = new Comment();
                        comment.buildCommentFromJSON(object);

                        comments.add(comment);
                    }

                    Match match = new Match();
                    match.buildMatchFromJSON(response.getJSONObject("match"));

                    // getString also returns the text of a JSON number, so both 3 and "3" give
                    // lastPage 3. Text that is not an integer throws NumberFormatException, which
                    // the catch turns into a failed event.
                    int lastPage = Integer.parseInt(response.getString("last_page"));
                    // Dispatching the event to be caught by its corresponding listener
                    EventBus.getDefault().post(new MatchCommentsWereDownloadedEvent(true, comments, match, lastPage));
                } catch (Exception e) {
                    // On failure, comments and match are null and lastPage is 1, so listeners have
                    // to check the success flag before reading either.
                    e.printStackTrace();
                    // Dispatching the event to be caught by its corresponding listener
                    EventBus.getDefault().post(new MatchCommentsWereDownloadedEvent(false, null, null, 1));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new MatchCommentsWereDownloadedEvent(false, null, null, 1));
            }
        });
    }

    /**
     * categoryID is final so that both callbacks can echo it in every event. This lets listeners
     * match replies to the category they asked for.
     */
    public void fetchActions(final int categoryID) {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute("comment/actions/" + String.valueOf(categoryID)), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<CommentAction> actions = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        CommentAction action = new CommentAction();
                        action.buildCommentActionFromJSON(object);

                        actions.add(action);
                    }

                    // Dispatching the event for
                    // being caught by its corresponding listener
                    EventBus.getDefault().post(new CommentActionsWereDownloadedEvent(true, categoryID, actions));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new CommentActionsWereDownloadedEvent(false, categoryID, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new CommentActionsWereDownloadedEvent(false, categoryID, null));
            }
        });
    }

    /**
     * The position is never sent to the server. It is only carried back in LikeWasSubmittedEvent,
     * and it is final so the callbacks can read it.
     */
    public void submitLike(long commentID, final int position) {
        AsyncHttpClient client = Support.getHttpClient();
        client.post(APIProvider.buildRoute("comment/" + String.valueOf(commentID) + "/like"), null, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Lowercasing makes the keyword tests below ignore case. A missing "success"
                    // or "message" key falls into the catch.
                    String message = response.getJSONObject("success").getString("message").toLowerCase();

                    // "disliked" is tested first because it contains "liked". In the other order,
                    // "Comment disliked" would post (true, true) instead of (true, false). A
                    // message with neither word posts (false, false).
                    if (message.contains("disliked"))
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new LikeWasSubmittedEvent(true, false, position));
                    else if (message.contains("liked"))
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new LikeWasSubmittedEvent(true, true, position));
                    else
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new LikeWasSubmittedEvent(false, false, position));
                } catch (Exception e) {
                    // Dispatching the event to be caught by its corresponding listener
                    EventBus.getDefault().post(new LikeWasSubmittedEvent(false, false, position));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new LikeWasSubmittedEvent(false, false, position));
            }
        });
    }

    /**
     * Sends both scores to "match/<id>/result". Every ScoreWasSubmittedEvent carries localScore
     * and visitorScore back, which is why they are final.
     */
    public void submitScore(long matchID, final int localScore, final int visitorScore) {
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.resetting_password));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        // With localScore 2 and visitorScore 1, the form carries local_score=2 and
        // visitor_score=1.
        params.add("local_score", String.valueOf(localScore));
        params.add("visitor_score", String.valueOf(visitorScore));
        client.post(APIProvider.buildRoute("match/" + String.valueOf(matchID) + "/result"), params, new Support.JsonResponseHandler() {
            // This callback posts success without reading the response body.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new ScoreWasSubmittedEvent(true, false, false, localScore, visitorScore));
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                try {
                    // errorResponse can be null when the error reply has no JSON body. The
                    // resulting exception, like a missing key, is caught below and posted as a
                    // plain failure with all flags false.
                    String message = errorResponse.getJSONObject("error").getString("message");
                    // The checks are prefix matches. "Validation..." posts flags (false, true,
                    // false), "Match result not editable..." posts (false, true, true), and any
                    // other message posts all three false.
                    if (message.startsWith("Validation"))
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new ScoreWasSubmittedEvent(false, true, false, localScore, visitorScore));
                    else if (message.startsWith("Match result not editable"))
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new ScoreWasSubmittedEvent(false, true, true, localScore, visitorScore));
                    else
                        // Dispatching the event to be caught by its corresponding listener
                        EventBus.getDefault().post(new ScoreWasSubmittedEvent(false, false, false, localScore, visitorScore));

                    loadingDialog.dismiss();
                } catch (Exception e) {
                    // Dispatching the event to be caught by its corresponding listener
                    EventBus.getDefault().post(new ScoreWasSubmittedEvent(false, false, false, localScore, visitorScore));
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts a predefined action as a comment. The optional meta adds either the substitution
     * fields or a card type, never both.
     */
    public void submitCommentAction(long matchID, int actionID, int team, CommentMeta commentMeta) {

        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.submitting_comment));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("id_action", String.valueOf(actionID));
        params.add("commented_for_team", String.valueOf(team));
        if (commentMeta != null) {
            // A non-empty in name sends all four substitution fields and ignores the card type.
            // Otherwise, a card type of 2 sends meta[card_type]=2, while -1 sends no meta at all.
            if (!commentMeta.getInName().equals("")) {
                params.add("meta[in_name]", commentMeta.getInName());
                params.add("meta[in_number]", String.valueOf(commentMeta.getInNumber()));
                params.add("meta[out_name]", commentMeta.getOutName());
                params.add("meta[out_number]", String.valueOf(commentMeta.getOutNumber()));
            } else if (commentMeta.getCardType() != -1)
                params.add("meta[card_type]", String.valueOf(commentMeta.getCardType()));
        }

        client.post(APIProvider.buildRoute("match/" + String.valueOf(matchID) + "/comments"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is dismissed before the event is posted. The reply body is not read,
                // and any success callback counts as a submitted comment.
                loadingDialog.dismiss();
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new CommentWasSubmitted(true));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new CommentWasSubmitted(false));
            }
        });
    }

    /**
     * Posts a free-text comment to the same comments route. imagePath must not be null because
     * equals is called on it. A non-empty path attaches a processed photo.
     */
    public void submitFreeComment(long matchID, int team, String commentText, final String imagePath) {
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.submitting_comment));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient client = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("message", commentText);
        params.add("commented_for_team", String.valueOf(team));
        if (!imagePath.equals("")) {
            try {
                File fileToRotate = new File(imagePath);
                // The bitmap comes from Support's sampling and rotation helper, using the static
                // MainActivity.mainActivity rather than this manager's context.
                Bitmap bitmap = Support.handleSamplingAndRotationBitmap(MainActivity.mainActivity, Uri.fromFile(fileToRotate));

                // The processed bitmap overwrites the original file as PNG. PNG is lossless, so
                // the quality argument 100 has no effect. Try-with-resources closes the stream
                // before the file is attached, so the attached file holds the finished image.
                try (FileOutputStream out = new FileOutputStream(imagePath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                // put with a File throws if the file is missing, which the catch below handles.
                params.put("photo", new File(imagePath));
            } catch (Exception e) {
                // Any failure while preparing the photo dismisses the dialog, posts a failed event
                // and returns before the request is built.
                e.printStackTrace();
                loadingDialog.dismiss();
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new CommentWasSubmitted(false));
                // Without its photo nothing is sent.
                return;
            }
        }

        client.post(APIProvider.buildRoute("match/" + String.valueOf(matchID) + "/comments"), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingDialog.dismiss();
                try {
                    // We have to erase the three generated pictures
                    int indexDot = imagePath.lastIndexOf(".");
                    // For "/x/img.jpg" this deletes "/x/img.jpg", "/x/img-scale-1.jpg" and
                    // "/x/img-scale-2.jpg". With an empty path or no dot, lastIndexOf gives -1 and
                    // substring throws. That is swallowed, nothing is deleted and success is still
                    // posted.
                    String pictureName1 = imagePath.substring(0, indexDot) + "-scale-1" + imagePath.substring(indexDot, imagePath.length());
                    String pictureName2 = imagePath.substring(0, indexDot) + "-scale-2" + imagePath.substring(indexDot, imagePath.length());

                    File file = new File(imagePath);
                    // The results of delete are ignored, so a file that cannot be removed is not
                    // reported.
                    if (file.exists())
                        file.delete();

                    file = new File(pictureName1);
                    if (file.exists())
                        file.delete();

                    file = new File(pictureName2);
                    if (file.exists())
                        file.delete();
                } catch (Exception ignored) {

                }

                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new CommentWasSubmitted(true));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No files are deleted on failure.
                loadingDialog.dismiss();
                // Dispatching the event to be caught by its corresponding listener
                EventBus.getDefault().post(new CommentWasSubmitted(false));
            }
        });
    }

}
