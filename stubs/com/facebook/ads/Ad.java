/** Stand-in for the com.facebook.ads ad type: what every stand-in ad answers. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    boolean isAdLoaded();
}
