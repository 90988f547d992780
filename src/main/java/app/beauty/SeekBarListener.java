/*
 * Turns slider movements into edits on the activity's canvas. While the slider is dragged,
 * progress goes to landmarkProgress for the LANDMARK tool or to normalProgress for every other
 * tool, and only LANDMARK reacts live by resizing the brush. On release, the current tool picks a
 * branch. Most branches copy normalProgress into the canvas strength, build that tool's mask or
 * bitmaps if they are not ready, and then start the matching task or refresh the preview. When
 * eyeEnabled is false they show an error toast instead. All shared state lives on the activity and
 * its canvas view.
 */
package app.beauty;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.R;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Activity whose tool mode, flags, sliders, dialogs and canvas view this listener reads and
     * changes; it is set once in the constructor.
     */
    public final BeautyActivity activity;
    /**
     * Last progress reported for any tool other than LANDMARK; it is copied into the canvas
     * strength when the slider is released.
     */
    public int normalProgress;
    /**
     * Last progress reported while the tool is LANDMARK, kept separate from normalProgress so each
     * keeps its own last value.
     */
    public int landmarkProgress;

    public SeekBarListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Exactly one of the two fields is written per change, which is why a value set under
        // LANDMARK does not leak into other tools' strength.
        if (activity.currentTool.equals(BeautyActivity.ToolMode.LANDMARK))
            landmarkProgress = progress;
        else normalProgress = progress;
        // Only LANDMARK reacts during the drag; every other tool waits for onStopTrackingTouch.
        switch (activity.currentTool) {
            case LANDMARK:
                float baseSize = activity.canvasView.leftEyeRect.height();
                // The scale grows linearly with progress: 0 gives 1.0 times the left eye height,
                // 25 gives 2.0 and 100 gives 5.0; for example, an eye height of 40 and progress 50
                // give 3.0 × 40 = 120.
                float multiplier = landmarkProgress / 25f + 1.0f;
                // The int cast truncates toward zero, so a product of 52.8 becomes a brush size of
                // 52.
                activity.canvasView.brushSize = (int) (multiplier * baseSize);
                // Redraws so the new brush size shows while the user is still dragging.
                activity.canvasView.invalidate();
                break;
        }
    }

    /**
     * Nothing happens when a drag begins; all work is done on progress changes and on release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // While face detection runs with eyes enabled, all three sliders are reset to zero and the
        // detecting dialog is shown instead of applying anything.
        if (activity.isFaceDetecting && activity.eyeEnabled) {
            activity.autoBar.setProgress(0);
            activity.irisSizeBar.setProgress(0);
            activity.intensitySeekBar.setProgress(0);
            // Returning here skips the tool switch, so no strength is stored and no task starts
            // while detection is running.
            activity.detectingDialog.show();
            return;
        }
        // Each case reads normalProgress except LANDMARK, which reads landmarkProgress; a tool
        // with no case does nothing on release.
        switch (activity.currentTool) {
            case AUTO:
                if (activity.eyeEnabled) {
                    // The strength is stored before the pending check, so it is set even when the
                    // work is deferred below.
                    activity.canvasView.strength = normalProgress;
                    // While auto detection is still running, the request is only marked pending
                    // and the progress dialog shown, instead of loading bitmaps now.
                    if (activity.isBeautyDetecting) {
                        activity.autoPending = true;
                        activity.progressDialog.show();
                        return;
                    }
                    // Bitmaps are loaded and the dialog shown first; then the strength is stored
                    // and the preview refreshed, and invalidate comes last so the redraw sees the
                    // refreshed preview.
                    BeautyActivity.BeautyCanvasView.loadAutoBitmaps(activity.canvasView);
                    activity.progressDialog.show();
                    // Starts a separate thread with a runnable that receives this listener; the
                    // thread is not joined, so the steps below run at once.
                    new Thread(new ProgressDialogDismissDelay(this)).start();
                    BeautyActivity.BeautyCanvasView.storeAutoStrength(activity.canvasView);
                    BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
                    activity.canvasView.invalidate();
                } else {
                    // Without eyeEnabled the tool does not run, and a long toast reports the
                    // detection error.
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_LONG);
                    // Centres the toast, using half of its default offsets.
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case ACNE:
                // The lock check comes before the eyeEnabled check, so a locked canvas takes the
                // size from the slider even when eyes are unavailable.
                if (activity.canvasView.isLocked) {
                    // The division is integer first: progress 30 gives 30/2 + 10 = 25, then 25
                    // divided by a minScale of 0.5 gives a locked size of 50.
                    activity.canvasView.lockedSize = (int) ((normalProgress / 2 + 10) / activity.canvasView.minScale);
                    return;
                }
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    // This branch defers work the same way as AUTO, but uses acnePending and the
                    // loading dialog.
                    if (activity.isAcneDetecting) {
                        activity.acnePending = true;
                        activity.loadingDialog.show();
                        return;
                    }
                    // Acne bitmaps are loaded only when they are missing or recycled, whereas the
                    // AUTO and SMOOTH branches load theirs on every release.
                    if (activity.canvasView.acneBitmap == null || activity.canvasView.acneBitmap.isRecycled()) {
                        BeautyActivity.BeautyCanvasView.loadAcneBitmaps(activity.canvasView);
                    }
                    activity.loadingDialog.show();
                    // The dismissal runnable runs on its own thread while the strength is stored
                    // and the preview refreshed on this thread.
                    new Thread(new LoadingDialogDismissDelay(this)).start();
                    BeautyActivity.BeautyCanvasView.storeAcneStrength(activity.canvasView);
                    BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
                    activity.canvasView.invalidate();
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case SMOOTH:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    // This branch uses the same deferral pattern, with smoothPending and
                    // beautyProgress.
                    if (activity.isSmoothDetecting) {
                        activity.smoothPending = true;
                        activity.beautyProgress.show();
                        return;
                    }
                    // Skin bitmaps are reloaded on every release, whether or not they were loaded
                    // before.
                    BeautyActivity.BeautyCanvasView.loadSkinBitmaps(activity.canvasView);
                    activity.beautyProgress.show();
                    new Thread(new BeautyProgressDismissDelay(this)).start();
                    BeautyActivity.BeautyCanvasView.storeSmoothStrength(activity.canvasView);
                    BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
                    activity.canvasView.invalidate();
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case EYE_ENLARGE:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    // The brush is initialised only once, guarded by isBrushReady.
                    if (!activity.canvasView.isBrushReady)
                        activity.canvasView.initBrush();
                    // Eye corners are updated only for a nonzero strength and only when both field
                    // arrays exist; at progress 0 that update is skipped.
                    if (normalProgress != 0) {
                        if (activity.canvasView.brush.sourceFields != null && activity.canvasView.brush.warpedFields != null)
                            activity.canvasView.updateEyeCorners(activity.canvasView.brush, normalProgress);
                    }
                    // The task starts in every eyeEnabled case, including a strength of 0 and a
                    // skipped corner update.
                    activity.new EyeCornerTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case SKIN_BRIGHTEN:
                // This and the following mask-based tools share one shape: store the strength,
                // build the tool's mask only when its ready flag is false, then start the tool's
                // AsyncTask on the thread pool, which lets such tasks run in parallel.
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isSkinMaskReady)
                        activity.canvasView.buildSkinMasks();
                    activity.new SkinMaskTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The toast is short here, as in the other mask-based branches; only LANDMARK
                    // and the three bitmap-based branches use a long one.
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case TEETH_WHITEN:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isTeethMaskReady)
                        activity.canvasView.buildRegionBounds();
                    activity.new RegionBoundsTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case UNDER_EYE:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isUnderEyeMaskReady)
                        activity.canvasView.buildUnderEyeMask();
                    activity.new AcneLayerTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case LIPS:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    // The build runs synchronously on this thread before the task starts, so the
                    // task always finds the lip path built.
                    if (!activity.canvasView.isLipMaskReady) activity.canvasView.buildPrimaryPath();
                    activity.new PrimaryPathTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case BLUSH:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isBlushMaskReady)
                        activity.canvasView.buildMask(1);
                    activity.new MaskTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case FOUNDATION:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isBaseMaskReady)
                        activity.canvasView.initMaskPaths();
                    activity.new MaskPathTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case EYECOLOR:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    if (!activity.canvasView.isIrisMaskReady) activity.canvasView.prepareEyes();
                    activity.new EyePrepareTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case LANDMARK:
                if (activity.eyeEnabled) {
                    // This repeats the size formula from onProgressChanged on release; this branch
                    // never changes the strength.
                    float eyeHeight = activity.canvasView.leftEyeRect.height();
                    activity.canvasView.brushSize = (int) ((landmarkProgress / 25f + 1.0f) * eyeHeight);
                    // Eyes are prepared again only when the previous tool is eye colour.
                    if (activity.previousTool.equals(BeautyActivity.ToolMode.EYECOLOR)) {
                        // Here prepareEyes runs every time, without the isIrisMaskReady guard that
                        // EYECOLOR uses.
                        activity.canvasView.prepareEyes();
                        activity.new EyePrepareTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
            case CONTOUR:
                if (activity.eyeEnabled) {
                    activity.canvasView.strength = normalProgress;
                    // The contour mask is built only when contourReady is false; the task starts
                    // either way.
                    if (!activity.canvasView.contourReady) activity.canvasView.buildContourMask();
                    activity.new ContourTask(activity.canvasView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast t = Toast.makeText(activity.appContext, R.string.detecting_error_text, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                }
                break;
        }
    }
}
