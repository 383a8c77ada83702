/*
 * Handles sign-in and sign-out against the auth API. Both login methods show a blocking progress
 * dialog and POST form parameters. On success they save the token, the logged-in flags and the
 * user through the PreferencesManager singleton, then post a LoginEvent whose second argument
 * marks the Facebook path. Any failure, whether network or parsing, posts a LoginEvent with false
 * as its first argument. logout clears local state at once without waiting for the server.
 */
package com.jallevan.Quantofa.Libraries;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Patterns;

import com.facebook.login.LoginManager;
import com.jallevan.Quantofa.Events.Auth.LoginEvent;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginNetworkManager {

    private Context context;

    public LoginNetworkManager(Context ctx){
        this.context = ctx;
    }

    /**
     * Matches against Android's built-in email pattern and expects a non-null string. An address
     * whose domain part has no dot fails.
     */
    public static Boolean validateEmail(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The result arrives only as a LoginEvent posted later. The method returns as soon as the
     * asynchronous request is started.
     */
    public void authenticate(String email, String password){

        // Building the progress dialog
        final ProgressDialog loadingDialog = new ProgressDialog(this.context);
        loadingDialog.setMessage(context.getResources().getString(R.string.authenticating));
        // Because it cannot be cancelled, the dialog stays up until one of the callbacks below
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Creating the request
        AsyncHttpClient httpClient = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", password);

        // Making the request
        httpClient.post(APIProvider.buildRoute(APIProvider.loginRoute), params, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Login success, storing authentication data
                    PreferencesManager.getInstance().storeToken(response.getString("token"));
                    PreferencesManager.getInstance().setLoggedIn(true);

                    // Storing user data
                    User user = new User();
                    // If this throws, the token and logged-in flag saved above stay set while the
                    // catch posts a failed LoginEvent.
                    user.buildUserFromJSON(response.getJSONObject("user"));
                    PreferencesManager.getInstance().storeUser(user);

                    // Returning success
                    EventBus.getDefault().post(new LoginEvent(true, false));
                } catch(Exception e){
                    e.printStackTrace();
                    EventBus.getDefault().post(new LoginEvent(false, false));
                }
                // On success the event is posted before the dialog closes; in onFailure the order
                // is reversed.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new LoginEvent(false, false));
            }
        });
    }

    /**
     * Sends the Facebook profile fields and reads back a token and user, just like authenticate.
     * Every LoginEvent from this path carries true as its second argument.
     */
    public void authenticateWithFacebook(String facebookID, String gender, String email, String first_name, String last_name){

        // Building the progress dialog
        final ProgressDialog loadingDialog = new ProgressDialog(this.context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Creating the request
        AsyncHttpClient httpClient = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("facebook_id", facebookID);
        params.add("facebook_gender", gender);
        params.add("email", email);
        params.add("first_name", first_name);
        params.add("last_name", last_name);
        // province and os_name are fixed values, sent with every Facebook login regardless of the
        // arguments.
        params.add("province", "12");
        params.add("os_name", "Android");

        // Making the request
        httpClient.post(APIProvider.buildRoute(APIProvider.facebookLoginRoute), params, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Login success, storing authentication data
                    PreferencesManager.getInstance().storeToken(response.getString("token"));
                    PreferencesManager.getInstance().setLoggedIn(true);
                    // logout reads this flag to decide whether it must also end the Facebook
                    // session.
                    PreferencesManager.getInstance().setLoggedInWithFacebook(true);

                    // Storing user data
                    User user = new User();
                    // As in authenticate, if this throws, the token and both flags above are
                    // already set.
                    user.buildUserFromJSON(response.getJSONObject("user"));
                    PreferencesManager.getInstance().storeUser(user);

                    // Returning success
                    EventBus.getDefault().post(new LoginEvent(true, true));
                } catch(Exception e){
                    e.printStackTrace();
                    EventBus.getDefault().post(new LoginEvent(false, true));
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                EventBus.getDefault().post(new LoginEvent(false, true));
            }
        });
    }
    
    /**
     * Static, so it needs no instance or context. The server call is fire-and-forget: its handler
     * overrides nothing, and local state is cleared right away whatever the server replies.
     */
    public static void logout(){

        AsyncHttpClient httpClient = Support.getHttpClient();
        httpClient.get(APIProvider.buildRoute(APIProvider.logoutRoute), null, new Support.JsonResponseHandler() {});

        // Check if the user logged in with facebook
        if(PreferencesManager.getInstance().getLoggedInWithFacebook()){
            // Logout from facebook session
            LoginManager.getInstance().logOut();
            // Cleared only after the Facebook session ends, so a later logout skips that step.
            PreferencesManager.getInstance().setLoggedInWithFacebook(false);
        }

        PreferencesManager.getInstance().setLoggedIn(false);
        PreferencesManager.getInstance().cleanup();
    }
}
