/*
 * Shows one tab of the calendar: the match day number, the leg and the edition name. It requests
 * that day's competitions from OldAPINetworkManager and fills the list when a
 * FilteredCompetitionsWereFetchedEvent for its own date arrives. Every page instance subscribes to
 * the same event type, so each page ignores replies meant for other days by comparing dates. The
 * public fields must be set by the parent before the view is created.
 */
package com.jallevan.Quantofa.Fragments.Calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.CalendarListViewAdapter;
import com.jallevan.Quantofa.Events.Calendar.FilteredCompetitionsWereFetchedEvent;
import com.jallevan.Quantofa.Libraries.OldAPINetworkManager;
import com.jallevan.Quantofa.Models.Competition;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Calendar Page Fragment
 *
 */
public class CalendarPageFragment extends Fragment {
    public String date;
    public int day;
    public String type;
    public long idEdition;
    public String editionName;
    private ListView calendario;
    private OldAPINetworkManager apiNetworkManager;
    private List<Competition> competitions;

    public static CalendarPageFragment newInstance() {
        CalendarPageFragment fragment = new CalendarPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!EventBus.getDefault().isRegistered(this)) //Se non già instanziato lo faccio
            EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_calendar_page,container,false);

        TextView txtDay = (TextView) view.findViewById(R.id.fragmentCalendarPageDay);
        TextView txtEdition = (TextView) view.findViewById(R.id.fragmentCalendarPageEdition);

        // Any type other than "A" is labeled as a return-leg day.
        txtDay.setText(String.valueOf(day) + "° Giornata - " + (type.equals("A") ? "Andata" : "Ritorno"));
        txtEdition.setText(editionName);

        calendario = (ListView) view.findViewById(R.id.calendarFragmentListView);
        apiNetworkManager = new OldAPINetworkManager(MainActivity.mainActivity);
        // The reply is handled in onFilteredCompetitionsWereFetchedEvent, which may also receive
        // replies requested by other pages.
        apiNetworkManager.fetchCompetitionsByDateAndType(idEdition,day,type);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onFilteredCompetitionsWereFetchedEvent(FilteredCompetitionsWereFetchedEvent event) {
        if(event.getSuccess()) {
            //Controllo che mi restituisca l'array corretto
            String[] dateParts = date.split("/");
            // The date's three slash-separated parts are reversed and joined with dashes, so
            // "a/b/c" becomes "c-b-a", the form compared with the competitions' event date.
            String dateCheck = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
            // Only the first competition's date is checked. An empty list or a date for another
            // day leaves this page's list unchanged.
            if(!event.getCompetitions().isEmpty() && event.getCompetitions().get(0).getEventDate().equals(dateCheck)) {
                CalendarListViewAdapter listViewAdapter = new CalendarListViewAdapter(MainActivity.mainActivity, event.getCompetitions());
                calendario.setAdapter(listViewAdapter);
            }
        }
    }
}
