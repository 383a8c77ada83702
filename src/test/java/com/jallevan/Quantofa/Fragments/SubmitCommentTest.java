/*
 * Robolectric tests of the comment screen reached from a match's floating button. Helpers open the
 * screen, tap a tile of its eight-tile grid and return the dialog of the DialogFragment added
 * under that tile's tag. choices reads the action names the dialog lists, and served gives the
 * names the server state holds for a category, so the two can be compared. send clicks a button
 * and then checks that the server gained exactly one comment and that the match timeline is back
 * and loaded. The tests cover category tiles, cards, substitutions, a locked user, and a paid
 * user's text and photos.
 */
package com.jallevan.Quantofa.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.AppTest;
import com.jallevan.Quantofa.Events.Comment.CommentWasSubmitted;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import quantofa.server.State;

import static com.jallevan.Quantofa.Fragments.MatchTest.openMatch;
import static com.jallevan.Quantofa.Fragments.MatchTest.row;
import static com.jallevan.Quantofa.Fragments.Profile.ProfileSettingsTest.backgroundAndBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitCommentTest extends AppTest {

    /** Opens the comment screen from the match's button. */
    static SubmitCommentFragment commentScreen(MatchFragment match) {
        match.getView().findViewById(R.id.matchFragmentFABComment).performClick();
        // Waiting for the fragment to be resumed ensures its views exist before callers read them.
        await(() -> shown() instanceof SubmitCommentFragment && shown().isResumed());
        return (SubmitCommentFragment) shown();
    }

    /** Taps a category tile and returns its dialog once shown. */
    static Dialog tile(SubmitCommentFragment screen, int position, String tag) {
        GridView grid = screen.getView().findViewById(R.id.submitCommentFragmentCommentActionsGridView);
        // All eight tiles must be laid out before one is clicked by position.
        await(() -> grid.getChildCount() == 8);
        grid.getChildAt(position).performClick();
        // The DialogFragment is added asynchronously, and its dialog is created and shown later
        // still, so there are two separate waits.
        await(() -> MainActivity.mainActivity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) MainActivity.mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
        await(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /** The action names a dialog lists, once downloaded. */
    static List<String> choices(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.commentDialogCaptionListView);
        // The list counts as ready when it is visible and has one child per adapter item.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == list.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.commentDialogCaption));
        return names;
    }

    static List<String> served(int category) {
        List<String> names = new ArrayList<>();
        for (State.Action a : server.state.categories.get(category).actions) names.add(a.name);
        return names;
    }

    /** Picks a row of a dialog's list, submits, and waits for the match timeline to come back. */
    static MatchFragment submit(Dialog dialog, int choice, MatchFragment match) {
        // A negative choice skips the list and just submits. The substitution dialog relies on
        // this, since it has no row to pick.
        if (choice >= 0) {
            ListView list = dialog.findViewById(R.id.commentDialogCaptionListView);
            list.getChildAt(choice).findViewById(R.id.commentDialogCaption).performClick();
        }
        return send(dialog.findViewById(R.id.btnSubmitComment), match);
    }

    static MatchFragment send(View button, MatchFragment match) {
        // The count is taken before the click, so the later check proves exactly one new comment.
        int before = server.state.comments.size();
        button.performClick();
        // The progress bar must be gone, so the timeline has reloaded and row 0 holds the new
        // comment.
        await(() -> shown() == match && match.getView() != null
                && match.getView().findViewById(R.id.matchFragmentProgressBar).getVisibility() == View.GONE);
        assertEquals(before + 1, server.state.comments.size());
        return match;
    }

    static State.Comment latest() {
        // The last stored comment is the one the preceding send added.
        return server.state.comments.get(server.state.comments.size() - 1);
    }

    @Test
    public void eachTileListsItsCategoryAndTheChosenActionShowsInTheTimeline() throws Exception {
        logInNewAccount(true, new long[]{1024, 103});
        launch();
        MatchFragment match = openMatch(75);
        State.Match m = server.state.matches.get(75L);
        SubmitCommentFragment screen = commentScreen(match);

        // the six plain tiles list their category's actions; closing one sends nothing
        int[] tiles = {0, 1, 2, 4, 5, 6}, categories = {4, 3, 5, 8, 9, 1};
        String[] tags = {"goal", "punizione", "rigore", "infortunio", "rissa", "parata"};
        int comments = server.state.comments.size();
        for (int i = 0; i < tiles.length; i++) {
            Dialog dialog;
            synchronized (server.state) { // the first list arrives once the app is back from the background
                dialog = tile(screen, tiles[i], tags[i]);
                if (i == 0)
                    backgroundAndBack();
            }
            // The tag is the assertion message, so a mismatch names the tile that failed.
            assertEquals(tags[i], served(categories[i]), choices(dialog));
            dialog.findViewById(R.id.freeCommentDialogInfoClose).performClick();
            // The tag is copied to an effectively final local so the lambda can capture it.
            String tag = tags[i];
            await(() -> MainActivity.mainActivity.getSupportFragmentManager().findFragmentByTag(tag) == null);
        }
        // Closing each dialog must have added no comment.
        assertEquals(comments, server.state.comments.size());

        // a save for the visitors: the second action of the list
        screen.getView().findViewById(R.id.submitCommentFragmentVisitorsImage).performClick();
        Dialog saves = tile(screen, 6, "parata");
        choices(saves);
        // Choice 1 is the second row. The server stores action 12, and the timeline text names the
        // visitor club.
        submit(saves, 1, match);
        assertEquals(12, latest().action.id);
        assertEquals(2, latest().team);
        assertEquals("Rigore parato per " + m.visitor.name, text(row(match, 0), R.id.txtContent));
    }

    @Test
    public void aCardSwitchesYellowToRedAndASubstitutionChecksItsFields() throws Exception {
        logInNewAccount(true, new long[]{1024, 103});
        launch();
        MatchFragment match = openMatch(74);
        State.Match m = server.state.matches.get(74L);

        Dialog cards = tile(commentScreen(match), 3, "ASD");
        assertEquals(served(6), choices(cards));
        // while the red list loads, no yellow action can be sent as a red card
        cards.findViewById(R.id.commentDialogRedCard).performClick();
        assertEquals(View.GONE, cards.findViewById(R.id.btnSubmitComment).getVisibility());
        await(() -> choices(cards).equals(served(10)));
        // out of the app and back, the dialog still gets its lists
        backgroundAndBack();
        // Switching back and forth must reload each list: category 6 for yellow, category 10 for
        // red.
        cards.findViewById(R.id.commentDialogYellowCard).performClick();
        await(() -> choices(cards).equals(served(6)));
        cards.findViewById(R.id.commentDialogRedCard).performClick();
        await(() -> choices(cards).equals(served(10)));
        // The third row of the red list. The stored comment must carry action 103 and card_type 1
        // in its meta.
        submit(cards, 2, match);
        assertEquals(103, latest().action.id);
        assertEquals(1, latest().meta.get("card_type"));
        assertEquals("Espulsione", text(row(match, 0), R.id.txtActionTitle));
        assertEquals("Condotta violenta per " + m.local.name, text(row(match, 0), R.id.txtContent));

        Dialog replacement = tile(commentScreen(match), 7, "replacement");
        ((EditText) replacement.findViewById(R.id.txtExitPlayerNumber)).setText("9");
        ((EditText) replacement.findViewById(R.id.txtExitPlayerName)).setText("R");
        ((EditText) replacement.findViewById(R.id.txtEntryPlayerNumber)).setText("11");
        ((EditText) replacement.findViewById(R.id.txtEntryPlayerName)).setText("Bianchi");
        // The only field that changes between the failed and the accepted attempt is the exit
        // name, "R" and then "Rossi". The first attempt shows the wrong-details toast, leaves the
        // dialog open and sends nothing.
        int comments = server.state.comments.size();
        replacement.findViewById(R.id.btnSubmitComment).performClick();
        assertEquals(match.getString(R.string.wrong_comment_details), ShadowToast.getTextOfLatestToast());
        assertTrue(replacement.isShowing());
        assertEquals(comments, server.state.comments.size());
        ((EditText) replacement.findViewById(R.id.txtExitPlayerName)).setText("Rossi");
        // Choice -1 because the substitution dialog has no list. The server stores action 78, and
        // the timeline composes the sentence from the four fields.
        submit(replacement, -1, match);
        assertEquals(78, latest().action.id);
        assertEquals("Esce il numero 9 Rossi ed entra il numero 11 Bianchi", text(row(match, 0), R.id.txtContent));
    }

    @Test
    public void aLockedUserGetsTheInfoDialogAndSendsNothing() throws Exception {
        logInNewAccount(true, new long[]{1024, 103});
        launch();
        SubmitCommentFragment screen = commentScreen(openMatch(74));
        EditText text = screen.getView().findViewById(R.id.txtSubmitCommentFragmentComment);
        // This account has not been unlocked, so the hint ends with "(riservato)". Both send
        // buttons must open the info dialog instead of sending.
        assertTrue(text.getHint().toString().endsWith("(riservato)"));
        text.setText("Partita bellissima");
        int comments = server.state.comments.size();
        for (int button : new int[]{R.id.submitCommentFragmentSendImage, R.id.submitCommentFragmentSendPhotoImage}) {
            screen.getView().findViewById(button).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            info.findViewById(R.id.freeCommentDialogInfoClose).performClick();
            assertFalse(info.isShowing());
        }
        assertEquals(comments, server.state.comments.size());
        assertEquals(screen, shown());
    }

    @Test
    public void aPaidUserSendsATextAndPhotosFromTheGalleryAndTheCamera() throws Exception {
        String email = logInNewAccount(true, new long[]{1024, 103});
        // Unlocking lets this account send free text and photos.
        unlockFreeComments(email);
        launch();
        MatchFragment match = openMatch(73);

        // too short, then long enough
        SubmitCommentFragment screen = commentScreen(match);
        EditText text = screen.getView().findViewById(R.id.txtSubmitCommentFragmentComment);
        // This text is rejected with the too-short toast, and the server gains no comment.
        text.setText("  Gol!! ");
        int comments = server.state.comments.size();
        screen.getView().findViewById(R.id.submitCommentFragmentSendImage).performClick();
        assertEquals(screen.getString(R.string.comment_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(comments, server.state.comments.size());
        text.setText("Che partita oggi!");
        send(screen.getView().findViewById(R.id.submitCommentFragmentSendImage), match);
        assertEquals("Che partita oggi!", text(row(match, 0), R.id.txtContent));

        // a photo from the gallery (option 1), then one from the camera (option 0)
        for (int option = 1; option >= 0; option--) {
            SubmitCommentFragment photoScreen = commentScreen(match);
            photoScreen.getView().findViewById(R.id.submitCommentFragmentSendPhotoImage).performClick();
            AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
            // clickOnItem picks the source in the chooser, and the positive button confirms it.
            shadowOf(where).clickOnItem(option);
            where.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each source has its own request code. The await passes over other started activities
            // until the one with that code appears.
            int code = option == 1 ? 3111 : 4222;
            // A one-element array lets the lambda store the matched intent for use after the
            // await.
            ShadowActivity.IntentForResult[] picker = {null};
            await(() -> (picker[0] = shadowOf(MainActivity.mainActivity).getNextStartedActivityForResult()) != null && picker[0].requestCode == code);
            assertEquals(option == 1 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, picker[0].intent.getAction());
            // the gallery hands back a file, the camera writes where its picker asked
            File photo = option == 1 ? new File(MainActivity.mainActivity.getCacheDir(), "gallery.png") : new File(MainActivity.mainActivity.getFilesDir(),
                    "pictures/" + ((Uri) picker[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            // A decodable PNG is written where the app will read it, so the upload has real image
            // data.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result is delivered to MainActivity as the picker would deliver it. The gallery
            // answers with the URI from galleryPicture, the camera with a file URI.
            shadowOf(MainActivity.mainActivity).receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().setData(option == 1 ? galleryPicture(photo) : Uri.fromFile(photo)));
            View image = photoScreen.getView().findViewById(R.id.submitCommentFragmentImageSection);
            await(() -> image.getVisibility() == View.VISIBLE);
            ((EditText) photoScreen.getView().findViewById(R.id.txtSubmitCommentFragmentComment)).setText("Foto numero " + option);
            send(photoScreen.getView().findViewById(R.id.submitCommentFragmentSendImage), match);
            View row = row(match, 0);
            assertEquals("Foto numero " + option, text(row, R.id.txtContent));
            assertEquals(View.VISIBLE, row.findViewById(R.id.commentImage).getVisibility());
            // The photo path stored with the comment is fetched from the fake server, and the
            // upload must be non-empty.
            try (InputStream served = new URL(server.url() + latest().photo).openStream()) {
                assertTrue(served.readAllBytes().length > 0);
            }
        }

        // a photo that can't be read (gone from its folder): the failure is told, nothing is published
        File unreadable = new File(MainActivity.mainActivity.getCacheDir(), "gone.jpg");
        comments = server.state.comments.size();
        Events<CommentWasSubmitted> submitted = listen(CommentWasSubmitted.class);
        // The manager is called directly, so the failure path is tested without going through the
        // UI.
        new MatchNetworkManager(MainActivity.mainActivity).submitFreeComment(73, 1, "Foto rotta", unreadable.getPath());
        assertFalse(submitted.next().getSuccess());
        // After the failure event, the test waits up to 1500 ms to confirm that no second event
        // arrives and that the server count is unchanged.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end || !submitted.received.isEmpty());
        assertTrue(submitted.received.isEmpty());
        assertEquals(comments, server.state.comments.size());
    }
}
