/*
 * Lists the user's editions and opens the point standings of the one tapped. onStart registers on
 * the default EventBus and then calls fetchEditions, and onStop unregisters, so each return to the
 * foreground fetches again. The UserEditionsWereDownloadedEvent handler fills the list, shows the
 * empty section when there are no editions, or swaps in an ErrorFragment on failure.
 */
package com.jallevan.Quantofa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.EditionsListAdapter;
import com.jallevan.Quantofa.Events.Calendar.UserEditionsWereDownloadedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditionsListFragment extends Fragment {
    private UserNetworkManager userNetworkManager;
    protected ProgressBar loader;
    protected List<Fragment> editionFragments;
    private ListView editionsListView;
    private List<Edition> editionsList;
    private RelativeLayout emptyLayout;

    public EditionsListFragment() {

    }

    public static EditionsListFragment newInstance() {
        EditionsListFragment fragment = new EditionsListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editions_list, container, false);
        MainActivity.mainActivity.setTitle("Scelta Girone");
        loader = (ProgressBar) view.findViewById(R.id.editionsListFragmentLoader);
        editionsListView = (ListView) view.findViewById(R.id.editionsListFragmentListView);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.editionsFragmentEmptySection);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The register call is not guarded. It relies on onStop unregistering before the next
        // onStart, since EventBus rejects a second registration of the same object.
        EventBus.getDefault().register(this);

        // The fetch comes after registration, so the fragment already listens when the editions
        // result event is posted.
        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
        userNetworkManager.fetchEditions();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A tapped girone opens its standings.
     */
    protected void openEdition(Edition edition) {
        // Only the edition id is passed to the standings screen.
        PointStandingsFragment pointStandings = new PointStandingsFragment();
        pointStandings.idEdition = edition.getIdEdition();
        MainActivity.mainActivity.loadFragment(pointStandings, true);
    }

    @Subscribe
    public void onUserEditionsWereDownloadedEvent(UserEditionsWereDownloadedEvent event) {
        if (event.getSuccess()) {
            this.editionsList = event.getEditions();
            if (this.editionsList.size() > 0) {
                EditionsListAdapter editionsListAdapter = new EditionsListAdapter(MainActivity.mainActivity, this.editionsList);
                editionsListView.setAdapter(editionsListAdapter);
                // The listener reads the editionsList field at click time, so a tapped position
                // maps to the entry at the same index in the list given to the adapter.
                editionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openEdition(editionsList.get(position));
                    }
                });
                // Both branches set the visibility of every view, so a refetch that switches
                // between empty and non-empty leaves exactly one view showing.
                editionsListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                editionsListView.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
        } else {
            // A failed download replaces this screen with an error screen that keeps a reference
            // back here.
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
