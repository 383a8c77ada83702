package com.jallevan.Quantofa.Fragments.FirstUse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.Quantofa.R;

/**
 * Static page of the first-use "more info" wizard: the last page, telling the user all is set.
 * The activity's own button closes the wizard.
 */
public class MoreInfoDoneFragment extends Fragment {

    public static MoreInfoDoneFragment newInstance() {
        MoreInfoDoneFragment fragment = new MoreInfoDoneFragment();
        return fragment;
    }

    public MoreInfoDoneFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_info_done, container, false);
    }
}
