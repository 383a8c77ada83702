package com.jallevan.Quantofa.Fragments.FirstUse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.R;

/**
 * Static page of the first-use "more info" wizard: how match comments work (structured
 * actions for everyone, free text with a photo once unlocked).
 */
public class MoreInfoCommentsFragment extends Fragment {

    public static MoreInfoCommentsFragment newInstance() {
        MoreInfoCommentsFragment fragment = new MoreInfoCommentsFragment();
        return fragment;
    }

    public MoreInfoCommentsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_info_comments, container, false);
    }
}
