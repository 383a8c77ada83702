/*
 * Turns a list of teams into favourite_leagues_dialog_object rows, each showing the team's name
 * and league, and reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallevan.Quantofa.Models.Team;
import com.jallevan.Quantofa.R;

import java.util.List;

/**
 * Team search results in the "add favourite" dialog: one row per team, name and league. Rows set no
 * click listener, so taps reach the ListView's OnItemClickListener set by the caller.
 */
public class FavouriteLeaguesDialogAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The list is held by reference, so refreshed search results show up only after
     * notifyDataSetChanged, or with a new adapter.
     */
    private List<Team> teams;

    public FavouriteLeaguesDialogAdapter(Context context, List<Team> teams) {
        layoutInflater = LayoutInflater.from(context);
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so the caller gets the tapped team back with
        // getItem(position).
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a new row is inflated and has its two TextViews looked up, while a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.favourite_leagues_dialog_object, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtFavouriteLeaguesDialogObjectName);
            holder.league = (TextView) convertView.findViewById(R.id.txtFavouriteLeaguesDialogObjectLeague);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind, so a recycled row never keeps the previous team's name
        // or league.
        holder.name.setText(teams.get(position).getName());
        holder.league.setText(teams.get(position).getLeague());

        return convertView;
    }

    class ViewHolder {

        TextView name;
        TextView league;
    }
}
