/*
 * Runs the wizard step where the user builds a list of favourite teams, then sends them on to the
 * nickname step or the completion step. The request methods of UserNetworkManager do not return
 * results: their answers arrive as EventBus events and go to the @Subscribe handlers, which are
 * only registered between onStart and onStop. The download handler fills teamsList. The FAB opens
 * a search dialog whose results feed an add request, and the added and deleted events change that
 * same list in place. Scrolling the app bar shrinks or restores the FAB.
 */
package com.jallevan.Quantofa.Activities.FirstUse;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.EmptySectionAdapter;
import com.jallevan.Quantofa.Adapters.FavouriteLeagueAdapter;
import com.jallevan.Quantofa.Adapters.FavouriteLeaguesDialogAdapter;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamDeletionWasRequestedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamSearchResultEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamWasAddedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamWasDeletedEvent;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamsWereDownloadedEvent;
import com.jallevan.Quantofa.Interfaces.Settings;
import com.jallevan.Quantofa.Libraries.ExpandableHeightListView;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Team;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity that lets the user search and select his favourite teams
 */
public class AddFavouriteTeamsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Set up in onCreate from the application's shared tracker, and used once there to send a
     * "Wizard" screen view.
     */
    private Tracker mTracker;

    /**
     * Threshold in percent of the app bar's total scroll range: from this value up the FAB is
     * scaled away, and below it the FAB is scaled back.
     */
    private static final int PERCENTAGE_TO_SHOW_IMAGE = 20;
    /**
     * Read lazily on the first onOffsetChanged call from getTotalScrollRange(). Zero means it has
     * not been read yet.
     */
    private int maxParallaxScrollSize;
    /**
     * Remembers whether the FAB is currently scaled to zero, so an animation starts only when the
     * scroll crosses the threshold and not on every offset callback.
     */
    private boolean isHeaderImageHidden;

    private View floatingActionButton;
    /**
     * Looked up again each time the FAB builds a new dialog, so search results are always shown in
     * the most recently opened dialog.
     */
    private ListView dialogListView;

    /**
     * Wraps teamsList itself, so later additions and removals only need notifyDataSetChanged. It
     * is created when the download brings teams or when the first team is added.
     */
    FavouriteLeagueAdapter favouriteLeagueAdapter;

    /* Expandable listview control */
    private ExpandableHeightListView favourites;

    private UserNetworkManager userNetworkManager;

    /**
     * Kept in a field so onFavoriteTeamWasAddedEvent can close the dialog once a team has been
     * added.
     */
    private MaterialDialog materialDialog;
    /**
     * The user's current favourites. It starts empty, is replaced by the downloaded list, and then
     * changes with add and delete events. The FAB refuses new searches from 12 entries on.
     */
    private List<Team> teamsList;
    /**
     * Holds the latest search results. Row positions in the dialog list are indexes into this
     * list.
     */
    private List<Team> teamsSearchList;
    /**
     * Info line inside the dialog. It shows either the search prompt or the no-results message.
     */
    private TextView txtSearchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_teams);

        /* Obtain the shared Tracker instance */
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        // The screen name is set on the tracker before the hit is built, so this screen view is
        // recorded under "Wizard".
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Wizard");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        /* Create lists for search adapters */
        teamsList = new ArrayList<>();
        teamsSearchList = new ArrayList<>();

        this.userNetworkManager = new UserNetworkManager(this);
        // The answer reaches onFavoriteTeamsWereDownloaded through EventBus, which only delivers
        // to registered subscribers. This activity registers in onStart.
        userNetworkManager.fetchUserTeams();

        /* Get a reference to the fab button and create and click listener */
        this.floatingActionButton = findViewById(R.id.addFavouriteTeamActivityFABNew);
        this.floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the maximum number of allowed teams has been reached
                if (teamsList != null && teamsList.size() >= Settings.maxFavoriteTeamsAllowed) {
                    Toast.makeText(AddFavouriteTeamsActivity.this, getString(R.string.max_number_of_allowed_teams_reached), Toast.LENGTH_LONG).show();
                } else {
                    // Show the search dialog
                    materialDialog = new MaterialDialog.Builder(AddFavouriteTeamsActivity.this)
                            .backgroundColor(ContextCompat.getColor(AddFavouriteTeamsActivity.this, R.color.splashGrey))
                            .customView(R.layout.favourite_leagues_dialog, false)
                            .positiveColor(ContextCompat.getColor(AddFavouriteTeamsActivity.this, R.color.action_button_color))
                            .positiveText("Annulla")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .autoDismiss(false)
                            .build();


                    // These views come from the dialog's custom layout, so they exist only once
                    // build() has run. The list and info text are stored in fields for the search
                    // result handler.
                    dialogListView = (ListView) materialDialog.getCustomView().findViewById(R.id.favouriteLeaguesDialogListView);
                    final AppCompatEditText dialogSearch = (AppCompatEditText) materialDialog.getCustomView().findViewById(R.id.txtFavouriteLeaguesDialogSearch);
                    txtSearchResult = (TextView) materialDialog.getCustomView().findViewById(R.id.txtFavouriteLeaguesInfoText);
                    RelativeLayout alternativeBox = (RelativeLayout) materialDialog.getCustomView().findViewById(R.id.favouriteLeaguesDialogAlternativeBox);
                    alternativeBox.setVisibility(View.GONE);

                    dialogSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Check if the user inserted at least 3 characters before making the request
                            if (dialogSearch.getText().length() >= 3) {
                                userNetworkManager.searchTeams(dialogSearch.getText().toString());
                            } else {
                                dialogListView.setAdapter(null);
                                txtSearchResult.setText("Cerca le tue squadre preferite");
                                txtSearchResult.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                /* Show the dialog */
                    materialDialog.show();
                }
            }
        });

        /* Get a reference to the AppBarLayout */
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.addFavouriteTeamActivityAppBarLayout);
        // Makes this activity receive onOffsetChanged calls whenever the app bar scrolls.
        appbar.addOnOffsetChangedListener(this);

        /* Set up the "favourites" list view */
        favourites = (ExpandableHeightListView) findViewById(R.id.addFavouriteTeamActivityListView);
        favourites.setExpanded(true);

        /* Get a reference to the "Next" button and set an Click Listener */
        final AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.btnAddFavoriteTeamNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list blocks moving on. Otherwise the choice of next step depends on the
                // stored user.
                if (teamsList != null && teamsList.size() == 0) {
                    // Notify that at least one team must be added
                    Toast.makeText(AddFavouriteTeamsActivity.this, getString(R.string.teams_not_added), Toast.LENGTH_LONG).show();
                } else {
                    // Check if the user entered a nickname before
                    User tmpUser = PreferencesManager.getInstance().getUser();

                    // An empty username means no nickname has been chosen yet, so the user goes to
                    // ChooseNicknameActivity. Otherwise the nickname step is skipped. finish()
                    // takes this step off the back stack in both cases.
                    if (tmpUser.getUsername().equals("")) {
                        // Check if teams have been added to the favourites
                        if (teamsList != null && teamsList.size() == 0) {
                            // Notify that at least one team must be added
                            Toast.makeText(AddFavouriteTeamsActivity.this, getString(R.string.teams_not_added), Toast.LENGTH_LONG).show();
                        } else {
                            // Pass the user to the next step in the wizard
                            Intent intent = new Intent(getApplication(), ChooseNicknameActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Pass the user to the final step of the wizard
                        Intent intent = new Intent(getApplication(), FirstUseSetupCompletedActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }


            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (maxParallaxScrollSize == 0)
            maxParallaxScrollSize = appBarLayout.getTotalScrollRange();

        // The offset is negative while scrolling up, hence abs. For example, a range of 400 and an
        // offset of -100 gives 25, which hides the FAB. An offset of -79 gives 19 after integer
        // division, which shows it.
        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100 / maxParallaxScrollSize;

        if (currentScrollPercentage >= PERCENTAGE_TO_SHOW_IMAGE) {
            if (!isHeaderImageHidden) {
                isHeaderImageHidden = true;

                ViewCompat.animate(floatingActionButton).scaleY(0).scaleX(0).start();
            }
        }

        if (currentScrollPercentage < PERCENTAGE_TO_SHOW_IMAGE) {
            if (isHeaderImageHidden) {
                isHeaderImageHidden = false;
                ViewCompat.animate(floatingActionButton).scaleY(1).scaleX(1).start();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means the events below are only handled
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onFavoriteTeamsWereDownloaded(FavoriteTeamsWereDownloadedEvent event) {
        // With no teams, the empty-section adapter is shown without dividers or clicks, and
        // teamsList keeps the empty list from onCreate.
        if (!event.hasTeams()) {

        /* Set up the empty message */
            EmptySectionAdapter emptySectionAdapter = new EmptySectionAdapter(this);
            favourites.setAdapter(emptySectionAdapter);

            favourites.setDivider(null);
            favourites.setClickable(false);
        } else {
        /* Get the list of teams and set it up on the listview */
            teamsList = event.getTeamsList();

            favouriteLeagueAdapter = new FavouriteLeagueAdapter(this, teamsList);
            favourites.setAdapter(favouriteLeagueAdapter);
        }

    /* Get a reference to the loader widget and hide it */
        ProgressBar loader = (ProgressBar) findViewById(R.id.addFavouriteTeamActivityLoader);

    /* Show the listView and hide the progress bar */
        favourites.setVisibility(View.VISIBLE);
        // The loader is hidden and the list shown in both branches, once the download has
        // answered.
        loader.setVisibility(View.GONE);
    }

    @Subscribe
    public void onFavoriteTeamDeletionWasRequested(FavoriteTeamDeletionWasRequestedEvent event) {
        // The event's position indexes teamsList, which backs the adapter's rows. The team is only
        // removed locally when FavoriteTeamWasDeletedEvent reports success.
        userNetworkManager.removeTeamFromFavorites(teamsList.get(event.getPosition()));
    }

    @Subscribe
    public void onFavoriteTeamSearchResult(FavoriteTeamSearchResultEvent event) {
        // A failed search changes nothing in the dialog.
        if (event.getSuccess()) {
            teamsSearchList = event.getTeams();

            if (teamsSearchList.size() == 0) {
                txtSearchResult.setText("Nessuna squadra trovata");
                txtSearchResult.setVisibility(View.VISIBLE);
            } else {
                txtSearchResult.setVisibility(View.GONE);
            }

            // The adapter is built over the same list just stored in teamsSearchList, so a clicked
            // position maps straight to a team.
            FavouriteLeaguesDialogAdapter favouriteLeaguesDialogAdapter = new FavouriteLeaguesDialogAdapter(this, event.getTeams());

            dialogListView.setAdapter(favouriteLeaguesDialogAdapter);

            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Check if the team is already in the user team list
                    if (teamsList != null && teamsList.contains(teamsSearchList.get(position))) {
                        Toast.makeText(AddFavouriteTeamsActivity.this, getString(R.string.team_already_in_the_list), Toast.LENGTH_LONG).show();
                    } else {
                        // Send a request to add the team to the favorites
                        userNetworkManager.addTeamToFavorites(teamsSearchList.get(position));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onFavoriteTeamWasAddedEvent(FavoriteTeamWasAddedEvent event) {
        // On success the team is appended. A size of 1 means this is the first team, so the
        // empty-section adapter is replaced with a new FavouriteLeagueAdapter. Otherwise the
        // existing adapter is notified.
        if (event.getSuccess()) {
            // The team was added to the favorites
            teamsList.add(event.getTeam());

            if (teamsList != null && teamsList.size() == 1) {
                favouriteLeagueAdapter = new FavouriteLeagueAdapter(MainActivity.mainActivity, teamsList);
                favourites.setAdapter(favouriteLeagueAdapter);
            } else {
                favouriteLeagueAdapter.notifyDataSetChanged();
            }
            // Dismiss the dialog
            materialDialog.dismiss();
        } else {
            // On failure the dialog stays open, so the user can pick again.
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onFavoriteTeamWasDeletedEvent(FavoriteTeamWasDeletedEvent event) {
        if (event.getSuccess()) {
            // Removes the team by equals. When the last one goes, the list falls back to the same
            // empty-section setup used by the download handler.
            teamsList.remove(event.getTeam());
            if (teamsList.size() > 0) {
                favouriteLeagueAdapter.notifyDataSetChanged();
            } else {
                /* Set up the empty message */
                EmptySectionAdapter emptySectionAdapter = new EmptySectionAdapter(this);
                favourites.setAdapter(emptySectionAdapter);

                favourites.setDivider(null);
                favourites.setClickable(false);
            }
        } else {
            // On failure the team stays in the list and only a toast reports the error.
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
