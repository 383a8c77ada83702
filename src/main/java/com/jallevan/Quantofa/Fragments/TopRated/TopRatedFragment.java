/*
 * Shows the top-rated users in a list. On each start it logs a screen view, registers on the
 * default EventBus and asks ApplicationNetworkManager for the list. The answer comes back as a
 * TopRatedWereFetchedEvent. On success the list gets an adapter and takes the loader's place; on
 * failure an ErrorFragment is loaded with this fragment as its previousFragment. The subscription
 * lasts only from onStart to onStop, and every step reaches the activity through the static
 * MainActivity.mainActivity, which must already be set.
 */
package com.jallevan.Quantofa.Fragments.TopRated;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.TopRatedListViewAdapter;
import com.jallevan.Quantofa.Events.TopRatedWereFetchedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.ApplicationNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The users with the best rating, in the server's rank order.
 */
public class TopRatedFragment extends Fragment {
    /**
     * Visible while the fetch is pending; hidden only once a successful answer fills the list.
     */
    private ProgressBar loader;
    private ListView topRatedListView;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only holds if the app's Application class is Quantofa, which hands out one
        // shared tracker.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_rated, container, false);
        MainActivity.mainActivity.setTitle("Top Rated");
        loader = (ProgressBar) view.findViewById(R.id.topRatedFragmentLoader);
        topRatedListView = (ListView) view.findViewById(R.id.topRatedFragmentListView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Top Rated");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Registering before the fetch starts means an answer that arrives quickly is still
        // delivered to this fragment.
        EventBus.getDefault().register(this);
        // The fetch runs again on every start, so returning to this screen reloads the list.
        new ApplicationNetworkManager(MainActivity.mainActivity).fetchTopRated();
    }

    @Override
    public void onStop() {
        // This pairs with the registration in onStart. EventBus throws if a subscriber registers
        // twice, so the next onStart needs this.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onTopRatedWereFetchedEvent(TopRatedWereFetchedEvent event) {
        if (event.getSuccess()) {
            // The adapter takes the list in the server's rank order.
            topRatedListView.setAdapter(new TopRatedListViewAdapter(MainActivity.mainActivity, event.getTopRatedList()));
            topRatedListView.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
        } else {
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
