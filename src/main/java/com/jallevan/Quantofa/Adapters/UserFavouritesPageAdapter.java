package com.jallevan.Quantofa.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Dashboard header pages, one per favourite team. The list is held by reference: the caller clears
 * and refills it, then calls notifyDataSetChanged.
 */
public class UserFavouritesPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> favourites;

    public UserFavouritesPageAdapter(FragmentManager manager, List<Fragment> favourites) {
        super(manager);
        this.favourites = favourites;
    }

    @Override
    public Fragment getItem(int position) {
        return favourites.get(position);
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    /**
     * Every page counts as gone on notifyDataSetChanged, so the pager drops the old pages and asks
     * getItem for the refilled list's ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
