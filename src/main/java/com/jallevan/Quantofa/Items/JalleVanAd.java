/*
 * Mutable, Serializable holder for one ad: a banner and an interstitial, each with its own URL
 * string. The constructor sets all four values and the setters can change them.
 * ApplicationNetworkManager.appInit builds one from the init reply's ad object only when
 * ads_available is true.
 */
package com.jallevan.Quantofa.Items;

import java.io.Serializable;

public class JalleVanAd implements Serializable {

    /**
     * When built in appInit, each field takes the string from the matching JSON key (banner,
     * banner_url, interstitial, interstitial_url). Nothing here checks for null or empty values.
     */
    private String banner, bannerUrl, interstitial, interstitialUrl;

    public JalleVanAd(String banner, String bannerUrl, String interstitial, String interstitialUrl) {
        this.banner = banner;
        this.bannerUrl = bannerUrl;
        this.interstitial = interstitial;
        this.interstitialUrl = interstitialUrl;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(String interstitial) {
        this.interstitial = interstitial;
    }

    public String getInterstitialUrl() {
        return interstitialUrl;
    }

    public void setInterstitialUrl(String interstitialUrl) {
        this.interstitialUrl = interstitialUrl;
    }
}
