/*
 * Acts as the app's main screen once a user is known. onCreate sends users who are not logged in
 * to LoginActivity and users who have not finished the setup wizard to AddFavouriteTeamsActivity;
 * otherwise it shows HomeFragment and builds the navigation drawer. Drawer and account header
 * clicks pick a fragment and title, empty the back stack with cleanupBackStack, and hand the
 * fragment to loadFragment. loadFragment stores the fragment in theCurrentFragment and the flag in
 * addFragmentToStack, then posts fragmentLoader, which performs the replace and switches the
 * toolbar between the drawer toggle and an up arrow; onBackPressed switches it back.
 * attemptToShowInterstitial allows one ad attempt per hour, trying the JalleVanAd from the intent
 * first, then Presage, then a Google Mobile Ads interstitial.
 */
package com.jallevan.Quantofa.Activities.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Authentication.LoginActivity;
import com.jallevan.Quantofa.Activities.FirstUse.AddFavouriteTeamsActivity;
import com.jallevan.Quantofa.Fragments.Browser.BrowserFragment;
import com.jallevan.Quantofa.Fragments.ChampionshipsFragment;
import com.jallevan.Quantofa.Fragments.ComingSoon.ComingSoonFragment;
import com.jallevan.Quantofa.Fragments.Dashboard.DashboardFragment;
import com.jallevan.Quantofa.Fragments.Dialogs.JalleVanInterstitial;
import com.jallevan.Quantofa.Fragments.EditionsListFragment;
import com.jallevan.Quantofa.Fragments.FavouriteLeaguesFragment;
import com.jallevan.Quantofa.Fragments.HomeFragment;
import com.jallevan.Quantofa.Fragments.News.NewsFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileSettingsFragment;
import com.jallevan.Quantofa.Fragments.TopRated.TopRatedFragment;
import com.jallevan.Quantofa.Interfaces.FragmentScrollListener;
import com.jallevan.Quantofa.Items.JalleVanAd;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.Models.User;
import com.jallevan.Quantofa.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;

import io.presage.Presage;
import io.presage.utils.IADHandler;

/**
 * Implements the scroll callbacks so scroll positions can be passed on to whichever fragment is
 * current; the down and up/cancel hooks do nothing.
 */
