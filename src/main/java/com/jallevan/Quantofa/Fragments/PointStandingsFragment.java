/*
 * Shows the league table of the girone in idEdition. Each start sends a screen hit, subscribes,
 * and asks ApplicationNetworkManager for the standings with the fixed gender. The reply either
 * fills the list and hides the spinner, or replaces this screen with ErrorFragment, which is given
 * this fragment as previousFragment.
 */
package com.jallevan.Quantofa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.PointStandingsAdapter;
import com.jallevan.Quantofa.Events.PointStandingsWereFetchedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.ApplicationNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The league table of one girone, in the server's order.
 */
public class PointStandingsFragment extends Fragment {
    /**
     * The standings route takes a gender after the edition; the leagues here are men's.
     */
    private static final String gender = "male";

    /**
     * The creator sets this before the fragment starts; it is passed unchanged to the request, and
     * if never set it is 0.
     */
    public long idEdition;
    private ProgressBar loader;
    private ListView standingsListView;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_standings, container, false);
        // The title is set whenever the view is built, so coming back to this screen restores
        // "Classifica".
        MainActivity.mainActivity.setTitle("Classifica");
        loader = (ProgressBar) view.findViewById(R.id.pointStandingsFragmentLoader);
        standingsListView = (ListView) view.findViewById(R.id.pointStandingsFragmentListView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Classifica");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Registering happens before the request so the reply cannot be missed, and because of the
        // unregister in onStop, a reply that arrives after the screen stops is dropped.
        EventBus.getDefault().register(this);
        new ApplicationNetworkManager(MainActivity.mainActivity).fetchPointStandings(idEdition, gender);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onPointStandingsWereFetchedEvent(PointStandingsWereFetchedEvent event) {
        if (event.getSuccess()) {
            // A new adapter is built from each reply, so every start redraws the table from fresh
            // data.
            standingsListView.setAdapter(new PointStandingsAdapter(MainActivity.mainActivity, event.getRankings()));
            standingsListView.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
        } else {
            ErrorFragment errorFragment = new ErrorFragment();
            // The error screen keeps a reference to this fragment as previousFragment.
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
