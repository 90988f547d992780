/*
 * Runnable that hides the creations screen's ad layout when run; CreationInterstitialListener
 * posts it two seconds after an ad error.
 */
package listeners;

import android.view.View;

import com.norrorix.beautycamera.ActMyCreation;

public class DelayedAdRunnable implements Runnable {
    public final ActMyCreation activity;

    public DelayedAdRunnable(ActMyCreation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActMyCreation.getAdLayout(activity).setVisibility(View.GONE);
    }
}
