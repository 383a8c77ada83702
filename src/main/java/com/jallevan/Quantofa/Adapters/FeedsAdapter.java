/*
 * Fills a RecyclerView with dashboard entries, choosing a card layout for each entry and filling
 * it in while the view holder is built. Because getItemViewType returns the position itself, every
 * row has its own view type, and onCreateViewHolder uses that number as the list index to read the
 * entry's verb, comment and category. Each holder's constructor reads its DashboardFeed, loads
 * images through Glide with the static MainActivity.mainActivity as context, and formats dates.
 * onBindViewHolder writes nothing. Click handlers in the holders open the browser, the match
 * screen or a profile through MainActivity.mainActivity, or send a like through
 * MatchNetworkManager with the row's position.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.jallevan.Quantofa.Fragments.MatchFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileFragment;
import com.jallevan.Quantofa.Items.Post;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.TimeMachine;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.DashboardFeed;
import com.jallevan.Quantofa.Models.Match;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.mikepenz.iconics.view.IconicsButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed by the caller, kept by reference. Its indices double as view types, so the
     * entry at an index must still be there when RecyclerView asks for a holder of that type.
     */
    private List<DashboardFeed> feedList;

    @Override
    public int getItemCount(){
        return feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row a distinct view type, and RecyclerView never
        // hands a holder built for one type to a row of another type. Holders fill their views
        // only in their constructors, so this keeps each card tied to the entry it was built from.
        // With 20 entries there are 20 view types, 0 to 19.
        return position;
    }

    public FeedsAdapter(List<DashboardFeed> feed){
        this.feedList = feed;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts from the ad card. It is returned for any verb not matched below, and for a
        // comment entry that has no comment and is not a welcome post.
        View v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.ad_post, parent, false);
        RecyclerView.ViewHolder vh = new FeedsAdapter.AdPost(v);

        // viewType equals the position (see getItemViewType), so it indexes feedList directly. The
        // verb comparison is exact and case-sensitive.
        if(feedList.get(viewType).getActivity().getVerb().equals("system_news")){
            v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.system_news_post, parent, false);
            vh = new FeedsAdapter.SystemNewsPost(v, feedList.get(viewType), viewType);

        }else if(feedList.get(viewType).getActivity().getVerb().equals("featured_news")){
            v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.featured_news_post, parent, false);
            vh = new FeedsAdapter.FeaturedNewsPost(v, feedList.get(viewType), viewType);

        }else if(feedList.get(viewType).getActivity().getVerb().equals("comment")){

            // A comment activity without a Comment object becomes a welcome card only when its
            // welcome flag is set; otherwise vh stays the ad holder.
            if(feedList.get(viewType).getActivity().getComment() == null){

                if(feedList.get(viewType).getActivity().getWelcomePost()){
                    v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.welcome_post, parent, false);
                    vh = new FeedsAdapter.WelcomePost(v);
                }

            }else{

                // Category id 0 selects the free-text UserPost card. Any other category id selects
                // UserAction, which draws an event icon and sentence from the category name.
                if(feedList.get(viewType).getActivity().getComment().getCategoryID() == 0){
                    v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.user_post, parent, false);
                    vh = new FeedsAdapter.UserPost(v, feedList.get(viewType), viewType);

                }else{
                    v = (LayoutInflater.from(parent.getContext())).inflate(R.layout.user_action, parent, false);
                    vh = new FeedsAdapter.UserAction(v, feedList.get(viewType), viewType);
                }

            }

        }

        return vh;
    }

    /**
     * Nothing is bound here. Each holder writes its views once, in its constructor, from the entry
     * it was built for.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

    }

    /**
     * Shows the inflated welcome_post layout with no data bound. No view registers this holder as
     * click listener.
     */
    class WelcomePost extends RecyclerView.ViewHolder implements View.OnClickListener{

        public WelcomePost(View v){
            super(v);
        }

        @Override
        public void onClick(View v) {

        }
    }

    class AdPost extends RecyclerView.ViewHolder implements View.OnClickListener{

        public AdPost(View v){
            super(v);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Like toggle for a service card. Tapping the icon or the count flips the icon locally between
     * icon_likes and icon_likes_toggled, with no network call.
     */
    class ServicePost extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView likesImage;
        private TextView txtLikes;
        private long idEdition;
        private int position;
        private Comment comment;

        public ServicePost(View v, Comment comment, long idEdition, int position){
            super(v);
            this.comment = comment;
            this.idEdition = idEdition;
            this.position = position;

            likesImage = (ImageView) v.findViewById(R.id.servicePostLikesIcon);
            txtLikes = (TextView) v.findViewById(R.id.txtServicePostLikes);

            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txtServicePostLikes:
                case R.id.servicePostLikesIcon:
                    // The ImageView keeps no flag of its own, so the current icon is identified by
                    // comparing drawable constant states. This relies on drawables loaded from the
                    // same resource sharing a constant state.
                    if(likesImage.getDrawable().getConstantState().equals(ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.icon_likes_toggled).getConstantState())){
                        likesImage.setImageResource(R.drawable.icon_likes);
                    }else{
                        likesImage.setImageResource(R.drawable.icon_likes_toggled);
                    }
                    break;
            }
        }
    }

    /**
     * Card for a featured news item. It shows the issuer, the day and month of creation, an
     * optional title, image and read-more link, and the content cut to a fixed length.
     */
    class FeaturedNewsPost extends RecyclerView.ViewHolder implements View.OnClickListener{
        private DashboardFeed feed;
        private int position;
        private ImageView imgNews;
        private TextView txtTitle;
        private TextView txtPublishedDate;
        private TextView txtContent;
        private TextView txtIssuer;
        private AppCompatButton btnReadMore;

        public FeaturedNewsPost(View v, DashboardFeed feed, int position){
            super(v);
            this.feed = feed;
            this.position = position;

            this.txtPublishedDate = (TextView) v.findViewById(R.id.newsPostPublishedDate);
            this.txtTitle = (TextView) v.findViewById(R.id.newsPostTitle);
            this.txtIssuer = (TextView) v.findViewById(R.id.newsIssuer);
            this.imgNews = (ImageView) v.findViewById(R.id.newsImage);
            this.txtContent = (TextView) v.findViewById(R.id.newsPostContent);
            this.btnReadMore = (AppCompatButton) v.findViewById(R.id.btnReadMore);

            // Now feed data
            txtIssuer.setText(feed.getActivity().getNews().getIssuer());

            // TimeMachine parses the creation time string with this pattern. Only the day of month
            // and the month are shown afterwards.
            Date issueDate = TimeMachine.convertStringToDate(feed.getActivity().getNews().getCreatedAt(), "yyyy-MM-dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(issueDate);

            // Uses the Italian short month name with its first letter upper-cased, shown under the
            // day. A day of 5 in a month whose short name is "gen" gives "5\nGen". The substring
            // call needs a non-empty month name.
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALIAN);
            month = month.substring(0, 1).toUpperCase() + month.substring(1);
            txtPublishedDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "\n" + month);

            // Title, image and read-more button are shown only when their value is neither empty
            // nor the literal text "null". Otherwise they keep the layout's default visibility.
            if(!feed.getActivity().getNews().getTitle().equals("") && !feed.getActivity().getNews().getTitle().equals("null")){
                txtTitle.setText(feed.getActivity().getNews().getTitle());
                txtTitle.setVisibility(View.VISIBLE);
            }
            if(!feed.getActivity().getNews().getImageUrl().equals("") && !feed.getActivity().getNews().getImageUrl().equals("null")){
                // PhotoViewAttacher adds zoom and pan gestures to the image view once Glide has
                // placed the picture.
                Glide.with(MainActivity.mainActivity).load(feed.getActivity().getNews().getImageUrl()).fitCenter().centerCrop().into(imgNews);
                new PhotoViewAttacher(imgNews);
                imgNews.setVisibility(View.VISIBLE);
            }
            String cnt = feed.getActivity().getNews().getContent();
            // Content longer than 255 characters is cut to its first 252 plus "...", so the shown
            // text is at most 255 long. A 300-character body becomes 255 characters; one of
            // exactly 255 is left whole.
            if(cnt.length() > 255){
                cnt = cnt.substring(0,252) + "...";
            }
            txtContent.setText(cnt);
            // The button gets its listener only when a link exists. Without a link the horizontal
            // separator is set to GONE, so it takes no space.
            if(!feed.getActivity().getNews().getNewsUrl().equals("") && !feed.getActivity().getNews().getNewsUrl().equals("null")){
                btnReadMore.setOnClickListener(this);
                btnReadMore.setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.horizontalSeparator).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnReadMore:
                    String url = feed.getActivity().getNews().getNewsUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.mainActivity.startActivity(browserIntent);
                    break;

            }
        }
    }

    /**
     * Card for system news. It shows the actor name, a relative time, an optional title and image,
     * and the full content, which is not shortened as in FeaturedNewsPost.
     */
    class SystemNewsPost extends RecyclerView.ViewHolder implements View.OnClickListener{
        private DashboardFeed feed;
        private int position;
        private ImageView imgNews;
        private TextView txtTitle;
        private TextView txtDate;
        private TextView txtContent;
        private TextView txtUsername;

        public SystemNewsPost(View v, DashboardFeed feed, int position){
            super(v);
            this.feed = feed;
            this.position = position;

            this.txtUsername = (TextView) v.findViewById(R.id.txtUsername);
            this.txtTitle = (TextView) v.findViewById(R.id.newsPostTitle);
            this.txtDate = (TextView) v.findViewById(R.id.txtDate);
            this.imgNews = (ImageView) v.findViewById(R.id.newsImage);
            this.txtContent = (TextView) v.findViewById(R.id.newsPostContent);

            // Now feed data
            txtUsername.setText(feed.getActivity().getNews().getActor());

            try{
                // Timestamps are read as UTC to the second; the six fraction digits after the
                // seconds are left unread. The result is shown relative to now at second
                // granularity, abbreviated.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(feed.getActivity().getTime());
                txtDate.setText(DateUtils.getRelativeTimeSpanString(myDate.getTime(),new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }catch(Exception e){
                // When parsing fails, the raw string is rearranged by fixed offsets into
                // day-month-year order from characters 8-10, 5-7 and 0-4, so "YYYY-MM-DD..." shows
                // as "DD-MM-YYYY". The string must be at least 10 characters long, or substring
                // throws outside the try.
                String date = feed.getActivity().getTime();
                date = date.substring(8,10) + "-" + date.substring(5,7) + "-" + date.substring(0,4);
                txtDate.setText(date);
            }

            if(!feed.getActivity().getNews().getTitle().equals("") && !feed.getActivity().getNews().getTitle().equals("null")){
                txtTitle.setText(feed.getActivity().getNews().getTitle());
                txtTitle.setVisibility(View.VISIBLE);
            }
            if(!feed.getActivity().getNews().getImageUrl().equals("") && !feed.getActivity().getNews().getImageUrl().equals("null")){
                Glide.with(MainActivity.mainActivity).load(feed.getActivity().getNews().getImageUrl()).fitCenter().centerCrop().into(imgNews);
                new PhotoViewAttacher(imgNews);
                imgNews.setVisibility(View.VISIBLE);
            }
            // Content is shown whole here, with no length cut.
            txtContent.setText(feed.getActivity().getNews().getContent());

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
        }
    }

    // Item event management interface
    public interface OnItemClickListener {
        /**
         * Callback contract that receives the tapped Post.
         */
        void onItemClick(Post item);
    }

    /**
     * Card for a match event reported by a user, such as a goal, booking or substitution. It shows
     * the reporter, the match, the time, an icon and colour for the event category, a sentence
     * describing the event and the like count. As a static nested class it reaches the app only
     * through MainActivity.mainActivity and PreferencesManager.
     */
    public static class UserAction extends RecyclerView.ViewHolder implements View.OnClickListener{
        private int position;
        private CircleImageView avatar;
        private TextView txtUsername;
        private TextView txtCompetition;
        private TextView txtDate;
        private ImageView imgAction;
        private TextView txtActionTitle;
        private TextView txtComment;
        private ImageView likesImage;
        private TextView txtLikes;
        private AppCompatButton cmdShowMatch;
        private IconicsButton shareButton;

        private Comment comment;
        private Match match;
        /**
         * Number of grouped activities in this feed entry. Above 1 it is appended to the username.
         */
        private int activityCount;

        public UserAction(View v, DashboardFeed feed, int position){
            super(v);

            this.comment = feed.getActivity().getComment();
            this.match = feed.getActivity().getMatch();
            this.activityCount = feed.getActivityCount();
            this.position = position;
            this.avatar = (CircleImageView) v.findViewById(R.id.imageUser);
            this.txtUsername = (TextView) v.findViewById(R.id.txtUsername);
            this.txtCompetition = (TextView) v.findViewById(R.id.txtDesc);
            this.txtDate = (TextView) v.findViewById(R.id.txtDate);
            this.imgAction = (ImageView) v.findViewById(R.id.imageAction);
            this.txtActionTitle = (TextView) v.findViewById(R.id.txtActionTitle);
            this.txtComment = (TextView) v.findViewById(R.id.txtContent);
            this.likesImage = (ImageView) v.findViewById(R.id.userPostLikesIcon);
            this.txtLikes = (TextView) v.findViewById(R.id.txtUserPostLikes);
            this.cmdShowMatch = (AppCompatButton) v.findViewById(R.id.btnShowMatchDetail);

            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);
            cmdShowMatch.setOnClickListener(this);
            // The button label is set in code, overriding any text in the layout.
            cmdShowMatch.setText("VAI ALLA PARTITA");
            avatar.setOnClickListener(this);

            // Disk caching is off for the avatar, so a changed image behind the same URL is not
            // served from a disk copy. The memory cache is still used here, unlike in UserPost.
            Glide.with(MainActivity.mainActivity).load(comment.getUser().getAvatarURL()).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().centerCrop().into(avatar);

            // Usernames starting with "deleted_" are shown as "Utente rimosso" instead of the raw
            // name.
            if(comment.getUser().getUsername().startsWith("deleted_")){
                txtUsername.setText("Utente rimosso");
            }else{
                txtUsername.setText(comment.getUser().getUsername());
            }

            // With 3 grouped activities, a name becomes "name e altri 3". The appended number is
            // the full count, not the count minus one.
            if(activityCount > 1){
                txtUsername.setText(txtUsername.getText().toString() + " e altri " + String.valueOf(activityCount));
            }

            txtCompetition.setText(match.getLocalTeamName() + " vs " + match.getVisitorTeamName());


            // Same UTC parse and day-month-year fallback as in SystemNewsPost.
            try{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(feed.getActivity().getTime());
                txtDate.setText(DateUtils.getRelativeTimeSpanString(myDate.getTime(),new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }catch(Exception e){
                String date = feed.getActivity().getTime();
                date = date.substring(8,10) + "-" + date.substring(5,7) + "-" + date.substring(0,4);
                txtDate.setText(date);
            }

            // The category name picks the icon and title colour. Ammonizione and Espulsione share
            // the card icon but differ in colour. A name not listed keeps the layout's icon and
            // colour and is shown unchanged. Goal also gets "!!" appended, so the title reads
            // "Goal!!".
            txtActionTitle.setText(comment.getCategoryName());
            switch(comment.getCategoryName()){
                case "Infortunio":
                    imgAction.setImageResource(R.drawable.comment_infortunio);
                    txtActionTitle.setTextColor(Color.parseColor("#7cb342"));
                    break;
                case "Ammonizione":
                    imgAction.setImageResource(R.drawable.comment_cartellino);
                    txtActionTitle.setTextColor(Color.parseColor("#ffeb3b"));
                    break;
                case "Espulsione":
                    imgAction.setImageResource(R.drawable.comment_cartellino);
                    txtActionTitle.setTextColor(Color.parseColor("#d00404"));
                    break;
                case "Punizione":
                    imgAction.setImageResource(R.drawable.comment_punizione);
                    txtActionTitle.setTextColor(Color.parseColor("#0288d1"));
                    break;
                case "Rissa":
                    imgAction.setImageResource(R.drawable.comment_rissa);
                    txtActionTitle.setTextColor(Color.parseColor("#f44336"));
                    break;
                case "Goal":
                    imgAction.setImageResource(R.drawable.comment_goal);
                    txtActionTitle.setTextColor(Color.parseColor("#8bc34a"));
                    txtActionTitle.setText(txtActionTitle.getText().toString() + "!!");
                    break;
                case "Rigore":
                    imgAction.setImageResource(R.drawable.comment_rigore);
                    txtActionTitle.setTextColor(Color.parseColor("#00695c"));
                    break;
                case "Sostituzione":
                    imgAction.setImageResource(R.drawable.comment_sostituzione);
                    txtActionTitle.setTextColor(Color.parseColor("#8893df"));
                    break;
                case "Parata":
                    imgAction.setImageResource(R.drawable.comment_parata);
                    txtActionTitle.setTextColor(Color.parseColor("#fb8c00"));
                    break;
            }

            // Substitutions read player numbers and names from the filtered meta, giving text such
            // as the action name followed by " il numero 9 <out name> ed entra il numero 11 <in
            // name>". Other events name a team: commentedForTeam 1 picks the local team, and any
            // other value picks the visitor team.
            String action;
            if(comment.getCategoryName().equals("Sostituzione")){
                action = comment.getActionName() + " il numero " + String.valueOf(comment.getMetaFiltered().getOutNumber()) + " " + comment.getMetaFiltered().getOutName() +
                         " ed entra il numero " + String.valueOf(comment.getMetaFiltered().getInNumber()) + " " + comment.getMetaFiltered().getInName();
            }else if(comment.getCommentedForTeam() == 1){
                action = comment.getActionName() + " per " + match.getLocalTeamName();
            }else{
                action = comment.getActionName() + " per " + match.getVisitorTeamName();
            }

            txtComment.setText(action);
            // The like count and icon reflect the comment as received. The like click below does
            // not change them in this holder.
            txtLikes.setText(String.valueOf(comment.getNumberLike()));
            if(comment.getLiked()){
                likesImage.setImageResource(R.drawable.icon_likes_toggled);
            }else{
                likesImage.setImageResource(R.drawable.icon_likes);
            }


        }

        @Override
        public void onClick(View v) {
            MatchFragment matchFragment;
            switch (v.getId()){
                case R.id.txtUserPostLikes:
                case R.id.userPostLikesIcon:
                    // Sends the comment id and this holder's row position to
                    // MatchNetworkManager.submitLike. A new manager is created for each tap.
                    MatchNetworkManager matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
                    matchNetworkManager.submitLike(comment.getId(), position);
                    break;
                case R.id.btnShowMatchDetail:
                    // MatchFragment receives the match through its public field before
                    // loadFragment shows it.
                    matchFragment = new MatchFragment();
                    matchFragment.match = match;
                    MainActivity.mainActivity.loadFragment(matchFragment, true);
                    break;
                case R.id.imageUser:
                    Fragment profileFragment = new ProfileFragment();
                    Bundle data = new Bundle();

                    // The signed-in user from PreferencesManager decides the mode. For the user's
                    // own comment, only profileOwner true is passed. Otherwise the profile gets
                    // the author's id, avatar URL, username and ranking. The ids are compared as
                    // ints.
                    User currentUser = PreferencesManager.getInstance().getUser();
                    if(comment.getUser().getId() == currentUser.getId()){
                        data.putBoolean("profileOwner", true);
                    }else{
                        data.putBoolean("profileOwner", false);
                        data.putInt("userID", comment.getUser().getId());
                        data.putString("avatarURL", comment.getUser().getAvatarURL());
                        data.putString("username", comment.getUser().getUsername());
                        data.putString("ranking", comment.getUser().getRanking());
                    }
                    profileFragment.setArguments(data);
                    MainActivity.mainActivity.loadFragment(profileFragment, true);
                    break;
            }
        }
    }

    /**
     * Card for a free-text user post (category 0). It works like UserAction but shows the message
     * text and an optional photo instead of an event icon and a generated sentence.
     */
    public static class UserPost extends RecyclerView.ViewHolder implements View.OnClickListener{
        private int position;
        private CircleImageView avatar;
        private TextView txtUsername;
        private TextView txtCompetition;
        private TextView txtDate;
        private TextView txtComment;
        private ImageView likesImage;
        private TextView txtLikes;
        private AppCompatButton cmdShowMatch;
        private IconicsButton shareButton;

        private Comment comment;
        private Match match;
        private int activityCount;
        private ImageView commentImage;

        public UserPost(View v, DashboardFeed feed, int position){
            super(v);

            this.comment = feed.getActivity().getComment();
            this.match = feed.getActivity().getMatch();
            this.activityCount = feed.getActivityCount();
            this.position = position;
            this.avatar = (CircleImageView) v.findViewById(R.id.imageUser);
            this.txtUsername = (TextView) v.findViewById(R.id.txtUsername);
            this.txtCompetition = (TextView) v.findViewById(R.id.txtDesc);
            this.txtDate = (TextView) v.findViewById(R.id.txtDate);
            this.txtComment = (TextView) v.findViewById(R.id.txtContent);
            this.likesImage = (ImageView) v.findViewById(R.id.userPostLikesIcon);
            this.txtLikes = (TextView) v.findViewById(R.id.txtUserPostLikes);
            this.cmdShowMatch = (AppCompatButton) v.findViewById(R.id.btnShowMatchDetail);
            this.commentImage = (ImageView) v.findViewById(R.id.commentImage);

            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);
            cmdShowMatch.setOnClickListener(this);
            cmdShowMatch.setText("VAI ALLA PARTITA");

            // The avatar skips both Glide's disk and memory caches, so it is fetched from its URL
            // each time a card is built.
            Glide.with(MainActivity.mainActivity).load(comment.getUser().getAvatarURL()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().centerCrop().into(avatar);
            if(comment.getUser().getUsername().startsWith("deleted_")){
                txtUsername.setText("Utente rimosso");
            }else{
                txtUsername.setText(comment.getUser().getUsername());
            }

            // Same grouped-count suffix as in UserAction: a count of 4 appends " e altri 4".
            if(activityCount > 1){
                txtUsername.setText(txtUsername.getText().toString() + " e altri " + String.valueOf(activityCount));
            }

            txtCompetition.setText(match.getLocalTeamName() + " vs " + match.getVisitorTeamName());


            try{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date myDate = simpleDateFormat.parse(feed.getActivity().getTime());
                txtDate.setText(DateUtils.getRelativeTimeSpanString(myDate.getTime(),new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }catch(Exception e){
                String date = feed.getActivity().getTime();
                date = date.substring(8,10) + "-" + date.substring(5,7) + "-" + date.substring(0,4);
                txtDate.setText(date);
            }

            // The photo is optional. When present, its medium-size URL is loaded, made zoomable
            // and revealed; otherwise the image view keeps its layout visibility.
            if(comment.getPhoto() != null){
                Glide.with(MainActivity.mainActivity).load(comment.getPhoto().getMediumURL()).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().centerCrop().into(commentImage);
                new PhotoViewAttacher(commentImage);
                commentImage.setVisibility(View.VISIBLE);
            }

            // The message is shown as sent, with no length cut.
            txtComment.setText(comment.getMessage());

            txtLikes.setText(String.valueOf(comment.getNumberLike()));
            if(comment.getLiked()){
                likesImage.setImageResource(R.drawable.icon_likes_toggled);
            }else{
                likesImage.setImageResource(R.drawable.icon_likes);
            }

            likesImage.setOnClickListener(this);
            txtLikes.setOnClickListener(this);
            // Registering the avatar makes it open the author's profile through the imageUser case
            // of onClick.
            avatar.setOnClickListener(this);
        }

        /**
         * Handles the same three actions as UserAction.onClick: send a like with comment id and
         * row position, open the match, or open the author's profile with owner or visitor
         * arguments.
         */
        @Override
        public void onClick(View v) {
            MatchFragment matchFragment;
            switch (v.getId()){
                case R.id.txtUserPostLikes:
                case R.id.userPostLikesIcon:
                    MatchNetworkManager matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);
                    matchNetworkManager.submitLike(comment.getId(), position);
                    break;
                case R.id.btnShowMatchDetail:
                    matchFragment = new MatchFragment();
                    matchFragment.match = match;
                    MainActivity.mainActivity.loadFragment(matchFragment, true);
                    break;
                case R.id.imageUser:
                    Fragment profileFragment = new ProfileFragment();
                    Bundle data = new Bundle();

                    User currentUser = PreferencesManager.getInstance().getUser();
                    if(comment.getUser().getId() == currentUser.getId()){
                        data.putBoolean("profileOwner", true);
                    }else{
                        data.putBoolean("profileOwner", false);
                        data.putInt("userID", comment.getUser().getId());
                        data.putString("avatarURL", comment.getUser().getAvatarURL());
                        data.putString("username", comment.getUser().getUsername());
                        data.putString("ranking", comment.getUser().getRanking());
                    }
                    profileFragment.setArguments(data);
                    MainActivity.mainActivity.loadFragment(profileFragment, true);
                    break;
            }
        }
    }

}
