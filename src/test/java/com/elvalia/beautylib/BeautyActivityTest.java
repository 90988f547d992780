/*
 * Robolectric tests of the BeautyActivity photo editor. They cover loading and face detection,
 * each tool's slider, waiting on a tool's cache, compare, panning, saving and Back. EditorTestBase
 * supplies the helpers that open a photo and move sliders; the static helpers here dispatch
 * touches, read the canvas matrix and read drawn pixels. To simulate a cache still being built, a
 * test sets a tool's *Detecting flag by hand, then calls postCacheReady to release the waiting
 * effect.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norrorix.beautycamera.ActMyCreation;
import com.norrorix.beautycamera.ActShareImage;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest extends EditorTestBase {

    @Test
    public void opensScaledPhotoAndFindsTheFaceOffTheUiThread() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyActivity.class)
                .putExtra("selectedImagePath", photo(800).getPath()).putExtra("MAX_SIZE", 400);
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class, intent).create();
        BeautyActivity activity = controller.get();
        // With MAX_SIZE 400, the loaded photo is 400 wide.
        assertEquals(400, activity.canvasView.original.getWidth());
        assertTrue(activity.isFaceDetecting);
        // Before start, face detection is still running: a slider moved now snaps back to 0 and
        // the detecting dialog shows.
        activity.intensitySeekBar.setProgress(50);
        shadowOf(activity.intensitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.intensitySeekBar);
        assertEquals(0, activity.intensitySeekBar.getProgress());
        assertTrue(activity.detectingDialog.isShowing());
        // Starting the activity lets detection finish, after which the eye tool is enabled and the
        // dialog closes.
        controller.start().resume().visible();
        ready(activity);
        assertTrue(activity.eyeEnabled);
        assertFalse(activity.detectingDialog.isShowing());
        // The detected face's left edge must sit at 120, within 1.
        assertEquals(120, activity.canvasView.faceRect.left, 1);
    }

    @Test
    public void tooSmallPhotoShowsNoFaceDialogWithRetryAndExit() throws Exception {
        // No face is found in a 90 px photo, so the no-face dialog shows, the eye tool stays off
        // and moving a tool's slider only shows the error toast.
        BeautyActivity activity = open(photo(90), 400);
        ready(activity);
        AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noFace.isShowing());
        assertFalse(activity.eyeEnabled);
        tool(activity, "Smooth");
        slide(activity.intensitySeekBar, 30);
        assertEquals(activity.getString(R.string.detecting_error_text), ShadowToast.getTextOfLatestToast());
        // Positive retries detection, which fails again and shows a fresh dialog; negative on that
        // one finishes the activity.
        click(noFace, AlertDialog.BUTTON_POSITIVE);
        ready(activity);
        assertNotSame(noFace, ShadowAlertDialog.getLatestAlertDialog());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoSmoothsAndBrightensTheFaceAndWaitsForItsCache() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        assertProportional(activity, "Auto", activity.autoBar, FACE);
        // Returning to 0 and waiting for the dialog to close resets the face before the pending
        // case is tested.
        slide(activity.autoBar, 0);
        settle(() -> !activity.progressDialog.isShowing());
        // While the cache is marked as still building, a move to 60 only sets autoPending and
        // shows the dialog, leaving the face unchanged. postCacheReady for AUTO then applies the
        // effect and clears both.
        activity.isBeautyDetecting = true;
        slide(activity.autoBar, 60);
        assertTrue(activity.autoPending && activity.progressDialog.isShowing());
        assertEquals(0, change(activity, FACE), 0);
        activity.isBeautyDetecting = false;
        activity.postCacheReady(BeautyActivity.ToolMode.AUTO);
        settle(() -> true);
        assertFalse(activity.autoPending || activity.progressDialog.isShowing());
        assertTrue(change(activity, FACE) > 0.2);
    }

    @Test
    public void smoothFiltersTheSkinAndWaitsForItsCache() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        assertProportional(activity, "Smooth", activity.intensitySeekBar, FACE);
        slide(activity.intensitySeekBar, 0);
        settle(() -> !activity.beautyProgress.isShowing());
        // Same waiting sequence as Auto, but tracked through smoothPending and beautyProgress.
        activity.isSmoothDetecting = true;
        slide(activity.intensitySeekBar, 60);
        assertTrue(activity.smoothPending && activity.beautyProgress.isShowing());
        activity.isSmoothDetecting = false;
        activity.postCacheReady(BeautyActivity.ToolMode.SMOOTH);
        settle(() -> true);
        assertFalse(activity.smoothPending || activity.beautyProgress.isShowing());
        assertTrue(change(activity, FACE) > 0.2);
    }

    @Test
    public void acneFillsSpotsWaitsForItsCacheAndClearsATouchedSpot() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        // Reads (150, 230) from the original as the spot's colour. Once the acne cache is ready,
        // that pixel's red channel must exceed the spot's by more than 50, while (166, 168) and
        // (160, 146) must keep their original colours.
        int spot = activity.canvasView.original.getPixel(150, 230);
        tool(activity, "Acne");
        activity.isAcneDetecting = true;
        slide(activity.intensitySeekBar, 100);
        assertTrue(activity.acnePending && activity.loadingDialog.isShowing());
        assertEquals(spot, pixel(activity, 150, 230));
        activity.isAcneDetecting = false;
        activity.postCacheReady(BeautyActivity.ToolMode.ACNE);
        settle(() -> true);
        assertFalse(activity.acnePending);
        assertTrue(Color.red(pixel(activity, 150, 230)) > Color.red(spot) + 50);
        assertEquals(activity.canvasView.original.getPixel(166, 168), pixel(activity, 166, 168));
        assertEquals(activity.canvasView.original.getPixel(160, 146), pixel(activity, 160, 146));

        // After the slider returns to 0 and the canvas is locked, a move to 5 sets the touch size:
        // lockedSize is 12 / minScale, truncated to int.
        slide(activity.intensitySeekBar, 0);
        activity.canvasView.isLocked = true;
        slide(activity.intensitySeekBar, 5);
        assertEquals((int) (12 / activity.canvasView.minScale), activity.canvasView.lockedSize);
        // Maps photo point (255, 215) through canvasMatrix so the touch lands on that pixel. The
        // touched spot is filled, while (150, 230) is back to the spot colour because the move to
        // 0 removed the automatic fill.
        float[] at = {255, 215};
        activity.canvasView.canvasMatrix.mapPoints(at);
        touch(activity.canvasView, MotionEvent.ACTION_DOWN, at[0], at[1]);
        assertTrue(Color.red(pixel(activity, 255, 215)) > Color.red(spot) + 50);
        assertEquals(spot, pixel(activity, 150, 230));
    }

    @Test
    public void movingASliderAgainReplacesItsEffectAndToolsCombine() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        tool(activity, "Under eye");
        slide(activity.intensitySeekBar, 70);
        int underEye = pixel(activity, 166, 185);
        // Moving to 30 and back to 70 must give the same pixel as the first 70, so each move
        // replaces the tool's effect instead of stacking on it.
        slide(activity.intensitySeekBar, 30);
        slide(activity.intensitySeekBar, 70);
        assertEquals(underEye, pixel(activity, 166, 185));
        tool(activity, "Lips");
        slide(activity.intensitySeekBar, 80);
        // Lips must leave the under-eye pixel untouched while changing (200, 248).
        assertEquals(underEye, pixel(activity, 166, 185));
        assertNotEquals(activity.canvasView.original.getPixel(200, 248), pixel(activity, 200, 248));

        tool(activity, "Smooth");
        slide(activity.intensitySeekBar, 100);
        // Records stripe contrast and luminance at Smooth 100. Auto at 100 must then keep the
        // stripes within 2 of that and raise (200, 210) by more than 5, so both effects hold
        // together.
        int smoothStripes = stripes(activity), smoothLight = BeautyActivity.luminance(pixel(activity, 200, 210));
        tool(activity, "Auto");
        slide(activity.autoBar, 100);
        assertTrue(smoothStripes + " " + stripes(activity), stripes(activity) <= smoothStripes + 2);
        assertTrue(BeautyActivity.luminance(pixel(activity, 200, 210)) > smoothLight + 5);
        tool(activity, "Acne");
        slide(activity.intensitySeekBar, 100);
        // With Acne added, (150, 238) and (150, 230) must match in luminance within 4.
        assertEquals(BeautyActivity.luminance(pixel(activity, 150, 238)), BeautyActivity.luminance(pixel(activity, 150, 230)), 4);
    }

    /** How much the skin's stripes still show: light rows against the dark rows above them. */
    public static int stripes(BeautyActivity activity) {
        // Sums, for x from 180 to 219, the luminance gap between rows 202 and 200; across these 40
        // columns, a uniform gap of 10 gives 400.
        int sum = 0;
        for (int x = 180; x < 220; x++) {
            sum += Math.abs(BeautyActivity.luminance(pixel(activity, x, 202)) - BeautyActivity.luminance(pixel(activity, x, 200)));
        }
        return sum;
    }

    @Test
    public void compareShowsTheUntouchedPhotoWhileHeld() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        tool(activity, "Brighten");
        slide(activity.intensitySeekBar, 100);
        View compare = activity.findViewById(R.id.compare_button);
        // While compare is held down, the view must draw the original pixel within 3 per channel.
        // After release it draws the edited pixel again, which differs from the original.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertColor(activity.canvasView.original.getPixel(200, 200), shown(activity, 200, 200), 3);
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertColor(pixel(activity, 200, 200), shown(activity, 200, 200), 3);
        assertNotEquals(activity.canvasView.original.getPixel(200, 200), pixel(activity, 200, 200));
    }

    @Test
    public void aDragPansThePhotoThatSlidesBackInLineWidthSteps() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        BeautyActivity.BeautyCanvasView view = activity.canvasView;
        float startX = translateX(view);
        // A 50 px drag to the right must shift translateX by exactly 50.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 120);
        assertEquals(startX + 50, translateX(view), 0.01);
        // Release starts the slide back: one looper pass runs one step, moving it 5 px back to
        // +45. A second of looper time then runs all slideSteps and returns it to the start.
        touch(view, MotionEvent.ACTION_UP, 150, 120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.animationStep);
        assertEquals(startX + 45, translateX(view), 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(view.slideSteps, view.animationStep);
        assertEquals(startX, translateX(view), 0.01);
    }

    @Test
    public void saveWritesAJpegAndOpensTheShareScreen() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        tool(activity, "Blush");
        slide(activity.intensitySeekBar, 90);
        activity.findViewById(R.id.save_button).performClick();
        // The save sets the static savedImagePath; the file must be over 1 KB and named .jpg.
        File saved = new File(BeautyActivity.savedImagePath);
        assertTrue(saved.length() > 1024 && saved.getName().endsWith(".jpg"));
        // The static previewBitmap must equal the canvas's displayBitmap.
        assertEquals(activity.canvasView.displayBitmap, BeautyActivity.previewBitmap);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActShareImage.class.getName(), next.getComponent().getClassName());
        // Building the share screen and then the creations screen must list the saved file in
        // imagePaths.
        Robolectric.buildActivity(ActShareImage.class, next).setup();
        Robolectric.buildActivity(ActMyCreation.class).setup();
        assertTrue(ActMyCreation.imagePaths.contains(saved.getPath()));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        ready(activity);
        // Each Back shows a dialog: negative keeps the activity, positive finishes it.
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLoadedBannerShowsTheBannerArea() throws Exception {
        BeautyActivity activity = open(photo(400), 400);
        // The banner area must already be visible once open returns, without waiting for ready.
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
    }

    /**
     * Dispatches a single-pointer event at (x, y) with down and event time 0, then calls settle so
     * the test sees its effect.
     */
    public static void touch(View view, int action, float x, float y) throws Exception {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        settle(() -> true);
    }

    /**
     * Index 2 of the 3x3 matrix values is the x translation.
     */
    public static float translateX(BeautyActivity.BeautyCanvasView view) {
        float[] values = new float[9];
        view.canvasMatrix.getValues(values);
        return values[2];
    }

    /** The pixel the canvas view draws for a photo pixel. */
    public static int shown(BeautyActivity activity, int x, int y) {
        // Draws the view into a bitmap, then maps the photo pixel's centre (hence +0.5) through
        // canvasMatrix to find the screen pixel it lands on.
        View view = activity.canvasView;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        float[] at = {x + 0.5f, y + 0.5f};
        activity.canvasView.canvasMatrix.mapPoints(at);
        return screen.getPixel((int) at[0], (int) at[1]);
    }

    /**
     * Shifts 0, 8 and 16 compare blue, green and red, each within the tolerance; the alpha byte is
     * not compared.
     */
    public static void assertColor(int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = Math.abs(((expected >> shift) & 255) - ((actual >> shift) & 255));
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), difference <= tolerance);
        }
    }
}
