/*
 * Shows one match's header (teams, score, matchday, date) above a paged list of its comments, and
 * lets the user open a comment form, submit a score or open the standings. onStart registers the
 * fragment on the default EventBus and asks MatchNetworkManager for page 1. The reply arrives as
 * MatchCommentsWereDownloadedEvent, which replaces the match, redraws the header, and either
 * replaces or appends posts depending on isRefreshing. Pull-to-refresh (at most once a minute) and
 * scrolling to the last row request more pages through the shared currentPage, totalPages and
 * isLoadingMore fields. The score dialog calls submitScore, and ScoreWasSubmittedEvent decides
 * whether the dialog closes; like events update one row in place.
 */
package com.jallevan.Quantofa.Fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.PostsAdapter;
import com.jallevan.Quantofa.Events.Comment.LikeWasSubmittedEvent;
import com.jallevan.Quantofa.Events.Match.ScoreWasSubmittedEvent;
import com.jallevan.Quantofa.Events.MatchCommentsWereDownloadedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Items.Post;
import com.jallevan.Quantofa.Libraries.MatchNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.Models.Comment;
import com.jallevan.Quantofa.Models.Match;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MatchFragment extends Fragment {

    /**
     * Analytics tracker taken from the application in onCreate; onStart uses it to send a screen
     * view hit.
     */
    private Tracker mTracker;
    /**
     * Must be assigned by the caller before the view is created, because onCreateView reads it
     * without a null check; each successful comments download replaces it with the event's match.
     */
    public Match match;
    private RecyclerView posts;
    private AdView mAdView;
    private FloatingActionsMenu fab;
    private FloatingActionButton fabSubmitComment;
    private FloatingActionButton fabSubmitMatchResult;
    private LinearLayoutManager recyclerViewLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar loader;
    private PostsAdapter adapter;
    private MaterialDialog matchResultDialog;
    /**
     * Next page to request, starting at 1. It is incremented after every successful download and
     * reset to 1 by a refresh and by onStart.
     */
    private int currentPage = 1;
    /**
     * Stays -1 until a refreshing response sets it, so the scroll check currentPage <= totalPages
     * fails and no load-more request can start before the first page arrives.
     */
    private int totalPages = -1;
    /**
     * When true, the next successful download replaces the list instead of appending to it; it
     * starts true so the first response fills an empty list.
     */
    private Boolean isRefreshing = true;
    /**
     * Blocks repeated scroll callbacks from requesting the same page twice; cleared by every
     * successful download.
     */
    private Boolean isLoadingMore = false;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Null until the first successful download. The same list object is passed to PostsAdapter,
     * and the like handler indexes it by the adapter position carried in the event.
     */
    private List<Post> matchComments = null;
    private MatchNetworkManager matchNetworkManager;
    private TextView txtLocalTeamName;
    private TextView txtLocalTeamScore;
    private TextView txtVisitorTeamName;
    private TextView txtVisitorTeamScore;
    private TextView txtDay;
    private TextView txtDate;
    /**
     * Starts at 0, so the first pull-to-refresh always passes the one-minute check.
     */
    private long lastRefreshTime;
    /**
     * Minimum gap between two pull-to-refresh requests: 60000 ms.
     */
    private long minimumElapsedTime = TimeUnit.MINUTES.toMillis(1);

    //region Base Methods
    public MatchFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no match; the caller must assign the public match field before the fragment's view is
     * created.
     */
    public static MatchFragment newInstance() {
        MatchFragment fragment = new MatchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker comes from the app's Quantofa application object, reached through the static
        // MainActivity.mainActivity reference.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_match, container, false);

        // The header background drawable is only applied when Support.needsVintageMode() returns
        // false; otherwise the layout's own background stays.
        if(!Support.needsVintageMode()) {
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.matchFragmentCollapsingToolbarLayout);
            Drawable background = ContextCompat.getDrawable(MainActivity.mainActivity, R.drawable.match_header);
            collapsingToolbarLayout.setBackground(background);
        }

        //Change the title of the mainActivity
        try {
            // Any exception while reading the competition, including a null match, falls back to
            // the fixed title below.
            MainActivity.mainActivity.setTitle(match.getCompetition());
        }
        catch(Exception ex){
            MainActivity.mainActivity.setTitle("Partita");
        }

        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a banner ad with a default request each time the view is built.
        mAdView.loadAd(adRequest);

        //Tell the mainActivity that this fragment has an options menu
        setHasOptionsMenu(true);

        //Get the text views in the toolbar
        txtLocalTeamName = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderLocalTeam);
        txtLocalTeamScore = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderLocalScore);
        txtVisitorTeamName = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderVisitorTeam);
        txtVisitorTeamScore = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderVisitorScore);
        txtDay = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderTurn);
        txtDate = (TextView) view.findViewById(R.id.txtMatchFragmentHeaderDate);
        // Needs the six header text views found just above and a non-null match.
        setupMatchHeader();

        loader = (ProgressBar) view.findViewById(R.id.matchFragmentProgressBar);

        //Initialize network manager
        matchNetworkManager = new MatchNetworkManager(MainActivity.mainActivity);

        //Initialize and listen to fab buttons
        fab = (FloatingActionsMenu) view.findViewById(R.id.matchFragmentFAB);
        fabSubmitComment = (FloatingActionButton) view.findViewById(R.id.matchFragmentFABComment);
        fabSubmitMatchResult = (FloatingActionButton) view.findViewById(R.id.matchFragmentFABSubmitResult);
        fabSubmitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the list for replacement, so the reload that happens when this fragment
                // starts again replaces the posts instead of appending duplicates.
                isRefreshing = true;
                SubmitCommentFragment submitComment = new SubmitCommentFragment();
                // The comment form receives both the id and the whole match object.
                submitComment.matchID = match.getId();
                submitComment.match = match;
                MainActivity.mainActivity.loadFragment(submitComment, true);
            }
        });
        fabSubmitMatchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeResultDialog();
            }
        });

        //Initialize swipe refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.matchFragmentSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                long timeNow = System.currentTimeMillis();

                // Throttle: a pull 30 s after the last accepted one gives 30000 < 60000, so the
                // spinner is stopped and nothing is fetched.
                if(timeNow - lastRefreshTime > minimumElapsedTime) {
                    lastRefreshTime = System.currentTimeMillis();
                    // Update the data
                    isRefreshing = true;
                    // Resetting paging makes the response replace the list and re-read totalPages,
                    // starting again from page 1.
                    totalPages = -1;
                    currentPage = 1;
                    matchNetworkManager.fetchComments(match.getId(), currentPage);
                }
                else{
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Colour of the refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4285f4"));

        // Initialize recycler view
        posts = (RecyclerView) view.findViewById(R.id.matchFragmentRecyclerView);
        posts.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(MainActivity.mainActivity);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        posts.setLayoutManager(recyclerViewLayoutManager);

        posts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading the next page.
                if(dy > 0)
                {
                    totalItemCount = recyclerViewLayoutManager.getItemCount();
                    lastVisibleItem = recyclerViewLayoutManager.findLastVisibleItemPosition();

                    // Example: 10 rows, last visible index 9, currentPage 2, totalPages 3 starts
                    // page 2; its response raises currentPage to 3, which still loads; after page
                    // 3, currentPage 4 > 3 stops further requests.
                    if (!isLoadingMore && lastVisibleItem == totalItemCount - 1 && currentPage <= totalPages){
                        isLoadingMore = true;
                        matchNetworkManager.fetchComments(match.getId(), currentPage);
                    }
                }
            }
        });

        return view;
    }
    //endregion

    private void setupMatchHeader(){
        txtLocalTeamName.setText(match.getLocalTeamName());
        txtVisitorTeamName.setText(match.getVisitorTeamName());
        if(match.getHasSuggestions() != null && match.getHasSuggestions()){
            txtLocalTeamScore.setText(String.valueOf(match.getLocalScore()));
            txtVisitorTeamScore.setText(String.valueOf(match.getVisitorScore()));
        }
        else{
            txtLocalTeamScore.setText("-");
            txtVisitorTeamScore.setText("-");
        }
        // Example: matchday 5 shows "5° giornata".
        txtDay.setText(String.valueOf(match.getMatchDay()) + "° giornata");
        txtDate.setText(match.getEventDate());
    }

    /**
     * Builds a dialog with custom score counters. autoDismiss(false) keeps the positive button
     * from closing it, so it closes only through its close button or through
     * onScoreWasSubmittedEvent on success or when suggestions are disabled.
     */
    private void showChangeResultDialog(){
        matchResultDialog = new MaterialDialog.Builder(MainActivity.mainActivity)
                .backgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.splashGrey))
                .dividerColorRes(R.color.splashGrey)
                .customView(R.layout.update_match_result_dialog, false)
                .positiveColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.md_green_400))
                .positiveText("Aggiorna risultato")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reads the counter texts at press time and sends them as local and
                        // visitor scores.
                        TextView local = (TextView)matchResultDialog.getCustomView().findViewById(R.id.txtLocalTeamResult);
                        TextView visitor = (TextView)matchResultDialog.getCustomView().findViewById(R.id.txtVisitorTeamResult);
                        matchNetworkManager.submitScore(match.getId(), Integer.parseInt(local.getText().toString()), Integer.parseInt(visitor.getText().toString()));
                    }
                })
                .autoDismiss(false)
                .build();

        // All view lookups and listener wiring run inside this try; the dialog is shown below
        // whether or not the block completes.
        try {
            //Setup team names
            TextView txtLocalTeam = (TextView) matchResultDialog.getCustomView().findViewById(R.id.txtLocalTeam);
            TextView txtVisitorTeam = (TextView) matchResultDialog.getCustomView().findViewById(R.id.txtVisitorTeam);
            txtLocalTeam.setText(match.getLocalTeamName());
            txtVisitorTeam.setText(match.getVisitorTeamName());

            //Close button
            AppCompatButton btnCloseDialog = (AppCompatButton) matchResultDialog.getCustomView().findViewById(R.id.updateMatchResultDialogClose);

            //Local team buttons
            ImageButton btnLocalTeamIncrease = (ImageButton) matchResultDialog.getCustomView().findViewById(R.id.btnLocalTeamIncrease);
            ImageButton btnLocalTeamDecrease = (ImageButton) matchResultDialog.getCustomView().findViewById(R.id.btnLocalTeamDecrease);

            final TextView txtDlgLocalTeamResult = (TextView) matchResultDialog.getCustomView().findViewById(R.id.txtLocalTeamResult);

            //Visitor team buttons
            ImageButton btnVisitorTeamIncrease = (ImageButton) matchResultDialog.getCustomView().findViewById(R.id.btnVisitorTeamIncrease);
            ImageButton btnVisitorTeamDecrease = (ImageButton) matchResultDialog.getCustomView().findViewById(R.id.btnVisitorTeamDecrease);

            final TextView txtDlgVisitorTeamResult = (TextView) matchResultDialog.getCustomView().findViewById(R.id.txtVisitorTeamResult);

            // Seeds the counters from the header: "-" on either side gives 0 and 0; a header of 2
            // and 1 gives counters 2 and 1.
            if(txtLocalTeamScore.getText().toString().equals("-") || txtVisitorTeamScore.getText().toString().equals("-")){
                txtDlgLocalTeamResult.setText("0");
                txtDlgVisitorTeamResult.setText("0");
            }
            else{
                txtDlgLocalTeamResult.setText(txtLocalTeamScore.getText().toString());
                txtDlgVisitorTeamResult.setText(txtVisitorTeamScore.getText().toString());
            }

            //Close dialog
            btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    matchResultDialog.dismiss();
                }
            });

            //On local team increase
            btnLocalTeamIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtDlgLocalTeamResult.setText(String.valueOf(Integer.parseInt(txtDlgLocalTeamResult.getText().toString()) + 1));
                }
            });

            //On local team decrease
            btnLocalTeamDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Floor at zero: a counter at 0 stays 0 when decreased.
                    int points = Integer.parseInt(txtDlgLocalTeamResult.getText().toString());
                    if(points > 0) {
                        txtDlgLocalTeamResult.setText(String.valueOf(Integer.parseInt(txtDlgLocalTeamResult.getText().toString()) - 1));
                    }
                }
            });

            //On visitor team increase
            btnVisitorTeamIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtDlgVisitorTeamResult.setText(String.valueOf(Integer.parseInt(txtDlgVisitorTeamResult.getText().toString()) + 1));
                }
            });

            //On visitor team decrease
            btnVisitorTeamDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int points = Integer.parseInt(txtDlgVisitorTeamResult.getText().toString());
                    if(points > 0) {
                        // Same zero floor as the local counter.
                        txtDlgVisitorTeamResult.setText(String.valueOf(Integer.parseInt(txtDlgVisitorTeamResult.getText().toString()) - 1));
                    }
                }
            });
        }
        catch (Exception e ){}

        // Collapses the expanded action menu before the dialog covers the screen.
        fab.collapse();
        matchResultDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen view hit on every start, including returns from the back stack.
        mTracker.setScreenName("Dettaglio partita");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Register event bus
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Each start reloads from page 1; together with isRefreshing set below, the response
        // replaces the existing posts.
        if(currentPage != 1)
        {
            currentPage = 1;
        }
        matchNetworkManager.fetchComments(match.getId(), currentPage);

        if(fab.isExpanded()) {
            fab.collapse();
        }

        isRefreshing = true;
    }

    @Override
    public void onStop() {
        // A match left on the back stack must not take another match's comments and header.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    //region Menu Section
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the standings menu; the only item handled below opens PointStandingsFragment for
        // this match's edition.
        inflater.inflate(R.menu.point_standings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){

            case R.id.gironiMenuChampionship:
                PointStandingsFragment standings = new PointStandingsFragment();
                // The standings are opened for the match's edition id.
                standings.idEdition = match.getIdEdition();
                MainActivity.mainActivity.loadFragment(standings, true);
                break;
            default:
                // Unhandled items go to the default handling, which returns its own result instead
                // of true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    //endregion

    //region Other methods
    private List<Post> buildPostsList(List<Comment> comments){
        // Maps each comment to a post by action id: 0 becomes a free comment, any positive id an
        // action, and negative ids are dropped. Example: ids 0, 3, -1 yield two posts.
        List<Post> result = new ArrayList<Post>();

        for(int i=0; i<comments.size(); i++){
            if(comments.get(i).getActionID() == 0){
                Post post = new Post();
                post.setPostType(Post.TYPE_FREE_COMMENT);
                post.setPost(comments.get(i));
                result.add(post);
            }
            else if(comments.get(i).getActionID() > 0){
                Post post = new Post();
                post.setPostType(Post.TYPE_ACTION);
                post.setPost(comments.get(i));
                result.add(post);
            }
        }
        return result;
    }

    @Subscribe
    public void onMatchCommentsWereDownloadedEvent(MatchCommentsWereDownloadedEvent event){
        // A successful response carries a fresh match, which is why the header is redrawn here as
        // well.
        if(event.getSuccess()){
            //Downloaded comments successfully
            match = event.getMatch();
            setupMatchHeader();

            // Lazily creates the list on the first response; refreshing responses clear it before
            // adding, and load-more responses append.
            if(matchComments == null){
                matchComments = new ArrayList<Post>();
            }
            if(isRefreshing) {
                matchComments.clear();
            }
            matchComments.addAll(buildPostsList(event.getComments()));

            //If there are no posts, display message
            if(matchComments.size() == 0){
                Post post = new Post();
                post.setPostType(Post.TYPE_EMPTY);
                matchComments.add(post);
            }

            // The first response creates the adapter around matchComments; refreshing responses
            // reattach the same adapter to the list view.
            if(posts.getAdapter() == null){
                adapter = new PostsAdapter(matchComments, match.getIdEdition());
                posts.setAdapter(adapter);
            }

            if(isRefreshing){
                posts.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

            // Advances after every successful response, so the next scroll request asks for the
            // following page.
            currentPage++;

            if(isRefreshing) {
                // Only refreshing responses set totalPages and stop the refresh spinner.
                totalPages = event.getTotalPages();
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            isLoadingMore = false;

            // Hides the loading bar and reveals the list and the action button once data has
            // arrived.
            loader.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
        else{
            // A failed download shows ErrorFragment in place of the match screen.
            ErrorFragment errorFragment = new ErrorFragment();
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }

    @Subscribe
    public void onLikeWasSubmittedEvent(LikeWasSubmittedEvent event){
        // The event's position indexes matchComments: a like sets liked and adds 1 to the count,
        // an unlike clears it and subtracts 1; example 4 likes become 5 or 3. notifyItemChanged
        // redraws only that row.
        if(event.getSuccess()){
            if(event.getLiked()){
                Post post = matchComments.get(event.getPosition());
                post.getPost().setLiked(true);
                post.getPost().setNumberLike(post.getPost().getNumberLike()+1);
                matchComments.set(event.getPosition(), post);
            }
            else{
                Post post = matchComments.get(event.getPosition());
                post.getPost().setLiked(false);
                post.getPost().setNumberLike(post.getPost().getNumberLike()-1);
                matchComments.set(event.getPosition(), post);
            }
            adapter.notifyItemChanged(event.getPosition());
        }
        else{
            // A failed like leaves the post unchanged and only shows a message.
            Toast.makeText(MainActivity.mainActivity, getString(R.string.like_error), Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onScoreWasSubmittedEvent(ScoreWasSubmittedEvent event) {
        // On success the header shows the new score, so the next dialog starts from these values
        // because it reads the header texts.
        if(event.getSuccess()){
            txtLocalTeamScore.setText(String.valueOf(event.getLocal()));
            txtVisitorTeamScore.setText(String.valueOf(event.getVisitor()));
            matchResultDialog.dismiss();
        }
        else if(event.getSuggestionDisabled()){
            Toast.makeText(MainActivity.mainActivity, getString(R.string.suggestion_submission_disabled), Toast.LENGTH_LONG).show();
            matchResultDialog.dismiss();
        }
        else if(event.getValidationError()){
            Toast.makeText(MainActivity.mainActivity, getString(R.string.suggestion_submission_validation_error), Toast.LENGTH_LONG).show();
        }
        else{
            Toast.makeText(MainActivity.mainActivity, getString(R.string.suggestion_submission_error), Toast.LENGTH_LONG).show();
        }
    }
    //endregion
}
