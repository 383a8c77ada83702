/*
 * Carries the outcome of an ad download: a success flag plus banner and interstitial strings, each
 * with its own URL string. All values are set once in the constructor and are only read through
 * getters.
 */
package com.jallevan.Quantofa.Events.Ad;

/*
Invia un evento che contiene informazioni sugli annunci di JalleVan.

Parametri:

- success.
- banner.
- bannerUrl.
- interstitial.
- interstitialUrl.
 */
public class JalleVanAdWasDownloadedEvent {

    /**
     * Boxed Boolean, so it may hold null, and unboxing a null here in a condition throws.
     */
    private Boolean success;
    private String banner;
    private String bannerUrl;
    private String interstitial;
    private String interstitialUrl;

    public Boolean getSuccess() {
        return success;
    }

    public String getBanner() { return banner; }

    public String getBannerUrl() { return bannerUrl; }

    public String getInterstitial() { return interstitial; }

    public String getInterstitialUrl() { return interstitialUrl; }

    public JalleVanAdWasDownloadedEvent(Boolean success, String banner, String bannerUrl, String interstitial, String interstitialUrl) {
        this.success = success;
        this.banner = banner;
        this.bannerUrl = bannerUrl;
        this.interstitial = interstitial;
        this.interstitialUrl = interstitialUrl;
    }

}
