/*
 * Fetches the current ad from the ads route and reports the result only through EventBus as a
 * JalleVanAdWasDownloadedEvent, so callers subscribe to that event instead of reading a return
 * value. A filled event with true is posted when ads are available. Every other outcome (no ads, a
 * malformed reply, a failed request) posts an event with false and four empty strings.
 */
package com.jallevan.Quantofa.Libraries;

import android.content.Context;

import com.jallevan.Quantofa.Events.Ad.JalleVanAdWasDownloadedEvent;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AdNetworkManager {

    private Context context;

    public AdNetworkManager(Context ctx){
        this.context = ctx;
    }

    public void fetchJalleVanAd(){
        AsyncHttpClient httpClient = Support.getHttpClient();
        httpClient.get(APIProvider.buildRoute(APIProvider.ad), null, new Support.JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getBoolean throws if the key is missing or cannot be read as a boolean, and
                    // so does each of the four getString calls below. Any of these lands in the
                    // catch, which reports failure.
                    Boolean hasAds = response.getBoolean("ads_available");
                    if(hasAds){
                        EventBus.getDefault().post(
                                new JalleVanAdWasDownloadedEvent(
                                        true, response.getString("banner"), response.getString("banner_url"),
                                        response.getString("interstitial"), response.getString("interstitial_url")
                                ));
                    } else{
                        // With no ads the flag is false and all four strings are empty rather than
                        // null.
                        EventBus.getDefault().post(new JalleVanAdWasDownloadedEvent(false, "", "", "", ""));
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    EventBus.getDefault().post(new JalleVanAdWasDownloadedEvent(false, "", "", "", ""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request produces the same event as a reply without ads, so subscribers
                // cannot tell the two apart from the event alone.
                EventBus.getDefault().post(new JalleVanAdWasDownloadedEvent(false, "", "", "", ""));
            }
        });
    }

}
