/**
 * Stand-in for the com.facebook.ads native ad: no network. A load answers on the main looper, with
 * onAdLoaded unless the placement id is null or empty (then onError, code 1001 "No fill"). The ad
 * is the stand-in's own plain text; registering views colours the icon and media views and makes
 * the clickable views report onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private static final int ICON_COLOR = 0xFF3F51B5;
    private static final int MEDIA_COLOR = 0xFFB0BEC5;

    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // The real SDK also reports onMediaDownloaded; this stub never calls it.
        Ad.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * These getters return fixed text, even before a load, unlike the real SDK's loaded ad.
     */
    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public String getAdBodyText() {
        return "Ad text of the stand-in ad service";
    }

    public String getAdSocialContext() {
        return "Shown by the stand-in ad service";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Colours the media and icon views and makes each clickable view report onAdClicked. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
            List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setBackgroundColor(MEDIA_COLOR);
        }
        if (iconView != null) {
            iconView.setBackgroundColor(ICON_COLOR);
        }
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(view);
        }
    }

    /** Removes the click listeners set by registerViewForInteraction. */
    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
