/*
 * Helpers for Robolectric editor tests. `photo` draws a face into a temporary PNG, and `open`
 * copies the face model asset and starts BeautyActivity on that file. `settle`, `ready`, `tool`,
 * `slide` and `click` drive the UI and wait for it. AsyncTask work goes through TASKS, which
 * counts unfinished jobs in PENDING, so `settle` can wait until the main looper is idle and
 * nothing is running. `change`, `assertProportional` and `pixel` compare the displayed bitmap with
 * the original to measure an edit. The usual order is `photo`, `open`, `ready`, then `tool` and
 * `slide`, then `change`.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Opens the editor on a photo it draws: a face placed where the people_det stand-in's sp1.dat
 * puts it (brows, eyes, irises, lips, two dark spots on the cheeks, a skin striped every 4 rows).
 */
public abstract class EditorTestBase {
    /**
     * Encloses the face oval that photo draws at 400 pixels, (120,100)-(280,304), with a margin of
     * 15 pixels on the left, top and right and 16 below.
     */
    public static final Rect FACE = new Rect(105, 85, 295, 320);

    public static File photo(int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // All coordinates below are in a 400 by 400 space; for size 800 the scale is 2, so the
        // oval spans (240,200)-(560,608).
        canvas.scale(size / 400f, size / 400f);
        canvas.drawColor(0xFF5C6BC0);
        Paint paint = new Paint();
        paint.setColor(0xFFE0AC8A);
        canvas.drawOval(new RectF(120, 100, 280, 304), paint);
        paint.setColor(0xFFD8A282);
        // Stripes 2 pixels high start every 4 rows and are clipped to the oval's width, so the
        // skin is not a flat fill.
        for (int y = 100; y < 304; y += 4) {
            // Half-width of the oval (centre (200,202), semi-axes 80 and 102) at row y: at y = 202
            // it is 80, so the stripe runs from 120 to 280; at y = 100 it is 0. The max keeps the
            // root's argument from going negative.
            float half = 80 * (float) Math.sqrt(Math.max(0, 1 - Math.pow((y - 202) / 102f, 2)));
            canvas.drawRect(200 - half, y, 200 + half, y + 2, paint);
        }
        paint.setColor(0xFF472D27);
        // Brows on rows 143 to 148, then the eye whites, irises of radius 5 at (166,168) and
        // (234,168), a lip oval with a light bar across it, and two small spots on the cheeks; the
        // tool tests probe single pixels on these features.
        canvas.drawRect(142, 143, 180, 149, paint);
        canvas.drawRect(220, 143, 258, 149, paint);
        paint.setColor(Color.WHITE);
        canvas.drawOval(new RectF(148, 162, 184, 174), paint);
        canvas.drawOval(new RectF(216, 162, 252, 174), paint);
        paint.setColor(0xFF3E2723);
        canvas.drawCircle(166, 168, 5, paint);
        canvas.drawCircle(234, 168, 5, paint);
        paint.setColor(0xFFB0606A);
        canvas.drawOval(new RectF(164, 244, 236, 272), paint);
        paint.setColor(0xFFF5F5F5);
        canvas.drawRect(172, 254, 228, 261, paint);
        paint.setColor(0xFF8D3A3A);
        canvas.drawCircle(150, 230, 3, paint);
        canvas.drawCircle(255, 215, 3, paint);
        // PNG is lossless and ignores the quality argument, so the file decodes to exactly these
        // pixels.
        File file = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static BeautyActivity open(File photo, int maxSize) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The asset is copied on every call; REPLACE_EXISTING lets a second open in the same test
        // overwrite the copy instead of failing.
        File model = new File(context.getFilesDir(), "sp1.dat");
        try (InputStream in = context.getAssets().open("sp1.dat")) {
            Files.copy(in, model.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Set before the activity is built, so the path is already in place when setup() drives
        // onCreate.
        BeautyActivity.faceModelPath = model.getPath();
        Intent intent = new Intent(context, BeautyActivity.class)
                .putExtra("selectedImagePath", photo.getPath())
                .putExtra("isSession", false)
                .putExtra("MAX_SIZE", maxSize);
        // Sends AsyncTask work through TASKS so it runs on real threads and is counted in PENDING;
        // it has to happen before setup(), which may start tasks.
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible.
        return Robolectric.buildActivity(BeautyActivity.class, intent).setup().get();
    }

    /** Runs the editor's tasks on background threads and counts those not yet done. */
    public static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * A cached pool gives each concurrent task its own thread, so no task queues behind another.
     */
    public static final ExecutorService THREADS = Executors.newCachedThreadPool();
    public static final Executor TASKS = command -> {
        // Counting up before handing the job over keeps PENDING from reading zero between
        // submission and start, which would let settle return early.
        PENDING.incrementAndGet();
        THREADS.execute(() -> {
            try {
                command.run();
            } finally {
                // In finally so a task that throws still counts down; otherwise settle would run
                // out its limit and fail.
                PENDING.decrementAndGet();
            }
        });
    };

    /**
     * Idles the main looper until the condition holds and no editor task is running.
     */
    public static void settle(BooleanSupplier condition) throws Exception {
        // At most 1000 rounds with a 20 ms sleep each, roughly 20 seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() && PENDING.get() == 0) {
                // A task that has just finished may have posted its result to the main looper
                // right before PENDING reached zero, so one more idle runs that result before
                // returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("editor did not settle");
    }

    /**
     * Waits until the detection thread has ended, so its last cache post has run too.
     */
    public static void ready(BeautyActivity activity) throws Exception {
        // Besides the flag, it scans the stacks of all live threads for a run() frame of a
        // numbered anonymous class of BeautyActivity, such as BeautyActivity$1; such threads are
        // not started through TASKS, so PENDING does not count them.
        settle(() -> !activity.isFaceDetecting && Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().matches(".*BeautyActivity\\$\\d+") && f.getMethodName().equals("run"))));
    }

