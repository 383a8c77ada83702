/*
 * Supplies the two tabs of a profile screen, a stats fragment and a posts fragment. Both are told
 * whose profile it is through their public profileOwner and userID fields. The second tab's title
 * depends on whether the viewer owns the profile.
 */
package com.jallevan.Quantofa.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jallevan.Quantofa.Fragments.Profile.ProfilePostsFragment;
import com.jallevan.Quantofa.Fragments.Profile.ProfileStatsFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this value, and captions holds exactly this many titles, so the two must
     * change together.
     */
    private final int pages = 2;

    private String captions[];
    private Context context;
    private Boolean profileOwner;

    private int userID;

    public ProfilePagerAdapter(FragmentManager manager, Context context, Boolean profileOwner, int userID) {
        super(manager);
        this.context = context;
        this.captions = new String[] {
                "Profilo",
                ((profileOwner) ? "I miei post" : "Post")
        };
        this.profileOwner = profileOwner;
        this.userID = userID;
    }

    @Override
    public Fragment getItem(int position) {
        // Both fragments are created on every call, and the one not asked for is dropped. Position
        // 0 gives the stats, and any other position gives the posts list.
        ProfileStatsFragment profileStatsFragment = new ProfileStatsFragment();
        ProfilePostsFragment profilePostsFragment = new ProfilePostsFragment();
        profileStatsFragment.profileOwner = profileOwner;
        profileStatsFragment.userID = userID;
        profilePostsFragment.profileOwner = profileOwner;
        profilePostsFragment.userID = userID;
        return position == 0 ?  profileStatsFragment : profilePostsFragment;
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return captions[position];
    }
}
