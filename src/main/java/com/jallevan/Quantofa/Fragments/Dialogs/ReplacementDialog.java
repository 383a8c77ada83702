/*
 * Collects a substitution, the number and name of the player going out and of the one coming in.
 * It posts these on the default EventBus as a CommentChoiceEvent with no action and the four
 * values in a CommentMeta. The dialog only posts and never registers on the bus. Invalid input
 * shows a toast and keeps the dialog open with its text.
 */
package com.jallevan.Quantofa.Fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Comment.CommentChoiceEvent;
import com.jallevan.Quantofa.Models.CommentMeta;
import com.jallevan.Quantofa.R;

import org.greenrobot.eventbus.EventBus;

public class ReplacementDialog extends DialogFragment {

    private EditText txtExitPlayerNumber;
    private EditText txtExitPlayerName;
    private EditText txtEntryPlayerNumber;
    private EditText txtEntryPlayerName;
    private AppCompatButton submitButton;

    public static ReplacementDialog newInstance() {
        ReplacementDialog fragment = new ReplacementDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.replacement_dialog, null);
        
        txtExitPlayerNumber = (EditText) view.findViewById(R.id.txtExitPlayerNumber);
        txtExitPlayerName = (EditText) view.findViewById(R.id.txtExitPlayerName);
        txtEntryPlayerNumber = (EditText) view.findViewById(R.id.txtEntryPlayerNumber);
        txtEntryPlayerName = (EditText) view.findViewById(R.id.txtEntryPlayerName);
        submitButton = (AppCompatButton) view.findViewById(R.id.btnSubmitComment);

        // Exceptions while wiring the buttons are caught and dropped; the clicks themselves run
        // later, outside this try.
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

                    String outPlayerNumber = txtExitPlayerNumber.getText().toString();
                    String outPlayerName = txtExitPlayerName.getText().toString();

                    String inPlayerNumber = txtEntryPlayerNumber.getText().toString();
                    String inPlayerName = txtEntryPlayerName.getText().toString();

                    // All four fields must be non-empty and both names at least 2 characters long;
                    // for example, an out name of "A" fails and shows the toast. Text is not
                    // trimmed, so two spaces count as a valid name.
                    if (!outPlayerNumber.equals("") && !outPlayerName.equals("") && !inPlayerNumber.equals("") && !inPlayerName.equals("") && outPlayerName.length() >= 2 && inPlayerName.length() >= 2){

                        CommentMeta commentMeta = new CommentMeta();
                        // Integer.valueOf throws NumberFormatException for text that is not a
                        // whole number within int range, for example 2147483648.
                        commentMeta.setOutNumber(Integer.valueOf(outPlayerNumber));
                        commentMeta.setOutName(outPlayerName);
                        commentMeta.setInNumber(Integer.valueOf(inPlayerNumber));
                        commentMeta.setInName(inPlayerName);

                        // The action is null because a substitution has no downloaded action; all
                        // its data travels in the meta.
                        EventBus.getDefault().post(new CommentChoiceEvent(null, commentMeta));
                        dismiss();

                    }else{
                        // The dialog stays open with what was typed, so the user can correct it.
                        Toast.makeText(MainActivity.mainActivity, getString(R.string.wrong_comment_details), Toast.LENGTH_LONG).show();
                    }

                }
            });

        }catch (Exception ex){

        }

        builder.setView(view);

        return builder.create();

    }
}
