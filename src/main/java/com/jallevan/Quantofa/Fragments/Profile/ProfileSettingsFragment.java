/*
 * Builds a five-row profile settings list and sends row taps either to other profile screens or to
 * the free-comment activation flow. Taps on the free-comment row choose a dialog from three
 * sources: the stored user's enabled flag, the freeCommentStep field and an enabling flag
 * persisted in PreferencesManager. Dialog buttons call UserNetworkManager, and its results come
 * back as EventBus events handled at the end of the class. Those handlers close whatever dialog
 * the shared materialDialog field currently holds, so each newly built dialog replaces the one the
 * handlers and the close button act on.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.ProfileSettingsAdapter;
import com.jallevan.Quantofa.Events.User.FreeCommentCodeWasRequestedEvent;
import com.jallevan.Quantofa.Events.User.FreeCommentWasEnabledEvent;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the profile settings list and runs free-comment activation through three dialogs: 0 asks
 * for a phone number to receive a code, 1 takes the code, 2 confirms activation. Network results
 * arrive as EventBus events, which is why the fragment registers in onCreate (until onDestroy).
 */
public class ProfileSettingsFragment extends Fragment {

    /**
     * Analytics tracker taken from the application; onStart uses it to report a screen view each
     * time the fragment becomes visible.
     */
    private Tracker mTracker;

    private ListView preferences;

    /**
     * Recreated on every displayFreeCommentDialog call; the dialog callbacks read this field only
     * when clicked, so they use whichever instance the most recent call stored.
     */
    private UserNetworkManager userNetworkManager;

    /**
     * Holds the last dialog built by displayFreeCommentDialog; the close-button listener and both
     * event handlers dismiss through this field rather than through the dialog that fired them.
     */
    private MaterialDialog materialDialog = null;

    /**
     * Starts at -1 and is set to 0 only after a successful activation event; the click handler
     * then treats row 2 as already activated.
     */
    private int freeCommentStep = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();

        setHasOptionsMenu(false);

        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // skipped when this object is already registered; it stays registered until onDestroy.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_settings, container, false);

        MainActivity.mainActivity.setTitle("Gestione profilo");

        preferences = (ListView) view.findViewById(R.id.profileSettingsFragmentListView);

        // Load info into string list
        String[] settingsHeaders = {
                "Foto profilo",
                "Informazioni personali",
                "Commento libero",
                "Versione app",
                "Elimina account"
        };

        // The adapter reads the three arrays index by index, so they must keep the same length and
        // order as the positions handled in setupPreferencesListeners (0 avatar, 1 details, 2 free
        // comment, 3 version, 4 delete). The row 2 caption reflects the stored user's flag at the
        // moment the view is created.
        String[] settingsCaptions = {
                "Cambia la tua immagine profilo",
                "Modifica i tuoi dati personali",
                PreferencesManager.getInstance().getUser().getFreeCommentEnabled() ? "Commento libero attivo!" : "Commento libero disattivato",
                Support.getAppVersionName(),
                "Tutti i tuoi dati verranno eliminati"
        };

        // Per-row editable flags: the avatar row only for non-Facebook users, the free-comment row
        // only while it is not yet enabled, and the version row never.
        // onFreeCommentWasEnabledEvent rebuilds the same arrays with row 2 set to false.
        Boolean[] editableSettings = {
                !PreferencesManager.getInstance().getUser().isFacebookUser(),
                true,
                !PreferencesManager.getInstance().getUser().getFreeCommentEnabled(),
                false,
                true
        };

        ProfileSettingsAdapter profileSettingsAdapter = new ProfileSettingsAdapter(MainActivity.mainActivity, settingsHeaders, settingsCaptions, editableSettings);

        preferences.setAdapter(profileSettingsAdapter);

        // Attached each time a view is created, because preferences then points to the newly
        // inflated ListView.
        setupPreferencesListeners();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set screen name.
        mTracker.setScreenName("Profilo - Impostazioni");

