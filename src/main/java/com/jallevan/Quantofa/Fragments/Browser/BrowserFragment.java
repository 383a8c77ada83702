/*
 * Shows a web page inside the app: the URL and screen title come from the fragment's arguments,
 * and the WebView is revealed and the loader hidden once loading finishes. A main-frame load error
 * instead hides both and shows an alert. The two WebViewClient callbacks share the anErrorOccurred
 * flag, so a finish callback that follows an error cannot bring the page back.
 */
package com.jallevan.Quantofa.Fragments.Browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.R;

/**
 * Browser Fragment
 *
 */
public class BrowserFragment extends Fragment {

    /**
     * Set once a main-frame error is reported. It is reset to false for every new view, so an
     * earlier failure does not keep the next page hidden.
     */
    Boolean anErrorOccurred;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser,container,false);
        final ProgressBar loader = (ProgressBar) view.findViewById(R.id.browserFragmentLoader);
        final WebView webView = (WebView) view.findViewById(R.id.browserFragmentWebView);

        anErrorOccurred = false;

        Bundle bundle = getArguments();
        String url = bundle.getString("URL");

        // If reading or applying the title throws, the app name is used as the title instead.
        try {
            String title = bundle.getString("title");
            MainActivity.mainActivity.setTitle(title);
        } catch (Exception e) {
            MainActivity.mainActivity.setTitle("Quantofa");
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the page stays hidden even when loading reports that it finished.
                if(!anErrorOccurred){
                    loader.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the page itself shown.
                if (!request.isForMainFrame())
                    return;
                webView.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                anErrorOccurred = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.browserErrorTitle));
                builder.setMessage(getResources().getString(R.string.browserErrorMessage));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });



        webView.getSettings().setJavaScriptEnabled(true);

        // A null or empty URL skips loading entirely, so neither callback runs for this view.
        if(url != null && url.length() > 0)
            webView.loadUrl(url);

        return view;
    }

}
