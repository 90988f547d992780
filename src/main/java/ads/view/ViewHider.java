/*
 * A Runnable that hides the ad layout of the given screen when it runs, with no listener in
 * between.
 */
package ads.view;

import android.view.View;

import com.norrorix.beautycamera.beauty.SelectBeautyImage;

public class ViewHider implements Runnable {
    public final SelectBeautyImage image;

    public ViewHider(SelectBeautyImage image) {
        this.image = image;
    }

    @Override
    public void run() {
        SelectBeautyImage.getAdLayout(image).setVisibility(View.GONE);
    }
}
