package com.jallevan.Quantofa.Activities.FirstUse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jallevan.Quantofa.Events.Wizard.NicknameWasSetEvent;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Wizard step that sends the chosen nickname to the server. On success it stores the nickname
 * locally and opens the completion screen.
 */
public class ChooseNicknameActivity extends AppCompatActivity {

    private MaterialEditText txtNickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_nickname);

        this.txtNickname = (MaterialEditText) findViewById(R.id.txtChooseNickname);

        AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.btnChooseNicknameNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = txtNickname.getText().toString();
                // Empty text gets its own message before the length check. Accepted lengths are 4
                // to 25 inclusive: "abc" is rejected and "abcd" is sent.
                if (nickname.equals("")) {
                    // Notify the user that the username has not been specified
                    Toast.makeText(ChooseNicknameActivity.this, getString(R.string.username_not_specified), Toast.LENGTH_LONG).show();
                } else {
                    // Check the chosen nickname length
                    if (nickname.length() < 4 || nickname.length() > 25) {
                        // The chosen nickname has an invalid length
                        Toast.makeText(ChooseNicknameActivity.this, getString(R.string.invalid_username_length), Toast.LENGTH_LONG).show();
                    } else {
                        // The chosen nickname has a valid length
                        UserNetworkManager userNetworkManager = new UserNetworkManager(ChooseNicknameActivity.this);
                        // The outcome arrives as NicknameWasSetEvent, and only while the activity
                        // is started.
                        userNetworkManager.chooseNickname(txtNickname.getText().toString());
                    }
                }
            }
        });

        // Set up touch listener for non-text box views to hide keyboard
        setupUI(findViewById(R.id.chooseNicknameMainLayout));
    }

    /**
     * Walks the view tree recursively. Every view except a MaterialEditText, containers included,
     * hides the keyboard when touched.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard
        if(!(view instanceof MaterialEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(ChooseNicknameActivity.this);
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs.
                    return false;
                }
            });
        }
        // If a layout container, iterate over children and seed recursion
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * When nothing has focus, getCurrentFocus() returns null. The catch turns that case into a
     * no-op.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex){
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering in onStop means a reply arriving while stopped is not handled here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onNicknameWasSetEvent(NicknameWasSetEvent event) {
        if (event.getSuccess()) {
            // The nickname was chosen correctly
            String nickname = txtNickname.getText().toString();
            // The name is re-read from the text box when the reply arrives, so edits made after
            // pressing Next end up stored.
            User user = PreferencesManager.getInstance().getUser();
            user.setUsername(nickname);

            // Store the user data in preferences
            PreferencesManager.getInstance().storeUser(user);

            // Change the activity to FirstUseSetupCompletedActivity
            Intent intent = new Intent(getApplication(), FirstUseSetupCompletedActivity.class);
            startActivity(intent);
            // finish() keeps Back from returning to the nickname step.
            finish();

        } else if (event.getValidationError()) {
            // The user tried to set his nickname to a value that has already been taken
            Toast.makeText(ChooseNicknameActivity.this, getString(R.string.username_taken), Toast.LENGTH_LONG).show();
        } else {
            // Generic error
            // Notify the user that an error occurred
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
