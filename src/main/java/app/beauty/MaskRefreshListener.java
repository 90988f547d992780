/*
 * Handles a swatch click by refreshing the canvas preview and then requesting a redraw; the order
 * matters because invalidate must follow the refresh.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class MaskRefreshListener implements ColorSwatchAdapter.OnColorClickListener {
    public final BeautyActivity activity;

    public MaskRefreshListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorClicked(int index) {
        BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
        activity.canvasView.invalidate();
    }
}
