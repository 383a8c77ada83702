/*
 * One header card for a favourite team. DashboardFragment sets the public feed field before adding
 * the card to the pager, and onCreateView fills in team names, scores, both rankings, match day
 * and date from it. Missing match data shows "?" and missing rankings show "0". The feed is saved
 * to and restored from instance state, so a card that the system rebuilds keeps its data. Tapping
 * the match area opens a MatchFragment when the feed has a match.
 */
package com.jallevan.Quantofa.Fragments.Dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.Models.TeamFeed;
import com.jallevan.Quantofa.R;

public class UserFavouriteFragment extends Fragment {
    /**
     * Must be set before onCreateView runs, either by the creator or from saved state, because the
     * view reads it directly.
     */
    public TeamFeed feed;

    /**
     * Leaves feed null, so callers assign it before the card is shown.
     */
    public static UserFavouriteFragment newInstance() {
        UserFavouriteFragment fragment = new UserFavouriteFragment();
        return fragment;
    }

    public UserFavouriteFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A card that the system rebuilds gets its team's feed back.
        if (savedInstanceState != null)
            feed = (TeamFeed) savedInstanceState.getSerializable("feed");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires TeamFeed to be Serializable, and the key matches the one read
        // back in onCreate.
        outState.putSerializable("feed", feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_favourite, container, false);

        RelativeLayout dashboardUserFavouriteMatchLayout = (RelativeLayout) view.findViewById(R.id.dashboardUserFavouriteMatchLayout);

        ImageView dashboardHeaderBackgroundImage = (ImageView) view.findViewById(R.id.dashboardUserFavouriteBackground);
        // Vintage mode replaces the background image with a plain colour fill.
        if(!Support.needsVintageMode())
            dashboardHeaderBackgroundImage.setImageResource(R.drawable.user_favourite_background);
        else
            dashboardHeaderBackgroundImage.setBackgroundColor(
                    ContextCompat.getColor(MainActivity.mainActivity, R.color.custom_red_pressed));

        TextView txtLocalTeamName = (TextView) view.findViewById(R.id.txtDashboardUserFavouriteLocalTeam);
        TextView txtVisitorTeamName = (TextView) view.findViewById(R.id.txtDashboardUserFavouriteVisitorTeam);
        // Team names, scores, match day and date all depend on getMatch(); without a match each of
        // them shows a placeholder.
        if(feed.getMatch() != null) {
            txtLocalTeamName.setText(feed.getMatch().getLocalTeamName());
            txtVisitorTeamName.setText(feed.getMatch().getVisitorTeamName());
        }
        else {
            txtLocalTeamName.setText("?");
            txtVisitorTeamName.setText("?");
        }

        TextView txtLocalTeamScore = (TextView) view.findViewById(R.id.txtDashboardUserFavouriteLocalScore);
        TextView txtVisitorTeamScore = (TextView) view.findViewById(R.id.txtDashboardUserFavouriteVisitorScore);
        if(feed.getMatch() != null) {
            txtLocalTeamScore.setText(String.valueOf(feed.getMatch().getLocalScore()));
            txtVisitorTeamScore.setText(String.valueOf(feed.getMatch().getVisitorScore()));
        }
        else {
            txtLocalTeamScore.setText("?");
            txtVisitorTeamScore.setText("?");
        }

        TextView txtLocalRankingPoints = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteLocalPoints);
        TextView txtLocalRankingPosition = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteLocalRank);
        // getRanking() fills the local side and getRankingOther() the visitor side. A missing
        // ranking shows 0 points at position 0.
        if(feed.getRanking() != null) {
            txtLocalRankingPoints.setText(String.valueOf(feed.getRanking().getPoints()));
            txtLocalRankingPosition.setText(String.valueOf(feed.getRanking().getPosition()));
        }
        else {
            txtLocalRankingPoints.setText("0");
            txtLocalRankingPosition.setText("0");
        }

        TextView txtVisitorRankingPoints = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteVisitorPoints);
        TextView txtVisitorRankingPosition = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteVisitorRank);
        if(feed.getRankingOther() != null) {
            txtVisitorRankingPoints.setText(String.valueOf(feed.getRankingOther().getPoints()));
            txtVisitorRankingPosition.setText(String.valueOf(feed.getRankingOther().getPosition()));
        }
        else {
            txtVisitorRankingPoints.setText("0");
            txtVisitorRankingPosition.setText("0");
        }

        TextView txtDay = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteTurn);
        TextView txtDate = (TextView) view.findViewById(R.id.txtdashboardUserFavouriteDate);
        if(feed.getMatch() != null) {
            // Example: match day 7 is shown as "7° giornata".
            txtDay.setText(String.valueOf(feed.getMatch().getMatchDay()) + "° giornata");
            txtDate.setText(feed.getMatch().getEventDate());
        }
        else {
            txtDay.setText("?");
            txtDate.setText("????-??-??");
        }

        // Only the match area is clickable; the rest of the card ignores taps.
        dashboardUserFavouriteMatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySingleMatch();
            }
        });


        return view;
    }

    public void displaySingleMatch() {
        // Without a match the tap does nothing. With one, the match screen is opened with true
        // passed to loadFragment, unlike the error and leagues screens, which pass false.
        if(feed.getMatch() != null) {
            MatchFragment matchFragment = new MatchFragment();
            matchFragment.match = feed.getMatch();

            MainActivity.mainActivity.loadFragment(matchFragment, true);
        }
    }
}
