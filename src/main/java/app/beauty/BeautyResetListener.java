/*
 * For a swatch click at any position, refreshes the canvas preview and asks the view to redraw.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class BeautyResetListener implements ColorSwatchAdapter.OnColorClickListener {
    public final BeautyActivity activity;

    public BeautyResetListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorClicked(int position) {
        BeautyActivity.BeautyCanvasView.refreshPreview(this.activity.canvasView);
        // invalidate only schedules a redraw, so the refreshed preview appears on the next frame.
        this.activity.canvasView.invalidate();
    }
}
