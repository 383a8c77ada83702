/*
 * Lets the user pick one action for the category in categoryID and posts the pick on the default
 * EventBus. onCreateDialog registers this fragment on the bus, starts the download of that
 * category's actions through MatchNetworkManager, sets the caption and picture for the category,
 * and wires the close and submit buttons. The result comes back as a
 * CommentActionsWereDownloadedEvent, which either fills the list and shows the submit button or
 * closes the dialog with a toast. Each RadioSelectionEvent moves currentPosition, and submit posts
 * a CommentChoiceEvent with the action at that position and no meta, then closes.
 */
package com.jallevan.Quantofa.Fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.jallevan.Quantofa.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BasicCommentDialog extends DialogFragment {

    private ListView listView;
    private CommentChoicesAdapter adapter;
    /**
     * Read only in onCreateDialog, so it must be set after newInstance and before the dialog is
     * shown. It is not saved, so a fragment that the system rebuilds starts with 0.
     */
    public int categoryID;
    private ProgressBar loader;
    /**
     * Null until the first successful download arrives; submit indexes it with currentPosition.
     */
    private List<CommentAction> actions;
    private AppCompatButton submitButton;
    /**
     * Index into actions: reset to 0 on each download, then set by each RadioSelectionEvent.
     */
    private int currentPosition;

    public static BasicCommentDialog newInstance() {
        BasicCommentDialog fragment = new BasicCommentDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.basic_comment_dialog, null);

        // EventBus throws if the same object registers twice, so the check keeps a repeated
        // onCreateDialog from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MatchNetworkManager matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
        // The answer is not returned here; it arrives later as a
        // CommentActionsWereDownloadedEvent, handled below.
        matchNetworkManager.fetchActions(categoryID);

        loader = (ProgressBar) view.findViewById(R.id.commentDialogLoader);
        TextView caption = (TextView) view.findViewById(R.id.txtCommentDialogCaption);
        ImageView commentImage = (ImageView) view.findViewById(R.id.commentDialogImage);
        listView = (ListView) view.findViewById(R.id.commentDialogCaptionListView);
        submitButton = (AppCompatButton) view.findViewById(R.id.btnSubmitComment);

        // Goal and infortunio share the same caption and differ only in picture. A categoryID that
        // matches no case leaves the caption and picture as the layout has them.
        switch (categoryID) {

            case Settings.rigoreCategoryID: {
                caption.setText("Scegli il tipo di rigore");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_rigore).fitCenter().centerCrop().into(commentImage);
            }
            break;

            case Settings.punizioneCategoryID: {
                caption.setText("Scegli il tipo di punizione");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_punizione).fitCenter().centerCrop().into(commentImage);
            }
            break;

            case Settings.goalCategoryID: {
                caption.setText("Scegli il tipo di azione");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_goal).fitCenter().centerCrop().into(commentImage);
            }
            break;

            case Settings.infortunioCategoryID: {
                caption.setText("Scegli il tipo di azione");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_infortunio).fitCenter().centerCrop().into(commentImage);
            }
            break;

            case Settings.rissaCategoryID: {
                caption.setText("Scegli il tipo di rissa");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_rissa).fitCenter().centerCrop().into(commentImage);
            }
            break;

            case Settings.parataCategoryID: {
                caption.setText("Scegli il tipo di parata");
                Glide.with(MainActivity.mainActivity).load(R.drawable.comment_parata).fitCenter().centerCrop().into(commentImage);
            }
            break;

        }

        // An exception while wiring the buttons is caught and dropped, so the dialog is still
        // built. The try covers only this setup, not the clicks that run later.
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
                    // Posts the action at currentPosition with null meta; before any
                    // RadioSelectionEvent that is the first action in the list.
                    EventBus.getDefault().post(new CommentChoiceEvent(actions.get(currentPosition), null));
                    dismiss();
                }
            });

        }catch (Exception ex){

        }


        builder.setView(view);

        return builder.create();

    }

    /**
     * Pairs with the register in onCreateDialog, which runs once: a dialog sent to the background
     * and back still gets its download.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Subscribed with the default thread mode, so it runs on the thread that posted the event; it
     * touches views, so that post must come from the main thread. Every registered dialog gets
     * each such event, whatever category it was fetched for.
     */
    @Subscribe
    public void onCommentActionsWereDownloadedEvent(CommentActionsWereDownloadedEvent event){

        if (event.getSuccess()){

            actions = event.getActions();
            adapter = new CommentChoicesAdapter(MainActivity.mainActivity, 1, 1, actions);
            listView.setSelection(0);

            listView.setAdapter(adapter);
            loader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            // Submitting before any row is picked therefore sends the first action.
            currentPosition = 0;

        }else{

            // A failed download closes the whole dialog and shows the generic error text; nothing
            // is retried.
            dismiss();
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();

        }

    }

    @Subscribe
    public void onRadioSelectionEvent(RadioSelectionEvent event){
        // Any RadioSelectionEvent on the bus lands here, whichever list posted it, and the
        // position is taken as is.
        currentPosition = event.getPosition();
    }


}
