/*
 * For a thumbnail click at any position, refreshes the canvas preview and schedules a redraw.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class ItemResetListener implements ItemAdapter.OnItemClickListener {
    public final BeautyActivity activity;

    public ItemResetListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int position) {
        BeautyActivity.BeautyCanvasView.refreshPreview(this.activity.canvasView);
        // invalidate only schedules the redraw, so the refreshed preview shows on the next frame.
        this.activity.canvasView.invalidate();
    }
}
