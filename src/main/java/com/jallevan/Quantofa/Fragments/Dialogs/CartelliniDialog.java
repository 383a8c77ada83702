/*
 * Lets the user pick a card action, yellow or red, and posts it on the default EventBus with the
 * card colour attached. onCreateDialog registers on the bus, starts the download for
 * ammonizioneCategoryID, and wires the yellow and red radio buttons. When the colour really
 * changes, each button hides the list and submit button, shows the loader and downloads its own
 * category. Results arrive through CommentActionsWereDownloadedEvent, which refills the list or
 * closes the dialog on failure, and RadioSelectionEvent sets the chosen row. Submit sends the
 * chosen action with a CommentMeta whose card type is currentlySelected.
 */
package com.jallevan.Quantofa.Fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.CommentChoicesAdapter;
import com.jallevan.Quantofa.Events.Comment.CommentActionsWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Comment.CommentChoiceEvent;
import com.jallevan.Quantofa.Events.Comment.RadioSelectionEvent;
import com.jallevan.Quantofa.Interfaces.Settings;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Models.CommentAction;
import com.jallevan.Quantofa.Models.CommentMeta;
import com.jallevan.Quantofa.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CartelliniDialog extends DialogFragment {

    /**
     * Kept as a field so both radio listeners reuse the instance made in onCreateDialog.
     */
    private MatchNetworkManager matchNetworkManager;
    /**
     * Set once to the yellow category for the first download; later downloads pass their category
     * directly and leave this unchanged.
     */
    private int categoryID;
    private ListView listView;
    private CommentChoicesAdapter adapter;
    private ProgressBar loader;
    private List<CommentAction> actions;
    private AppCompatButton submitButton;
    private int currentPosition;
    /**
     * Starts at 0 to match the first download, which is the yellow list.
     */
    private int currentlySelected = 0;

    // this = 0 => gialli
    // this = 1 => rossi

    public static CartelliniDialog newInstance() {
        CartelliniDialog fragment = new CartelliniDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.cartellini_dialog, null);

        // EventBus throws on a second register of the same object, so a repeated onCreateDialog
        // must skip it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        categoryID = Settings.ammonizioneCategoryID;
        matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
        // Starts loading the yellow list at once. The setChecked(true) near the end does not fetch
        // it again, because currentlySelected is already 0.
        matchNetworkManager.fetchActions(categoryID);

        ImageView imgCards = (ImageView) view.findViewById(R.id.commentDialogImage);
        Glide.with(MainActivity.mainActivity).load(R.drawable.comment_cartellino).fitCenter().centerCrop().into(imgCards);

        final RadioButton yellowCard = (RadioButton) view.findViewById(R.id.commentDialogYellowCard);
        final RadioButton redCard = (RadioButton) view.findViewById(R.id.commentDialogRedCard);
        final SegmentedGroup cardsGroup = (SegmentedGroup) view.findViewById(R.id.commentDialogCardsSegment);

        loader = (ProgressBar) view.findViewById(R.id.commentDialogLoader);
        listView = (ListView) view.findViewById(R.id.commentDialogCaptionListView);
        submitButton = (AppCompatButton) view.findViewById(R.id.btnSubmitComment);

        yellowCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Inside the segmented group, checking red also unchecks yellow, which reaches
                // this listener with isChecked false and is ignored.
                if (isChecked){

                    cardsGroup.setTintColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.yellow));
                    buttonView.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.custom_red));
                    redCard.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.custom_red));

                    // Only a real change of colour refetches. Checking yellow after red (1) sets 0
                    // and downloads the yellow list; checking it while already 0 only redoes the
                    // colours.
                    if (currentlySelected != 0){

                        currentlySelected = 0;

                        listView.setVisibility(View.GONE);
                        // No action of the other colour can be sent while this list loads.
                        submitButton.setVisibility(View.GONE);
                        loader.setVisibility(View.VISIBLE);

                        matchNetworkManager.fetchActions(Settings.ammonizioneCategoryID);

                    }

                }

            }
        });

        redCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    // Only the group tint changes here; the text colours set in the yellow branch
                    // stay as they are.
                    cardsGroup.setTintColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.custom_red));

                    // Coming from yellow (0), this sets 1 and downloads espulsioneCategoryID. The
                    // list and submit button reappear only when that download's event arrives.
                    if (currentlySelected != 1){

                        currentlySelected = 1;

                        listView.setVisibility(View.GONE);
                        // No action of the other colour can be sent while this list loads.
                        submitButton.setVisibility(View.GONE);
                        loader.setVisibility(View.VISIBLE);

                        matchNetworkManager.fetchActions(Settings.espulsioneCategoryID);

                    }

                }

            }
        });

        try {
            AppCompatButton btnCloseDialog = (AppCompatButton) view.findViewById(R.id.freeCommentDialogInfoClose);
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommentMeta commentMeta = new CommentMeta();
                    // The card type is the colour chosen when submit is pressed; since submit is
                    // hidden while a list loads, it matches the list on screen.
                    commentMeta.setCardType(currentlySelected);

                    EventBus.getDefault().post(new CommentChoiceEvent(actions.get(currentPosition), commentMeta));
                    dismiss();
                }
            });

        }catch (Exception ex){

        }

        // Checking yellow here runs its listener only if the layout did not already check it.
        // Either way no download starts, since currentlySelected is 0.
        yellowCard.setChecked(true);

        builder.setView(view);

        return builder.create();

    }

    /**
     * Pairs with the register in onCreateDialog, which runs once: a dialog sent to the background
     * and back still gets its downloads.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onCommentActionsWereDownloadedEvent(CommentActionsWereDownloadedEvent event){

        if (event.getSuccess()){

            // Every download, yellow or red, goes through here: the new list replaces the old one
            // and the selection returns to row 0.
            actions = event.getActions();
            adapter = new CommentChoicesAdapter(MainActivity.mainActivity, 1, 1, actions);
            listView.setSelection(0);

            listView.setAdapter(adapter);
            loader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            currentPosition = 0;

        }else{

            // On failure the whole dialog closes, even when only a colour switch failed.
            dismiss();
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();

        }

    }

    @Subscribe
    public void onRadioSelectionEvent(RadioSelectionEvent event){
        // Any RadioSelectionEvent moves the chosen row, whatever list posted it.
        currentPosition = event.getPosition();
    }
}
