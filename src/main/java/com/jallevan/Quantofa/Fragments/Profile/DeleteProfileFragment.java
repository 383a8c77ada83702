/*
 * Lets the user delete their account after entering their password. Confirm checks the password
 * length and calls UserNetworkManager.deleteAccount. The outcome arrives as an
 * AccountWasDeletedEvent; the fragment is registered for it from onCreate to onDestroy. On success
 * it logs out and relaunches MainActivity; on failure it tells a wrong password apart from other
 * errors. setupUI walks the view tree so that touching outside a text field hides the keyboard.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.User.AccountWasDeletedEvent;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeleteProfileFragment extends Fragment {
    private Tracker mTracker;
    private UserNetworkManager userNetworkManager;

    public static DeleteProfileFragment newInstance() {
        DeleteProfileFragment fragment = new DeleteProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // One manager is created per fragment and reused on every confirm tap.
        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_profile, container, false);
        setupUI(view.findViewById(R.id.deleteProfileFragmentMainLayout));
        // The single empty state set applies the red tint in every button state.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{0xffd00404}
        );
        AppCompatButton btnConfirm = (AppCompatButton)view.findViewById(R.id.deleteProfileFragmentConfirmButton);
        btnConfirm.setSupportBackgroundTintList(csl);
        final MaterialEditText txtPassword = (MaterialEditText)view.findViewById(R.id.txtPassword);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty shows "must be provided", 1 to 5 characters shows "too short", and 6 or
                // more characters sends the deletion request.
                if(txtPassword.getText().length()==0){
                    Toast.makeText(MainActivity.mainActivity,getString(R.string.password_must_be_provided),Toast.LENGTH_LONG).show();
                }else if(txtPassword.getText().length()>0 && txtPassword.getText().length()<6){
                    Toast.makeText(MainActivity.mainActivity,getString(R.string.password_too_short),Toast.LENGTH_LONG).show();
                }else{
                    userNetworkManager.deleteAccount(txtPassword.getText().toString());
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Profilo - Elimina Account");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Recursively visits the whole tree from the given root. Every view that is not a
     * MaterialEditText gets a listener that hides the keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof MaterialEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(MainActivity.mainActivity);
                    // Returning false leaves the touch unconsumed, so the view still handles its
                    // own clicks and scrolling.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting
            // NullPointerException is caught below, and the method returns without hiding
            // anything.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException exp) {
            return;
        }
    }

    @Subscribe
    public void onAccountWasDeletedEvent(AccountWasDeletedEvent event) {
        if(event.getSuccess()){
            // Logs out first, then finishes MainActivity and starts it again from its original
            // intent.
            LoginNetworkManager.logout();
            MainActivity.mainActivity.finish();
            startActivity(MainActivity.mainActivity.getIntent());
        }else{
            // A validation error means the server rejected the password; any other failure gets
            // the generic message.
            if(event.getValidationError())
                Toast.makeText(MainActivity.mainActivity,getString(R.string.wrong_password_provided),Toast.LENGTH_LONG).show();
            else
                Toast.makeText(MainActivity.mainActivity,getString(R.string.generic_error),Toast.LENGTH_LONG).show();
        }
    }
}
