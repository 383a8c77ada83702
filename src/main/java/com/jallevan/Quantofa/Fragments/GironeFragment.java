package com.jallevan.Quantofa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.GironiListViewAdapter;
import com.jallevan.Quantofa.Events.Calendar.CompetitionsWereFetchedEvent;
import com.jallevan.Quantofa.Events.ToggleLoaderEvent;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.OldAPINetworkManager;
import com.jallevan.Quantofa.Models.Competition;
import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One page of ChampionshipsFragment: the results of one girone. A tap on a result downloads its
 * match, which ChampionshipsFragment then opens.
 */
public class GironeFragment extends Fragment {
    public Edition edition;
    private ListView resultsListView;
    private List<Competition> competitions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_girone, container, false);

        TextView txtEdition = (TextView) view.findViewById(R.id.gironeFragmentEdition);
        txtEdition.setText(edition.getFullName());

        resultsListView = (ListView) view.findViewById(R.id.gironeFragmentListView);
        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new ToggleLoaderEvent(true));
                new MatchNetworkManager(MainActivity.mainActivity).fetchMatch(competitions.get(position).getId());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        new OldAPINetworkManager(MainActivity.mainActivity).getCompetitions(edition.getIdEdition());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onCompetitionsWereFetchedEvent(CompetitionsWereFetchedEvent event) {
        // Every page of the pager receives every page's reply: a list is kept only by the page of
        // its edition. The adapter hides the parent's loader as it draws the rows; a failed or
        // empty reply hides it here.
        if (!event.getSuccess() || event.getCompetitions().isEmpty()) {
            EventBus.getDefault().post(new ToggleLoaderEvent(false));
        } else if (event.getCompetitions().get(0).getIdEdition() == edition.getIdEdition()) {
            competitions = event.getCompetitions();
            resultsListView.setAdapter(new GironiListViewAdapter(MainActivity.mainActivity, competitions));
        }
    }
}
