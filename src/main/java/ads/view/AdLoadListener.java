/*
 * Listens for interstitial ad events for a SelectBeautyImage screen. When an ad finishes loading,
 * it hides the ad layout and shows the ad. On an error, it logs the code and message, then hides
 * the layout two seconds later through DelayedViewHider, which reads the same image field. The
 * other callbacks do nothing.
 */
package ads.view;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.norrorix.beautycamera.beauty.SelectBeautyImage;

import util.StringBuilderFactory;

public class AdLoadListener implements InterstitialAdListener {
    public final SelectBeautyImage image;

    public AdLoadListener(SelectBeautyImage image) {
        this.image = image;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.i("hr", StringBuilderFactory.create("onError:n ").append(adError.getErrorCode()).append(" ").append(adError.getErrorMessage()).toString());
        int timeoutMilliseconds = 2000; // Delay before hiding the ad layout, in milliseconds
        // The no-argument Handler posts to the looper of the thread running this callback, so the
        // layout is hidden on that thread after the delay.
        new Handler().postDelayed(new DelayedViewHider(this), timeoutMilliseconds);

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown only if it exists and reports itself loaded. Otherwise the callback
        // leaves the layout visible.
        if (SelectBeautyImage.getInterstitialAd(image) != null && SelectBeautyImage.getInterstitialAd(image).isAdLoaded()) {
            SelectBeautyImage.getAdLayout(image).setVisibility(View.GONE);
            SelectBeautyImage.getInterstitialAd(image).show();
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
