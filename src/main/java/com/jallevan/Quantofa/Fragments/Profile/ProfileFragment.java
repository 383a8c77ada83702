/*
 * Shows a user profile screen whose content depends on whether the viewer owns it, read from the
 * fragment arguments. For the owner, the avatar, username and ranking come from the user held by
 * PreferencesManager, and a toolbar menu offers edit and logout; for anyone else they come from
 * argument strings. The owner flag and userID are handed to ProfilePagerAdapter, which fills the
 * tabs. Scrolling the app bar shrinks the avatar and shows a button that expands the bar again.
 * The main toolbar is toggled once when the view is created and once when it is destroyed, so
 * those two calls must stay paired.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.ProfilePagerAdapter;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.R;

public class ProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Percentage of the app bar's total scroll range at which the avatar is hidden and the
     * navigate-up button shown.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 20;

    /**
     * Filled lazily on the first offset callback, because the scroll range is only read through
     * the AppBarLayout passed to that callback.
     */
    private int maxScrollSize;  //dimensione massima di scrolling

    protected Toolbar toolbar;

    //Immagine Profilo
    private ImageView profileAvatar;
    /**
     * Tracks the avatar state so each animation starts only once per crossing of the threshold,
     * not on every offset callback.
     */
    private boolean isAvatarShown = true;

    protected ImageView navigateUpButton;

    private TextView txtUsername;
    private TextView txtRanking;

    /**
     * Becomes true only when the arguments hold "profileOwner" set to true; it also picks which
     * data source fills the header.
     */
    protected Boolean profileOwner = false;

    /**
     * Remains -1 unless the arguments hold a positive "userID"; it is passed to the pager adapter
     * either way.
     */
    private int userID = -1;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.profileFragmentTabLayout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.profileFragmentViewPagerNew);
        final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.profileFragmentAppBarLayout);
        profileAvatar = (ImageView) view.findViewById(R.id.profileFragmentAvatarImage);
        txtUsername = (TextView) view.findViewById(R.id.profileFragmentUsername);
        txtRanking = (TextView) view.findViewById(R.id.profileFragmentRanking);
        toolbar = (Toolbar) view.findViewById(R.id.profileFragmentToolbar);

        Bundle extras = getArguments();

        if(extras != null && extras.getBoolean("profileOwner")){
            //L'utente sta vedendo il suo profilo, aggiungiamo la possibilità di modificare il profilo
            setHasOptionsMenu(true);

            profileOwner = true;

            toolbar.inflateMenu(R.menu.profile_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean result = true;
                    // Returning false for unknown items leaves the click unconsumed.
                    switch (item.getItemId()) {
                        case R.id.profileMenuEdit:
                            //Apri impostazioni per il profilo!
                            Fragment editProfile = new ProfileSettingsFragment();
                            MainActivity.mainActivity.loadFragment(editProfile, true);
                            break;
                        case R.id.profileMenuLogout:
                            // After logout the main activity is finished and started again with
                            // its own intent, so the app reopens from its main screen.
                            LoginNetworkManager.logout();
                            MainActivity.mainActivity.finish();
                            startActivity(MainActivity.mainActivity.getIntent());
                            break;
                        default:
                            result = false;
                            break;
                    }
                    return result;
                }
            });
        }

        // getInt returns 0 for a missing key, so a missing or non-positive id leaves userID at -1.
        if(extras != null && extras.getInt("userID") > 0){
            userID = extras.getInt("userID");
        }

        //Impostiamo le risorse visuali del profilo
        if(profileOwner){
            //L'utente sta visualizzando il suo profilo
            Glide.with(MainActivity.mainActivity).load(PreferencesManager.getInstance().getUser()
                    .getAvatarURL()).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).fitCenter().centerCrop().into(profileAvatar);

            txtUsername.setText(PreferencesManager.getInstance().getUser().getUsername());
            txtRanking.setText(PreferencesManager.getInstance().getUser().getRanking());
        }
        else{
            //L'utente sta visualizzando il prfilo di un terzo
            //DA VERIFICARE!
            try {
                Glide.with(MainActivity.mainActivity).load(extras.getString("avatarURL"))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .fitCenter().centerCrop().into(profileAvatar);

                // Usernames starting with "deleted_" are shown as a fixed removed-user label
                // instead.
                if(extras.getString("username").startsWith("deleted_")){
                    txtUsername.setText("Utente rimosso");
                }else{
                    txtUsername.setText(extras.getString("username"));
                }

                txtRanking.setText(extras.getString("ranking"));
            }catch(Exception e){}
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.onBackPressed();
            }
        });

        // --> Navigate Up Button Config
        navigateUpButton = (ImageView) view.findViewById(R.id.profileFragmentNavigateUpButton);
        navigateUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding brings the offset back under the threshold, so onOffsetChanged then
                // hides this button and restores the avatar.
                appBarLayout.setExpanded(true, true);
            }
        });

        // --> AppBarLayout Config
        appBarLayout.addOnOffsetChangedListener(this);


        // --> TabLayout && ViewPager Config
        viewPager.setAdapter(new ProfilePagerAdapter(getChildFragmentManager(), MainActivity.mainActivity, profileOwner, userID));
        tabLayout.setupWithViewPager(viewPager);

        // Undone by the matching call in onDestroyView.
        MainActivity.mainActivity.toggleMainToolbarVisibility();

        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (maxScrollSize == 0)
            maxScrollSize = appBarLayout.getTotalScrollRange();

        // The offset is 0 when fully expanded and negative while collapsing. With a range of 400
        // and i = -100, percentage = 100 * 100 / 400 = 25, which is at least 20, so the avatar
        // hides; at i = -60 it is 15 and the avatar returns. Integer division truncates.
        int percentage = (Math.abs(i)) * 100 / maxScrollSize;

        if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && isAvatarShown) {
            isAvatarShown = false;
            // Hiding runs for 200 ms, while showing again uses the default animation duration.
            profileAvatar.animate().scaleY(0).scaleX(0).setDuration(200).start();
            navigateUpButton.setVisibility(View.VISIBLE);
        }

        if (percentage < PERCENTAGE_TO_ANIMATE_AVATAR && !isAvatarShown) {
            isAvatarShown = true;
            navigateUpButton.setVisibility(View.GONE);
            profileAvatar.animate().scaleY(1).scaleX(1).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.mainActivity.toggleMainToolbarVisibility();
    }
}
