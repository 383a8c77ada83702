/*
 * Turns a list of editions into edition_object rows that show each one's full name, reusing
 * recycled rows through a ViewHolder stored as the view's tag.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallevan.Quantofa.Models.Edition;
import com.jallevan.Quantofa.R;

import java.util.List;

/**
 * One row per edition (girone), showing its full name. Rows set no click listener, so taps reach
 * the ListView's OnItemClickListener set by the fragment.
 */
public class EditionsListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * The list is held by reference, so changes the caller makes show up only after
     * notifyDataSetChanged.
     */
    private List<Edition> editions;

    public EditionsListAdapter(Context context, List<Edition> editions) {
        layoutInflater = LayoutInflater.from(context);
        this.editions = editions;
    }

    @Override
    public int getCount() {
        return editions.size();
    }

    @Override
    public Object getItem(int position) {
        return editions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an edition when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflating and finding the child views happens only for a new row; a recycled row gets
        // its holder back from the tag, so only the text is rebound.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.edition_object, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtEditionObjectName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(editions.get(position).getFullName());

        return convertView;
    }

    class ViewHolder {

        TextView name;
    }
}
