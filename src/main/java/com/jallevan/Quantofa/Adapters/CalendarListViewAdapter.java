/*
 * Fills a list view with one row per Competition, showing the local and visitor club names and
 * scores. Tapping a row posts a MatchWasSelectedEvent carrying that competition's id on the
 * default EventBus, so this adapter never opens anything itself and leaves that to whatever
 * subscribes. Rows are recycled with a ViewHolder kept in each view's tag. The list passed to the
 * constructor is kept as the same reference, so getCount and getView always read its current
 * contents.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallevan.Quantofa.Events.Match.MatchWasSelectedEvent;
import com.jallevan.Quantofa.Models.Competition;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CalendarListViewAdapter extends BaseAdapter {

    /**
     * getCount calls size() on this with no null check, so the constructor must not receive a null
     * list.
     */
    private List<Competition> competitions;
    LayoutInflater layoutInflater;

    public CalendarListViewAdapter(Context c, List<Competition> matchs) {
        layoutInflater = LayoutInflater.from(c);
        this.competitions = matchs;
    }

    @Override
    public int getCount() {
        return competitions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Competition; code that wants the model must index
        // competitions directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CalendarListViewAdapter.ViewHolder holder;
        if(view==null){
            view = layoutInflater.inflate(R.layout.calendar_object, null);
            holder = new ViewHolder();
            // Storing the holder as the tag lets the else branch get it back when the list hands
            // in a recycled row.
            view.setTag(holder);
        }else{
            holder = (CalendarListViewAdapter.ViewHolder) view.getTag();
        }

        // These lookups run on every bind, not only when the row is inflated, so the holder is
        // refilled each time.
        holder.txtLocalTeamName = (TextView) view.findViewById(R.id.calendarObjectLocalTeamName);
        holder.txtLocalTeamScore = (TextView) view.findViewById(R.id.calendarObjectLocalTeamScore);
        holder.txtVisitorTeamName = (TextView) view.findViewById(R.id.calendarObjectVisitorTeamName);
        holder.txtVisitorTeamScore = (TextView) view.findViewById(R.id.calendarObjectVisitorTeamScore);

        holder.txtLocalTeamName.setText(competitions.get(position).getLocalClub());
        // Scores go through String.valueOf because setText with a bare int would treat it as a
        // string resource id.
        holder.txtLocalTeamScore.setText(String.valueOf(competitions.get(position).getLocalScore()));
        holder.txtVisitorTeamName.setText(competitions.get(position).getVisitorClub());
        holder.txtVisitorTeamScore.setText(String.valueOf(competitions.get(position).getVisitorScore()));

        RelativeLayout calendarItem = (RelativeLayout) view.findViewById(R.id.calendarObjectItem);

        // The listener is replaced on each bind, so a recycled row posts the id for the position
        // it shows now, not for the position it was first inflated for.
        calendarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The competition is read when the click happens, so the position must still be
                // within the list at that moment.
                EventBus.getDefault().post(new MatchWasSelectedEvent(competitions.get(position).getId()));
            }
        });

        return view;
    }

    class ViewHolder {

        TextView txtLocalTeamName;
        TextView txtLocalTeamScore;
        TextView txtVisitorTeamName;
        TextView txtVisitorTeamScore;
    }
}
