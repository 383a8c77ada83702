/*
 * Stand-in for the Presage SDK's ad callback interface (see io.presage.Presage).
 */
package io.presage.utils;

public interface IADHandler {
    void onAdNotFound();

    void onAdFound();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
