/*
 * Shows a user's statistics: a ranking, counts of suggestions, comments and likes, and a star
 * image, with a loader covering the content until the data arrives. On every onStart the fragment
 * registers for events and asks UserNetworkManager for stats, either for the userID field or for
 * the logged-in user, depending on profileOwner. UserStatsWereFetchedEvent then either fills the
 * views or replaces the screen with an ErrorFragment. Callers must set userID and profileOwner
 * before the fragment starts, and event registration lasts only until onStop.
 */
package com.jallevan.Quantofa.Fragments.Profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.User.UserStatsWereFetchedEvent;
import com.jallevan.Quantofa.Fragments.Error.ErrorFragment;
import com.jallevan.Quantofa.Libraries.PreferencesManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.UserNetworkManager;
import com.jallevan.Quantofa.Models.UserStats;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileStatsFragment extends Fragment {

    private Tracker mTracker;

    /**
     * Returns a fragment whose userID is 0 and profileOwner is null; callers set both fields
     * afterwards.
     */
    public static ProfileStatsFragment newInstance() {
        return new ProfileStatsFragment();
    }

    /**
     * Created once in onCreate and reused for every fetch started in onStart.
     */
    private UserNetworkManager userNetworkManager;

    private ProgressBar loader;
    private NestedScrollView scrollView;

    private ImageView imgStars;

    private TextView txtRanking, txtSuggestions, txtComments, txtLikes;

    /**
     * Read in onStart only when profileOwner is false; for the owner's own profile the id comes
     * from the stored user.
     */
    public long userID;
    /**
     * A boxed Boolean that onStart unboxes, so it must be non-null before the fragment starts.
     */
    public Boolean profileOwner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();

        userNetworkManager = new UserNetworkManager(MainActivity.mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_stats, container, false);

        loader = (ProgressBar) view.findViewById(R.id.profileStatsFragmentLoader);
        scrollView = (NestedScrollView) view.findViewById(R.id.profileStatsFragmentScrollView);

        txtRanking = (TextView) view.findViewById(R.id.profileStatsFragmentUserTitle);
        txtSuggestions = (TextView) view.findViewById(R.id.txtlblProfileStatsFragmentUserSentResults);
        txtComments = (TextView) view.findViewById(R.id.txtProfileStatsFragmentUserComments);
        txtLikes = (TextView) view.findViewById(R.id.txtProfileStatsFragmentUserLikes);

        imgStars = (ImageView) view.findViewById(R.id.profileStatsFragmentUserStars);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set screen name.
        mTracker.setScreenName("Profilo - Statistiche");

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Registration is tied to onStart and onStop here, so stats results that arrive while the
        // fragment is stopped are not delivered to it.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Every start sends a fresh request, so returning to this screen reloads the stats.
        if(!profileOwner) {
            // Fetch user profile's stats
            userNetworkManager.fetchUserStats(userID);
        } else {
            // Fetch user's stats
            userNetworkManager.fetchUserStats(PreferencesManager.getInstance().getUser().getId());
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onUserStatsWereFetchedEvent(UserStatsWereFetchedEvent event) {
        if(event.getSuccess()) {
            UserStats stats = event.getStats();

            txtRanking.setText(stats.getRanking());
            // The counts go through String.valueOf because TextView.setText given an int treats it
            // as a string resource id.
            txtSuggestions.setText(String.valueOf(stats.getNumberSuggestion()));
            txtComments.setText(String.valueOf(stats.getNumberComment()));
            txtLikes.setText(String.valueOf(stats.getNumberLike()));

            // Set stars image
            switch(stats.getStars()) {
                // Star values 0 to 6 each map to their own drawable; any other value, such as 7 or
                // -1, falls to the default and shows stars_0.
                case 0:
                    imgStars.setImageResource(R.drawable.stars_0);
                    break;
                case 1:
                    imgStars.setImageResource(R.drawable.stars_1);
                    break;
                case 2:
                    imgStars.setImageResource(R.drawable.stars_2);
                    break;
                case 3:
                    imgStars.setImageResource(R.drawable.stars_3);
                    break;
                case 4:
                    imgStars.setImageResource(R.drawable.stars_4);
                    break;
                case 5:
                    imgStars.setImageResource(R.drawable.stars_5);
                    break;
                case 6:
                    imgStars.setImageResource(R.drawable.stars_6);
                    break;
                default:
                    imgStars.setImageResource(R.drawable.stars_0);
                    break;
            }

            // The loader stays visible and the content hidden until a successful result arrives.
            loader.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        else {
            // On failure the whole screen is replaced through the activity with an ErrorFragment,
            // and the loader is never hidden.
            ErrorFragment errorFragment = new ErrorFragment();
            MainActivity.mainActivity.loadFragment(errorFragment, false);
        }
    }
}
