package com.jallevan.Quantofa.Fragments.ComingSoon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Static "Prossimamente" page for the drawer entries that are not available yet. The title is the
 * drawer entry's name, set by MainActivity, so this fragment leaves it alone.
 */
public class ComingSoonFragment extends Fragment {

    private Tracker mTracker;

    public ComingSoonFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coming_soon, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.setScreenName("Prossimamente");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
