/*
 * Dialog button handler that calls BeautyActivity.refreshDisplay for the stored activity,
 * whichever button was pressed.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class RetryClickListener implements android.content.DialogInterface.OnClickListener {
    public final BeautyActivity activity;

    public RetryClickListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        BeautyActivity.refreshDisplay(activity);
    }
}
