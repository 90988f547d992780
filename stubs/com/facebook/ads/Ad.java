/** Stand-in for the com.facebook.ads ad type: what every stand-in ad answers. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public interface Ad {
    void loadAd();

    boolean isAdLoaded();

    /**
     * Answers a load on the main looper: onError (1001, "No fill") for a null or empty placement
     * id, else marks the ad loaded and calls onAdLoaded.
     */
    static void answerLoad(Ad ad, String placementId, AdListener listener, Runnable markLoaded) {
        // Answers after one main-looper post, without the real SDK's network request.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
                return;
            }
            markLoaded.run();
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }
}
