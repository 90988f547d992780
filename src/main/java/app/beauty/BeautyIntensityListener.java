/*
 * Handles a swatch selection by storing the position as the activity's blushIndex and then, unless
 * face detection is running, building or refreshing the blush mask.
 */
package app.beauty;

import android.os.AsyncTask;

import com.elvalia.beautylib.BeautyActivity;

public class BeautyIntensityListener implements ColorSwatchAdapter.OnColorSelectedListener {
    public final BeautyActivity activity;

    public BeautyIntensityListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int position) {
        this.activity.blushIndex = position;

        if (!this.activity.isFaceDetecting && !this.activity.canvasView.isBlushMaskReady) {
            // If buildMask(1) sets isBlushMaskReady during the call, the next check passes and the
            // mask task also starts in this same selection.
            this.activity.canvasView.buildMask(1);
        }
        if (!this.activity.isFaceDetecting && this.activity.canvasView.isBlushMaskReady) {
            // Uses the shared thread pool, so tasks from rapid selections may run at the same
            // time.
            this.activity.new MaskTask(this.activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
