/*
 * Fills a league table in which each row shows a Ranking's rank, team name, points, games played,
 * won, drawn and lost, and goals scored and conceded. getView reuses rows through a ViewHolder
 * stored as the view tag, sets every field from the Ranking at that position, and shades alternate
 * rows. Row colours are resolved through the static MainActivity.mainActivity context, so that
 * reference must be set before the list is drawn.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Models.Ranking;
import com.jallevan.Quantofa.R;

import java.util.List;

public class PointStandingsAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference, and its order is the table order, because the rank
     * shown comes from the position rather than from the Ranking.
     */
    List<Ranking> rankings;

    public PointStandingsAdapter(Context context, List<Ranking> rankings) {

        this.layoutInflater = LayoutInflater.from(context);
        this.rankings = rankings;
    }

    @Override
    public int getCount() {

        return rankings.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the Ranking.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.point_standings_object, null);
            holder = new ViewHolder();
            // The row's root layout is captured only when the row is inflated, and it is reused
            // for the background colour on every later bind.
            holder.layout = convertView.findViewById(R.id.pointStandingsObject);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.txtPositionRank = convertView.findViewById(R.id.txtPositionRank);
        holder.txtClub = convertView.findViewById(R.id.txtClub);
        holder.txtPoints = convertView.findViewById(R.id.txtPoints);
        holder.txtGamesPlayed = convertView.findViewById(R.id.txtGamesPlayed);
        holder.txtGamesWon = convertView.findViewById(R.id.txtGamesWon);
        holder.txtGamesDraw = convertView.findViewById(R.id.txtGamesDraw);
        holder.txtGamesLost = convertView.findViewById(R.id.txtGamesLost);
        holder.txtScoredGoals = convertView.findViewById(R.id.txtScoredGoals);
        holder.txtConcededGoals = convertView.findViewById(R.id.txtConcededGoals);

        // The rank is the position plus one, so position 0 shows 1. String.valueOf is needed
        // because setText with a bare int would be read as a string resource id.
        holder.txtPositionRank.setText((String.valueOf(position + 1)));
        holder.txtClub.setText((rankings.get(position).getTeamName()));
        holder.txtPoints.setText((String.valueOf(rankings.get(position).getPoints())));
        holder.txtGamesPlayed.setText((String.valueOf(rankings.get(position).getGamesPlayed())));
        holder.txtGamesWon.setText((String.valueOf(rankings.get(position).getGamesWon())));
        holder.txtGamesDraw.setText((String.valueOf(rankings.get(position).getGamesDraw())));
        holder.txtGamesLost.setText((String.valueOf(rankings.get(position).getGamesLost())));
        holder.txtScoredGoals.setText((String.valueOf(rankings.get(position).getGoalsScored())));
        holder.txtConcededGoals.setText((String.valueOf(rankings.get(position).getGoalsAgainst())));

        // Odd positions get splashGrey and even ones white, so the rows ranked 2 and 4 are grey.
        // Both branches set a colour because a recycled row keeps the colour of the row it showed
        // before.
        if (position % 2 == 1) {

            holder.layout.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey));

        } else {

            holder.layout.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.white));

        }

        return convertView;
    }

    class ViewHolder {

        RelativeLayout layout;

        TextView txtPositionRank;
        TextView txtClub;
        TextView txtPoints;
        TextView txtGamesPlayed;
        TextView txtGamesWon;
        TextView txtGamesDraw;
        TextView txtGamesLost;
        TextView txtScoredGoals;
        TextView txtConcededGoals;

    }
}
