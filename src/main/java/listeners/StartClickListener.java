/*
 * Click handler for the main screen that opens SelectBeautyImage on top of it; MainActivity is not
 * finished, so Back returns to it.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import com.norrorix.beautycamera.MainActivity;
import com.norrorix.beautycamera.beauty.SelectBeautyImage;

public class StartClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SelectBeautyImage.class));
    }
}
