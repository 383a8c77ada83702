/*
 * Shows the dashboard: a paged header of favourite-team cards above a scrolling feed list, plus
 * banner and interstitial ads. Loading is driven by EventBus answers. onStart asks
 * FeedNetworkManager for favourite teams, and that answer builds the header and asks for the feed
 * at the current nextPage cursor. Each feed answer either replaces or extends dashboardFeeds.
 * Pull-to-refresh and scrolling to the last row reuse the same feed fetch, steered by the shared
 * fields isRefreshing, isLoadingMore, endReached and nextPage. Answers only arrive while the
 * fragment is registered, between onStart and onStop.
 */
package com.jallevan.Quantofa.Fragments.Dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.DashboardFailureAdapter;
import com.jallevan.Quantofa.Adapters.FeedsAdapter;
import com.jallevan.Quantofa.Adapters.UserFavouritesPageAdapter;
import com.jallevan.Quantofa.Events.Comment.LikeWasSubmittedEvent;
import com.jallevan.Quantofa.Events.Feed.FavoriteTeamsFeedWereDownloadedEvent;
import com.jallevan.Quantofa.Events.Feed.GetstreamFeedWasFetchedEvent;
import com.jallevan.Quantofa.Fragments.Dialogs.JalleVanInterstitial;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.FeedNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Models.DashboardFeed;
import com.jallevan.Quantofa.Models.TeamFeed;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DashboardFragment extends Fragment {
    private Tracker mTracker;

    private LinearLayoutManager recyclerViewLayoutManager;
    private RecyclerView posts;

    private FeedsAdapter adapter;
    private DashboardFailureAdapter failureAdapter;

    private ViewPager dashboardHeaderPager;
    private CirclePageIndicator dashboardCirclePageIndicator;
    /**
     * Header pages. The list is created once in onStart, then cleared and refilled in place by
     * each favourite-teams answer, so the pager adapter built over it keeps the same list.
     */
    private List<Fragment> userFavourites = null;
    private UserFavouritesPageAdapter userFavouritesPageAdapter;

    /**
     * Built in onCreateView, which the fragment lifecycle runs before onStart, where the first
     * fetch uses it.
     */
    private FeedNetworkManager feedNetworkManager;

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    public DashboardFragment() {}

    //obtain the tracker for analytics
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on MainActivity's static mainActivity already being set when this fragment is
        // created.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar mainLoader;

    /**
     * Updated by the scroll listener only on downward scrolls and compared to detect that the last
     * row is visible.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * Created by the first successful feed answer. A refresh clears it and a load-more answer
     * appends to it.
     */
    List<DashboardFeed> dashboardFeeds;
    private List<TeamFeed> teamsFeed;

    private ImageView prioritizedAd;
    private AdView mAdView;
    /**
     * Paging cursor taken from the last successful feed answer. It is reset to empty whenever the
     * list is to be rebuilt from the top, and an empty cursor coming back sets endReached.
     */
    private String nextPage = "";
    private Boolean endReached = false;
    /**
     * True while the next feed answer should replace the list instead of appending. It starts true
     * so the first answer fills an empty list, and every answer, success or failure, turns it off.
     */
    private Boolean isRefreshing = true;

    /**
     * Keeps the scroll listener to one load-more request at a time; it is cleared when a
     * successful feed answer arrives.
     */
    private Boolean isLoadingMore = false;


    private long lastRefreshTime;
    /**
     * A pull-to-refresh is acted on only when more than this, one minute, has passed since
     * lastRefreshTime.
     */
    private long minimumElapsedTime = TimeUnit.MINUTES.toMillis(1);

    /**
     * Set when a failed feed answer swaps in DashboardFailureAdapter, so the next success builds a
     * fresh FeedsAdapter.
     */
    private Boolean dashboardFailureOccurred = false;


    @Override
    public void onStart() {
        super.onStart();

        //analytics
        mTracker.setScreenName("Bacheca");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        if(userFavourites == null)
            userFavourites = new ArrayList<>();

        // Starts the load chain; the feed itself is only requested once the favourite-teams answer
        // arrives.
        feedNetworkManager.fetchUserFavoriteTeams();

        // Paging is reset so the feed requested after the teams answer starts from the top and
        // replaces the list.
        nextPage = "";
        endReached = false;
        isRefreshing = true;

        // Starting the screen counts as a refresh, so a pull within the next minute is refused.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Shows at most one interstitial per hour, sharing MainActivity's hourly gate (in seconds). The
     * time is stored before any ad loads, so a failed attempt still uses up the hour.
     */
    private void attemptToShowInterstitial() {
        long timeNow = (System.currentTimeMillis()/1000);
        // Example: last shown at 1000 s and now 4601 s gives 3601 > 3600, so an ad is tried; at
        // 4600 s nothing happens.
        if((timeNow - MainActivity.mainActivity.lastInterstitialShown) > 3600) {
            MainActivity.mainActivity.lastInterstitialShown = timeNow;

            // The activity's own ad comes first. The Presage network is tried only when that ad is
            // absent, and AdMob only when Presage finds nothing or reports an error.
            if(MainActivity.mainActivity.jalleVanAd != null) {
                JalleVanInterstitial jalleVanInterstitial = new JalleVanInterstitial();
                jalleVanInterstitial.interstitialUrl = MainActivity.mainActivity.jalleVanAd.getInterstitialUrl();
                jalleVanInterstitial.interstitialImage = MainActivity.mainActivity.jalleVanAd.getInterstitial();
                jalleVanInterstitial.show(getFragmentManager(), "interstitial");
            }
            else {
                Presage.getInstance().setContext(MainActivity.mainActivity.getBaseContext());
                Presage.getInstance().start();
                Presage.getInstance().adToServe("interstitial", new IADHandler() {
                    @Override
                    public void onAdNotFound() {
                        prepareAdMobInterstitial();
                    }

                    @Override
                    public void onAdFound() {}

                    @Override
                    public void onAdClosed() {}

                    @Override
                    public void onAdDisplayed() {}

                    @Override
                    public void onAdError(int i) {
                        prepareAdMobInterstitial();
                    }
                });
            }
        }
    }


    ////////////////////////////////// INTERSTITIAL /////////////////////////////////////////
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a new InterstitialAd on each call, and it is reached only through the Presage
     * not-found and error callbacks.
     */
    private void prepareAdMobInterstitial() {
        mInterstitialAd = new InterstitialAd(MainActivity.mainActivity);
        // The answer may come after the dashboard was left, so the activity gives the string.
        mInterstitialAd.setAdUnitId(MainActivity.mainActivity.getString(R.string.banner_dashboard_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // Shows the ad as soon as loading finishes, without waiting for any further user step.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                showAdMobInterstitial();
            }
        });
    }

    private void showAdMobInterstitial() {
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }
    ////////////////////////////////// END INTERSTITIALS /////////////////////////////////////////


    @Override
    public void onStop() {
        // While stopped, the fragment is off the bus, so feed and like answers sent then are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        MainActivity.mainActivity.setTitle("Bacheca");

        prioritizedAd = (ImageView) view.findViewById(R.id.jallevanAd);
        mAdView = (AdView) view.findViewById(R.id.adView);

        // When the activity has its own ad, its banner image replaces the AdMob banner. Glide's
        // disk and memory caches are both skipped, so the image is fetched anew each time the view
        // is built.
        if(MainActivity.mainActivity.jalleVanAd != null) {
            Glide.with(MainActivity.mainActivity).load(MainActivity.mainActivity.jalleVanAd.getBanner())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .centerCrop()
                    .into(prioritizedAd);

            prioritizedAd.setVisibility(View.VISIBLE);

            prioritizedAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = MainActivity.mainActivity.jalleVanAd.getBannerUrl();
                    if(!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.mainActivity.startActivity(browserIntent);
                }
            });
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            prioritizedAd.setVisibility(View.GONE);
            mAdView.setVisibility(View.VISIBLE);
        }

        // The hourly interstitial gate is checked each time the view is built and again on every
        // pull-to-refresh.
        attemptToShowInterstitial();


        mainLoader = (ProgressBar) view.findViewById(R.id.bachecaFragmentLoader);

        dashboardHeaderPager = (ViewPager) view.findViewById(R.id.bachecaFragmentHeaderViewPager);
        dashboardCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.bachecaFragmentHeaderCirclePageIndicator);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bachecaFragmentSwipeToRefresh);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4285f4")); //colore simile a google :-)
        // Stays hidden behind the loader until the first feed answer, success or failure, makes it
        // visible.
        swipeRefreshLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attemptToShowInterstitial();
                long timeNow = System.currentTimeMillis();

                // Example: with lastRefreshTime at 0 and now at 60001 ms the refresh runs; at
                // 60000 ms it is refused and the spinner is stopped at once.
                if((timeNow - lastRefreshTime) > minimumElapsedTime) {
                    lastRefreshTime = System.currentTimeMillis();

                    // Tells the coming answer to clear the list and set the adapter again,
                    // starting from an empty cursor.
                    isRefreshing = true;

                    nextPage = "";
                    endReached = false;

                    feedNetworkManager.fetchGetstreamFeed(nextPage);
                }
                else
                    swipeRefreshLayout.setRefreshing(false);

            }
        });

        feedNetworkManager = new FeedNetworkManager(MainActivity.mainActivity);

        posts = (RecyclerView) view.findViewById(R.id.bachecaFragmentRecyclerView);
        posts.setHasFixedSize(true);          //performance migliori se l'altezza delle celle è fissa

        recyclerViewLayoutManager = new LinearLayoutManager(MainActivity.mainActivity);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        posts.setLayoutManager(recyclerViewLayoutManager);

        posts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can bring a new last row into view, so other scrolls are
                // ignored.
                if (dy > 0) {
                    totalItemCount = recyclerViewLayoutManager.getItemCount();
                    lastVisibleItem = recyclerViewLayoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and row 19 visible, one request for nextPage is sent.
                    // Further scrolls wait until isLoadingMore clears, and none are sent once
                    // endReached is set.
                    if(!isLoadingMore && lastVisibleItem == totalItemCount - 1 && !endReached) {
                        isLoadingMore = true;
                        feedNetworkManager.fetchGetstreamFeed(nextPage);
                    }
                }
            }
        });


        return view;
    }

    @Subscribe
    public void onFavoriteTeamsFeedWereDownloadedEvent(final FavoriteTeamsFeedWereDownloadedEvent event) {
        // The feed fetch is sent before the header is built, and it is sent for any successful
        // teams answer, even one with no teams.
        if(event.getSuccess()) {

            //questa ci serve per mostrare l'header e fetchare il getstream
            feedNetworkManager.fetchGetstreamFeed(nextPage);

            // Each answer rebuilds the header pages: one UserFavouriteFragment per team feed, or a
            // single EmptyFavouriteFragment when the list is empty.
            if(event.getFeeds().size() > 0) {
                if(userFavourites.size() > 0)
                    userFavourites.clear();

                teamsFeed = event.getFeeds();
                for(int i =0; i<teamsFeed.size(); i++) {
                    UserFavouriteFragment fragment = new UserFavouriteFragment();
                    fragment.feed = teamsFeed.get(i);

                    userFavourites.add(fragment);
                }

                // The adapter is created once over userFavourites; later answers refill that list
                // and notify the same adapter.
                if(userFavouritesPageAdapter == null)
                    userFavouritesPageAdapter = new UserFavouritesPageAdapter(getChildFragmentManager(), userFavourites);

                userFavouritesPageAdapter.notifyDataSetChanged();

                dashboardHeaderPager.setAdapter(userFavouritesPageAdapter);
                // The page indicator is attached only when there are team cards. The single
                // placeholder card gets none.
                dashboardCirclePageIndicator.setViewPager(dashboardHeaderPager);

            }
            else {
                if(userFavourites.size() > 0)
                    userFavourites.clear();

                EmptyFavouriteFragment fragment = new EmptyFavouriteFragment();
                userFavourites.add(fragment);

                if(userFavouritesPageAdapter == null)
                    userFavouritesPageAdapter = new UserFavouritesPageAdapter(getChildFragmentManager(), userFavourites);

                userFavouritesPageAdapter.notifyDataSetChanged();

                dashboardHeaderPager.setAdapter(userFavouritesPageAdapter);
            }
        }
        else {
            // A failed teams answer replaces the whole dashboard with the error screen, passing it
            // this fragment as previousFragment.
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.previousFragment = this;
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }


    @Subscribe
    public void onGetstreamFeedWasFetchedEvent(final GetstreamFeedWasFetchedEvent event) {
        if(event.getSuccess()) {

            if(dashboardFeeds == null)
                dashboardFeeds = new ArrayList<>();

            // A refresh discards the old rows; a load-more answer keeps them and appends the new
            // page.
            if(isRefreshing)
                dashboardFeeds.clear();

            dashboardFeeds.addAll(event.getFeeds());
            // The adapter wraps dashboardFeeds itself. A new one is built when none exists or
            // after a failure swapped in the failure adapter.
            if(posts.getAdapter() == null || dashboardFailureOccurred) {
                dashboardFailureOccurred = false;
                adapter = new FeedsAdapter(dashboardFeeds);
                posts.setAdapter(adapter);
            }

            if(isRefreshing)
                posts.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            nextPage = event.getNextPage();
            // An empty cursor means there are no more pages, and the scroll listener stops
            // requesting.
            if(nextPage.equals(""))
                endReached = true;

            if(isRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }

            // Reopens load-more, but only after a successful answer.
            isLoadingMore = false;

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            mainLoader.setVisibility(View.GONE);
        }
        else {
            // The failure adapter replaces the list while dashboardFeeds itself is left unchanged.
            // The flag makes the next success build a new FeedsAdapter over it.
            dashboardFailureOccurred = true;
            failureAdapter = new DashboardFailureAdapter();
            posts.setAdapter(failureAdapter);

            if(isRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            mainLoader.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onLikeWasSubmittedEvent(LikeWasSubmittedEvent event) {
        // event.getPosition() indexes dashboardFeeds, so it must match the row position used by
        // the adapter. The like flag and count move by one in the model, and only that row is
        // redrawn.
        if(event.getSuccess()) {
            if(event.getLiked()) {
                DashboardFeed feed = dashboardFeeds.get(event.getPosition());
                feed.getActivity().getComment().setLiked(true);
                feed.getActivity().getComment().setNumberLike(feed.getActivity().getComment().getNumberLike() + 1);
                dashboardFeeds.set(event.getPosition(), feed);
            }
            else{
                DashboardFeed feed = dashboardFeeds.get(event.getPosition());
                feed.getActivity().getComment().setLiked(false);
                feed.getActivity().getComment().setNumberLike(feed.getActivity().getComment().getNumberLike() - 1);
                dashboardFeeds.set(event.getPosition(), feed);
            }

            adapter.notifyItemChanged(event.getPosition());
        }
        else
            Toast.makeText(MainActivity.mainActivity,
                    getString(R.string.like_error),
                    Toast.LENGTH_LONG).show();
    }
}
