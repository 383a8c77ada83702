/*
 * Shows an error screen whose green retry button either reloads a fragment chosen by the caller or
 * restarts the main activity. The tracker is fetched in onCreate and used in onStart, which the
 * fragment lifecycle runs later, so the field is set by then. The title, the click handler and all
 * other UI work go through the static MainActivity.mainActivity reference.
 */
package com.jallevan.Quantofa.Fragments.Error;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialize.color.Material;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ErrorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ErrorFragment extends Fragment
{
    /**
     * Public and null by default. Whoever shows this fragment may assign it before the user taps
     * retry. If it is left null, retry restarts the activity instead.
     */
    public Fragment previousFragment = null;

    // Google Analytics
    private Tracker mTracker;

    // Inizializza Fragment
    public static ErrorFragment newInstance()
    {
        ErrorFragment fragment = new ErrorFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay even
     * though it is empty.
     */
    public ErrorFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Google Analytics
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_error, container, false);

        MainActivity.mainActivity.setTitle("Errore");

        AppCompatButton btnRetry = (AppCompatButton) view.findViewById(R.id.errorFragmentRetryButton);

        // A single empty state set matches every view state, so the button keeps the green tint
        // whether it is pressed, focused or disabled.
        ColorStateList myList = new ColorStateList(new int[][]{new int[]{}}, new int[] { Material.Green._600.getAsColor() });
        btnRetry.setSupportBackgroundTintList(myList);


        btnRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is read at click time, not when the view is built, so a value assigned
                // after onCreateView still takes effect.
                if(previousFragment != null)
                {
                    MainActivity.mainActivity.loadFragment(previousFragment, false);
                }
                else
                {
                    // With nothing to return to, the activity is replaced by a fresh MainActivity:
                    // the new one is started, then the current one is finished.
                    Intent intent = new Intent(MainActivity.mainActivity, MainActivity.class);
                    startActivity(intent);
                    MainActivity.mainActivity.finish();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mTracker.setScreenName("Pagina Errore");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
