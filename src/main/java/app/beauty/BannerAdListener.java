/*
 * Ad callback that loads the beauty session for the activity once a banner ad loads and logs the
 * error code when loading fails; open and close events do nothing.
 */
package app.beauty;

import android.util.Log;

import com.elvalia.beautylib.BeautyActivity;

public class BannerAdListener extends ads.AdListenerBase {
    public final BeautyActivity activity;

    public BannerAdListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // From this listener, a session is loaded only on this callback; a failed load only logs.
        BeautyActivity.loadSession(this.activity);
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdFailed(int errorCode) {

        Log.e("", "onAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onAdClosed() {
    }
}
