package com.jallevan.Quantofa.Fragments.Calendar;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Fragments.EditionsListFragment;
import com.jallevan.Quantofa.Models.Edition;

/**
 * The user's gironi, as in EditionsListFragment, where a row opens the girone's calendar.
 */
public class CalendarEditionsListFragment extends EditionsListFragment {

    @Override
    protected void openEdition(Edition edition) {
        CalendarFragment calendar = new CalendarFragment();
        calendar.edition = edition;
        MainActivity.mainActivity.loadFragment(calendar, true);
    }
}
