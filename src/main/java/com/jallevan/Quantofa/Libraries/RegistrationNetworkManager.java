/*
 * Handles the two server calls of sign-up: loading the province list and registering the user.
 * Each call posts exactly one event on the default EventBus with the outcome, so the screen must
 * subscribe before calling. Only register shows a blocking dialog, on the context given to the
 * constructor, which therefore must be able to show one, such as an Activity. A successful
 * registration leaves PreferencesManager holding the token, the logged flag and the user, just as
 * a login does.
 */
package com.jallevan.Quantofa.Libraries;

import android.app.ProgressDialog;
import android.content.Context;

import com.jallevan.Quantofa.Events.Auth.UserWasRegisteredEvent;
import com.jallevan.Quantofa.Events.User.ProvinceWereDownloaded;
import com.jallevan.Quantofa.Items.Province;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RegistrationNetworkManager {

    private Context context;

    public RegistrationNetworkManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * The provinces in the server's order. Any failure posts a null list.
     */
    public void downloadProvince() {
        AsyncHttpClient client = Support.getHttpClient();
        client.get(APIProvider.buildRoute(APIProvider.provinceRoute), null, new Support.JsonResponseHandler() {
            // Here the body is expected to be a top-level JSON array of provinces.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    List<Province> provinces = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        // A missing "id" or "name" in any entry throws, and the whole list is
                        // replaced by the failure event.
                        provinces.add(new Province(object.getInt("id"), object.getString("name")));
                    }
                    EventBus.getDefault().post(new ProvinceWereDownloaded(true, provinces));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new ProvinceWereDownloaded(false, null));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                EventBus.getDefault().post(new ProvinceWereDownloaded(false, null));
            }
        });
    }

    /**
     * Signs the user up and, as a login does, stores the token, the logged flag and the user.
     * The event says "ok", "validation" when the server refuses the data (e.g. an email already
     * registered) or "fail".
     */
    public void register(String email, String password, String firstName, String lastName, int provinceID) {
        // The dialog is not cancelable, so the user is held on it until one of the handlers below
        // dismisses it.
        final ProgressDialog loadingDialog = new ProgressDialog(this.context);
        loadingDialog.setMessage(context.getResources().getString(R.string.generic_operation_message));
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        AsyncHttpClient httpClient = Support.getHttpClient();
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("password", password);
        params.add("first_name", firstName);
        params.add("last_name", lastName);
        // The province goes as its decimal id, e.g. 12 is sent as "12". os_name always says
        // "Android".
        params.add("id_province", String.valueOf(provinceID));
        params.add("os_name", "Android");

        httpClient.post(APIProvider.buildRoute(APIProvider.registrationRoute), params, new Support.JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The token is stored before the user is read, so it is already in place for
                    // later clients built by Support.getHttpClient.
                    PreferencesManager.getInstance().storeToken(response.getString("token"));
                    PreferencesManager.getInstance().setLoggedIn(true);

                    User user = new User();
                    user.buildUserFromJSON(response.getJSONObject("user"));
                    PreferencesManager.getInstance().storeUser(user);

                    EventBus.getDefault().post(new UserWasRegisteredEvent("ok"));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new UserWasRegisteredEvent("fail"));
                }
                // This dismiss runs after either branch of the try, so the dialog closes whether
                // parsing worked or not.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The dialog closes first, before any JSON is read, so an exception below cannot
                // leave it showing.
                loadingDialog.dismiss();
                try {
                    // For example, {"error":{"message":"Validation failed"}} gives "validation",
                    // while {"error":{"message":"Server error"}} gives "fail". A null
                    // errorResponse, from an empty or non-JSON body, throws here and also ends as
                    // "fail".
                    if (errorResponse.getJSONObject("error").getString("message").startsWith("Validation")) {
                        EventBus.getDefault().post(new UserWasRegisteredEvent("validation"));
                        return;
                    }
                } catch (Exception ignored) {
                }
                EventBus.getDefault().post(new UserWasRegisteredEvent("fail"));
            }
        });
    }
}
