package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallevan.Quantofa.R;

/**
 * A single, disabled row telling the user there are no favourite teams yet and how to add one.
 */
public class EmptySectionAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    public EmptySectionAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The message is static text in the layout, so a recycled row is returned as it is.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.empty_section_object, parent, false);
        }

        return convertView;
    }
}