        // Sent after the screen name is set, so the hit is recorded under "Profilo -
        // Impostazioni".
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; after this the fragment receives no further
        // network result events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupPreferencesListeners() {
        // Setup listener
        preferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 (app version) has no case, so tapping it does nothing. Position 0 is
                // ignored for Facebook users, which matches their non-editable flag in the
                // adapter.
                switch(position) {
                    case 0:
                        if(!PreferencesManager.getInstance().getUser().isFacebookUser()) {
                            MainActivity.mainActivity.loadFragment(new ChangeAvatarFragment(), true);
                        }
                        break;
                    case 1:
                        MainActivity.mainActivity.loadFragment(new ChangeProfileDetailsFragment(), true);
                        break;
                    case 2:
                        // If the feature is already enabled, or freeCommentStep was set to 0 by a
                        // successful activation, the activated dialog opens. Otherwise the
                        // persisted enabling flag decides: if it is set, the code-entry dialog
                        // opens; if not, the phone-number dialog opens. The flag is set once a
                        // code has been requested or "Ho già un codice" was pressed. Example: a
                        // user who requested a code and comes back to this screen later goes
                        // straight to dialog 1.
                        if(PreferencesManager.getInstance().getUser().getFreeCommentEnabled() || freeCommentStep == 0) {
                            displayFreeCommentDialog(2);
                        }
                        else {
                            if (PreferencesManager.getInstance().getFreeCommentEnabling()) {
                                displayFreeCommentDialog(1);
                            } else {
                                displayFreeCommentDialog(0);
                            }
                        }
                        break;
                    case 4:
                        MainActivity.mainActivity.loadFragment(new DeleteProfileFragment(), true);
                        break;
                }
            }
        });
    }

    /**
     * Builds and shows one of three dialogs: 1 for code entry, 2 for activation confirmed, and any
     * other value (0 in every call here) for the phone-number request. All three use
     * autoDismiss(false), so their buttons never close them automatically. The send buttons leave
     * the dialog up until an event handler dismisses it, and the switch buttons dismiss it
     * explicitly before opening the other dialog.
     */
    public void displayFreeCommentDialog(int step) {
        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);

        switch(step) {
            // Ho già un codice
            case 1:
                materialDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                        .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                        .dividerColorRes(R.color.splashGrey)
                        .customView(R.layout.free_comment_confirm_activation_dialog, false)
                        .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_green_400))
                        .positiveText("INVIA")
                        .negativeText("Richiedi nuovo codice")
                        .negativeColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_orange_400))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Invia codice
                                MaterialEditText txtSecretCode = (MaterialEditText) dialog.getCustomView().findViewById(R.id.txtFreeCommentConfirmActivationCode);

                                // Sends the typed code unchanged; the result arrives as
                                // FreeCommentWasEnabledEvent.
                                userNetworkManager.activateFreeComment(txtSecretCode.getText().toString());
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Clearing the enabling flag makes a later tap on the row start
                                // again from the phone-number dialog instead of the code dialog.
                                PreferencesManager.getInstance().storeFreeCommentEnabling(false);

                                // Needed because autoDismiss(false) keeps the dialog open, and the
                                // next call overwrites materialDialog with the new one.
                                dialog.dismiss();

                                // Richiedi nuovo codice
                                displayFreeCommentDialog(0);
                            }
                        })
                        .autoDismiss(false)
                        .build();
                break;
            // Commento libero attivato
            case 2:
                materialDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                        .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                        .dividerColorRes(R.color.splashGrey)
                        .customView(R.layout.free_comment_activated_dialog, false)
                        .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_green_400))
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // With autoDismiss(false) the OK button has to dismiss the dialog
                                // itself.
                                dialog.dismiss();
                            }
                        })
                        .autoDismiss(false)
                        .build();
                break;
            default:
                materialDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                        .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                        .dividerColorRes(R.color.splashGrey)
                        .customView(R.layout.free_comment_activation_dialog, false)
                        .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_green_400))
                        .positiveText("OK")
                        .negativeText("Ho già un codice")
                        .negativeColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_orange_400))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Invia numero di telefono per ricevere Codice segreto
                                MaterialEditText txtPhoneNumber = (MaterialEditText) dialog.getCustomView().findViewById(R.id.txtFreeCommentActivationPhoneNumber);

                                // The result arrives as FreeCommentCodeWasRequestedEvent, whose
                                // handler dismisses this dialog.
                                userNetworkManager.subscribeToFreeComment(txtPhoneNumber.getText().toString());
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // With the flag set, later taps on the row reopen the code dialog
                                // until the flag is cleared or activation succeeds.
                                PreferencesManager.getInstance().storeFreeCommentEnabling(true);

                                dialog.dismiss();

                                // Ho già un codice
                                displayFreeCommentDialog(1);
                            }
                        })
                        .autoDismiss(false)
                        .build();
                break;
        }

        // The close button is looked up in whichever custom layout was inflated. If the cast or
        // lookup fails, for instance when findViewById returns null, the exception is swallowed
        // and the dialog is still shown without that listener.
        try {
            // Set close listener
            AppCompatButton btnCloseDialog = (AppCompatButton) (materialDialog.getCustomView()).findViewById(R.id.freeCommentDialogCloseButton);

            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through the field, which at click time holds the most recently
                    // built dialog.
                    materialDialog.dismiss();
                }
            });
        } catch(Exception ex) {
            // Nothing here
        }

        materialDialog.show();
    }

    @Subscribe
    public void onFreeCommentCodeWasRequestedEvent(FreeCommentCodeWasRequestedEvent event) {
        // On success the persisted enabling flag is set, so the next tap on the free-comment row
        // opens the code-entry dialog. In both outcomes a toast is shown and the phone-number
        // dialog is dismissed.
        if(event.getSuccess()) {
            PreferencesManager.getInstance().storeFreeCommentEnabling(true);

            Toast.makeText(MainActivity.mainActivity, getString(R.string.free_comment_enabling_toast), Toast.LENGTH_LONG).show();

            materialDialog.dismiss();
        } else {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();

            materialDialog.dismiss();
        }
    }

    @Subscribe
    public void onFreeCommentWasEnabledEvent(FreeCommentWasEnabledEvent event) {
        if(event.getSuccess()) {
            // Stores the updated user so that later view creations see the feature as enabled in
            // the caption, the editable flags and the click routing.
            User user = PreferencesManager.getInstance().getUser();
            user.setFreeCommentEnabled(true);
            PreferencesManager.getInstance().storeUser(user);

            // Update list
            String[] settingsHeaders = {
                    "Foto profilo",
                    "Informazioni personali",
                    "Commento libero",
                    "Versione app",
                    "Elimina account"
            };

            // Same rows as in onCreateView, but with the enabled caption and row 2 locked.
            // Swapping the adapter updates the list without recreating the view.
            String[] settingsCaptions = {
                    "Cambia la tua immagine profilo",
                    "Modifica i tuoi dati personali",
                    "Commento libero attivo!",
                    Support.getAppVersionName(),
                    "Tutti i tuoi dati verranno eliminati"
            };

            Boolean[] editableSettings = {
                    !PreferencesManager.getInstance().getUser().isFacebookUser(),
                    true,
                    false,
                    false,
                    true
            };

            ProfileSettingsAdapter profileSettingsAdapter = new ProfileSettingsAdapter(MainActivity.mainActivity, settingsHeaders, settingsCaptions, editableSettings);

            preferences.setAdapter(profileSettingsAdapter);

            // Tells the click handler that activation happened; a later tap on row 2 then shows
            // the activated dialog.
            freeCommentStep = 0;

            MainActivity.mainActivity.removeFreeCommentMenuEntry();

            // Close dialog asking for code
            materialDialog.dismiss();

            // The confirmation dialog is built after the code dialog is closed and becomes the new
            // materialDialog.
            displayFreeCommentDialog(2);
        } else {
            // After a failed activation the enabling flag stays set, so the next tap reopens the
            // code dialog for another try.
            Toast.makeText(MainActivity.mainActivity, getString(R.string.free_comment_wrong_secret_code_toast), Toast.LENGTH_LONG).show();
            materialDialog.dismiss();
        }
    }
}
