/*
 * Handles a swatch selection by storing the position as the activity's baseIndex and then, unless
 * face detection is running, preparing or rebuilding the base mask.
 */
package app.beauty;

import android.os.AsyncTask;

import com.elvalia.beautylib.BeautyActivity;

public class BeautyAlphaListener implements ColorSwatchAdapter.OnColorSelectedListener {
    public final BeautyActivity activity;

    public BeautyAlphaListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int position) {
        this.activity.baseIndex = position;

        // The two checks run one after the other. If initMaskPaths sets isBaseMaskReady during the
        // call, the path task also starts in the same selection.
        if (!this.activity.isFaceDetecting && !this.activity.canvasView.isBaseMaskReady) {
            this.activity.canvasView.initMaskPaths();
        }

        if (!this.activity.isFaceDetecting && this.activity.canvasView.isBaseMaskReady) {
            // Runs on the shared thread pool, so tasks started by quick successive selections can
            // overlap.
            this.activity.new MaskPathTask(this.activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
