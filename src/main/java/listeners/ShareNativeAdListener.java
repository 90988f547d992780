/*
 * Native-ad callbacks for the share screen. A failed load swaps the ad container for the fallback
 * layout. A loaded ad is cast to NativeAd and passed to ActShareImage.showNativeAd. Other events
 * do nothing.
 */
package listeners;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.norrorix.beautycamera.ActShareImage;

public class ShareNativeAdListener implements NativeAdListener {
    public final ActShareImage activity;

    public ShareNativeAdListener(ActShareImage activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Both views change together, so after an error the fallback shows and the container is
        // gone.
        activity.fallbackLayout.setVisibility(View.VISIBLE);
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        ActShareImage.showNativeAd(activity, (NativeAd) ad);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
