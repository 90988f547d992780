/*
 * Reacts to a colour swatch click by recomputing the canvas preview and then invalidating the view
 * so the next draw shows it; the clicked index goes unused.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class ColorRefreshListener implements ColorSwatchAdapter.OnColorClickListener {
    public final BeautyActivity activity;

    public ColorRefreshListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorClicked(int index) {
        BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
        activity.canvasView.invalidate();
    }
}
