package app.beauty;

import android.os.AsyncTask;

import com.elvalia.beautylib.BeautyActivity;

/**
 * Stores the chosen lip index and reruns the primary path update.
 */
public class IntensityListener implements ColorSwatchAdapter.OnColorSelectedListener {
    public final BeautyActivity activity;

    public IntensityListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int index) {
        activity.lipIndex = index;
        // prepare the path if it is not ready yet
        if (!activity.isFaceDetecting) {
            // Building the path can leave it not ready, so the task below checks again before
            // starting.
            if (!activity.canvasView.isLipMaskReady)
                activity.canvasView.buildPrimaryPath();
        }

        // start the update only once the path is ready
        if (!activity.isFaceDetecting) {
            // The task starts only after the path is ready; otherwise the selection is just
            // stored.
            if (activity.canvasView.isLipMaskReady) {
                activity.new PrimaryPathTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
