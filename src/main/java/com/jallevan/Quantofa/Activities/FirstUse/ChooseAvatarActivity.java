/*
 * Inflates the avatar-choice layout and stores its circular profile image view in a public field,
 * next to a public dialog field that this code leaves unset.
 */
package com.jallevan.Quantofa.Activities.FirstUse;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChooseAvatarActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the layout's profile image view.
     */
    public CircleImageView avatarPicture;

    public MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_avatar);

        /* Get a reference to the avatar image */
        this.avatarPicture = (CircleImageView) findViewById(R.id.chooseAvatarProfileImage);
    }
}
