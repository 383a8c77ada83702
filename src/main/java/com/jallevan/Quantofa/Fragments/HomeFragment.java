/*
 * Builds the app's home screen. On creation it sets up the rate-this-app prompt and may show it.
 * On view creation it shows one of two banners: the app's own banner from
 * MainActivity.mainActivity.jalleVanAd, which opens its link when tapped, or an AdMob banner. It
 * then wires six buttons, each of which opens another fragment through MainActivity.loadFragment.
 * A choiceMade flag shared by all the listeners lets only the first tap navigate. Every step reads
 * the static MainActivity.mainActivity, so that field must be set before this fragment is created,
 * or the first call on it throws.
 */
package com.jallevan.Quantofa.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Fragments.Calendar.CalendarEditionsListFragment;
import com.jallevan.Quantofa.Fragments.Dashboard.DashboardFragment;
import com.jallevan.Quantofa.Fragments.News.NewsFragment;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.Random;

public class HomeFragment extends Fragment {
    private Button btnChampionships, btnPointStandings, btnDashboard, btnCalendar, btnFavorites, btnNews;
    /**
     * Set once per fragment instance in onCreate and read in every onCreateView, so a view rebuilt
     * from the back stack reuses the first result.
     */
    private Boolean ratingDialogWasShown = false;
    /**
     * Boxed and null until onCreateView sets it, so the listeners rely on that assignment having
     * run before any tap.
     */
    private Boolean choiceMade;
    private ImageView prioritizedAd;
    private AdView mAdView;


    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RateThisApp configuration
        RateThisApp.Config config = new RateThisApp.Config(7, 5);
        config.setTitle(R.string.rating_title);
        config.setMessage(R.string.rating_message);
        config.setYesButtonText(R.string.rating_yes);
        config.setNoButtonText(R.string.rating_no);
        config.setCancelButtonText(R.string.rating_later);
        // init must run before onStart and showRateDialogIfNeeded, because both use the criteria
        // and strings set on this config.
        RateThisApp.init(config);
        // Monitor launch times and interval from installation
        RateThisApp.onStart(MainActivity.mainActivity);
        // If the criteria is satisfied, "Rate this app" dialog will be shown
        ratingDialogWasShown = RateThisApp.showRateDialogIfNeeded(MainActivity.mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Reset on each view creation, so the buttons work again when the user comes back to this
        // screen after an earlier tap set the flag.
        choiceMade = false;
        MainActivity.mainActivity.setTitle("Quantofa");

        prioritizedAd = (ImageView) view.findViewById(R.id.jallevanAd);
        mAdView = (AdView) view.findViewById(R.id.adView);

        // Load jalleVan ad, or a AdMob ad
        if (MainActivity.mainActivity.jalleVanAd != null) {
            // Caching is off on both disk and memory, so the banner is fetched again each time the
            // view is built.
            Glide.with(MainActivity.mainActivity)
                    .load(MainActivity.mainActivity.jalleVanAd.getBanner())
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
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.mainActivity.startActivity(browserIntent);
                }
            });
        } else {
            // Without the app's own banner, the AdMob view loads a default request and becomes
            // visible, and the custom image is removed from layout.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            prioritizedAd.setVisibility(View.GONE);
            mAdView.setVisibility(View.VISIBLE);
        }

        // Skips the interstitial when the rating dialog appeared in onCreate, so the two never
        // show on screen together.
        if (!ratingDialogWasShown)
            MainActivity.mainActivity.attemptToShowInterstitial();

        btnChampionships = (Button) view.findViewById(R.id.btnChampionships);
        btnPointStandings = (Button) view.findViewById(R.id.btnPointStandings);
        btnDashboard = (Button) view.findViewById(R.id.btnDashboard);
        btnCalendar = (Button) view.findViewById(R.id.btnCalendar);
        btnFavorites = (Button) view.findViewById(R.id.btnFavorites);
        btnNews = (Button) view.findViewById(R.id.btnNews);

        // nextInt(2) returns 0 or 1, so each view creation picks one of the two colors, and all
        // six buttons share that one color.
        String colors[] = {"#d00405", "#124658"};
        int idx = new Random().nextInt(colors.length);

        // Wraps each button in a ripple layout with a 20% opacity ripple of the chosen color and a
        // hover effect.
        MaterialRippleLayout.on(btnChampionships).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();
        MaterialRippleLayout.on(btnPointStandings).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();
        MaterialRippleLayout.on(btnDashboard).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();
        MaterialRippleLayout.on(btnCalendar).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();
        MaterialRippleLayout.on(btnFavorites).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();
        MaterialRippleLayout.on(btnNews).rippleColor(Color.parseColor(colors[idx])).rippleAlpha(0.2f).rippleHover(true).create();

        btnChampionships.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets the flag and loads the target fragment. Taps that follow on
                // any button are ignored until onCreateView runs again, which stops a double tap
                // from pushing two fragments.
                if (!choiceMade) {
                    choiceMade = true;
                    Fragment fr = new ChampionshipsFragment();
                    MainActivity.mainActivity.loadFragment(fr, true);
                }
            }
        });

        btnPointStandings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choiceMade) {
                    choiceMade = true;
                    Fragment fr = new EditionsListFragment();
                    MainActivity.mainActivity.loadFragment(fr, true);
                }
            }
        });

        btnDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choiceMade) {
                    choiceMade = true;
                    // In vintage mode the dashboard is not opened. A toast explains why and the
                    // flag is cleared, so the user can still choose another button.
                    if (Support.needsVintageMode()) {
                        Toast.makeText(MainActivity.mainActivity, R.string.vintage_message, Toast.LENGTH_LONG).show();
                        choiceMade = false;
                    } else {
                        Fragment fr = new DashboardFragment();
                        MainActivity.mainActivity.loadFragment(fr, true);
                    }
                }
            }
        });

        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choiceMade) {
                    choiceMade = true;
                    // Same single-tap guard as the other buttons; each tap creates a new fragment
                    // instance.
                    Fragment fr = new CalendarEditionsListFragment();
                    MainActivity.mainActivity.loadFragment(fr, true);
                }
            }
        });

        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choiceMade) {
                    choiceMade = true;
                    Fragment fr = new FavouriteLeaguesFragment();
                    MainActivity.mainActivity.loadFragment(fr, true);
                }
            }
        });

        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!choiceMade) {
                    choiceMade = true;
                    Fragment fr = new NewsFragment();
                    MainActivity.mainActivity.loadFragment(fr, true);
                }
            }
        });

        // Returns the inflated view, with its listeners bound to this fragment's fields.
        return view;
    }
}
