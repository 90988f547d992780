/*
 * Click handler that forwards every click on its view to the creations screen's back handling, as
 * the Back key would.
 */
package listeners;

import android.view.View;

import com.norrorix.beautycamera.ActMyCreation;

public class BackClickListener implements View.OnClickListener {
    public final ActMyCreation activity;

    public BackClickListener(ActMyCreation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
