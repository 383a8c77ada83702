/*
 * Lists Team entries in a list view, with each row showing the team's name and its league. Rows
 * are recycled with a ViewHolder kept in the view's tag, but the views are looked up again and
 * both listeners are replaced on every bind, so a reused row always acts for the position it
 * currently shows. The adapter keeps the list reference it was given and reads it on each call, so
 * changes made to that same list appear once notifyDataSetChanged runs.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Favorites.FavoriteTeamDeletionWasRequestedEvent;
import com.jallevan.Quantofa.Fragments.ChampionshipsFragment;
import com.jallevan.Quantofa.Models.Team;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists favourite teams by name and league. Remove posts a deletion event; tapping the row opens
 * ChampionshipsFragment for the team's edition (not in the wizard).
 */
public class FavouriteLeagueAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * May be null; getCount then reports zero rows, so getView is not asked for any position.
     */
    private List<Team> teamsList;

    public FavouriteLeagueAdapter(Context context, List<Team> teams){
        layoutInflater = LayoutInflater.from(context);
        this.teamsList = teams;
    }

    @Override
    public int getCount() {
        int size = 0;

        if(null != teamsList) {
            size = teamsList.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Team; callers must index teamsList to get the
        // model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged(){
        // Only forwards to BaseAdapter, so the behaviour is the same as not overriding it.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if(view == null){
            view = layoutInflater.inflate(R.layout.favourite_league_object, null);
            holder = new ViewHolder();
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.objectLayout = (LinearLayout) view.findViewById(R.id.objectLayout);
        holder.leagueName = (TextView) view.findViewById(R.id.txtFavouriteLeagueName);
        holder.leagueDescription = (TextView) view.findViewById(R.id.txtFavouriteLeagueDescription);
        holder.removeButton = (ImageButton) view.findViewById(R.id.btnFavouriteLeagueRemove);

        // The league text fills the second line of the row under the team name.
        holder.leagueName.setText(teamsList.get(position).getName());
        holder.leagueDescription.setText(teamsList.get(position).getLeague());

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the row's position, not the team, so it names the right team
                // only while the list order matches what was last drawn.
                EventBus.getDefault().post(new FavoriteTeamDeletionWasRequestedEvent(position));
            }
        });

        holder.objectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates so the team is read from the list at click time, not captured at bind
                // time.
                handleClick(position);
            }
        });

        return view;
    }

    /**
     * The team is read at click time, so the position must still be in range of the current list.
     * In the wizard MainActivity has already finished, so there a tap opens nothing.
     */
    private void handleClick(int position) {
        if (MainActivity.mainActivity.isFinishing())
            return;
        ChampionshipsFragment championshipsFragment = new ChampionshipsFragment();
        // The edition id is set on the fragment before it is handed to loadFragment, so it is
        // already in place when the fragment is shown.
        championshipsFragment.idEdition = teamsList.get(position).getIdEdition();
        MainActivity.mainActivity.loadFragment(championshipsFragment, true);
    }

    class ViewHolder{

        LinearLayout objectLayout;
        TextView leagueName;
        TextView leagueDescription;
        ImageButton removeButton;
    }

}
