/*
 * Dialog button handler that finishes the activity's hostActivity for any button, since which is
 * not checked.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class FinishClickListener implements android.content.DialogInterface.OnClickListener {
    public final BeautyActivity activity;

    public FinishClickListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        this.activity.hostActivity.finish();
    }
}
