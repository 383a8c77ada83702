/*
 * Turns a list of Post items into RecyclerView rows for user comments, match actions, news,
 * services, ads and empty placeholders. getItemViewType returns the position itself, so
 * onCreateViewHolder gets a row index as its view type. It looks up that post, picks a layout by
 * its post type and builds a holder, and each holder sets up its views in its own constructor. The
 * comment-based holders get the adapter's idEdition and keep their own row index, which their
 * click handlers pass along when a like is submitted. Clicks go out through the static
 * MainActivity.mainActivity: profile and championship screens are opened with loadFragment, and
 * likes are sent through MatchNetworkManager.
 */
package com.jallevan.Quantofa.Adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Fragments.ChampionshipsFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileFragment;
import com.jallevan.Quantofa.Items.Post;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.TimeMachine;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.mikepenz.iconics.view.IconicsButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Classe usata per implementare la lista dei post utente, notizie, servizi ed eventi di partita
 */
public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every lookup reads this list directly, so any index that arrives as a viewType must still be
     * valid in it.
     */
    private List<Post> postsList;
    /**
     * Passed to every post holder; -1 means no edition, which hides the girone button and
     * leaves the avatar without a click action.
     */
    private long idEdition;

    public interface OnItemClickListener {
        void onItemClick(Post item);
    }

    // Constructor
    public PostsAdapter(List<Post> postsList, long idEdition) {
        // The list is stored as given, not copied, so later changes the caller makes to it change
        // what getItemCount reports.
        this.postsList = postsList;
        this.idEdition = idEdition;
    }

    @Override
    public int getItemCount() {
        return this.postsList.size();
    }

    // Specify the row layout file and click for each row
    // (viewType coincide con la posizione, vedi getItemViewType)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        // viewType is the row position, so it indexes postsList directly, and the post's type then
        // chooses the layout and the holder. Any type other than the five named constants falls to
        // the default and is shown as a match action. For example, row 3 holding a TYPE_NEWS post
        // inflates featured_news_post and builds a NewsPost with index 3.
        switch (this.postsList.get(viewType).getPostType()) {
            case Post.TYPE_FREE_COMMENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_post, parent, false);
                // Free comments, news, services and actions receive the post's Comment, the
                // adapter's edition id and the row index, while ad and empty rows get only the
                // inflated view.
                viewHolder = new UserPost(v, this.postsList.get(viewType).getPost(),
                        this.idEdition, viewType);
                break;
            case Post.TYPE_AD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_post, parent, false);
                viewHolder = new AdPost(v);
                break;
            case Post.TYPE_NEWS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_news_post, parent, false);
                viewHolder = new NewsPost(v, this.postsList.get(viewType).getPost(),
                        this.idEdition, viewType);
                break;
            case Post.TYPE_SERVICE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_post, parent, false);
                viewHolder = new ServicePost(v, this.postsList.get(viewType).getPost(),
                        this.idEdition, viewType);
                break;
            case Post.TYPE_EMPTY:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_post, parent, false);
                viewHolder = new EmptyPost(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_action, parent, false);
                viewHolder = new UserAction(v, this.postsList.get(viewType).getPost(),
                        this.idEdition, viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Rows are filled when their holder is created, from the post at the viewType index. Because
     * every position has its own view type, RecyclerView reuses a holder only for that same
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    /**
     * Row for a free user comment. All of its data comes from the Comment passed in at creation,
     * and the holder keeps that comment, the edition id and the row index for its click handler.
     */
    public static class UserPost extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView avatar;
        private TextView txtUsername;
        private TextView txtCompetition;
        private TextView txtDate;
        private TextView txtComment;
        private ImageView commentImage;
        private ImageView likesImage;
        private TextView txtLikes;
        private AppCompatButton cmdShowGirone;
        private IconicsButton shareButton;

        private Comment comment;
        private long idEdition;
        private int position;

        public UserPost(View v, Comment comment, final long idEdition, final int position) {
            super(v);

            // These are kept for onClick: the comment supplies the profile data and the like id,
            // idEdition goes to the championship screen, and position goes to submitLike.
            this.comment = comment;
            this.idEdition = idEdition;
            this.position = position;

            // Initialize views
            avatar = (CircleImageView) v.findViewById(R.id.imageUser);
            txtUsername = (TextView) v.findViewById(R.id.txtUsername);
            txtCompetition = (TextView) v.findViewById(R.id.txtDesc);
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtComment = (TextView) v.findViewById(R.id.txtContent);
            likesImage = (ImageView) v.findViewById(R.id.userPostLikesIcon);
            txtLikes = (TextView) v.findViewById(R.id.txtUserPostLikes);
            cmdShowGirone = (AppCompatButton) v.findViewById(R.id.btnShowMatchDetail);
            commentImage = (ImageView) v.findViewById(R.id.commentImage);

            // Load avatar
            Glide
                    .with(MainActivity.mainActivity)
                    .load(comment.getUser().getAvatarURL()) // Immagine da caricare
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // Cache salvate su disco nessuna
                    .skipMemoryCache(true) // Niente cache in memoria
                    .fitCenter() // Misura dell'immagine
                    .centerCrop()
                    .into(avatar);

            // Mostro "Utente rimosso" per gli utenti eliminati
            if (comment.getUser().getUsername().startsWith("deleted_")) {
                // Only the label changes here; the raw username, prefix included, is still what
                // onClick passes to the profile screen.
                txtUsername.setText("Utente rimosso");
            } else {
                txtUsername.setText(comment.getUser().getUsername());
            }

            // Combuto messaggio da inserire
            txtCompetition.setText(comment.getLocalTeamName() + " vs " + comment.getVisitorTeamName());

            // Combuto data per farla diventare "XX tempo fa"
            Date d = TimeMachine.convertStringToDate(
                    comment.getDate(), "dd/MM/yyyy"
            );

            // The date is parsed with the pattern dd/MM/yyyy, and when that gives null the raw
            // string is shown instead. With a minimum resolution of one day the span is counted in
            // whole days, so a date three days before now reads like "3 days ago" in the device
            // language.
            if (d != null) {
                txtDate.setText(
                        DateUtils.getRelativeTimeSpanString(
                                d.getTime(),
                                System.currentTimeMillis(),
                                TimeUnit.DAYS.toMillis(1)
                        ).toString()
                );
            } else {
                txtDate.setText(comment.getDate());
            }

            // Recupero eventuale immagine da mostrare
            if (comment.getPhoto() != null) {
                // The photo is cached on disk in its original form, unlike the avatar, which skips
                // both the disk and memory caches and so is fetched again each time a row is
                // built.
                Glide
                        .with(MainActivity.mainActivity)
                        .load(comment.getPhoto().getMediumURL()) // Immagine da caricare
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE) // Cache su disco dell'immagine originale
                        .fitCenter() // Misura dell'immagine
                        .centerCrop()
                        .into(commentImage);

                // Abilito lo zoom sull'immagine
                new PhotoViewAttacher(commentImage);

                // The view is made visible only when a photo exists; otherwise it keeps the
                // visibility set by the layout.
                commentImage.setVisibility(View.VISIBLE);
            }

            txtComment.setText(comment.getMessage());

            txtLikes.setText(String.valueOf(comment.getNumberLike()));

            if (comment.getLiked()) {
                // Testo già Piaciuto
                Glide
                        .with(MainActivity.mainActivity)
                        .load(R.drawable.icon_likes_toggled)
                        .fitCenter() // Misura dell'immagine
                        .centerCrop()
                        .into(likesImage);
            } else {
                // Testo non piaciuto
                Glide
                        .with(MainActivity.mainActivity)
                        .load(R.drawable.icon_likes)
                        .fitCenter() // Misura dell'immagine
                        .centerCrop()
                        .into(likesImage);
            }

            // Attach listeners
            likesImage.setOnClickListener(this);
            // The icon and the count share this holder as their listener and lead to the same like
            // submission.
            txtLikes.setOnClickListener(this);

            // With idEdition -1, neither the girone button nor the avatar gets a listener, so a
            // profile can be opened only from rows tied to an edition. The button is hidden with
            // alpha 0, so it still takes its place in the layout.
            if (this.idEdition != -1) {
                cmdShowGirone.setOnClickListener(this);
                avatar.setOnClickListener(this);
            } else {
                // Nascondo il pulsante
                cmdShowGirone.setAlpha(0f);
            }

        }

        @Override
        public void onClick(View v) {
            // The avatar and girone cases can only arrive when idEdition is not -1, because only
            // then are those listeners attached.
            switch (v.getId()) {
                // Apro profilo dell'utente selezionato
                case R.id.imageUser:
                    // Creo il fragment
                    ProfileFragment pFragment = new ProfileFragment();

                    // Preparo i dati da passargli
                    Bundle dataToPass = new Bundle();
                    // The logged-in user comes from PreferencesManager, and matching ids mark the
                    // profile as the viewer's own. In that case only profileOwner is passed, while
                    // another user's profile also gets the id, avatar URL, username and ranking.
                    User loggedUser = PreferencesManager.getInstance().getUser();

                    // Do i dati dell'utente al bundle
                    if (comment.getUser().getId() == loggedUser.getId()) {
                        // Profilo utente proprietario
                        dataToPass.putBoolean("profileOwner", true);
                    } else {
                        // Profilo utente NON proprietario
                        dataToPass.putBoolean("profileOwner", false);
                        dataToPass.putInt("userID", comment.getUser().getId());
                        dataToPass.putString("avatarURL", comment.getUser().getAvatarURL());
                        dataToPass.putString("username", comment.getUser().getUsername());
                        dataToPass.putString("ranking", comment.getUser().getRanking());
                    }

                    pFragment.setArguments(dataToPass);

                    // Apro fragment su tutto lo schermo
                    MainActivity.mainActivity.loadFragment(pFragment, true);
                    break;
                case R.id.userPostLikesIcon:
                case R.id.txtUserPostLikes:
                    // A new MatchNetworkManager is built on each click; the comment id names what
                    // is liked, and the row position goes along with it.
                    MatchNetworkManager manager =
                            new MatchNetworkManager(MainActivity.mainActivity);
                    manager.submitLike(comment.getId(), position);
                    break;
                case R.id.btnShowMatchDetail:
                    ChampionshipsFragment cF = new ChampionshipsFragment();
                    // The edition id is handed over by setting the fragment's public field before
                    // it is loaded, not through arguments.
                    cF.idEdition = this.idEdition;
                    MainActivity.mainActivity.loadFragment(cF, true);
                    break;
            }
        }
    }

    /**
     * Row for a match event logged by a user, such as a goal or a substitution. It shares
     * UserPost's avatar, name, match, date, like and click logic. It adds an event icon, a colored
     * title and a message built from the event data.
     */
    public static class UserAction extends RecyclerView.ViewHolder implements View.OnClickListener {

        private IconicsButton shareButton;

        private Comment comment;
        private long idEdition;
        private int position;

        private CircleImageView avatar;
        private TextView txtUsername;
        private TextView txtCompetition;
        private TextView txtDate;
        private TextView txtComment;
        private ImageView likesImage;
        private TextView txtLikes;

        private ImageView imgAction;
        private TextView txtActionTitle;

        private AppCompatButton cmdShowGirone;

        public UserAction(View v, Comment comment, final long idEdition, final int position) {
            super(v);

            this.comment = comment;
            this.idEdition = idEdition;
            this.position = position;

            // Initialize views
            avatar = (CircleImageView) v.findViewById(R.id.imageUser);
            txtUsername = (TextView) v.findViewById(R.id.txtUsername);
            txtCompetition = (TextView) v.findViewById(R.id.txtDesc);
            txtDate = (TextView) v.findViewById(R.id.txtDate);
            imgAction = (ImageView) v.findViewById(R.id.imageAction);
            txtActionTitle = (TextView) v.findViewById(R.id.txtActionTitle);
            txtComment = (TextView) v.findViewById(R.id.txtContent);
            likesImage = (ImageView) v.findViewById(R.id.userPostLikesIcon);
            txtLikes = (TextView) v.findViewById(R.id.txtUserPostLikes);
            cmdShowGirone = (AppCompatButton) v.findViewById(R.id.btnShowMatchDetail);

            // Load avatar
            Glide
                    .with(MainActivity.mainActivity)
                    .load(comment.getUser().getAvatarURL()) // Immagine da caricare
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // Cache salvate su disco nessuna
                    .skipMemoryCache(true) // Niente cache in memoria
                    .fitCenter() // Misura dell'immagine
                    .centerCrop()
                    .into(avatar);

            // Mostro "Utente rimosso" per gli utenti eliminati
            if (comment.getUser().getUsername().startsWith("deleted_")) {
                txtUsername.setText("Utente rimosso");
            } else {
                txtUsername.setText(comment.getUser().getUsername());
            }

            // Combuto messaggio da inserire
            txtCompetition.setText(comment.getLocalTeamName() + " vs " + comment.getVisitorTeamName());

            // Combuto data per farla diventare "XX tempo fa"
            Date d = TimeMachine.convertStringToDate(
                    comment.getDate(), "dd/MM/yyyy"
            );

            if (d != null) {
                txtDate.setText(
                        DateUtils.getRelativeTimeSpanString(
                                d.getTime(),
                                System.currentTimeMillis(),
                                TimeUnit.DAYS.toMillis(1)
                        ).toString()
                );
            } else {
                txtDate.setText(comment.getDate());
            }

            // The title starts as the category name. The switch below sets the icon and color for
            // the listed categories, and a name outside the list keeps the layout's icon and text
            // color.
            txtActionTitle.setText(comment.getCategoryName());

            switch (comment.getCategoryName()) {
                case "Sostituzione":
                    imgAction.setImageResource(R.drawable.comment_sostituzione);
                    txtActionTitle.setTextColor(Color.parseColor("#8893df"));
                    break;
                case "Espulsione":
                    imgAction.setImageResource(R.drawable.comment_cartellino);
                    txtActionTitle.setTextColor(Color.parseColor("#d00404"));
                    break;
                // Expulsion and caution share the card icon and differ only in title color.
                case "Ammonizione":
                    imgAction.setImageResource(R.drawable.comment_cartellino);
                    txtActionTitle.setTextColor(Color.parseColor("#ffeb3b"));
                    break;
                case "Rigore":
                    imgAction.setImageResource(R.drawable.comment_rigore);
                    txtActionTitle.setTextColor(Color.parseColor("#00695c"));
                    break;
                case "Punizione":
                    imgAction.setImageResource(R.drawable.comment_punizione);
                    txtActionTitle.setTextColor(Color.parseColor("#0288d1"));
                    break;
                case "Goal":
                    imgAction.setImageResource(R.drawable.comment_goal);
                    txtActionTitle.setTextColor(Color.parseColor("#8bc34a"));
                    // The title gets "!!" appended, so a Goal row reads "Goal!!".
                    txtActionTitle.setText(txtActionTitle.getText().toString() + "!!");
                    break;
                case "Infortunio":
                    imgAction.setImageResource(R.drawable.comment_infortunio);
                    txtActionTitle.setTextColor(Color.parseColor("#7cb342"));
                    break;
                case "Rissa":
                    imgAction.setImageResource(R.drawable.comment_rissa);
                    txtActionTitle.setTextColor(Color.parseColor("#f44336"));
                    break;
                case "Parata":
                    imgAction.setImageResource(R.drawable.comment_parata);
                    txtActionTitle.setTextColor(Color.parseColor("#fb8c00"));
                    break;
            }

            // Combuto il commento da visualizzare
            // Controllo se si tratta di una sostituzione
            if (comment.getCategoryName().equals("Sostituzione")) {
                // For a substitution the text comes from getMetaFiltered. With action name A, out
                // number 9 named X and in number 11 named Y, it reads "A il numero 9 X ed entra il
                // numero 11 Y".
                txtComment.setText(comment.getActionName() + " il numero " +
                        String.valueOf(comment.getMetaFiltered().getOutNumber()) + " " +
                        comment.getMetaFiltered().getOutName() + " ed entra il numero " +
                        String.valueOf(comment.getMetaFiltered().getInNumber()) + " " +
                        comment.getMetaFiltered().getInName());

            } else {
                // Altrimenti è un altro tipo di azione di gioco
                if (comment.getCommentedForTeam() == 1) {
                    // Ha commentato per la squadra di casa
                    txtComment.setText(comment.getActionName() + " per " + comment.getLocalTeamName());
                } else {
                    // This is reached for any value other than 1, so every team value other than 1
                    // credits the visitor team.
                    txtComment.setText(comment.getActionName() + " per " + comment.getVisitorTeamName());
                }
            }

            txtLikes.setText(String.valueOf(comment.getNumberLike()));

            if (comment.getLiked()) {
                // Testo già Piaciuto
                Glide
                        .with(MainActivity.mainActivity)
                        .load(R.drawable.icon_likes_toggled)
                        .fitCenter() // Misura dell'immagine
                        .centerCrop()
                        .into(likesImage);
            } else {
                // Testo non piaciuto
                Glide
                        .with(MainActivity.mainActivity)
                        .load(R.drawable.icon_likes)
                        .fitCenter() // Misura dell'immagine
                        .centerCrop()
                        .into(likesImage);
            }

            // Attach listeners
            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);

            // Same rule as in UserPost: without an edition, the girone button and the avatar
            // stay without listeners.
            if (this.idEdition != -1) {
                cmdShowGirone.setOnClickListener(this);
                avatar.setOnClickListener(this);
            } else {
                // Nascondo il pulsante
                cmdShowGirone.setAlpha(0f);
            }

        }

        /**
         * Same dispatch as UserPost.onClick, using this holder's own comment, edition and
         * position.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Apro profilo dell'utente selezionato
                case R.id.imageUser:
                    // Creo il fragment
                    ProfileFragment pFragment = new ProfileFragment();

                    // Preparo i dati da passargli
                    Bundle dataToPass = new Bundle();
                    User loggedUser = PreferencesManager.getInstance().getUser();

                    // Do i dati dell'utente al bundle
                    if (comment.getUser().getId() == loggedUser.getId()) {
                        // Profilo utente proprietario
                        dataToPass.putBoolean("profileOwner", true);
                    } else {
                        // Profilo utente NON proprietario
                        dataToPass.putBoolean("profileOwner", false);
                        dataToPass.putInt("userID", comment.getUser().getId());
                        dataToPass.putString("avatarURL", comment.getUser().getAvatarURL());
                        dataToPass.putString("username", comment.getUser().getUsername());
                        dataToPass.putString("ranking", comment.getUser().getRanking());
                    }

                    pFragment.setArguments(dataToPass);

                    // Apro fragment su tutto lo schermo
                    MainActivity.mainActivity.loadFragment(pFragment, true);
                    break;
                case R.id.userPostLikesIcon:
                case R.id.txtUserPostLikes:
                    MatchNetworkManager manager =
                            new MatchNetworkManager(MainActivity.mainActivity);
                    manager.submitLike(comment.getId(), position);
                    break;
                case R.id.btnShowMatchDetail:
                    ChampionshipsFragment cF = new ChampionshipsFragment();
                    cF.idEdition = this.idEdition;
                    MainActivity.mainActivity.loadFragment(cF, true);
                    break;
            }
        }
    }

    /**
     * Row for a featured news post. Only the like icon and the count are wired, and a like here
     * just flips the icon on screen.
     */
    class NewsPost extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Comment comment;
        private long idEdition;
        private int position;

        private ImageView likesImage;
        private TextView txtLikes;

        public NewsPost(View v, Comment comment, final long idEdition, final int position) {
            super(v);

            this.comment = comment;
            this.idEdition = idEdition;
            this.position = position;

            // Initialize views
            likesImage = (ImageView) v.findViewById(R.id.newsPostLikesIcon);
            txtLikes = (TextView) v.findViewById(R.id.txtNewsPostLikes);

            // Attach listeners
            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newsPostLikesIcon:
                case R.id.txtNewsPostLikes:
                    // The current icon is compared with the toggled icon through their
                    // ConstantState, which drawables loaded from the same resource share. A match
                    // switches back to the plain icon, and anything else switches to the toggled
                    // one. The count text stays as it is, and nothing is sent over the network.
                    if (likesImage.getDrawable().getConstantState().
                            equals(ContextCompat.getDrawable(
                                    MainActivity.mainActivity, R.drawable.icon_likes_toggled
                                    ).getConstantState()
                            )
                    ) {
                        likesImage.setImageResource(R.drawable.icon_likes);
                    } else {
                        likesImage.setImageResource(R.drawable.icon_likes_toggled);
                    }
                    break;
            }
        }
    }

    /**
     * Same local like toggle as NewsPost, bound to the service layout's own view ids.
     */
    class ServicePost extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Comment comment;
        private long idEdition;
        private int position;

        private ImageView likesImage;
        private TextView txtLikes;

        public ServicePost(View v, Comment comment, final long idEdition, final int position) {
            super(v);

            this.comment = comment;
            this.idEdition = idEdition;
            this.position = position;

            // Initialize views
            likesImage = (ImageView) v.findViewById(R.id.servicePostLikesIcon);
            txtLikes = (TextView) v.findViewById(R.id.txtServicePostLikes);

            // Attach listeners
            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.servicePostLikesIcon:
                case R.id.txtServicePostLikes:
                    if (likesImage.getDrawable().getConstantState().
                            equals(ContextCompat.getDrawable(
                                    MainActivity.mainActivity, R.drawable.icon_likes_toggled
                                    ).getConstantState()
                            )
                    ) {
                        likesImage.setImageResource(R.drawable.icon_likes);
                    } else {
                        likesImage.setImageResource(R.drawable.icon_likes_toggled);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the ad_post layout without binding any post data to it.
     */
    class AdPost extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AdPost(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Placeholder row for TYPE_EMPTY posts, shown exactly as the empty_post layout is inflated.
     */
    class EmptyPost extends RecyclerView.ViewHolder {
        public EmptyPost(View v) {
            super(v);
        }
    }

    // Ogni posizione ha il proprio tipo di vista
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, which onCreateViewHolder then
        // uses as an index into postsList: row 0 is type 0, and row 5 is type 5.
        return position;
    }
}
