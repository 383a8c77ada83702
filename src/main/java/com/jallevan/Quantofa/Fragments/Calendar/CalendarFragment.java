/*
 * Shows the calendar of one edition as swipeable tabs, one per match day, and opens a match when
 * one is chosen. Creating the view asks OldAPINetworkManager for the match days. When a
 * MatchDatesWereFetchedEvent arrives on the EventBus, one CalendarPageFragment is built per day,
 * first-leg days before return-leg days, and the pager starts on the tab whose date equals the
 * current date. Selecting a match starts a download through MatchNetworkManager, and a successful
 * download is shown in a MatchFragment. Any failed fetch replaces the screen with an
 * ErrorFragment. The public edition field must be set before the view is created.
 */
package com.jallevan.Quantofa.Fragments.Calendar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.CalendarPageAdapter;
import com.jallevan.Quantofa.Events.Calendar.MatchDatesWereFetchedEvent;
import com.jallevan.Quantofa.Events.Match.MatchWasDownloadedEvent;
import com.jallevan.Quantofa.Events.Match.MatchWasSelectedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.Fragments.PointStandingsFragment;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.OldAPINetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.Models.MatchDate;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Calendar Fragment
 *
 */
public class CalendarFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar loader;
    public Edition edition;
    private OldAPINetworkManager apiNetworkManager;
    /**
     * First-leg and return-leg match days taken from the last successful dates event.
     */
    private List<MatchDate> firstMatchDates, returnMatchDates;
    /**
     * Current day's date from the same event, compared as plain text with each match day's date.
     */
    private String currentDate;
    /**
     * Pages in tab order: all first-leg pages, then all return-leg pages.
     */
    private List<Fragment> calendar;
    private AdView mAdView;
    private Tracker mTracker;

    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here as well as in onStart puts the subscriber in place before the
        // match-days request below is sent.
        if(!EventBus.getDefault().isRegistered(this)) //Se non già instanziato lo faccio
            EventBus.getDefault().register(this);


        apiNetworkManager = new OldAPINetworkManager(MainActivity.mainActivity);
        // Needs edition to be non-null; the reply is handled in onMatchDatesWereFetchedEvent.
        apiNetworkManager.getMatchDays(edition.getIdEdition()); //Ottengo l'elenco delle date da inserire nelle tab
        final View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        mAdView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        loader = (ProgressBar) view.findViewById(R.id.calendarFragmentLoader);

        viewPager = (ViewPager) view.findViewById(R.id.calendarFragmentPager);
        tabLayout = (TabLayout) view.findViewById(R.id.calendarFragmentTabLayout);

        // Without this, onCreateOptionsMenu is not called and the standings entry is never added.
        setHasOptionsMenu(true);
        MainActivity.mainActivity.setTitle("Calendario");

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.point_standings_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.gironiMenuChampionship:
                PointStandingsFragment ranking = new PointStandingsFragment();
                // The standings screen is opened for the same edition as this calendar.
                ranking.idEdition = edition.getIdEdition();
                MainActivity.mainActivity.loadFragment(ranking,true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Calendario");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if(!EventBus.getDefault().isRegistered(this)) //Se non già instanziato lo faccio
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // While stopped, this fragment receives no events; onStart registers it again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMatchDatesWereFetchedEvent(MatchDatesWereFetchedEvent event) {
        if(event.getSuccess()) {
            firstMatchDates = event.getFirstMatchDates(); //Le date del girone di andata
            returnMatchDates = event.getReturnMatchDates();
            currentDate = event.getCurrentDate();
            // Stays 0 when no date matches, and the last match wins if several do. Return-leg
            // indexes are offset by the first-leg count: with 19 first-leg days, a match at return
            // index 2 selects tab 21.
            int indexPager = 0; //Posizione della tab da visualizzare

            calendar = new ArrayList<>();

            for(int i=0; i<firstMatchDates.size(); i++) {
                CalendarPageFragment page = new CalendarPageFragment();
                page.idEdition = edition.getIdEdition();
                page.editionName = edition.getFullName();
                page.day = firstMatchDates.get(i).getNumber();
                page.date = firstMatchDates.get(i).getDate();
                page.type = "A";
                calendar.add(page);

                if(currentDate.equals(firstMatchDates.get(i).getDate()))
                    indexPager = i;
            }

            for(int i=0; i<returnMatchDates.size(); i++) {
                CalendarPageFragment page = new CalendarPageFragment();
                page.idEdition = edition.getIdEdition();
                page.editionName = edition.getFullName();
                page.day = returnMatchDates.get(i).getNumber();
                page.date = returnMatchDates.get(i).getDate();
                page.type = "R";
                calendar.add(page);

                if(currentDate.equals(returnMatchDates.get(i).getDate()))
                    indexPager = i + firstMatchDates.size();
            }

            // Dates are combined in the same order as the pages in calendar, so the two lists line
            // up by position.
            List<MatchDate> allMatchDates = new ArrayList<>();
            allMatchDates.addAll(firstMatchDates);
            allMatchDates.addAll(returnMatchDates);


            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            CalendarPageAdapter pageAdapter = new CalendarPageAdapter(getChildFragmentManager(), calendar,allMatchDates);
            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(indexPager, true); //Indica la posizione dalla quale partire


            // A failure while linking the tabs to the pager is only logged, so the loader below is
            // still hidden.
            try {
                tabLayout.setupWithViewPager(viewPager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loader.setVisibility(View.GONE);
        } else {
            //Nel caso ci sia un errore carico la schermata di errore
            ErrorFragment error = new ErrorFragment();
            MainActivity.mainActivity.loadFragment(error,false);
        }
    }

    @Subscribe
    public void onMatchWasSelectedEvent(MatchWasSelectedEvent event) {
        // This only starts the download; the match is displayed later, in
        // onMatchWasDownloadedEvent.
        MatchNetworkManager matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
        matchNetworkManager.fetchMatch(event.getMatchID());
    }

    @Subscribe
    public void onMatchWasDownloadedEvent(MatchWasDownloadedEvent event) {
        // On success, the downloaded match is handed to the MatchFragment through its public field
        // before the fragment is loaded.
        if(event.getSuccess()) {
            MatchFragment match = new MatchFragment();
            match.match = event.getMatch();
            MainActivity.mainActivity.loadFragment(match,true);
        } else {
            //Nel caso ci sia un errore carico la schermata di errore
            ErrorFragment error = new ErrorFragment();
            MainActivity.mainActivity.loadFragment(error,false);
        }
    }

}
