/*
 * Handles interstitial ad events for the creations screen. When an ad loads, it hides the ad
 * layout and shows the ad. On an error, it logs the code and message, then hides that layout two
 * seconds later through DelayedAdRunnable. Display, dismiss, click and impression events do
 * nothing.
 */
package listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.norrorix.beautycamera.ActMyCreation;

import util.StringBuilderFactory;

/**
 * The creations screen's interstitial callbacks, as AdLoadListener gives them for the start
 * screen.
 */
public class CreationInterstitialListener implements InterstitialAdListener {
    public final ActMyCreation activity;

    public CreationInterstitialListener(ActMyCreation activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("hr", StringBuilderFactory.create("onError:n ").append(adError.getErrorCode()).append(" ").append(adError.getErrorMessage()).toString());
        // The layout is hidden only after 2000 ms, by a runnable posted to a Handler on the
        // calling thread's looper.
        new Handler().postDelayed(new DelayedAdRunnable(activity), 2000);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown only while the activity still holds an interstitial that reports itself
        // loaded; otherwise this callback leaves the layout as it was.
        if (ActMyCreation.getInterstitialAd(activity) != null && ActMyCreation.getInterstitialAd(activity).isAdLoaded()) {
            ActMyCreation.getAdLayout(activity).setVisibility(View.GONE);
            ActMyCreation.getInterstitialAd(activity).show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
