package app.beauty;

import android.os.AsyncTask;
import android.widget.CompoundButton;

import com.elvalia.beautylib.BeautyActivity;

/**
 * Switches the status text and lip colour flag with the lip switch, then reruns the primary
 * path update.
 */
public class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BeautyActivity activity;

    public ToggleCheckListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch directly instead of isChecked, so the result follows lipSwitch
        // whichever button fired.
        if (activity.lipSwitch.isChecked()) {
            activity.statusText.setText(R.string.lip_color_on);
            activity.lipColorOn = true;

            // While face detection runs, only the text and flag change; the path task is not
            // started.
            if (!activity.isFaceDetecting) {
                if (!activity.canvasView.isLipMaskReady)
                    activity.canvasView.buildPrimaryPath();
                activity.new PrimaryPathTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            activity.statusText.setText(R.string.lip_color_off);
            activity.lipColorOn = false;

            if (!activity.isFaceDetecting) {
                if (!activity.canvasView.isLipMaskReady)
                    activity.canvasView.buildPrimaryPath();
                activity.new PrimaryPathTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
