/*
 * Lets the user change either their password or their province. onCreate registers on the
 * EventBus. onCreateView starts a province download whose ProvinceWereDownloaded handler fills the
 * spinner, preselects the saved province and enables the confirm button. One tap of confirm sends
 * either a province change, when the password field is empty, or a password change, never both.
 * Results come back as PasswordWasChangedEvent and ProvinceWasChangedEvent. Registration lasts
 * from onCreate to onDestroy, so events still arrive while the fragment is stopped.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.User.PasswordWasChangedEvent;
import com.jallevan.Quantofa.Events.User.ProvinceWasChangedEvent;
import com.jallevan.Quantofa.Events.User.ProvinceWereDownloaded;
import com.jallevan.Quantofa.Items.Province;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.RegistrationNetworkManager;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangeProfileDetailsFragment extends Fragment {
    private Tracker mTracker;
    /**
     * Downloaded provinces, in the same order as the spinner entries. It stays null until a
     * download succeeds, and getProvinceID depends on it.
     */
    protected List<Province> province;
    private MaterialEditText password, passwordConfirmation;
    private AppCompatSpinner provinceSpinner;
    private AppCompatButton btnConfirm;
    /**
     * The saved province ID, read before the download so the download handler can preselect the
     * matching spinner entry.
     */
    private int defaultProvince;

    public static ChangeProfileDetailsFragment newInstance() {
        ChangeProfileDetailsFragment fragment = new ChangeProfileDetailsFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_profile_details, container, false);
        MainActivity.mainActivity.setTitle("Modifica profilo");
        // The single empty state set matches every state, so the button has the same blue tint
        // whether it is pressed, focused or disabled.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{0xff1e88e5}
        );
        btnConfirm = (AppCompatButton) view.findViewById(R.id.changeProfileDetailsFragmentConfirmButton);
        btnConfirm.setSupportBackgroundTintList(csl);
        password = (MaterialEditText) view.findViewById(R.id.txtChangeProfileDetailsPassword);
        passwordConfirmation = (MaterialEditText) view.findViewById(R.id.txtChangeProfileDetailsPasswordConfirmation);
        provinceSpinner = (AppCompatSpinner) view.findViewById(R.id.spinnerChangeProfileDetailsProvince);
        defaultProvince = PreferencesManager.getInstance().getUser().getIdProvince();

        RegistrationNetworkManager registrationNetworkManager = new RegistrationNetworkManager(MainActivity.mainActivity);
        // The list is not returned here; it arrives in the ProvinceWereDownloaded handler.
        registrationNetworkManager.downloadProvince();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password.getText().length() == 0) {
                    // A province change is sent only when the selection differs from the stored
                    // ID, so a tap with nothing changed sends nothing.
                    if (getProvinceID(provinceSpinner.getSelectedItemPosition()) != PreferencesManager.getInstance().getUser().getIdProvince()) {
                        UserNetworkManager userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
                        userNetworkManager.changeProvince(getProvinceID(provinceSpinner.getSelectedItemPosition()));
                    }
                } else {
                    // Lengths 1 to 5 are rejected; for example "abc" (3 characters) shows the
                    // too-short toast and sends nothing.
                    if (password.getText().length() > 0 && password.getText().length() < 6)
                        Toast.makeText(MainActivity.mainActivity, getString(R.string.password_too_short), Toast.LENGTH_LONG).show();
                    else if (!passwordMatches(password.getText().toString(), passwordConfirmation.getText().toString()))
                        Toast.makeText(MainActivity.mainActivity, getString(R.string.password_must_match), Toast.LENGTH_LONG).show();
                    else{
                        UserNetworkManager userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
                        userNetworkManager.changePassword(password.getText().toString());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Exact, case-sensitive comparison: "Secret1" and "secret1" do not match.
     */
    private Boolean passwordMatches(String password, String match) {
        if (match.equals(password)) return true;
        else return false;
    }

    /**
     * Maps a spinner position to a province ID through the parallel list. It needs a successful
     * download and a position within the list.
     */
    public int getProvinceID(int position) {
        return province.get(position).getID();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Profilo - Cambio Dettagli");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, so events keep arriving until the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ProvinceWereDownloaded event) {
        if (!event.getSuccess()) {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        } else {
            province = event.getProvince();
            // The names array is built parallel to the list, so spinner position i corresponds to
            // province.get(i).
            String[] provinceStrings = new String[province.size()];
            int i = 0;
            int idxDefaultProvince = 0;
            for (Province prov : province) {
                provinceStrings[i++] = prov.getName();
                // i has already been incremented, so i - 1 is the current index; a match on the
                // third entry gives i = 3 and index 2. With no match the first entry is selected.
                if (prov.getID() == defaultProvince)
                    idxDefaultProvince = i - 1;
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainActivity.mainActivity, android.R.layout.simple_spinner_item, provinceStrings);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinceSpinner.setAdapter(arrayAdapter);
            provinceSpinner.setSelection(idxDefaultProvince);
            // Enabled only after the spinner has entries, so getProvinceID has data to read when
            // confirm is tapped.
            btnConfirm.setEnabled(true);
        }
    }

    @Subscribe
    public void onEvent(PasswordWasChangedEvent event) {
        if (!event.wasChanged())
            Toast.makeText(MainActivity.mainActivity, getString(R.string.error_while_changing_password), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(MainActivity.mainActivity, getString(R.string.password_updated), Toast.LENGTH_LONG).show();
        // Both fields are cleared whether or not the change succeeded.
        password.setText("");
        passwordConfirmation.setText("");
    }

    @Subscribe
    public void onProvinceWasChangedEvent(ProvinceWasChangedEvent event) {
        if (event.getSuccess()) {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.province_updated), Toast.LENGTH_LONG).show();
            User user = PreferencesManager.getInstance().getUser();
            // The saved ID is taken from the spinner's selection at the time the event arrives.
            user.setIdProvince(getProvinceID(provinceSpinner.getSelectedItemPosition()));
            PreferencesManager.getInstance().storeUser(user);
        } else {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