    public static void tool(BeautyActivity activity, String label) {
        // Every child of the bar is cast to Button and labels must match exactly; nothing waits
        // after the click, so callers slide or settle next.
        ViewGroup bar = activity.findViewById(R.id.tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no tool " + label);
    }

    /**
     * Moves the slider as a finger would and lets it go.
     */
    public static void slide(SeekBar bar, int progress) throws Exception {
        // A programmatic setProgress reports fromUser as false; the explicit onStopTrackingTouch
        // then stands for the finger lifting. The bar must have a listener, or this throws
        // NullPointerException.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The condition is always true, so this waits only for editor tasks and the looper.
        settle(() -> true);
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE, and the dialog must be
     * an AlertDialog.
     */
    public static void click(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mean change per pixel and channel inside the region; fails on any change outside it. */
    public static double change(BeautyActivity activity, Rect region) {
        // Scans the full 400 by 400 image, so both the display and the original must be at least
        // that size.
        long sum = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                int a = pixel(activity, x, y), b = activity.canvasView.original.getPixel(x, y);
                // d runs from 0 to 765; outside the region up to 3 is allowed, and those small
                // values still add to sum.
                int d = Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b));
                assertTrue("changed outside at " + x + "," + y, d <= 3 || region.contains(x, y));
                sum += d;
            }
        }
        // Divides by the region's area times three channels: a 100 by 50 region with every channel
        // off by 10 gives 150000 / 15000 = 10. An empty region gives Infinity or NaN, not an
        // exception.
        return sum / (3.0 * region.width() * region.height());
    }

    /**
     * Slides the tool's bar to 40, then 80: the change inside the region doubles; answers the
     * change at 40.
     */
    public static double assertProportional(BeautyActivity activity, String tool, SeekBar bar, Rect region) throws Exception {
        tool(activity, tool);
        slide(bar, 40);
        double weak = change(activity, region);
        slide(bar, 80);
        double strong = change(activity, region);
        // A weak change of 2.0 needs a strong change between 3.2 and 4.8; the 0.05 floor rejects a
        // tool that did nothing.
        assertTrue(tool + " " + weak + " " + strong, weak > 0.05 && strong > weak * 1.6 && strong < weak * 2.4);
        return weak;
    }

    public static int pixel(BeautyActivity activity, int x, int y) {
        return activity.canvasView.displayBitmap.getPixel(x, y);
    }

    public static void screenshot(View view, String name) throws Exception {
        // The view must already be laid out, since createBitmap throws on a zero width or height.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The path is relative to the working directory; mkdirs creates target/screens when
        // absent.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
