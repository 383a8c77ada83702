/*
 * Shows three information pages in a ViewPager, in comments, top-rated, done order, with a circle
 * indicator that follows the pager. The Done button is available on every page and opens
 * MainActivity with a "status" extra of "newregistration". It then finishes this activity, so
 * going back does not return to the wizard.
 */
package com.jallevan.Quantofa.Activities.FirstUse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Adapters.MoreInfoPageAdapter;
import com.jallevan.Quantofa.Fragments.FirstUse.MoreInfoCommentsFragment;
import com.jallevan.Quantofa.Fragments.FirstUse.MoreInfoDoneFragment;
import com.jallevan.Quantofa.Fragments.FirstUse.MoreInfoTopRatedFragment;
import com.jallevan.Quantofa.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Activity containing the "More Info" section
 */
public class MoreInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        ViewPager pager = (ViewPager) findViewById(R.id.moreInfoViewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.moreInfoCirclePageIndicator);
        AppCompatButton btnDone = (AppCompatButton) findViewById(R.id.btnMoreInfoDone);

        // Create the list of pages
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(MoreInfoCommentsFragment.newInstance());
        pages.add(MoreInfoTopRatedFragment.newInstance());
        pages.add(MoreInfoDoneFragment.newInstance());

        // Set the Page Adapter
        MoreInfoPageAdapter adapter = new MoreInfoPageAdapter(getSupportFragmentManager(), pages);
        pager.setAdapter(adapter);

        // Set the indicator
        indicator.setViewPager(pager);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Change the activity to the MainActivity
                Intent intent = new Intent(getApplication(), MainActivity.class);
                // MainActivity can read this extra to tell that it was opened at the end of the
                // first-use wizard.
                intent.putExtra("status", "newregistration");
                startActivity(intent);
                finish();
            }
        });
    }
}
