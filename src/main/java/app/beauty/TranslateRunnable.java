package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

/**
 * Moves the canvas by the total offset in slideSteps equal steps, one per frame.
 */
public class TranslateRunnable implements Runnable {
    public final BeautyActivity.BeautyCanvasView target;
    public final float deltaX;
    public final float deltaY;

    public TranslateRunnable(BeautyActivity.BeautyCanvasView view, float dx, float dy) {
        this.target = view;
        this.deltaX = dx;
        this.deltaY = dy;
    }

    @Override
    public void run() {
        // Incremented before the check, so slideSteps steps in total; for example slideSteps 10
        // moves dx/10 each frame for ten frames.
        target.animationStep++;
        target.canvasMatrix.postTranslate(
                deltaX / target.slideSteps,
                deltaY / target.slideSteps);
        // Posts itself again until the step count reaches slideSteps.
        if (target.animationStep < target.slideSteps) {
            target.postDelayed(this, target.frameDelay);
        }
        target.postInvalidate();
    }
}
