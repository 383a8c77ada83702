/*
 * Stand-in for the Facebook sign-in (Facebook SDK), a sign-in service this build can't reach.
 * It signs in the account that the system property "quantofa.facebook" names, written as
 * "id,gender,email,first_name,last_name", and reports a cancel when none is set. logOut()
 * forgets the signed-in account. Results reach the registered callback on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    public static final String ACCOUNT_PROPERTY = "quantofa.facebook";
    private static final String[] FIELDS = {"id", "gender", "email", "first_name", "last_name"};

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String account = System.getProperty(ACCOUNT_PROPERTY, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (account.trim().isEmpty()) {
                    callback.onCancel();
                    return;
                }
                String[] values = account.split(",", -1);
                if (values.length != FIELDS.length) {
                    callback.onError(new FacebookException("Account not valid: " + account));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    for (int i = 0; i < FIELDS.length; i++)
                        profile.put(FIELDS[i], values[i].trim());
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                AccessToken.setCurrentAccessToken(new AccessToken(profile));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
