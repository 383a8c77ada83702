/*
 * Shows one news item from four string arguments, "title", "date", "content" and "image", which
 * NewsFragment.displayNews puts in the bundle. Views are filled in onCreateView; the feature image
 * is loaded with Glide and made zoomable, except in vintage mode. As in the other screens, the
 * analytics tracker is fetched in onCreate and a screen view is sent in onStart.
 */
package com.jallevan.Quantofa.Fragments.News;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.Support;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewsDetailFragment extends Fragment
{
    private Tracker mTracker;

    // Costruttore
    public NewsDetailFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Analitycs
        Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        TextView txtNewsDetailTitle = (TextView) view.findViewById(R.id.txtNewsDetailTitle);
        TextView txtNewsDetailDate = (TextView) view.findViewById(R.id.txtNewsDetailDate);
        ImageView newsDetailFeatureImage = (ImageView) view.findViewById(R.id.newsDetailFeatureImage);
        TextView txtNewsDetailContent = (TextView) view.findViewById(R.id.txtNewsDetailContent);

        // Without arguments, the layout is returned unfilled.
        Bundle extras = getArguments();

        if(extras != null)
        {
            txtNewsDetailTitle.setText(extras.getString("title"));
            txtNewsDetailDate.setText(extras.getString("date"));
            txtNewsDetailContent.setText(extras.getString("content"));

            // In vintage mode the image view is neither loaded nor hidden, so it keeps whatever
            // the layout gives it.
            if(!Support.needsVintageMode())
            {
                // The "image" value must be non-null here. displayNews always puts it, using ""
                // when the news item has no thumbnail, and that case hides the view.
                if (extras.getString("image").equals(""))
                {
                    newsDetailFeatureImage.setVisibility(View.GONE);
                }
                else
                {
                    Glide.with(MainActivity.mainActivity).load(Uri.encode(extras.getString("image"), ":/")).into(newsDetailFeatureImage);
                    // The attacher adds pinch-zoom to the image view. No reference to it is kept.
                    new PhotoViewAttacher(newsDetailFeatureImage);
                }
            }
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mTracker.setScreenName("Dettagli News");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
