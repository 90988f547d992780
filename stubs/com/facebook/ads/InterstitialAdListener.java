/** Stand-in for the com.facebook.ads interstitial callbacks: the load callbacks plus display and dismissal. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
