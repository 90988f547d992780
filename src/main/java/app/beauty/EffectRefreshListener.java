/*
 * On a swatch click, refreshes the canvas preview first and invalidates second, so the redraw
 * picks up the refreshed preview; the index is ignored.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class EffectRefreshListener implements ColorSwatchAdapter.OnColorClickListener {
    public final BeautyActivity activity;

    public EffectRefreshListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorClicked(int index) {
        BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
        activity.canvasView.invalidate();
    }
}
