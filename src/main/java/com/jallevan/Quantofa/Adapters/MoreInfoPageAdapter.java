package com.jallevan.Quantofa.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the first-use "more info" wizard, in the order of the caller's list.
 */
public class MoreInfoPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> pages;

    public MoreInfoPageAdapter(FragmentManager manager, List<Fragment> pages) {
        super(manager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
