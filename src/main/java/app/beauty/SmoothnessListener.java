package app.beauty;

import android.os.AsyncTask;

import com.elvalia.beautylib.BeautyActivity;

/**
 * Stores the chosen eye colour index and reruns eye preparation.
 */
public class SmoothnessListener implements ColorSwatchAdapter.OnColorSelectedListener {
    public final BeautyActivity activity;

    public SmoothnessListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int index) {
        activity.eyeColorIndex = index;
        // prepare the eyes if they are not ready yet
        if (!activity.isFaceDetecting) {
            // prepareEyes may not enable gestures, so the flag is checked again below.
            if (!activity.canvasView.isIrisMaskReady)
                activity.canvasView.prepareEyes();
        }

        // start the update only once the eyes are ready
        if (!activity.isFaceDetecting) {
            // The task starts only when eyes are ready; otherwise only the index is stored.
            if (activity.canvasView.isIrisMaskReady) {
                activity.new EyePrepareTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
