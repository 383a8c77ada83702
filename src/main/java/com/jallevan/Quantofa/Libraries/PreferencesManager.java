package com.jallevan.Quantofa.Libraries;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallevan.Quantofa.Models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesManager {

    // PROPERTIES
    private static PreferencesManager mInstance;
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;

    // METHODS
    private PreferencesManager() {
        // Empty constructor (singleton)
    }

    public static PreferencesManager getInstance() {
        if (mInstance == null) {
            Context context = Quantofa.getContext();

            mInstance = new PreferencesManager();
            mPreferences = context.getSharedPreferences("quantofa", Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        return mInstance;
    }

    private static SharedPreferences getPreferences() {
        return Quantofa.getContext().getSharedPreferences("quantofa", Context.MODE_PRIVATE);
    }

    // Stores the token for authentication in the preferences
    public void storeToken(String token) {
        mEditor.putString("token", token).apply();
    }

    // Returns the stored token in the preferences, if available
    // Otherwise, empty
    public String getToken() {
        return mPreferences.getString("token", "");
    }

    // Saves the user information in the preferences
    public void storeUser(User user) {
        mEditor.putString("user", user.jsonString()).apply();
    }

    // Returns a user model object filled with the stored data in the device
    public User getUser() {
        try {
            User user = new User();
            user.buildUserFromJSON(new JSONObject(mPreferences.getString("user", "")));

            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Stores if the user is authenticated
    public void setLoggedIn(Boolean isLogged) {
        mEditor.putBoolean("logged", isLogged).apply();
    }

    // Returns if the user is logged in the app
    public Boolean getLoggedIn() {
        return mPreferences.getBoolean("logged", false);
    }

    // Stores if the user is logged in with Facebook
    public void setLoggedInWithFacebook(Boolean isLogged) {
        mEditor.putBoolean("loggedWithFacebook", isLogged).apply();
    }

    public Boolean getLoggedInWithFacebook() {
        return mPreferences.getBoolean("loggedWithFacebook", false);
    }

    // Liberates all data save in the app preferences
    public void cleanup() {
        mEditor.clear().apply();
    }

    public Boolean getFreeCommentEnabling() {
        return mPreferences.getBoolean("freeCommentEnabling", false);
    }

    public void storeFreeCommentEnabling(Boolean freeCommentEnabling) {
        mEditor.putBoolean("freeCommentEnabling", freeCommentEnabling).apply();
    }
}
