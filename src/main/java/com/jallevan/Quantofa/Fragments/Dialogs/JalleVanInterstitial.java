/*
 * Shows one picture full screen and, when a link is set, opens that link in a browser on tap.
 * Glide loads the picture from interstitialImage with both the disk and memory caches skipped. The
 * close button dismisses the dialog, and onStart stretches the dialog window to fill the screen.
 */
package com.jallevan.Quantofa.Fragments.Dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.R;

/**
 * Full-screen image dialog. interstitialImage and interstitialUrl are public and must be set
 * before onCreateView runs; they are kept in the saved state.
 */
public class JalleVanInterstitial extends DialogFragment {

    public String interstitialImage = "";
    /**
     * An empty value means no link, and then the picture is not clickable.
     */
    public String interstitialUrl = "";

    public static JalleVanInterstitial newInstance() {
        JalleVanInterstitial fragment = new JalleVanInterstitial();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to come before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Jallevan_Interstitial);
        // A dialog that the system rebuilds gets its image and link back.
        if (savedInstanceState != null) {
            interstitialImage = savedInstanceState.getString("interstitialImage");
            interstitialUrl = savedInstanceState.getString("interstitialUrl");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("interstitialImage", interstitialImage);
        outState.putString("interstitialUrl", interstitialUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.jallevan_interstitial, container, false);

        ImageView closeButton = (ImageView) root.findViewById(R.id.interstitialCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView image = (ImageView) root.findViewById(R.id.interstitialImage);

        // With both caches skipped, the picture is fetched again every time the dialog is shown,
        // so a new picture at the same address appears at once.
        Glide.with(MainActivity.mainActivity).load(interstitialImage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().centerCrop().into(image);

        if (!interstitialUrl.equals("")){

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!interstitialUrl.startsWith("http://") && !interstitialUrl.startsWith("https://")){
                        interstitialUrl = "http://" + interstitialUrl;
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(interstitialUrl));
                    // The browser is started from the main activity, and the dialog stays open
                    // behind it.
                    MainActivity.mainActivity.startActivity(browserIntent);

                }
            });
        }

        return root;

    }



    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT on both sides makes the window fill the screen; this is done in
            // onStart, once the dialog exists.
            d.getWindow().setLayout(width, height);
        }
    }
}
