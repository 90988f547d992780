/*
 * Exercises the editor's filter panel on the drawn face. filtered opens the Filter tool and taps
 * one of the 49 swatches in filter_strip; the shown pixels must then equal that filter applied to
 * canvasView.toolBitmap. The gradient mask screen is driven with synthetic drags and pinches, and
 * its matrix is checked against the finger movement, on apply and on cancel. Other tests cover the
 * compare button, a recreation with the mask screen open, the tone curves of the filters and a
 * Parcel round trip of EffectSettings with its GradientShader.
 */
package com.elvalia.lyrebirdlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.elvalia.beautylib.BeautyActivityTest.assertColor;
import static com.elvalia.beautylib.BeautyActivityTest.shown;
import static com.elvalia.beautylib.BeautyActivityTest.touch;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.beauty.ItemAdapter;
import app.effect.CurvePoint;
import app.effect.EffectSettings;
import app.effect.SmoothInitTask;
import app.zoom.GradientShader;
import app.zoom.MaskController;
import app.zoom.ZoomImageView;

import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.EditorTestBase;
import com.norrorix.beautycamera.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest extends EditorTestBase {

    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major with the bitmap's width as stride, so pixel (x,y) is at index y * width + x.
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    /** The editor on the test face with the filter tool open and the given filter tapped. */
    private static BeautyActivity filtered(int index) throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        tool(activity, "Filter");
        // Lets the strip bind and lay out its items before one is fetched; getChildAt counts
        // attached children, so the index matches the filter only while the strip shows from its
        // first item.
        settle(() -> true);
        ((RecyclerView) activity.findViewById(R.id.filter_strip)).getChildAt(index).performClick();
        settle(() -> true);
        return activity;
    }

    private static void press(BeautyActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle(() -> true);
    }

    private static int colour(View view) {
        Drawable background = view.getBackground();
        // Zero covers both a background that is not a GradientDrawable and a fully transparent
        // fill, so a 0 result cannot tell those apart.
        return background instanceof GradientDrawable ? ((GradientDrawable) background).getColor().getDefaultColor() : 0;
    }

    private static int filteredPixel(BeautyActivity activity, int x, int y) {
        Bitmap tools = activity.canvasView.toolBitmap;
        // Recomputes the expected value: the selected filter applied afresh to the tool bitmap.
        return activity.filterHelper.filters.get(activity.selectedFilterIndex).apply(tools).getPixel(x, y);
    }

    private static void fingers(View view, int action, float... xy) throws Exception {
        // One pointer per x,y pair, with ids 0, 1 and so on in order; a trailing odd value is
        // dropped by the integer division.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times 0, meta and button state 0, precision 1, and device, edge flags,
        // source and flags 0; for POINTER_DOWN and POINTER_UP the action must already carry the
        // pointer index.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        settle(() -> true);
    }

    @Test
    public void aTappedFilterIsShownHighlightedAndSaved() throws Exception {
        BeautyActivity activity = filtered(5);
        RecyclerView strip = activity.findViewById(R.id.filter_strip);
        // All 49 filter swatches are attached at once.
        assertEquals(49, strip.getChildCount());
        assertEquals(5, activity.selectedFilterIndex);
        // The selected swatch is filled white; after the next tap the old one reverts to
        // 0xFF424242.
        assertEquals(Color.WHITE, colour(strip.getChildAt(5)));
        assertNotEquals(activity.canvasView.toolBitmap.getPixel(200, 200), pixel(activity, 200, 200));
        assertEquals(filteredPixel(activity, 200, 200), pixel(activity, 200, 200));

        strip.getChildAt(9).performClick();
        settle(() -> true);
        assertEquals(9, activity.selectedFilterIndex);
        assertEquals(Color.WHITE, colour(strip.getChildAt(9)));
        assertEquals(0xFF424242, colour(strip.getChildAt(5)));
        // A separate three-item adapter: bound at position 2 the holder gets a badge, and the same
        // holder rebound at position 1 must lose it, as recycled holders are reused.
        ItemAdapter premium = new ItemAdapter(new int[3], null, 0, 0, 1, true);
        ItemAdapter.ItemViewHolder holder = premium.onCreateViewHolder(strip, 0);
        premium.onBindViewHolder(holder, 2);
        assertNotNull(holder.badge.getDrawable());
        premium.onBindViewHolder(holder, 1);
        assertNull("a holder rebound lower drops the premium mark", holder.badge.getDrawable());
        assertEquals(filteredPixel(activity, 200, 200), pixel(activity, 200, 200));
        // Near the corner the pixel drawn on screen is compared, allowing 3 per channel.
        assertColor(filteredPixel(activity, 20, 20), shown(activity, 20, 20), 3);

        press(activity, R.id.save_button);
        // After saving, the static previewBitmap holds the filtered image.
        assertEquals(filteredPixel(activity, 200, 200), BeautyActivity.previewBitmap.getPixel(200, 200));
    }

    @Test
    public void theGradientMaskLimitsTheFilterWhenApplied() throws Exception {
        BeautyActivity activity = filtered(1);
        press(activity, R.id.mask_button);
        ZoomImageView zoom = activity.effectFragment.modeSelectFragment.effectView;
        MaskController mask = zoom.controller;
        press(activity, R.id.radial_btn);
        // Radial sets the mask's gradient type and fills its own button 0xFFD81B60, while the
        // linear button reads 0.
        assertEquals(GradientShader.GradientType.RADIAL, mask.gradShader.type);
        assertEquals(0xFFD81B60, colour(activity.findViewById(R.id.radial_btn)));
        assertEquals(0, colour(activity.findViewById(R.id.linear_btn)));
        // 300 ms in, the mask's animation is running with visible paint; 5 seconds later it has
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(mask.animating && mask.animPaint.getAlpha() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(mask.animating);

        touch(zoom, MotionEvent.ACTION_DOWN, 50, 50);
        touch(zoom, MotionEvent.ACTION_MOVE, 80, 70);
        touch(zoom, MotionEvent.ACTION_UP, 80, 70);
        float[] at = {0, 0};
        mask.gradShader.matrix.mapPoints(at);
        // A drag from (50,50) to (80,70) moves the gradient by (30,20), so the origin maps to
        // (30,20).
        assertArrayEquals(new float[]{30, 20}, at, 0.01f);
        fingers(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at index 1 and moves from (200,100) to (100,150) while the
        // first stays at (100,100). The span between them goes from (100,0), length 100, to
        // (0,50), length 50, so the vector (1,0) must map to (0,0.5).
        fingers(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        fingers(zoom, MotionEvent.ACTION_MOVE, 100, 100, 100, 150);
        float[] unit = {1, 0};
        mask.gradShader.matrix.mapVectors(unit);
        assertArrayEquals("half the size, turned a quarter", new float[]{0, 0.5f}, unit, 0.01f);
        Matrix pinched = new Matrix(mask.gradShader.matrix);
        // After the second finger lifts, the remaining finger moves 30 pixels and the matrix must
        // stay exactly as the pinch left it.
        fingers(zoom, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 150);
        fingers(zoom, MotionEvent.ACTION_MOVE, 130, 100);
        assertEquals("a finger left down after a pinch does not jump the mask", pinched, mask.gradShader.matrix);

        GradientShader chosen = mask.gradShader;
        press(activity, R.id.apply_btn);
        assertNull(activity.findViewById(R.id.apply_btn));
        // Apply closes the mask screen and stores this very GradientShader object in the effect
        // settings.
        assertSame(chosen, activity.effectFragment.effectSettings.effect);
        float[] centre = {200, 200};
        chosen.matrix.mapPoints(centre);
        // The gradient's centre, (200,200) mapped through the mask matrix, must show the
        // unfiltered tool bitmap, while the corner (5,395) shows the filter to within 2 per
        // channel.
        int x = Math.round(centre[0]), y = Math.round(centre[1]);
        assertEquals(activity.canvasView.toolBitmap.getPixel(x, y), pixel(activity, x, y));
        assertNotEquals(activity.canvasView.toolBitmap.getPixel(5, 395), pixel(activity, 5, 395));
        assertColor(filteredPixel(activity, 5, 395), pixel(activity, 5, 395), 2);

        // Snapshot of pixels and matrix for the cancel check below.
        int[] applied = pixels(activity.canvasView.displayBitmap);
        Matrix stored = new Matrix(chosen.matrix);
        press(activity, R.id.mask_button);
        zoom = activity.effectFragment.modeSelectFragment.effectView;
        touch(zoom, MotionEvent.ACTION_DOWN, 50, 50);
        touch(zoom, MotionEvent.ACTION_MOVE, 110, 110);
        touch(zoom, MotionEvent.ACTION_UP, 110, 110);
        press(activity, R.id.linear_btn);
        // The screen is reopened, dragged by (60,60) and switched to linear, then cancelled. The
        // stored shader keeps its identity, radial type and matrix, and the display is unchanged,
        // so neither the drag nor the type change reaches it.
        press(activity, R.id.cancel_btn);
        assertNull(activity.findViewById(R.id.cancel_btn));
        assertSame(chosen, activity.effectFragment.effectSettings.effect);
        assertEquals(GradientShader.GradientType.RADIAL, chosen.type);
        assertEquals(stored, chosen.matrix);
        assertArrayEquals(applied, pixels(activity.canvasView.displayBitmap));
    }

    @Test
    public void withAMaskSetReleasingCompareKeepsThePreview() throws Exception {
        BeautyActivity activity = filtered(2);
        press(activity, R.id.mask_button);
        // Pressed while the screen is already open.
        press(activity, R.id.mask_button);
        press(activity, R.id.linear_btn);
        press(activity, R.id.apply_btn);
        assertNull("the mask screen opens once", activity.findViewById(R.id.apply_btn));
        assertTrue(activity.effectFragment.effectSettings.isModified());
        Bitmap preview = activity.canvasView.displayBitmap;
        View compare = activity.findViewById(R.id.compare_button);
        // While compare is held, the screen shows the original at (200,30), background above the
        // face.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertColor(activity.canvasView.original.getPixel(200, 30), shown(activity, 200, 30), 3);
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        // On release the same preview bitmap object returns, still filtered at (200,30).
        assertSame(preview, activity.canvasView.displayBitmap);
        assertNotEquals(activity.canvasView.original.getPixel(200, 30), preview.getPixel(200, 30));
        assertColor(preview.getPixel(200, 30), shown(activity, 200, 30), 3);
        activity.effectFragment.effectSettings.reset();
        assertFalse(activity.effectFragment.effectSettings.isModified());
    }

    @Test
    public void theFilterPanelStaysUsableAcrossARecreation() throws Exception {
        // open already builds one activity; this builds a second from its intent so that an
        // ActivityController is at hand for recreate.
        ActivityController<BeautyActivity> editor = Robolectric.buildActivity(BeautyActivity.class,
                open(photo(400), 400).getIntent()).setup();
        ready(editor.get());
        tool(editor.get(), "Filter");
        settle(() -> true);
        // The mask screen is opened without settling, right before recreate; afterwards it must
        // not return, and the panel must hold exactly one child.
        editor.get().findViewById(R.id.mask_button).performClick();
        BeautyActivity activity = editor.recreate().get();
        ready(activity);
        assertNull(activity.findViewById(R.id.apply_btn));
        ViewGroup panel = activity.findViewById(R.id.effect_container);
        assertEquals(1, panel.getChildCount());
        ((RecyclerView) activity.findViewById(R.id.filter_strip)).getChildAt(3).performClick();
        settle(() -> true);
        assertEquals(filteredPixel(activity, 200, 200), pixel(activity, 200, 200));
        press(activity, R.id.mask_button);
        press(activity, R.id.apply_btn);
        assertNotNull(activity.effectFragment.effectSettings.effect);
        tool(activity, "Smooth");
        settle(() -> true);
        // Switching to Smooth empties the effect panel.
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void eachFilterAppliesTheCurvesOfItsFile() {
        // Built on the application context, with no activity.
        HdrLightHelper helper = new HdrLightHelper(RuntimeEnvironment.getApplication());
        assertEquals(49, helper.filters.size());
        int[] ramp = new int[256];
        for (int i = 0; i < 256; i++) {
            // Red rises and green falls through all 256 values; blue steps by 7 with wrap-around
            // (i = 40 gives 280 & 255 = 24), and since 7 is odd it also takes each value once.
            ramp[i] = Color.rgb(i, 255 - i, (i * 7) & 255);
        }
        Bitmap source = Bitmap.createBitmap(ramp, 256, 1, Bitmap.Config.ARGB_8888);
        Set<String> looks = new HashSet<>();
        for (SmoothInitTask filter : helper.filters) {
            looks.add(Arrays.toString(pixels(filter.apply(source))));
        }
        // Each filter's output row, turned to a string, goes into a set, so 49 entries means no
        // two filters give the same row.
        assertEquals("every filter looks different", 49, looks.size());
        // Strip index 0 is the untouched photo, black and white included.
        assertArrayEquals(ramp, pixels(helper.filters.get(0).apply(source)));

        // Index 23 (warm fade): composite (0,40)(128,136)(255,230) after red (0,0)(128,146)(255,255)
        // and blue (0,0)(128,110)(255,238).
        int[] composite = new int[256];
        // composite becomes the 256-entry table of that curve.
        HdrLightHelper.fillValue(new CurvePoint[]{new CurvePoint(0, 40), new CurvePoint(128, 136),
                new CurvePoint(255, 230)}, composite);
        Bitmap greyAndWhite = Bitmap.createBitmap(new int[]{Color.rgb(128, 128, 128), Color.WHITE}, 2, 1,
                Bitmap.Config.ARGB_8888);
        // Grey 128 goes to 146 in red, stays 128 in green and goes to 110 in blue, then each
        // passes through composite. White becomes 255, 255 and 238 first, and composite maps 255
        // to its end point 230.
        assertArrayEquals(new int[]{Color.rgb(composite[146], composite[128], composite[110]),
                Color.rgb(230, 230, composite[238])}, pixels(helper.filters.get(23).apply(greyAndWhite)));
    }

    @Test
    public void effectSettingsAndGradientSurviveParcel() {
        EffectSettings settings = new EffectSettings();
        settings.strength = 80;
        settings.angle = 15;
        settings.vignette = 0.25f;
        settings.effect = new GradientShader(GradientShader.GradientType.RADIAL, 300, 200);
        // A rotation of 30 degrees about (150,100) and then a shift by (12,-7), so the matrix is
        // more than a plain translation.
        settings.effect.matrix.postRotate(30, 150, 100);
        settings.effect.matrix.postTranslate(12, -7);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        // Rewinds so reading starts at the written data.
        parcel.setDataPosition(0);
        EffectSettings back = parcel.readParcelable(EffectSettings.class.getClassLoader());
        parcel.recycle();

        // The stored 80 reads back through getStrength as 1.6.
        assertEquals(1.6f, back.getStrength(), 0f);
        assertEquals(15, back.getAngle());
        assertEquals(0.25f, back.vignette, 0f);
        // uid survives too, so the copy counts as the same settings.
        assertEquals(settings.uid, back.uid);
        assertEquals(GradientShader.GradientType.RADIAL, back.effect.type);
        assertEquals(300, back.effect.width);
        assertEquals(200, back.effect.height);
        assertNotNull("shader rebuilt from the type", back.effect.primaryShader);
        assertFalse("same type and matrix", back.isDifferentFrom(settings));
    }
}
