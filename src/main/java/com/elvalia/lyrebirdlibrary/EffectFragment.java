/*
 * Runs the filter tool's panel: a selectable strip of filter thumbnails, and a button that opens a
 * gradient mask screen over the canvas. onCreateView builds the strip from the activity's current
 * filter index. The mask button gives a ModeSelectFragment the source bitmap, a scaled filtered
 * preview and a copy of any stored gradient. While that screen is open it is held in
 * modeSelectFragment; onModeSelectClosed clears it and redraws the canvas. A panel created without
 * a callback takes itself off and reopens the filter tool instead of showing a view.
 */
package com.elvalia.lyrebirdlibrary;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.beauty.EffectFragmentListener;
import app.beauty.ItemAdapter;
import app.beauty.ItemResetListener;
import app.beauty.ItemSelectListener;
import app.effect.EffectFragmentCallback;
import app.effect.EffectSettings;
import app.effect.ModeSelectFragment;
import app.zoom.GradientShader;
import app.zoom.MaskController;

import com.elvalia.beautylib.BeautyActivity;
import com.norrorix.beautycamera.R;

/**
 * The filter tool's panel: a strip of one thumbnail per HdrLightHelper filter, in the same order,
 * and a button that opens the gradient mask over the photo.
 */
public class EffectFragment extends Fragment {
    /**
     * The adapter's selected position is set from activity.selectedFilterIndex, the same index the
     * mask button uses into filterHelper.filters, so these entries must stay in that list's order.
     */
    private static final int[] THUMBNAILS = {
            R.drawable.thumb_original, R.drawable.thumb_warm, R.drawable.thumb_cool, R.drawable.thumb_faded,
            R.drawable.thumb_contrast, R.drawable.thumb_bright, R.drawable.thumb_dark, R.drawable.thumb_matte,
            R.drawable.thumb_vintage, R.drawable.thumb_sepia, R.drawable.thumb_cross, R.drawable.thumb_teal_orange,
            R.drawable.thumb_rose, R.drawable.thumb_green, R.drawable.thumb_magenta, R.drawable.thumb_yellow,
            R.drawable.thumb_blue_shadow, R.drawable.thumb_golden, R.drawable.thumb_punch, R.drawable.thumb_high_key,
            R.drawable.thumb_low_key, R.drawable.thumb_lifted, R.drawable.thumb_crushed, R.drawable.thumb_warm_fade,
            R.drawable.thumb_cool_fade, R.drawable.thumb_warm_contrast, R.drawable.thumb_cool_contrast, R.drawable.thumb_warm_matte,
            R.drawable.thumb_cool_matte, R.drawable.thumb_rose_fade, R.drawable.thumb_green_fade, R.drawable.thumb_bright_warm,
            R.drawable.thumb_bright_cool, R.drawable.thumb_dark_warm, R.drawable.thumb_dark_cool, R.drawable.thumb_soft_warm,
            R.drawable.thumb_soft_cool, R.drawable.thumb_dusk, R.drawable.thumb_dawn, R.drawable.thumb_forest,
            R.drawable.thumb_ocean, R.drawable.thumb_cyan, R.drawable.thumb_amber, R.drawable.thumb_lilac,
            R.drawable.thumb_steel, R.drawable.thumb_sunny, R.drawable.thumb_retro, R.drawable.thumb_frost,
            R.drawable.thumb_ember};

    /**
     * effectSettings.effect is the stored gradient mask; while it is null the mask screen opens
     * with no initial effect.
     */
    public EffectSettings effectSettings = new EffectSettings();
    /**
     * Non-null while a mask screen is open, and clicks on the mask button are ignored then, so at
     * most one screen is added at a time.
     */
    public ModeSelectFragment modeSelectFragment;
    /**
     * Must be set before the view is created; it is cast to EffectFragmentListener to reach the
     * activity, so any other implementation fails with a ClassCastException.
     */
    public EffectCallback callback;

