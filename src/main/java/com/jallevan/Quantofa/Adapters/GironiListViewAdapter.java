/*
 * Binds a list of Competition matches to Android list rows, each row showing the local and visitor
 * club names with their scores. getView reuses row views through a ViewHolder kept in the view's
 * tag and fills the four text fields from the Competition at that position. It also posts a
 * ToggleLoaderEvent(false) on the default EventBus each time a row is bound.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallevan.Quantofa.Events.ToggleLoaderEvent;
import com.jallevan.Quantofa.Models.Competition;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GironiListViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getView see whatever it
     * holds at call time.
     */
    private List<Competition> competitions;

    public GironiListViewAdapter(Context context, List<Competition> mainCompetitions) {

        layoutInflater = LayoutInflater.from(context);
        this.competitions = mainCompetitions;
    }

    @Override
    public int getCount() {

        return competitions.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the Competition, so getItem yields an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;


        // A null convertView means no recycled row is available, so a fresh one is inflated and
        // tagged with an empty holder.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.girone_object, null);
            holder = new ViewHolder();

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up on every bind, recycled or not, so the holder's fields always
        // point at this row's views.
        holder.txtLocalTeamName = (TextView) convertView.findViewById(R.id.gironeObjectLocalTeamName);
        holder.txtLocalTeamScore = (TextView) convertView.findViewById(R.id.gironeObjectLocalTeamScore);
        holder.txtVisitorTeamName = (TextView) convertView.findViewById(R.id.gironeObjectVisitorTeamName);
        holder.txtVisitorTeamScore = (TextView) convertView.findViewById(R.id.gironeObjectVisitorTeamScore);

        holder.txtLocalTeamName.setText(competitions.get(position).getLocalClub());
        holder.txtLocalTeamScore.setText(String.valueOf(competitions.get(position).getLocalScore()));
        holder.txtVisitorTeamName.setText(competitions.get(position).getVisitorClub());
        holder.txtVisitorTeamScore.setText(String.valueOf(competitions.get(position).getVisitorScore()));

        // Stop loader animation

        EventBus.getDefault().post(new ToggleLoaderEvent(false));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    class ViewHolder {

        TextView txtLocalTeamName;
        TextView txtLocalTeamScore;
        TextView txtVisitorTeamName;
        TextView txtVisitorTeamScore;
    }
}
