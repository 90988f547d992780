package app.beauty;

import android.view.MotionEvent;
import android.view.View;

import com.elvalia.beautylib.BeautyActivity;

/**
 * Shows the original photo while the view is held down and the edited one again on release.
 */
public class PressTouchListener implements View.OnTouchListener {
    public final BeautyActivity activity;

    public PressTouchListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // flag is set while pressed and cleared on release
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            activity.canvasView.showOriginal = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            activity.canvasView.showOriginal = false;
            // The preview is refreshed on release only while effect settings are not active.
            if (!activity.effectFragment.effectSettings.isModified())
                BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
        } else return true;

        // redraw canvas
        activity.canvasView.invalidate();
        return true;
    }
}
