/*
 * A Runnable that hides the ad layout of the screen held by the given listener when it runs.
 */
package ads.view;

import android.view.View;

import com.norrorix.beautycamera.beauty.SelectBeautyImage;

public class DelayedViewHider implements Runnable {
    public final AdLoadListener listener;

    public DelayedViewHider(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SelectBeautyImage.getAdLayout(listener.image).setVisibility(View.GONE);
    }
}
