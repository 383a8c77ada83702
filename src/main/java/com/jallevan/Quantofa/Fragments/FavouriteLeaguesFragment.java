/*
 * Shows the user's favourite teams under a collapsing header and lets the user add teams from a
 * search dialog or remove them. Network calls go through UserNetworkManager, and their results are
 * handled as EventBus events by the @Subscribe methods. teamsList is the shared state: it is
 * replaced when the favourites download, grows on an add, shrinks on a delete, and is checked for
 * the favourites cap and for duplicates. Collapsing the app bar past a threshold shrinks the
 * floating action button away, and the main toolbar is toggled once on start and once on stop.
 */
package com.jallevan.Quantofa.Fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Team;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavouriteLeaguesFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    private ExpandableHeightListView favourites;
    private ListView dialogListView;
    private UserNetworkManager userNetworkManager;
    /**
     * The current favourites. It is created empty in onCreate so the cap check, the duplicate
     * check and the add handler work before any download arrives.
     */
    private List<Team> teamsList;
    /**
     * Results of the latest search; taps in the dialog index into it by position.
     */
    private List<Team> teamsSearchList;
    private ProgressBar loader;
    /**
     * Points into the dialog built on the latest button press, as do dialogListView and
     * materialDialog; the search handlers write into it.
     */
    private TextView txtSearchResult;
    private MaterialDialog materialDialog;
    private View floatingActionButton;
    /**
     * Total scroll range of the app bar, read on the first offset callback and read again while it
     * is still 0.
     */
    private int maxParallaxScrollSize;
    /**
     * True while the floating action button is scaled down. It lets onOffsetChanged start an
     * animation only when the threshold is crossed, not on every callback.
     */
    private boolean isHeaderImageHidden;
    /**
     * Collapse percentage at or above which the button is hidden.
     */
    private static final int PERCENTAGE_TO_SHOW_IMAGE = 20;
    private AdView mAdView;
    private Tracker mTracker;
    FavouriteLeagueAdapter favouriteLeagueAdapter;

    public FavouriteLeaguesFragment() {

    }

    public static FavouriteLeaguesFragment newInstance() {
        FavouriteLeaguesFragment fragment = new FavouriteLeaguesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here, before the view exists, so the handlers and the button's cap
        // check never see null.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
        teamsList = new ArrayList<>();
        teamsSearchList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_leagues, container, false);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.favouriteLeaguesFragmentHeaderCollapsingToolbar);
        // Vintage mode gets a plain colour header; otherwise the header drawable and the parallax
        // image are shown.
        if (Support.needsVintageMode()) {
            collapsingToolbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.custom_red_pressed));
        } else {
            collapsingToolbarLayout.setBackground(ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.section_header));
            ImageView parallaxImage = (ImageView) view.findViewById(R.id.favouriteLeaguesFragmentHeaderImageNew);
            parallaxImage.setImageResource(R.drawable.favourite_leagues_header_image);
            parallaxImage.setVisibility(View.VISIBLE);
        }

        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
        // Loading of the favourites starts each time the view is created; the favourites handler
        // hides the loader once they arrive.
        userNetworkManager.fetchUserTeams();

        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        floatingActionButton = view.findViewById(R.id.favouriteLeaguesFragmentFABNew);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.favouriteLeaguesFragmentToolbarNew);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.onBackPressed();
            }
        });

        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.favouriteLeaguesFragmentAppBarLayout);
        // This fragment is the listener, so onOffsetChanged drives when the button is hidden and
        // shown.
        appbar.addOnOffsetChangedListener(this);

        loader = (ProgressBar) view.findViewById(R.id.favouriteLeaguesFragmentLoader);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Twelve favourites is the cap. At the cap a toast is shown instead of the
                // dialog.
                if (teamsList != null && teamsList.size() >= Settings.maxFavoriteTeamsAllowed) {
                    Toast.makeText(MainActivity.mainActivity, getString(R.string.max_number_of_allowed_teams_reached), Toast.LENGTH_LONG).show();
                } else {
                    // A new dialog is built on each press, and the dialog fields are reassigned to
                    // its views. autoDismiss(false) keeps button presses from closing it, so the
                    // cancel callback dismisses it explicitly, and a successful add closes it in
                    // onFavoriteTeamWasAddedEvent.
                    materialDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                            .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                            .customView(R.layout.favourite_leagues_dialog, false)
                            .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.action_button_color))
                            .positiveText("Annulla")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .autoDismiss(false)
                            .build();

                    dialogListView = (ListView) materialDialog.getCustomView().findViewById(R.id.favouriteLeaguesDialogListView);

                    final AppCompatEditText dialogSearch = (AppCompatEditText) materialDialog.getCustomView().findViewById(R.id.txtFavouriteLeaguesDialogSearch);
                    RelativeLayout dialogAlternativeBox = (RelativeLayout) materialDialog.getCustomView().findViewById(R.id.favouriteLeaguesDialogAlternativeBox);
                    dialogAlternativeBox.setVisibility(View.GONE);
                    txtSearchResult = (TextView) materialDialog.getCustomView().findViewById(R.id.txtFavouriteLeaguesInfoText);
                    dialogSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A search starts at three characters and runs again on each further
                            // change; shorter text clears the results and shows the hint. Example:
                            // typing j, u, v searches once for "juv", typing e then searches for
                            // "juve", and deleting back to "ju" clears the list.
                            if (dialogSearch.getText().length() >= 3) {
                                userNetworkManager.searchTeams(dialogSearch.getText().toString());
                            } else {
                                dialogListView.setAdapter(null);
                                txtSearchResult.setText("Cerca le tue squadre preferite");
                                txtSearchResult.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    materialDialog.show();
                }
            }
        });

        favourites = (ExpandableHeightListView) view.findViewById(R.id.favouriteLeaguesFragmentListView);
        favourites.setExpanded(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mTracker.setScreenName("Squadre Preferite");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Paired with the call in onStop, so the main toolbar is toggled back when this screen
        // stops.
        MainActivity.mainActivity.toggleMainToolbarVisibility();

        // EventBus throws on a second registration of the same object, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        MainActivity.mainActivity.toggleMainToolbarVisibility();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (maxParallaxScrollSize == 0)
            maxParallaxScrollSize = appBarLayout.getTotalScrollRange();

        // The offset is 0 when the bar is expanded and grows more negative as it collapses. Its
        // absolute value over the range gives the collapse percentage, truncated by integer
        // division. Example: a range of 400 and an offset of -100 give 25, which hides the button;
        // an offset of -60 gives 15, which shows it again.
        int currentScrollPercentage = (Math.abs(i)) * 100
                / maxParallaxScrollSize;

        // Crossing the threshold in either direction flips the flag and starts one scale
        // animation.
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

    @Subscribe
    public void onFavoriteTeamsWereDownloaded(FavoriteTeamsWereDownloadedEvent event) {
        if (!event.hasTeams()) {
            // With no teams, the empty-section adapter is shown without dividers or clicks, and
            // teamsList stays as it was.
            favourites.setAdapter(new EmptySectionAdapter(MainActivity.mainActivity));
            favourites.setDivider(null);
            favourites.setClickable(false);
        } else {
            // The list from the event replaces teamsList and the adapter is built from it; the
            // deletion handler relies on adapter positions being teamsList indexes.
            this.teamsList = event.getTeamsList();
            favouriteLeagueAdapter = new FavouriteLeagueAdapter(MainActivity.mainActivity, this.teamsList);
            favourites.setAdapter(favouriteLeagueAdapter);
        }
        favourites.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }

    @Subscribe
    public void onFavoriteTeamDeletionWasRequested(FavoriteTeamDeletionWasRequestedEvent event) {
        // The event's position indexes teamsList; teamsList itself changes only in
        // onFavoriteTeamWasDeletedEvent.
        userNetworkManager.removeTeamFromFavorites(teamsList.get(event.getPosition()));
    }

    @Subscribe
    public void onFavoriteTeamSearchResult(FavoriteTeamSearchResultEvent event) {
        // A failed search leaves the dialog as it was.
        if (event.getSuccess()) {
            this.teamsSearchList = event.getTeams();
            if (this.teamsSearchList.size() == 0) {
                this.txtSearchResult.setText("Nessuna squadra trovata");
                this.txtSearchResult.setVisibility(View.VISIBLE);
            } else {
                this.txtSearchResult.setVisibility(View.GONE);
            }
            // The adapter shows event.getTeams(), while taps read teamsSearchList, which was set
            // from the same event just above.
            FavouriteLeaguesDialogAdapter favouriteLeaguesDialogAdapter = new FavouriteLeaguesDialogAdapter(MainActivity.mainActivity, event.getTeams());
            dialogListView.setAdapter(favouriteLeaguesDialogAdapter);
            dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The duplicate check uses contains, so it depends on Team's equals; a team
                    // already among the favourites shows a toast instead of being added.
                    if (teamsList != null && teamsList.contains(teamsSearchList.get(position))) {
                        Toast.makeText(MainActivity.mainActivity, getString(R.string.team_already_in_the_list), Toast.LENGTH_LONG).show();
                    } else {
                        userNetworkManager.addTeamToFavorites(teamsSearchList.get(position));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onFavoriteTeamWasAddedEvent(FavoriteTeamWasAddedEvent event) {
        if (event.getSuccess()) {
            this.teamsList.add(event.getTeam());
            // Example: starting from no favourites, the first add makes the size 1 and takes the
            // new-adapter branch; later adds only notify the adapter.
            if (this.teamsList.size() == 1) {
                // The list was showing the empty-section adapter, so a real adapter is needed now
                favouriteLeagueAdapter = new FavouriteLeagueAdapter(MainActivity.mainActivity, this.teamsList);
                favourites.setAdapter(favouriteLeagueAdapter);
            } else {
                favouriteLeagueAdapter.notifyDataSetChanged();
            }
            // Only a successful add closes the dialog; after a failure the toast shows and the
            // dialog stays open.
            materialDialog.dismiss();
        } else {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onFavoriteTeamWasDeletedEvent(FavoriteTeamWasDeletedEvent event) {
        if (event.getSuccess()) {
            // Removal is by object, so it relies on Team's equals, as the duplicate check does.
            this.teamsList.remove(event.getTeam());
            if (this.teamsList.size() > 0) {
                favouriteLeagueAdapter.notifyDataSetChanged();
            } else {
                // Removing the last team returns the list to the same empty state as a download
                // with no teams.
                favourites.setAdapter(new EmptySectionAdapter(MainActivity.mainActivity));
                favourites.setDivider(null);
                favourites.setClickable(false);
            }
        } else {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
