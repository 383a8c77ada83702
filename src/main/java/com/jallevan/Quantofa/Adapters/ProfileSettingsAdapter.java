/*
 * Fills a list of settings rows from three parallel arrays, headers, captions and editable flags,
 * all read at the same index. Rows are recycled through a holder stored in each view's tag, and
 * the last row is drawn in red.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.Quantofa.R;
import com.mikepenz.materialize.color.Material;

public class ProfileSettingsAdapter extends BaseAdapter {

    // Declare Variables
    protected LayoutInflater layoutInflater;
    protected String[] headers;
    protected String[] captions;
    /**
     * headers sets the row count, so captions and editables need at least as many entries, or
     * getView fails with an index error.
     */
    protected Boolean[] editables;

    public ProfileSettingsAdapter(Context context,  String[] headers, String[] captions, Boolean[] editable) {
        layoutInflater = LayoutInflater.from(context);
        this.headers = headers;
        this.captions = captions;
        this.editables = editable;
    }

    @Override
    public int getCount() {
        return headers.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the index, since the rows carry no other object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            // The row is inflated with a null parent, so the layout params of its root in the XML
            // are not applied.
            view = this.layoutInflater.inflate(R.layout.settings_object, null);

            // Initialize the ViewHolder and get the needed fields
            holder = new ViewHolder();
            holder.txtSettingsObjectHeader = (TextView) view.findViewById(R.id.txtSettingsObjectHeader);
            holder.txtSettingsObjectCaption = (TextView) view.findViewById(R.id.txtSettingsObjectCaption);
            holder.settingsObjectEditImage = (ImageView) view.findViewById(R.id.settingsObjectEditImage);

            // Setta il tag dell'oggetto
            view.setTag(holder);
        } else {
            // A recycled row brings back the holder stored in its tag, which skips the id lookups.
            holder = (ViewHolder) view.getTag();

        }

        holder.txtSettingsObjectHeader.setText(headers[position]);
        holder.txtSettingsObjectCaption.setText(captions[position]);
        // Visibility is set both ways on every call, because a recycled row may have shown the
        // edit icon before.
        holder.settingsObjectEditImage.setVisibility((editables[position])?
                View.VISIBLE : View.GONE);

        // L'ultima voce viene evidenziata in rosso
        if (position == headers.length - 1) {
            // Only the last index gets red text; with five headers, that is row 4.
            holder.txtSettingsObjectHeader.setTextColor(Material.Red._800.getAsColor());
            holder.txtSettingsObjectCaption.setTextColor(Material.Red._700.getAsColor());
        }

        return view;
    }

    /**
     * Caches the three child views of settings_object so that getView can reuse them.
     */
    class ViewHolder {
        TextView txtSettingsObjectHeader, txtSettingsObjectCaption;
        ImageView settingsObjectEditImage;
    }
}
