/*
 * Shows the user's editions as pages of a swipeable pager, one GironeFragment per edition, with a
 * circle indicator and a banner ad. onCreateView registers on the default EventBus and starts
 * fetchEditions. A UserEditionsWereDownloadedEvent then builds the pages and selects the page for
 * idEdition when one is set, or shows the empty section; a failed result swaps in an
 * ErrorFragment. Other subscribers toggle the loader and open a MatchFragment for a downloaded
 * match. The activity and application are reached through the static MainActivity.mainActivity,
 * and onStart sends an analytics screen view.
 */
package com.jallevan.Quantofa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.GironiPageAdapter;
import com.jallevan.Quantofa.Events.Calendar.UserEditionsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Match.MatchWasDownloadedEvent;
import com.jallevan.Quantofa.Events.ToggleLoaderEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChampionshipsFragment extends Fragment {
    private UserNetworkManager userNetworkManager;
    private ProgressBar loader;
    private ViewPager viewPager;
    private CirclePageIndicator circlePageIndicator;
    private List<Edition> editionsList;
    /**
     * Edition id whose page is opened once the editions arrive; -1, the default, means none and
     * leaves the pager on its first page.
     */
    public long idEdition = -1;
    /**
     * Pager position matching idEdition, found while the pages are built; it keeps its last value
     * when no edition matches, which is 0 on the first load.
     */
    private int editionsPageIndex = 0;
    private RelativeLayout emptyLayout;
    private AdView mAdView;
    private Tracker mTracker;
    /**
     * Pages in the same order as editionsList, so a list index is also a page index.
     */
    private List<Fragment> gironi;

    public ChampionshipsFragment() {

    }

    public static ChampionshipsFragment newInstance() {
        ChampionshipsFragment fragment = new ChampionshipsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is taken from the application object here, so it is ready before onStart
        // sends the screen view.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering before the fetch below means the fragment already listens when an editions
        // result event is posted. The check matters because EventBus throws when the same object
        // registers twice, and onStart registers too.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
        // Each new view starts a fresh fetch of the editions.
        userNetworkManager.fetchEditions();

        View view = inflater.inflate(R.layout.fragment_championships, container, false);
        MainActivity.mainActivity.setTitle("Campionati e risultati");

        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        loader = (ProgressBar) view.findViewById(R.id.championshipsFragmentLoader);
        viewPager = (ViewPager) view.findViewById(R.id.championshipsFragmentPager);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.championshipsFragmentHeaderCirclePageIndicator);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.championshipsFragmentEmptySection);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A start after a stop keeps the view, so onCreateView does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTracker.setScreenName("Campionati e Risultati");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onUserEditionsWereDownloadedEvent(UserEditionsWereDownloadedEvent event) {
        if (event.getSuccess()) {
            this.editionsList = event.getEditions();
            if (this.editionsList.size() > 0) {
                gironi = new ArrayList<>();
                // Example: idEdition 7 with edition ids 3, 7, 9 sets editionsPageIndex to 1, so
                // the pager opens on the second page.
                for (int i = 0; i < this.editionsList.size(); i++) {
                    GironeFragment currentGirone = new GironeFragment();
                    currentGirone.edition = this.editionsList.get(i);
                    gironi.add(currentGirone);
                    if (this.idEdition != -1 && this.editionsList.get(i).getIdEdition() == this.idEdition) {
                        this.editionsPageIndex = i;
                    }
                }

                // The child fragment manager is used because the pages are nested inside this
                // fragment.
                GironiPageAdapter gironiPageAdapter = new GironiPageAdapter(getChildFragmentManager(), gironi);
                viewPager.setAdapter(gironiPageAdapter);
                // CirclePageIndicator needs the pager to already have an adapter when it is bound,
                // so this must follow setAdapter.
                circlePageIndicator.setViewPager(viewPager);
                if (this.idEdition != -1) {
                    viewPager.setCurrentItem(this.editionsPageIndex);
                }
            } else {
                // With no editions the empty section replaces the pager, and the loader is hidden.
                emptyLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
        } else {
            // A failed download replaces this screen with an error screen that keeps a reference
            // back to this fragment.
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }

    @Subscribe
    public void onToggleLoaderEvent(ToggleLoaderEvent event) {
        if (event.getToggleStatus()) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onMatchWasDownloadedEvent(MatchWasDownloadedEvent event) {
        if (event.getSuccess()) {
            // A successful match download opens its MatchFragment; a failure shows the same error
            // screen as the editions handler.
            MatchFragment newFragment = new MatchFragment();
            newFragment.match = event.getMatch();
            MainActivity.mainActivity.loadFragment(newFragment, true);
        } else {
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
