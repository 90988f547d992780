/*
 * Copies each new selection position from the thumbnail adapter into the activity's
 * selectedFilterIndex, with no other effect.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;

public class ItemSelectListener implements ItemAdapter.OnSelectionListener {
    public final BeautyActivity activity;

    public ItemSelectListener(BeautyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int selectedPosition) {
        this.activity.selectedFilterIndex = selectedPosition;
    }
}