public class MainActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    /**
     * Static handle to the most recently created instance, assigned in onCreate before any
     * redirect and never cleared in this class; drawer toasts, the avatar loader and the ad code
     * use it in place of this.
     */
    public static MainActivity mainActivity = null;
    private Drawer menuDrawer;
    private AccountHeader accountHeader = null;
    private Tracker mTracker = null;
    private Toolbar toolbar;
    /**
     * Fragment most recently passed to loadFragment, or HomeFragment from onCreate; fragmentLoader
     * reads it when it runs, and onScrollChanged forwards scroll events to it.
     */
    private Fragment theCurrentFragment;
    /**
     * True for a stacked screen with an up arrow, false for a root screen; written by loadFragment
     * and read by fragmentLoader when the posted load runs.
     */
    private Boolean addFragmentToStack;
    /**
     * One handler bound to the main looper, because the activity is constructed on the main
     * thread; keeping a single instance lets loadFragment cancel a load that is still pending.
     */
    private final Handler fragmentHandler = new Handler();
    private Bundle savedInstanceState;
    /**
     * Set to true in onCreate and not changed in this class; when false, onBackPressed skips its
     * own back stack handling and goes straight to the default behaviour.
     */
    Boolean backButtonEnabled;
    /**
     * Ad read from the launching intent under "jallevan_ad"; when it is non-null,
     * attemptToShowInterstitial shows it and skips the other ad sources.
     */
    public JalleVanAd jalleVanAd;
    /**
     * Time in seconds of the last interstitial attempt; 0 means no attempt yet.
     */
    public long lastInterstitialShown = 0;
    private InterstitialAd mInterstitialAd;
    
    /**
     * Loaded from PreferencesManager in onCreate; drawMenu reads the name, email and free comment
     * flag from it.
     */
    protected User currentLoggedInUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before the login checks, so even an instance that redirects and finishes
        // becomes the static reference.
        MainActivity.mainActivity = MainActivity.this;

        backButtonEnabled = true;
        this.savedInstanceState = savedInstanceState;
        
        currentLoggedInUser = PreferencesManager.getInstance().getUser();
        
        // Both the logged-in flag and a stored user are required; if either is missing,
        // LoginActivity starts and this instance finishes, so the user cannot return to it.
        if(!PreferencesManager.getInstance().getLoggedIn() || currentLoggedInUser == null) {
            // Utente NON autenticato
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes any activities sitting above an existing LoginActivity in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Utente autenticato
            Boolean wizardCompleted = false;
            // A "newregistration" status counts as a finished wizard even when the stored user
            // says otherwise. For example, an intent carrying status "newregistration" reaches the
            // home screen while getAppWizardCompleted is still false.
            String status = getIntent().getStringExtra("status");
            if(status != null && status.equals("newregistration")) {
                wizardCompleted = true;
            }
            
            if(currentLoggedInUser.getAppWizardCompleted() || wizardCompleted) {
                // Wizard completato
                jalleVanAd = (JalleVanAd) getIntent().getSerializableExtra("jallevan_ad");

                // Home is committed directly rather than through loadFragment, so it is not on the
                // back stack and the stack count starts at 0.
                theCurrentFragment = new HomeFragment();
                getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.frame_container, theCurrentFragment).
                        commit();
                
                // Passing the saved bundle lets the drawer and the header restore their own state
                // after recreation.
                drawMenu(this.savedInstanceState);
            } else {
                // Wizard NON completato
                Intent intent = new Intent(mainActivity, AddFavouriteTeamsActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The fragment must have a view. The cast throws ClassCastException for a fragment that
        // does not implement FragmentScrollListener, so only such fragments may be current while
        // scroll events arrive.
        if(theCurrentFragment != null && theCurrentFragment.getView() != null) {
            ((FragmentScrollListener)theCurrentFragment).onScrollChanged(scrollY, firstScroll, dragging);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
    
    /**
     * Requires currentLoggedInUser to be non-null, which onCreate ensures before calling. The
     * image loader, account header and drawer are built in that order because the drawer takes
     * both the toolbar and the header.
     */
    public void drawMenu(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbarMainActivity);
        setSupportActionBar(toolbar);
        
        // image loader used by the drawer
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                Glide.clear(imageView);
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                //define different placeholders for different imageView targets
                //default tags are accessible via the DrawerImageLoader.Tags
                //custom ones can be checked via string
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }

                //we use the default one for any other tag

                return super.placeholder(ctx, tag);
            }
        });

        // Single profile built from the stored user; it is the only profile the header ever holds.
        IProfile userProfile = new ProfileDrawerItem()
            .withName(currentLoggedInUser.getFullName())
            .withEmail(currentLoggedInUser.getEmail());

        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.blank_avatar)
                .withCompactStyle(false)
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        // Opens the owner's profile as a stacked screen after emptying the stack,
                        // the same steps the header background click performs below.
                        Fragment theFragment = new ProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("profileOwner", true);
                        theFragment.setArguments(bundle);
                        toolbar.setTitle("Gestione Profilo");
                        cleanupBackStack();
                        loadFragment(theFragment, true);

                        return false;
                    }
                })
                .addProfiles(userProfile)
                .withProfileImagesVisible(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withSavedInstance(savedInstanceState)
                .build();
        
        //Create the drawer
        menuDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Bacheca").withIcon(R.drawable.icon_dashboard).withIdentifier(1).withSelectable(true),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Campionati e risultati").withIcon(R.drawable.icon_championships_and_results).withIdentifier(2).withSelectable(true),
                        new PrimaryDrawerItem().withName("Classifiche").withIcon(R.drawable.icon_point_standings).withIdentifier(3).withSelectable(true),
                        new PrimaryDrawerItem().withName("Aggiungi / Modifica preferiti").withIcon(R.drawable.icon_favorite).withIdentifier(4).withSelectable(true),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Quanto FAns").withIcon(R.drawable.icon_coming_soon).withIdentifier(5).withSelectable(true),
                        new PrimaryDrawerItem().withName("FAboulus").withIcon(R.drawable.icon_coming_soon).withIdentifier(6).withSelectable(true),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("News dal mondo dilettanti").withIcon(R.drawable.icon_news).withIdentifier(7).withSelectable(true),
                        new PrimaryDrawerItem().withName("Top rated").withIcon(R.drawable.icon_top_rated).withIdentifier(8).withSelectable(true),
                        new PrimaryDrawerItem().withName("888").withIcon(R.drawable.icon_888).withIdentifier(9).withSelectable(true),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Gestione profilo").withIcon(R.drawable.icon_profile_settings).withIdentifier(10).withSelectable(true),
                        new PrimaryDrawerItem().withName("Sblocca profilo").withIcon(R.drawable.icon_unlock).withIdentifier(11).withSelectable(true),
                        new PrimaryDrawerItem().withName("Guida all'uso").withIcon(R.drawable.icon_usage_guide).withIdentifier(12).withSelectable(true),
                        new PrimaryDrawerItem().withName("Termini e condizioni").withIcon(R.drawable.icon_terms_and_conditions).withIdentifier(13).withSelectable(true)
                )
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // Fires when the toolbar shows the up arrow, which fragmentLoader sets for
                    // stacked screens, so tapping the arrow behaves like the back button.
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        // Go back
                        onBackPressed();
                        
                        // Prevent standard back button
                        return true;
                    }
                })
                .withFooter(R.layout.drawer_footer)
                .withFooterDivider(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // theFragment stays null in the default case and for Bacheca in vintage
                        // mode; in those cases nothing is loaded and the stack is left alone.
                        if (drawerItem != null) {
                            Fragment theFragment = null;
                            String fragmentName = "";
                            Boolean addToStack = false;
                            Bundle bundle = new Bundle();
                            
                            // getIdentifier returns a long, so it is cast to int for the switch.
                            // Cases 4 and 10 load as root screens (addToStack false); every other
                            // case loads as a stacked screen with an up arrow.
                            switch((int) drawerItem.getIdentifier()) {
                                case 1: // Bacheca
                                    // In vintage mode the dashboard is never built; the user only
                                    // sees a long toast.
                                    if(Support.needsVintageMode()) {
                                        Toast.makeText(mainActivity, R.string.vintage_message, Toast.LENGTH_LONG).show();
                                    } else {
                                        theFragment = new DashboardFragment();
                                        fragmentName = "Bacheca";
                                        addToStack = true;
                                    
                                    }
                                    break;

                                case 2: // Campionato e risultati
                                    theFragment = new ChampionshipsFragment();
                                    fragmentName = "Campionati e risultati";
                                    addToStack = true;
                                
                                    break;

                                case 3: // Classifiche
                                    theFragment = new EditionsListFragment();
                                    fragmentName = "Scelta Girone";
                                    addToStack = true;

                                    break;

                                case 4: // Aggiungi / Modifica preferiti
                                    theFragment = new FavouriteLeaguesFragment();
                                    fragmentName = "Gestione preferiti";
                                    addToStack = false;
                                    
                                    break;
                                
                                // Items 5, 6 and 9 share ComingSoonFragment and differ only in
                                // their titles.
                                case 5: // Quanto fans
                                    theFragment = new ComingSoonFragment();
                                    fragmentName = "Quanto FAns";
                                    addToStack = true;
                                    
                                    break;
                                
                                case 6: // Faboulus
                                    theFragment = new ComingSoonFragment();
                                    fragmentName = "FAboulus";
                                    addToStack = true;
                                    
                                    break;
                                    
                                case 7: // News dal mondo dilettanti
                                    theFragment = new NewsFragment();
                                    fragmentName = "News dal mondo dilettanti";
                                    addToStack = true;
                                    
                                    break;
                                    
                                case 8: // Top rated
                                    theFragment = new TopRatedFragment();
                                    fragmentName = "Top Rated";
                                    addToStack = true;

                                    break;
                                
                                case 9: // 888
                                    theFragment = new ComingSoonFragment();
                                    fragmentName = "888";
                                    addToStack = true;
                                    
                                    break;
                                    
                                case 10: // Gestione profilo
                                    theFragment = new ProfileFragment();
                                    fragmentName = "Gestione Profilo";
                                    addToStack = false;
                                    // Passes the same "profileOwner" argument that both header
                                    // click handlers pass.
                                    bundle.putBoolean("profileOwner", true);
                                    theFragment.setArguments(bundle);
                                    
                                    break;
    
                                case 11: // Sblocca profilo
                                    theFragment = new ProfileSettingsFragment();
                                    // Reuses the "Gestione Profilo" title of item 10 for a
                                    // different fragment.
                                    fragmentName = "Gestione Profilo";
                                    addToStack = true;
                                    
                                    break;
                                
                                case 12: // Guida all'uso
                                    theFragment = new BrowserFragment();
                                    fragmentName = "Guida all'uso";
                                    addToStack = true;
                                    // BrowserFragment receives the page address under "URL" and
                                    // its title under "title"; items 12 and 13 differ only in the
                                    // page path and the title.
                                    bundle.putString("URL", "http://www.app-site.example/guida-all-uso/?exclude-menu=219055be7feecf287615d5a930e01346");
                                    bundle.putString("title", "Guida all'uso");
                                    theFragment.setArguments(bundle);
                                    
                                    break;
    
                                case 13: // Termini e condizioni
                                    theFragment = new BrowserFragment();
                                    fragmentName = "Termini e condizioni";
                                    addToStack = true;
                                    bundle.putString("URL", "http://www.app-site.example/termini-e-condizioni/?exclude-menu=219055be7feecf287615d5a930e01346");
                                    bundle.putString("title", "Termini e condizioni");
                                    theFragment.setArguments(bundle);
                                    
                                    break;
                                
                                default:
                                    break;
                            }
                            
                            // The steps run in a fixed order: empty the stack, then set the title,
                            // then post the load, so the new screen replaces whatever was stacked.
                            if(theFragment != null) {
                                // Cleanup the back stack
                                cleanupBackStack();

                                // Set the fragment title
                                toolbar.setTitle(fragmentName);

                                // Load the new selected fragment
                                loadFragment(theFragment, addToStack);
                            }
                            
                            
                        }

                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .withSelectedItem(-1L)
                .build();
        
        // Remove the unlock entry when free comments are already enabled
        if(currentLoggedInUser.getFreeCommentEnabled()) {
            // Runs after build because removal needs menuDrawer to exist.
            removeFreeCommentMenuEntry();
        }
        
        //set the active profile
        if (savedInstanceState == null) {
            // Runs only on a fresh start; after recreation, withSavedInstance lets the header
            // restore its active profile from the bundle.
            accountHeader.setActiveProfile(userProfile);
        }
        
        // Check if a custom avatar image has been loaded
        if(!PreferencesManager.getInstance().getUser().getAvatarURL().contains("no-photo")) {
            updateDrawerAvatar();
        }
        
        // Open profile click
        accountHeader.getHeaderBackgroundView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    
                Bundle bundle = new Bundle();
                Fragment theFragment = new ProfileFragment();
                
                bundle.putBoolean("profileOwner", true);
                theFragment.setArguments(bundle);
                
                toolbar.setTitle("Gestione Profilo");
    
                cleanupBackStack();
                loadFragment(theFragment, true);
                
            }
        });
    }
    
    /**
     * Loads the avatar into the header background and bypasses both the disk and memory caches, so
     * a changed image at the same URL is fetched again. accountHeader must already be built by
     * drawMenu.
     */
    public void updateDrawerAvatar() {
        Glide.with(mainActivity)
             .load(PreferencesManager.getInstance().getUser().getAvatarURL())
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .skipMemoryCache(true)
             .fitCenter()
             .centerCrop()
             .into(accountHeader.getHeaderBackgroundView());
    }
    
    /**
     * Deletes the "Sblocca profilo" entry (identifier 11); menuDrawer must already exist, so call
     * this only after drawMenu.
     */
    public void removeFreeCommentMenuEntry() {
        menuDrawer.removeItem(11L);
    }
    
    /**
     * Pops every entry at once. With a null name and POP_BACK_STACK_INCLUSIVE the stack is emptied,
     * and an empty stack is a no-op. The home screen shown again sets its title here, before the
     * caller sets the next screen's.
     */
    public void cleanupBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    
    /**
     * Callers empty the back stack first. The fields set here are read later by fragmentLoader, so
     * a second call before the post runs overwrites them.
     */
    public void loadFragment(Fragment fragment, Boolean addToStack) {
        theCurrentFragment = fragment;
        addFragmentToStack = addToStack;
        // menuDrawer is null when drawMenu has not run; closing is skipped then.
        if(menuDrawer != null) menuDrawer.closeDrawer();

        // Stacked screens load on the next loop pass. Root screens wait 300 ms after the drawer
        // was asked to close. A load still waiting is dropped: the latest one replaces it.
        fragmentHandler.removeCallbacks(fragmentLoader);
        fragmentHandler.postDelayed(
                fragmentLoader,
                addFragmentToStack ? 0 : 300
        );
    }

    /**
     * Reads theCurrentFragment and addFragmentToStack when it runs, not when it is posted. Every
     * commit is added to the back stack, even for root screens.
     */
    private Runnable fragmentLoader = new Runnable() {
        @Override
        public void run() {
            // One transaction replaces the container, and every load, root or stacked, goes onto
            // the back stack.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, theCurrentFragment);
            fragmentTransaction.addToBackStack(null);

            // Stacked screen: the drawer toggle becomes an up arrow and the drawer is locked
            // closed, so navigation back goes through onBackPressed. Exceptions from a missing
            // action bar or drawer are caught and ignored.
            if (addFragmentToStack) {
                try {
                    menuDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    menuDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } catch(Exception ex) { }
            } else {
                // Root screen: if entries remain, the drawer toggle comes back and all entries are
                // popped. popBackStack is queued, so the pop runs before the replace committed
                // below.
                if (fragmentManager.getBackStackEntryCount() > 0 && ! addFragmentToStack) {
                    hideBackButton();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

            // commitAllowingStateLoss lets the delayed commit go through even after state was
            // saved, at the cost that this transaction may not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    };

    /**
     * Reverses the stacked-screen branch of fragmentLoader: the up arrow goes off, the drawer
     * toggle returns and the drawer is unlocked.
     */
    private void hideBackButton() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menuDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
            menuDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } catch(Exception ex) { }
    }

    /**
     * The drawer and the header write their state into the bundle before super saves it, so both
     * must have been built by drawMenu.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = menuDrawer.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        outState = accountHeader.saveInstanceState(outState);
        //save the resulting bundle
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onBackPressed() {
        //close the drawer first if it is open, otherwise handle the back stack
        if (menuDrawer != null && menuDrawer.isDrawerOpen()) {
            menuDrawer.closeDrawer();
            return;
        } else if(backButtonEnabled) {
            // Hide the back button?
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                getFragmentManager().popBackStack();
            }
            
            // The count is read before popping, so 1 means this press returns to the home screen.
            // The drawer toggle comes back and, with -1, no drawer item stays selected.
            switch(backStackEntryCount) {
                case 1: // Only one entry left on the stack - Show button menu
                    hideBackButton();
                    menuDrawer.setSelection(-1L);
                    break;
            }
        }
        
        // Runs after the handling above whenever the drawer was closed. The default handling pops
        // the support back stack, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }
    
    /**
     * Looks the toolbar up again instead of using the field. Anything other than VISIBLE,
     * including INVISIBLE, becomes VISIBLE.
     */
    public void toggleMainToolbarVisibility() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMainActivity);

        if(toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Passes every result on to each fragment held by the support manager, not just the
        // current one.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void attemptToShowInterstitial() {
        long currentTimestampInSeconds = System.currentTimeMillis() / 1000;
        // 1,700,000,000,000 ms becomes 1,700,000,000 s. The gap must exceed 60 * 60 = 3600 s,
        // one hour. Since lastInterstitialShown starts at 0, the first call always passes.
        if((currentTimestampInSeconds - lastInterstitialShown) > 60 * 60) {
            // The timestamp is updated before any ad source is tried, so an attempt that shows
            // nothing also waits the full hour.
            lastInterstitialShown = currentTimestampInSeconds;
            
            // Sources are tried in this order: the intent's JalleVanAd, then Presage, and only
            // when Presage reports no ad or an error, the Google Mobile Ads interstitial.
            if(jalleVanAd != null) {
                JalleVanInterstitial jalleVanInterstitialFragment = new JalleVanInterstitial();
                jalleVanInterstitialFragment.interstitialUrl = jalleVanAd.getInterstitialUrl();
                jalleVanInterstitialFragment.interstitialImage = jalleVanAd.getInterstitial();
                jalleVanInterstitialFragment.show(getSupportFragmentManager(), "interstitial");
            } else {
                // Presage receives the static instance's base context and is started before it is
                // asked for an ad.
                Presage.getInstance().setContext(MainActivity.mainActivity.getBaseContext());
                Presage.getInstance().start();
                Presage.getInstance().adToServe("interstitial", new IADHandler() {
                    @Override
                    public void onAdNotFound() {
                        prepareAdMobInterstitial();
                    }

                    @Override
                    public void onAdFound() {
                    }

                    @Override
                    public void onAdDisplayed() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdError(int errorCode) {
                        prepareAdMobInterstitial();
                    }
                });
            }
        }
    }
    
    /**
     * Builds a new InterstitialAd on each call, and the listener shows the ad as soon as it has
     * loaded.
     */
    private void prepareAdMobInterstitial() {
        this.mInterstitialAd = new InterstitialAd(MainActivity.mainActivity);
        this.mInterstitialAd.setAdUnitId(getString(R.string.banner_dashboard_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();

        this.mInterstitialAd.loadAd(adRequest);

        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAdMobInterstitial();
            }
        });
    }

    private void showAdMobInterstitial() {
        // show is called only on a loaded ad; otherwise nothing happens.
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
