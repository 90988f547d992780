/*
 * Checks each face tool on the drawn 400-pixel face. region opens the editor, waits for detection
 * and slides a tool to 40, 80 and back to 40. The change must stay inside the tool's rectangle,
 * roughly double with the slider, and return exactly to its first value. Colour tools also tap
 * swatches of colorStrip and check the stored index. Several tests probe single pixels on the
 * features photo draws, such as the irises, brows, lips and teeth bar. The eye enlarge test also
 * checks the warp itself by passing coordinates through the brush.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's tools after face detection: each changes only its own region of the face, in
 * proportion to its slider, and moving the slider again replaces its effect.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends EditorTestBase {

    public static BeautyActivity region(String tool, Rect region) throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        double weak = assertProportional(activity, tool, activity.intensitySeekBar, region);
        // The second move to 40 must reproduce the first result to within 1e-9, so each move
        // rebuilds the effect from the unedited image instead of adding to the strength-80 result.
        slide(activity.intensitySeekBar, 40);
        assertEquals(weak, change(activity, region), 1e-9);
        return activity;
    }

    /** Taps a swatch of the shown colour strip and checks that the image changes. */
    public static void tapColor(BeautyActivity activity, int position, Rect region) throws Exception {
        // Both values are mean changes over the region, so a swatch that leaves the image as it
        // was fails the assertNotEquals.
        double before = change(activity, region);
        activity.colorStrip.getChildAt(position).performClick();
        settle(() -> true);
        assertNotEquals(before, change(activity, region), 1e-9);
    }

    public static int darkPixels(BeautyActivity activity, Rect region) {
        int count = 0;
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                // At the start these dark pixels are mostly the two iris discs of radius 5; the
                // brows end at row 148, above the eye rectangle.
                count += BeautyActivity.luminance(pixel(activity, x, y)) < 90 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void eyeEnlargeGrowsTheEyesAndStrengthZeroLeavesThem() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        Rect eyes = new Rect(140, 150, 260, 190);
        int before = darkPixels(activity, eyes);
        tool(activity, "Eyes");
        slide(activity.intensitySeekBar, 50);
        int half = darkPixels(activity, eyes);
        slide(activity.intensitySeekBar, 100);
        int full = darkPixels(activity, eyes);
        // Each step must add more than 20 percent: with 150 dark pixels before, half needs over
        // 180 and full over 216.
        assertTrue(before + " " + half + " " + full, half > before * 1.2 && full > half * 1.2);
        // Straight lines stay whole: neighbouring pixels come from neighbouring places, with no
        // step between them and nothing folded back.
        int[] at = new int[400 * 400];
        for (int i = 0; i < at.length; i++) {
            // Packs each pixel's own position, x shifted left 12 bits and y in the low 12 bits,
            // since 400 fits in 12 bits; pixel 401 is x 1, y 1, stored as 4097. The filter's
            // output is read back with the same packing.
            at[i] = (i % 400) << 12 | i / 400;
        }
        int[] from = activity.canvasView.brush.filter(at, 400, 400);
        // Stops a row early because the last row has nothing below it; the last column is exempted
        // inside the check.
        for (int i = 0; i < from.length - 400; i++) {
            int x = from[i] >> 12, y = from[i] & 4095, right = from[i + 1], below = from[i + 400];
            // The right neighbour must come from an x no smaller and a y within one row, and the
            // one below from a y no smaller and an x within one column.
            assertTrue("step at " + i, i % 400 == 399 || (right >> 12) >= x && Math.abs((right & 4095) - y) <= 1
                    && (below & 4095) >= y && Math.abs((below >> 12) - x) <= 1);
        }
        slide(activity.intensitySeekBar, 0);
        // With the whole image as region, a mean of exactly 0 means every pixel matches the
        // original.
        assertEquals(0, change(activity, new Rect(0, 0, 400, 400)), 0);
    }

    @Test
    public void skinBrightenLightensTheSkin() throws Exception {
        BeautyActivity activity = region("Brighten", new Rect(110, 90, 290, 315));
        // (200,210) lies on the striped skin near the face centre and must get lighter; (166,168)
        // is the left iris centre and must stay untouched.
        assertTrue(BeautyActivity.luminance(pixel(activity, 200, 210)) > BeautyActivity.luminance(activity.canvasView.original.getPixel(200, 210)));
        assertEquals(activity.canvasView.original.getPixel(166, 168), pixel(activity, 166, 168));
    }

    @Test
    public void teethWhitenOnlyTouchesTheInnerMouth() throws Exception {
        // The rectangle holds the light bar drawn across the lips, (172,254)-(228,261).
        region("Teeth", new Rect(165, 250, 235, 266));
    }

    @Test
    public void underEyeLightensBelowTheEyes() throws Exception {
        region("Under eye", new Rect(140, 170, 260, 205));
    }

    @Test
    public void lipColourTintsTheLipsFollowsTheStripAndTheSwitch() throws Exception {
        // Encloses the lip oval (164,244)-(236,272) with a few pixels spare.
        Rect lips = new Rect(160, 238, 240, 278);
        BeautyActivity activity = region("Lips", lips);
        tapColor(activity, 3, lips);
        assertEquals(3, activity.lipIndex);
        activity.lipSwitch.setChecked(false);
        settle(() -> true);
        assertFalse(activity.lipColorOn);
        assertEquals(activity.getString(R.string.lip_color_off), activity.statusText.getText().toString());
        // With the switch off, the lips must match the original exactly.
        assertEquals(0, change(activity, lips), 0);
        activity.lipSwitch.setChecked(true);
        settle(() -> true);
        assertEquals(activity.getString(R.string.lip_color_on), activity.statusText.getText().toString());
        assertTrue(change(activity, lips) > 0.05);
    }

    @Test
    public void blushColoursTheCheeks() throws Exception {
        Rect cheeks = new Rect(118, 170, 282, 270);
        BeautyActivity activity = region("Blush", cheeks);
        tapColor(activity, 2, cheeks);
        assertEquals(2, activity.blushIndex);
    }

    @Test
    public void foundationTintsTheFaceOutline() throws Exception {
        Rect face = new Rect(110, 95, 290, 315);
        BeautyActivity activity = region("Foundation", face);
        tapColor(activity, 4, face);
        assertEquals(4, activity.baseIndex);
        // (200,258) is on the teeth bar, (200,249) on the lips above it and (160,146) on the left
        // brow, all left alone by foundation; (200,135) is forehead skin, which it tints.
        assertEquals(activity.canvasView.original.getPixel(200, 258), pixel(activity, 200, 258));
        assertEquals(activity.canvasView.original.getPixel(200, 249), pixel(activity, 200, 249));
        assertEquals(activity.canvasView.original.getPixel(160, 146), pixel(activity, 160, 146));
        assertNotEquals(activity.canvasView.original.getPixel(200, 135), pixel(activity, 200, 135));
    }

    @Test
    public void eyeColourPaintsTheIrisesAndIrisSizeRepaintsThem() throws Exception {
        Rect eyes = new Rect(145, 158, 255, 180);
        BeautyActivity activity = region("Eye colour", eyes);
        tapColor(activity, 1, eyes);
        assertEquals(1, activity.eyeColorIndex);
        double small = change(activity, eyes);
        tool(activity, "Iris size");
        slide(activity.irisSizeBar, 50);
        // The iris brush size follows the left eye rectangle: three times its height, truncated to
        // int.
        assertEquals((int) (3 * activity.canvasView.leftEyeRect.height()), activity.canvasView.brushSize);
        assertTrue(change(activity, eyes) > small * 1.5);
        // (176,168) is on the eye white, 10 pixels right of the iris centre and beyond its radius
        // of 5, so dark there means the iris grew.
        assertTrue(BeautyActivity.luminance(pixel(activity, 176, 168)) < 128);
        slide(activity.irisSizeBar, 0);
        tool(activity, "Eye colour");
        slide(activity.intensitySeekBar, 100);
        tool(activity, "Eyes");
        slide(activity.intensitySeekBar, 100);
        // With iris size back at 0, eye colour at full strength and the eyes enlarged, no pixel of
        // the eye area may be both dark and have red above green by more than 10, the assertion's
        // sign of an iris left in its first colour.
        for (int y = 155; y < 185; y++) {
            for (int x = 140; x < 260; x++) {
                int c = pixel(activity, x, y);
                assertFalse("old iris at " + x + "," + y, Color.red(c) > Color.green(c) + 10 && BeautyActivity.luminance(c) < 90);
            }
        }
    }

    @Test
    public void contourShadowsTheSidesOfTheJaw() throws Exception {
        BeautyActivity activity = region("Contour", new Rect(110, 150, 290, 315));
        // (200,200) is the middle of the face, which contour must leave as it was.
        assertEquals(activity.canvasView.original.getPixel(200, 200), pixel(activity, 200, 200));
    }

    @Test
    public void aStripTapHighlightsTheTappedSwatchOnly() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        tool(activity, "Lips");
        activity.colorStrip.getChildAt(2).performClick();
        settle(() -> true);
        assertTrue(circle(activity, 2).highlighted);
        assertFalse(circle(activity, 0).highlighted);
        // No settle after this tap: the highlight must move at once on the main thread.
        activity.colorStrip.getChildAt(4).performClick();
        assertTrue(circle(activity, 4).highlighted);
        assertFalse(circle(activity, 2).highlighted);
    }

    public static ColorCircle circle(BeautyActivity activity, int position) {
        // Each swatch is a ViewGroup whose first child is the ColorCircle holding the highlighted
        // flag.
        return (ColorCircle) ((android.view.ViewGroup) activity.colorStrip.getChildAt(position)).getChildAt(0);
    }
}
