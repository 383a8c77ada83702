/*
 * Shows CommentAction names as a single-choice list, with a radio button and a caption in each
 * row. selectedPosition holds the one checked row. Clicking either the button or the caption
 * stores that row's position, posts a RadioSelectionEvent with it on the default EventBus, and
 * calls notifyDataSetChanged. Every visible row then redraws, so only the newly chosen row stays
 * checked. Rows are inflated through MainActivity.mainActivity, so that static must be set before
 * the list is drawn.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Comment.RadioSelectionEvent;
import com.jallevan.Quantofa.Models.CommentAction;
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentChoicesAdapter extends ArrayAdapter {

    private List<CommentAction> actions;
    /**
     * Starts at 0, so the first option shows as checked before any click.
     */
    int selectedPosition = 0;

    public CommentChoicesAdapter(Context context, int resource, int textViewResourceId,
                                 List<CommentAction> actions){
        super(context, resource, textViewResourceId, actions);
        this.actions=actions;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View view = convertView;
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) MainActivity.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.comment_dialog_option, null);
        }

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.commentDialogOption);
        TextView caption = (TextView) view.findViewById(R.id.commentDialogCaption);

        // The checked state is set on every bind because recycled rows would otherwise keep the
        // state of the row they last showed.
        radioButton.setChecked(position==selectedPosition);
        // The position is stored as a tag on both views so the click handlers can read which row
        // was tapped; for example, tapping the third caption sets selectedPosition to 2.
        radioButton.setTag(position);
        caption.setText(actions.get(position).getName());
        caption.setTag(position);

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                EventBus.getDefault().post(new RadioSelectionEvent(selectedPosition));
                // Redrawing unchecks the previously selected button, because no group links the
                // radio buttons across rows.
                notifyDataSetChanged();
            }
        });

        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                EventBus.getDefault().post(new RadioSelectionEvent(selectedPosition));
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
