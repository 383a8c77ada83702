/*
 * Shows the stored user's username and, when an avatar URL is present, loads that avatar with
 * Glide. The Next button asks UserNetworkManager to mark the wizard as completed. The answer comes
 * back as a WizardWasCompletedEvent, which is handled only while the activity is registered
 * between onStart and onStop. On success the activity moves to MoreInfoActivity; otherwise it
 * stays and shows a toast.
 */
package com.jallevan.Quantofa.Activities.FirstUse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jallevan.Quantofa.Events.Wizard.WizardWasCompletedEvent;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirstUseSetupCompletedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_use_setup_completed);

        // Reads the user that the earlier wizard steps stored in preferences, including any
        // nickname saved by the nickname step.
        User user = PreferencesManager.getInstance().getUser();

        // Show the username
        TextView txtUsername = (TextView) findViewById(R.id.txtFirstUseCompletedUsername);
        txtUsername.setText(user.getUsername());

        // The profile picture is only loaded when the avatar URL is non-empty. Otherwise the
        // layout's default image stays.
        if (!user.getAvatarURL().equals("")) {
            CircleImageView profilePic = (CircleImageView) findViewById(R.id.firstUseSetupCompletedProfileImage);
            Glide.with(this).load(user.getAvatarURL()).into(profilePic);
        }

        AppCompatButton btnNext = (AppCompatButton) findViewById(R.id.btnFirstUseSetupCompletedNext);

        // Set up a click listener
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request. Moving on waits for onWizardWasCompletedEvent, so a
                // failed request leaves the user on this screen.
                UserNetworkManager userNetworkManager = new UserNetworkManager(FirstUseSetupCompletedActivity.this);
                userNetworkManager.setWizardAsCompleted();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means the completion event is only handled
        // while this screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onWizardWasCompletedEvent(WizardWasCompletedEvent event) {
        // getCompleted() decides the path. finish() takes this screen off the back stack, so going
        // back from MoreInfoActivity does not return here.
        if (event.getCompleted()) {
            // Change the activity to the MoreInfoActivity
            Intent intent = new Intent(getApplication(), MoreInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Error
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
