/*
 * Lets the user comment on a match: they pick the local or visitor team, then either send a
 * free-text comment with an optional photo from the camera or gallery, or tap one of eight action
 * tiles that open a category dialog. The selected team lives in currentlySelectedTeam and goes
 * with every submission. Free comments go straight to submitFreeComment. Action tiles go through
 * EventBus: a CommentEvent opens a dialog, a CommentChoiceEvent becomes submitCommentAction, and a
 * CommentWasSubmitted closes the screen. The caller must set match and matchID before the view is
 * created, and events arrive only between onStart and onStop.
 */
package com.jallevan.Quantofa.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.CommentsGridAdapter;
import com.jallevan.Quantofa.Events.Comment.CommentChoiceEvent;
import com.jallevan.Quantofa.Events.Comment.CommentEvent;
import com.jallevan.Quantofa.Events.Comment.CommentWasSubmitted;
import com.jallevan.Quantofa.Fragments.Dialogs.BasicCommentDialog;
import com.jallevan.Quantofa.Fragments.Dialogs.CartelliniDialog;
import com.jallevan.Quantofa.Fragments.Dialogs.ReplacementDialog;
import com.jallevan.Quantofa.Interfaces.Settings;
import com.jallevan.Quantofa.Items.CommentActionBlock;
import com.jallevan.Quantofa.Libraries.ExpandableHeightGridView;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Models.Match;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kyleduo.switchbutton.SwitchButton;
import com.mikepenz.iconics.view.IconicsImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Use the {@link SubmitCommentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubmitCommentFragment extends Fragment {

    /**
     * Read in onCreateView for the team names; newInstance leaves it null, so the caller must
     * assign it before the view is created or setText throws a NullPointerException.
     */
    public Match match;
    private CircleImageView localsImage, visitorsImage;
    private SwitchButton switchButton;
    private EditText txtComment;
    private TextView txtLocalTeamName, txtVisitorTeamName;
    private IconicsImageView sendButton, sendPhotoButton;
    /**
     * 1 means the local team and 2 the visitor team; the default of 1 matches the local crest
     * being selected when the view is built.
     */
    private int currentlySelectedTeam = 1;
    private MatchNetworkManager matchNetworkManager;
    /**
     * Match id sent with every free comment and action; it is assigned from outside and not taken
     * from match here.
     */
    public long matchID;
    private LinearLayout commentImageLayout;
    private ImageView freeCommentImage;
    /**
     * An empty string means no photo is attached; the value is passed unchanged to
     * submitFreeComment.
     */
    private String commentImagePath = "";
    private ExpandableHeightGridView commentsGrid;
    /**
     * locationSelection is the checked row of the image source dialog, 0 for camera and 1 for
     * phone gallery. It lives in a field, so the dialog reopens with the last choice checked.
     * picker records which of the two pickers was last launched.
     */
    private int locationSelection = 0, picker = 0;
    /**
     * Both pickers are kept as fields so onActivityResult can pass the result to the instance that
     * started the pick, or rebuild one when the field is null.
     */
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private Tracker mTracker;

    public SubmitCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SubmitCommentFragment.
     */
    public static SubmitCommentFragment newInstance() {
        SubmitCommentFragment fragment = new SubmitCommentFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the static MainActivity.mainActivity already being set; the tracker obtained
        // here is used for the screen view hit in onStart.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_comment, container, false);

        MainActivity.mainActivity.setTitle("Commenta la partita");

        localsImage = (CircleImageView) view.findViewById(R.id.submitCommentFragmentLocalsImage);
        visitorsImage = (CircleImageView) view.findViewById(R.id.submitCommentFragmentVisitorsImage);
        switchButton = (SwitchButton) view.findViewById(R.id.submitCommentFragmentTeamSwitcher);
        freeCommentImage = (ImageView) view.findViewById(R.id.submitCommentFragmentCommentImage);
        commentImageLayout = (LinearLayout) view.findViewById(R.id.submitCommentFragmentImageSection);
        txtComment = (EditText) view.findViewById(R.id.txtSubmitCommentFragmentComment);
        txtLocalTeamName = (TextView) view.findViewById(R.id.submitCommentFragmentLocalTeamName);
        txtVisitorTeamName = (TextView) view.findViewById(R.id.submitCommentFragmentVisitorTeamName);

        // Throws if match was not assigned before the fragment was shown.
        txtLocalTeamName.setText(match.getLocalTeamName());
        txtVisitorTeamName.setText(match.getVisitorTeamName());

        //PRIMO PASSO INIZIALIZZIAMO LA RETE
        matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
        // Users without free comment rights only see " (riservato)" appended to the hint; the send
        // handlers show them the info dialog instead of submitting.
        if (!PreferencesManager.getInstance().getUser().getFreeCommentEnabled()) {
            txtComment.setHint(txtComment.getHint().toString() + " (riservato)");
        }

        // Both crests load the same placeholder drawable; no team logo is fetched here.
        Glide.with(MainActivity.mainActivity)
                .load(R.drawable.team_placeholder)
                .fitCenter()
                .centerCrop()
                .into(localsImage);
        Glide.with(MainActivity.mainActivity)
                .load(R.drawable.team_placeholder)
                .fitCenter()
                .centerCrop()
                .into(visitorsImage);
        // Tapping a crest selects that team: the crest goes to full opacity, the other dims to 0.4
        // and the switch is synced, with unchecked meaning local.
        localsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.setChecked(false);
                localsImage.setAlpha(1.0f);
                visitorsImage.setAlpha(.4f);
                currentlySelectedTeam = 1;
            }
        });

        visitorsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.setChecked(true);
                visitorsImage.setAlpha(1.0f);
                localsImage.setAlpha(.4f);
                currentlySelectedTeam = 2;
            }
        });

        // Runs before the switch listener is attached, so the initial selection of the local team
        // does not loop back through the switch. Later, a crest tap that changes the switch fires
        // its listener, which clicks the same crest again. That second pass sets the same values
        // and does not change the switch, so it stops there.
        localsImage.callOnClick();

        // Switch toggles are forwarded to the crest handlers, so both controls always keep the
        // same team and alpha state.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    visitorsImage.callOnClick();
                } else {
                    localsImage.callOnClick();
                }
            }
        });

        sendButton = (IconicsImageView) view.findViewById(R.id.submitCommentFragmentSendImage);
        sendPhotoButton = (IconicsImageView) view.findViewById(R.id.submitCommentFragmentSendPhotoImage);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the tapped view's window token before any toast or
                // dialog appears.
                InputMethodManager imm = (InputMethodManager) MainActivity.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (!PreferencesManager.getInstance().getUser().getFreeCommentEnabled()) {
                    displayFreeCommentDialog();
                } else {
                    // Only the trimmed text is measured and sent. For example, "  ciao!  " trims
                    // to 5 characters and is rejected, while "Golazo" has 6 and is sent.
                    if (txtComment.getText().toString().trim().length() <= 5) {
                        Toast.makeText(MainActivity.mainActivity, getString(R.string.comment_too_short), Toast.LENGTH_LONG).show();
                    } else {
                        // Both buttons are disabled so the comment is not sent twice while the
                        // request is pending; this class never re-enables them, because
                        // CommentWasSubmitted leaves the screen on both success and failure.
                        sendButton.setEnabled(false);
                        sendPhotoButton.setEnabled(false);
                        // Sends the team chosen at tap time and the photo path, which may be
                        // empty.
                        matchNetworkManager.submitFreeComment(matchID, currentlySelectedTeam, txtComment.getText().toString().trim(), commentImagePath);
                    }
                }
            }
        });

        sendPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PreferencesManager.getInstance().getUser().getFreeCommentEnabled()) {
                    displayFreeCommentDialog();
                } else {
                    // Free comment rights are checked before the source chooser opens, as in the
                    // send handler.
                    AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.mainActivity);
                    CharSequence[] items = {"Fotocamera", "Telefono"};
                    // The checked item is the source that OK opens.
                    adb.setSingleChoiceItems(items, locationSelection, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationSelection = which;
                        }
                    });

                    adb.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses whatever row is checked when OK is pressed. If the user taps no
                            // row, the previous choice is used, which is the camera the first
                            // time.
                            if (locationSelection == 0) {
                                cameraImagePicker = new CameraImagePicker(MainActivity.mainActivity);
                                cameraImagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                                cameraImagePicker.setImagePickerCallback(new ImagePickerCallback() {
                                    @Override
                                    public void onImagesChosen(List<ChosenImage> images) {
                                        // Only the first image in the list is used.
                                        onPhotoReturned(images.get(0).getOriginalPath());
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                                cameraImagePicker.pickImage();
                                // Recorded after pickImage starts the external picker.
                                picker = 0;
                            } else {
                                imagePicker = new ImagePicker(MainActivity.mainActivity);
                                imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                                imagePicker.setImagePickerCallback(new ImagePickerCallback() {
                                    @Override
                                    public void onImagesChosen(List<ChosenImage> images) {
                                        onPhotoReturned(images.get(0).getOriginalPath());
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                                imagePicker.pickImage();
                                picker = 1;
                            }
                        }
                    });
                    adb.setTitle("Immagine");
                    adb.show();
                }
            }
        });

        // The list order sets positions 0 to 7, which the switch in onEvent maps to dialogs, so a
        // reorder here must be matched there.
        List<CommentActionBlock> actions = new ArrayList<CommentActionBlock>();
        actions.add(new CommentActionBlock("Goal", R.drawable.comment_goal));
        actions.add(new CommentActionBlock("Punizione", R.drawable.comment_punizione));
        actions.add(new CommentActionBlock("Rigore", R.drawable.comment_rigore));
        actions.add(new CommentActionBlock("Cartellino", R.drawable.comment_cartellino));
        actions.add(new CommentActionBlock("Infortunio", R.drawable.comment_infortunio));
        actions.add(new CommentActionBlock("Rissa", R.drawable.comment_rissa));
        actions.add(new CommentActionBlock("Parata", R.drawable.comment_parata));
        actions.add(new CommentActionBlock("Sostituzione", R.drawable.comment_sostituzione));

        commentsGrid = (ExpandableHeightGridView) view.findViewById(R.id.submitCommentFragmentCommentActionsGridView);
        commentsGrid.setExpanded(true);
        CommentsGridAdapter commentsGridAdapter = new CommentsGridAdapter(MainActivity.mainActivity, actions);
        commentsGrid.setAdapter(commentsGridAdapter);
        return view;
    }

    @Subscribe
    public void onEvent(CommentEvent event) {
        // Positions 3 and 7 open their own dialogs with no category set. The other six open a
        // BasicCommentDialog with a category id from Settings. Any other position does nothing.
        switch (event.getPosition()) {
            case 0: {
                BasicCommentDialog goalDialog = new BasicCommentDialog();
                goalDialog.categoryID = Settings.goalCategoryID;
                goalDialog.show(getFragmentManager(), "goal");
                break;
            }
            case 1: {
                BasicCommentDialog punizioneDialog = new BasicCommentDialog();
                punizioneDialog.categoryID = Settings.punizioneCategoryID;
                punizioneDialog.show(getFragmentManager(), "punizione");
                break;
            }
            case 2: {
                BasicCommentDialog rigoreDialog = new BasicCommentDialog();
                rigoreDialog.categoryID = Settings.rigoreCategoryID;
                rigoreDialog.show(getFragmentManager(), "rigore");
                break;
            }
            case 3: {
                CartelliniDialog cartDialog = new CartelliniDialog();

                // Shown under the tag "ASD"; unlike the basic dialogs, no categoryID is assigned.
                cartDialog.show(getFragmentManager(), "ASD");
                break;
            }
            case 4: {
                BasicCommentDialog infortunioDialog = new BasicCommentDialog();
                infortunioDialog.categoryID = Settings.infortunioCategoryID;
                infortunioDialog.show(getFragmentManager(), "infortunio");
                break;
            }
            case 5: {
                BasicCommentDialog rissaDialog = new BasicCommentDialog();
                rissaDialog.categoryID = Settings.rissaCategoryID;
                rissaDialog.show(getFragmentManager(), "rissa");
                break;
            }
            case 6: {
                BasicCommentDialog parataDialog = new BasicCommentDialog();
                parataDialog.categoryID = Settings.parataCategoryID;
                parataDialog.show(getFragmentManager(), "parata");
                break;
            }
            case 7: {
                ReplacementDialog replacementDialog = new ReplacementDialog();
                replacementDialog.show(getFragmentManager(), "replacement");
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view hit is sent on every start, including returns from other screens.
        mTracker.setScreenName("Commenta Partita");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // EventBus throws if a subscriber registers twice, so the check keeps repeated onStart
        // calls from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Once unregistered, events posted while the fragment is stopped are not delivered here.
        // That includes a CommentWasSubmitted arriving while a picker activity is in front.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Tells users without free comment rights about the restriction. autoDismiss(false) means the
     * dialog closes only through an explicit dismiss, from either the OK callback or the custom
     * close button.
     */
    public void displayFreeCommentDialog() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                .dividerColorRes(R.color.splashGrey)
                .customView(R.layout.free_comment_info_dialog, false)
                .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_green_400))
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
        // If the custom view lacks the close button or the cast fails, the exception is swallowed
        // and the dialog still shows, closable only through OK.
        try {
            AppCompatButton btnCloseDialog = (AppCompatButton) materialDialog.getCustomView().findViewById(R.id.freeCommentDialogInfoClose);
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });

        } catch (Exception e) {

        }

        materialDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so a photo attached earlier stays in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker field can be null here if the fragment was recreated while the
                // external picker was open. It is rebuilt with the same cache location and
                // callback so submit still reaches onPhotoReturned.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(MainActivity.mainActivity);
                    imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                    imagePicker.setImagePickerCallback(new ImagePickerCallback() {
                        @Override
                        public void onImagesChosen(List<ChosenImage> images) {
                            onPhotoReturned(images.get(0).getOriginalPath());
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // submit processes the returned intent and then reports through the callback set
                // above.
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraImagePicker == null) {
                    cameraImagePicker = new CameraImagePicker(MainActivity.mainActivity);
                    cameraImagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
                    cameraImagePicker.setImagePickerCallback(new ImagePickerCallback() {
                        @Override
                        public void onImagesChosen(List<ChosenImage> images) {
                            onPhotoReturned(images.get(0).getOriginalPath());
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Same handling as the gallery branch, for the camera request code.
                cameraImagePicker.submit(data);
            }
        }
    }

    /**
     * Stores the path for the next free comment submission and shows a preview. Disk and memory
     * caches are skipped, so the file at this path is always read fresh.
     */
    private void onPhotoReturned(String path) {
        commentImagePath = path;
        Glide.with(MainActivity.mainActivity)
                .load(commentImagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .centerCrop()
                .into(freeCommentImage);
        // Attaching a photo swaps the action grid for the image section, leaving the send button
        // as the way to submit.
        commentImageLayout.setVisibility(View.VISIBLE);
        commentsGrid.setVisibility(View.GONE);
    }

    @Subscribe
    public void onCommentChoiceEvent(CommentChoiceEvent event) {
        // There are three cases. With no meta, the action's own id is sent with null meta. With
        // meta but no action, the fixed id 78 is sent with the meta. With both, the action's id is
        // sent with the meta. So an event without meta must carry an action.
        if (event.getCommentMeta() == null) {
            matchNetworkManager.submitCommentAction(matchID, event.getAction().getId(), currentlySelectedTeam, null);
        } else {
            if (event.getAction() == null) {
                // The team sent is whichever is selected when the event arrives, not when the
                // dialog opened.
                matchNetworkManager.submitCommentAction(matchID, 78, currentlySelectedTeam, event.getCommentMeta());
            } else {
                matchNetworkManager.submitCommentAction(matchID, event.getAction().getId(), currentlySelectedTeam, event.getCommentMeta());
            }
        }
    }

    @Subscribe
    public void onCommentWasSubmitted(CommentWasSubmitted event) {
        // Both outcomes leave the screen through onBackPressed, so the typed text and any attached
        // photo are dropped; a failure also shows the generic error toast first.
        if (event.getSuccess()) {
            MainActivity.mainActivity.onBackPressed();
        } else {
            Toast.makeText(MainActivity.mainActivity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            MainActivity.mainActivity.onBackPressed();
        }
    }
}
