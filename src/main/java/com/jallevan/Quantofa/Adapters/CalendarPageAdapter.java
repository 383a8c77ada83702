package com.jallevan.Quantofa.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jallevan.Quantofa.Models.MatchDate;

import java.util.List;

/**
 * One calendar page per match day. The tab of page i is titled from match date i, so both lists
 * must hold the same days in the same order (first leg, then return leg).
 */
public class CalendarPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> pages;
    private List<MatchDate> matchDates;

    public CalendarPageAdapter(FragmentManager manager, List<Fragment> pages, List<MatchDate> matchDates) {
        super(manager);
        this.pages = pages;
        this.matchDates = matchDates;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Return-leg days repeat the first-leg numbers, so the leg ("A" or "R") follows the number,
     * e.g. "3ª A".
     */
    @Override
    public CharSequence getPageTitle(int position) {
        MatchDate matchDate = matchDates.get(position);
        return matchDate.getNumber() + "ª " + matchDate.getType();
    }
}