    public interface EffectCallback {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (callback == null) {
            // Restored with a recreated editor, which has a panel of its own: this one leaves, with any
            // mask screen restored over the photo (that one has no photo), and the editor's own opens.
            FragmentTransaction leave = getActivity().getFragmentManager().beginTransaction().remove(this);
            Fragment mask = getActivity().getFragmentManager().findFragmentById(R.id.canvas_container);
            if (mask instanceof ModeSelectFragment) {
                leave.remove(mask);
            }
            // One transaction, so the panel and any leftover mask screen are removed together.
            leave.commit();
            ((BeautyActivity) getActivity()).selectTool(BeautyActivity.ToolMode.FILTER);
            // No view is returned while the removal is pending.
            return null;
        }
        final BeautyActivity activity = ((EffectFragmentListener) callback).activity;
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        // Resets and selections go to listeners that hold the activity; the two drawables are the
        // backgrounds for normal and selected items.
        ItemAdapter adapter = new ItemAdapter(THUMBNAILS, new ItemResetListener(activity),
                R.drawable.filter_item_normal, R.drawable.filter_item_selected, 100, false);
        adapter.setOnSelectionListener(new ItemSelectListener(activity));
        // Marks the activity's current filter, so the strip opens on the choice already made.
        adapter.selectedPosition = activity.selectedFilterIndex;
        ((RecyclerView) view.findViewById(R.id.filter_strip)).setAdapter(adapter);
        view.findViewById(R.id.mask_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeSelectFragment != null) {
                    return;
                }
                Bitmap source = activity.canvasView.toolBitmap;
                // ZoomImageView draws the preview scaled up by MaskController.initialScale, so it is
                // made that much smaller to cover the source exactly.
                Bitmap preview = activity.filterHelper.filters.get(activity.selectedFilterIndex).apply(source);
                modeSelectFragment = new ModeSelectFragment();
                modeSelectFragment.sourceBitmap = source;
                // For example, with a 1200x800 source and initialScale 2, the preview is 600x400,
                // and drawn at twice that size it covers the 1200x800 source.
                modeSelectFragment.previewBitmap = Bitmap.createScaledBitmap(preview,
                        Math.round(source.getWidth() / MaskController.initialScale),
                        Math.round(source.getHeight() / MaskController.initialScale), true);
                // With no stored mask, initialEffect is left unset.
                GradientShader stored = effectSettings.effect;
                if (stored != null) {
                    // A copy with shaders of its own, so what the mask screen does reaches the stored
                    // mask only through Apply.
                    modeSelectFragment.initialEffect = new GradientShader(stored.type, stored.width, stored.height);
                    // Copying the matrix and then applying it gives the copy the same placement as
                    // the stored mask.
                    modeSelectFragment.initialEffect.matrix.set(stored.matrix);
                    modeSelectFragment.initialEffect.applyLocalMatrix();
                }
                modeSelectFragment.callback = new EffectFragmentCallback(EffectFragment.this, getActivity().getFragmentManager());
                // Added to canvas_container, the container the restore branch searches for a
                // leftover mask screen.
                getActivity().getFragmentManager().beginTransaction().add(R.id.canvas_container, modeSelectFragment).commit();
            }
        });
        return view;
    }

    /**
     * Clearing the field lets the mask button open a new screen; the preview is then recomputed
     * and the canvas redrawn.
     */
    public void onModeSelectClosed() {
        modeSelectFragment = null;
        BeautyActivity activity = ((EffectFragmentListener) callback).activity;
        BeautyActivity.BeautyCanvasView.refreshPreview(activity.canvasView);
        activity.canvasView.invalidate();
    }

    /**
     * Removes the fragment but leaves modeSelectFragment set; only onModeSelectClosed clears it,
     * and until then the mask button stays inactive.
     */
    public static void cancelModeSelect(EffectFragment effectFragment) {
        effectFragment.getActivity().getFragmentManager().beginTransaction().remove(effectFragment.modeSelectFragment).commit();
    }
}
