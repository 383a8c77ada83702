/*
 * Sign-in screen with three ways forward: email and password, Facebook, or a link to registration,
 * plus a password-reset dialog. Both login paths end in LoginNetworkManager, and their outcome
 * comes back on the EventBus, where success opens MainActivity and finishes this screen, while
 * failure shows a toast that depends on whether the attempt was Facebook. For Facebook, the button
 * starts LoginManager, the result returns through onActivityResult into callbackManager, and that
 * fires the registered callback, whose Graph "me" request supplies the profile sent to the server.
 * The activity is subscribed only between onStart and onStop, so a reply posted while it is
 * stopped reaches neither handler.
 */
package com.jallevan.Quantofa.Activities.Authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Auth.LoginEvent;
import com.jallevan.Quantofa.Events.User.PasswordWasResetEvent;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // Edittexts
    private MaterialEditText email;
    private MaterialEditText password;

    // Facebook
    private CallbackManager callbackManager;

    // Tracking
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Tracking
        Quantofa application = (Quantofa) getApplication();
        // One screen-view hit is sent per creation, so a recreated activity, as after rotation,
        // sends another.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The fields are looked up once here, and every listener below reads their current text
        // only when it is clicked.
        email = (MaterialEditText) findViewById(R.id.txtLoginEmail);
        password = (MaterialEditText) findViewById(R.id.txtLoginPassword);

        // [LOGIN] Email and password
        AppCompatButton btnLogin = (AppCompatButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, as in the registration.
                if (!Quantofa.connected()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
                } else if (!LoginNetworkManager.validateEmail(email.getText().toString())) {
                    Toast.makeText(LoginActivity.this, getString(R.string.email_validation_failure), Toast.LENGTH_LONG).show();
                } else if (password.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.password_must_be_provided), Toast.LENGTH_LONG).show();
                } else {
                    // The result comes back as a LoginEvent.
                    new LoginNetworkManager(LoginActivity.this).authenticate(email.getText().toString(), password.getText().toString());
                }
            }
        });

        // [LOGIN] Facebook: the profile of the signed-in account is sent to the server
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The "me" request uses the fresh access token, and its callback runs once the
                // request completes; optString gives an empty string for a missing field, so an
                // account that did not share its email reaches the server with email "".
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        new LoginNetworkManager(LoginActivity.this).authenticateWithFacebook(object.optString("id"), object.optString("gender"),
                                object.optString("email"), object.optString("first_name"), object.optString("last_name"));
                    }
                });
                Bundle parameters = new Bundle();
                // The "fields" parameter limits the reply to these five keys, which are exactly
                // the ones read with optString in the callback.
                parameters.putString("fields", "id,gender,email,first_name,last_name");
                request.setParameters(parameters);
                // The request runs in the background, so onSuccess returns at once and the server
                // call happens later in onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // The user went back: the login screen stays as it was.
            }

            @Override
            public void onError(FacebookException error) {
                // This is the same message that onEvent shows when the server rejects a Facebook
                // login, so both failures look alike to the user.
                Toast.makeText(LoginActivity.this, getString(R.string.facebook_login_failed), Toast.LENGTH_LONG).show();
            }
        });
        AppCompatButton btnLoginFacebook = (AppCompatButton) findViewById(R.id.btnLoginFacebook);
        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking for the "email" permission is what lets the "me" request return an email.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        // [REGISTRAZIONE] The only way to the registration
        AppCompatButton btnLoginRegister = (AppCompatButton) findViewById(R.id.btnLoginRegister);
        btnLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });

        // [PASSWORD] Forgotten password: the server sends a reset to the email
        AppCompatButton btnLoginForgotPassword = (AppCompatButton) findViewById(R.id.btnLoginForgotPassword);
        btnLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled with whatever is in the email field, and its input is
                // validated again because the user can edit it.
                new MaterialDialog.Builder(LoginActivity.this)
                        .title(R.string.password_reset_title)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .input(getString(R.string.password_reset_hint), email.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                if (LoginNetworkManager.validateEmail(input.toString())) {
                                    new UserNetworkManager(LoginActivity.this).resetPassword(input.toString());
                                } else {
                                    Toast.makeText(LoginActivity.this, getString(R.string.email_validation_failure), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .negativeText(android.R.string.cancel)
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login screen's result would never reach the
        // callback, and neither onSuccess nor onError would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the two handlers below are live
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // Authentication is checked first, so a successful Facebook login opens MainActivity
        // whatever getFacebook returns.
        if (event.getAuthenticated()) {
            // MainActivity sends the user on to the wizard or to the home screen.
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish();
        } else if (event.getFacebook()) {
            Toast.makeText(this, getString(R.string.facebook_login_failed), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onEvent(PasswordWasResetEvent event) {
        // The status is matched as text: "ok" means sent, "unknown" means an email the server does
        // not know, and any other value gives the generic error.
        if (event.getStatus().equals("ok")) {
            Toast.makeText(this, getString(R.string.password_reset_sent), Toast.LENGTH_LONG).show();
        } else if (event.getStatus().equals("unknown")) {
            Toast.makeText(this, getString(R.string.password_reset_unknown_email), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
