/**
 * Stand-in for the com.facebook.ads full-screen ad: no network. A load answers on the main looper,
 * with onAdLoaded unless the placement id is null or empty (then onError, code 1001 "No fill").
 * show() puts nothing on screen; it only reports the ad as displayed, and never as dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        Ad.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Drops the listener and the loaded ad, so the ad holds on to no activity. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    /** Returns false when no ad is loaded; otherwise posts onInterstitialDisplayed and returns true. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
            }
        });
        return true;
    }
}
