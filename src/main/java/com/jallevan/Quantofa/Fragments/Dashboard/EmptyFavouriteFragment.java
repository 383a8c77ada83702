/*
 * Placeholder header card shown when the favourite-teams answer holds no teams. Tapping either the
 * card's layout or its text replaces the current screen with FavouriteLeaguesFragment through
 * MainActivity.loadFragment.
 */
package com.jallevan.Quantofa.Fragments.Dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Fragments.FavouriteLeaguesFragment;
import com.jallevan.Quantofa.R;

public class EmptyFavouriteFragment extends Fragment {

    public static EmptyFavouriteFragment newInstance() {
        EmptyFavouriteFragment fragment = new EmptyFavouriteFragment();
        return fragment;
    }

    public EmptyFavouriteFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_favourite, container, false);

        RelativeLayout fragmentEmptyFavoriteLayout = (RelativeLayout) view.findViewById(R.id.fragmentEmptyFavoriteLayout);
        TextView fragmentEmptyFavoriteText = (TextView) view.findViewById(R.id.fragmentEmptyFavoriteText);

        // Both the whole layout and the text get a listener, so a tap on either one opens the
        // leagues screen.
        fragmentEmptyFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFavorite();
            }
        });

        fragmentEmptyFavoriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFavorite();
            }
        });

        return view;
    }

    /**
     * Shared by both click targets. It passes false to loadFragment, as the dashboard does for its
     * error screen.
     */
    private void showAddFavorite() {
        Fragment fragment = new FavouriteLeaguesFragment();
        MainActivity.mainActivity.loadFragment(fragment, false);
    }
}
