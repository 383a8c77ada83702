/*
 * Pager adapter that serves one prebuilt fragment per girone, taken by index from the caller's
 * list.
 */
package com.jallevan.Quantofa.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per girone (edition), in the order of the caller's list.
 */
public class GironiPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> gironi;

    public GironiPageAdapter(FragmentManager manager, List<Fragment> gironi) {
        super(manager);
        this.gironi = gironi;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only the first time a page is needed and keeps the
        // fragment afterwards, so replacing a list entry later does not change a page already
        // shown.
        return gironi.get(position);
    }

    @Override
    public int getCount() {
        return gironi.size();
    }
}
