package com.jallevan.Quantofa.Fragments.FirstUse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.R;

/**
 * Static page of the first-use "more info" wizard: the Top Rated users ranking and its stars.
 */
public class MoreInfoTopRatedFragment extends Fragment {

    public static MoreInfoTopRatedFragment newInstance() {
        MoreInfoTopRatedFragment fragment = new MoreInfoTopRatedFragment();
        return fragment;
    }

    public MoreInfoTopRatedFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_info_top_rated, container, false);
    }
}
