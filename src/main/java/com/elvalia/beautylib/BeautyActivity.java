/*
 * onCreate downsizes the picked photo, wraps it in a BeautyCanvasView, wires the sliders, swatch
 * strips, tool buttons and filter panel, and then starts detection on a background thread.
 * Detection stores the landmarks and face mask in the view. It then builds the auto, smoothing and
 * acne caches one after another, and posts each to the UI thread, where a slider released too
 * early is applied. Every tool keeps its strength in the view's toolStrength slot for its ordinal.
 * ToolTask and the static entry points write a slot and call render, which rebuilds both bitmaps
 * from originalPixels. render is synchronized because it is reached from the UI thread and from
 * AsyncTask threads.
 */
package com.elvalia.beautylib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.HdrLightHelper;
import com.norrorix.beautycamera.ActShareImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.beauty.BannerAdListener;
import app.beauty.BeautyAlphaListener;
import app.beauty.BeautyIntensityListener;
import app.beauty.BeautyResetListener;
import app.beauty.ColorRefreshListener;
import app.beauty.ColorSwatchAdapter;
import app.beauty.CurvePoint;
import app.beauty.EffectFragmentListener;
import app.beauty.EffectRefreshListener;
import app.beauty.FieldWarpFilter;
import app.beauty.FinishClickListener;
import app.beauty.IntensityListener;
import app.beauty.MaskRefreshListener;
import app.beauty.NoOpClickListener;
import app.beauty.PressTouchListener;
import app.beauty.RetryClickListener;
import app.beauty.SeekBarListener;
import app.beauty.SmoothnessListener;
import app.beauty.ToggleCheckListener;
import app.beauty.TranslateRunnable;
import app.zoom.GradientShader;
import base.BaseActivity;
import storage.StorageConstants;

/**
 * The face-beauty editor: finds the face in the picked photo, then renders every tool from the
 * untouched photo in tool order, so a slider replaces its own effect instead of stacking it.
 */
public class BeautyActivity extends BaseActivity {
    /**
     * Both are set by save just before the share screen is started: the bitmap that was written
     * and the path of its file.
     */
    public static Bitmap previewBitmap;
    public static String savedImagePath;
    /**
     * Passed with the photo to jniFaceDetectInit each time detection runs.
     */
    public static String faceModelPath;

    /**
     * Ordinals index the canvas view's toolStrength; NONE and FILTER have no slider, UNUSED_9 and
     * UNUSED_10 only keep the later ordinals in place.
     */
    public enum ToolMode {
        /**
         * Declaration order is the toolbar's button order, and a null label gets no button.
         * Inserting a constant shifts every later ordinal, and so every toolStrength slot.
         */
        NONE(null), AUTO("Auto"), FILTER("Filter"), SMOOTH("Smooth"), ACNE("Acne"), EYE_ENLARGE("Eyes"),
        SKIN_BRIGHTEN("Brighten"), TEETH_WHITEN("Teeth"), UNDER_EYE("Under eye"), UNUSED_9(null), UNUSED_10(null),
        LIPS("Lips"), BLUSH("Blush"), FOUNDATION("Foundation"), EYECOLOR("Eye colour"), LANDMARK("Iris size"),
        CONTOUR("Contour");

        public final String label;

        ToolMode(String label) {
            this.label = label;
        }
    }

    /**
     * render indexes these tables with lipIndex, blushIndex, baseIndex and eyeColorIndex, so each
     * index must stay below its table's length (6, 5, 5 and 6 entries).
     */
    public static final int[] LIP_COLORS = {0xFFC2185B, 0xFFD32F2F, 0xFFAD1457, 0xFFE57373, 0xFF8E244D, 0xFFFF7043};
    public static final int[] BLUSH_COLORS = {0xFFF06292, 0xFFFF8A80, 0xFFE91E63, 0xFFFFAB91, 0xFFCE93D8};
    public static final int[] BASE_COLORS = {0xFFF5D0B5, 0xFFE8B894, 0xFFD7A07A, 0xFFFFE0C8, 0xFFC68863};
    public static final int[] EYE_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFF6D4C41, 0xFF8E24AA, 0xFF00ACC1, 0xFF757575};

    public Context appContext;
    public BeautyActivity hostActivity;
    public BeautyCanvasView canvasView;
    /**
     * Both start at NONE. selectTool moves the current one into previousTool before replacing it.
     */
    public ToolMode currentTool = ToolMode.NONE;
    public ToolMode previousTool = ToolMode.NONE;
    public SeekBar autoBar, intensitySeekBar, irisSizeBar;
    public Dialog detectingDialog, progressDialog, beautyProgress, loadingDialog;
    /**
     * Written by the detection thread and read on the UI thread. The three cache flags go true
     * before the thread starts and each turns false only once its cache exists, so a detection
     * that finds no face leaves them true.
     */
    public volatile boolean isFaceDetecting, eyeEnabled, isBeautyDetecting, isSmoothDetecting, isAcneDetecting;
    /**
     * Checked and cleared on the UI thread by postCacheReady when the matching cache is ready;
     * each one picks which slider value is applied then.
     */
    public boolean autoPending, smoothPending, acnePending;
    /**
     * Swatch positions into LIP_COLORS, BLUSH_COLORS, BASE_COLORS and EYE_COLORS; 0 picks each
     * table's first colour.
     */
    public int lipIndex, blushIndex, baseIndex, eyeColorIndex;
    public int selectedFilterIndex;
    /**
     * Gates the lip overlay in render. It starts true to match the switch that onCreate checks.
     */
    public boolean lipColorOn = true;
    public CompoundButton lipSwitch;
    public TextView statusText;
    public RecyclerView colorStrip;
    public ColorSwatchAdapter lipAdapter, blushAdapter, baseAdapter, eyeColorAdapter;
    public EffectFragment effectFragment;
    /**
     * Created the first time FILTER is chosen. While it is null, filtered returns the render as it
     * is.
     */
    public HdrLightHelper filterHelper;
    public View bannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        appContext = getApplicationContext();
        hostActivity = this;

        Intent intent = getIntent();
        // A missing MAX_SIZE extra gives 650 as the longest side the photo is brought down to.
        Bitmap photo = loadPhoto(intent.getStringExtra("selectedImagePath"), intent.getIntExtra("MAX_SIZE", 650));
        // The view keeps this bitmap as its untouched original. It is added at index 0, so the
        // container's other children draw over it.
        canvasView = new BeautyCanvasView(this, photo);
        ((FrameLayout) findViewById(R.id.canvas_container)).addView(canvasView, 0);

        // One listener instance serves all three sliders.
        SeekBarListener seekBarListener = new SeekBarListener(this);
        autoBar = findViewById(R.id.auto_bar);
        intensitySeekBar = findViewById(R.id.intensity_bar);
        irisSizeBar = findViewById(R.id.iris_size_bar);
        autoBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        irisSizeBar.setOnSeekBarChangeListener(seekBarListener);

        // None of these can be cancelled by the user. Code dismisses detectingDialog in
        // onFaceDetected and the other three in postCacheReady.
        detectingDialog = messageDialog("The face is still being found. Please try again in a moment.");
        progressDialog = messageDialog("Applying auto beauty...");
        beautyProgress = messageDialog("Smoothing the skin...");
        loadingDialog = messageDialog("Clearing spots...");

        lipSwitch = findViewById(R.id.lip_switch);
        // Checked here so the switch agrees with lipColorOn, which also starts true.
        lipSwitch.setChecked(true);
        lipSwitch.setOnCheckedChangeListener(new ToggleCheckListener(this));
        statusText = findViewById(R.id.status_text);
        statusText.setText(R.string.lip_color_on);
        ((CheckBox) findViewById(R.id.acne_lock)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // While locked, a touch on the canvas clears a spot instead of panning; see
                // onTouchEvent.
                canvasView.isLocked = checked;
            }
        });
        findViewById(R.id.compare_button).setOnTouchListener(new PressTouchListener(this));
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        colorStrip = findViewById(R.id.color_strip);
        // Each strip gets its own click and selection listener over its own colour table;
        // selectTool swaps the strips into the one RecyclerView.
        lipAdapter = swatches(LIP_COLORS, new ColorRefreshListener(this), new IntensityListener(this));
        blushAdapter = swatches(BLUSH_COLORS, new MaskRefreshListener(this), new BeautyIntensityListener(this));
        baseAdapter = swatches(BASE_COLORS, new EffectRefreshListener(this), new BeautyAlphaListener(this));
        eyeColorAdapter = swatches(EYE_COLORS, new BeautyResetListener(this), new SmoothnessListener(this));

        // One fragment instance is kept, and selectTool adds or removes it as FILTER is entered or
        // left.
        effectFragment = new EffectFragment();
        effectFragment.callback = new EffectFragmentListener(this);

        LinearLayout toolBar = findViewById(R.id.tool_bar);
        // Buttons follow enum order. The loop variable is final so each click handler keeps its
        // own tool.
        for (final ToolMode tool : ToolMode.values()) {
            if (tool.label == null) {
                continue;
            }
            Button button = new Button(this);
            button.setText(tool.label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTool(tool);
                }
            });
            toolBar.addView(button);
        }

        bannerLayout = findViewById(R.id.banner_layout);
        ads.BannerView banner = findViewById(R.id.banner);
        banner.setAdListener(new BannerAdListener(this));
        banner.loadAd();

        // Started last, because its callbacks use the dialogs, sliders and canvas view created
        // above.
        startDetection();
    }

    /**
     * Decodes at a power-of-two sample size, then scales exactly. For example, a 4000-px side with
     * maxSize 650 gives sample 4 (4000/8 = 500 is under 650, so doubling stops), decodes 1000 px,
     * and scales by 0.65 to 650.
     */
    public static Bitmap loadPhoto(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample only while the next halving would still leave the longest side at or
        // above maxSize, so the decode never comes out smaller than maxSize.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // Capped at 1 so a photo already under maxSize is never enlarged.
        float scale = Math.min(1f, maxSize / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
                Math.round(decoded.getHeight() * scale), true);
        // A mutable ARGB_8888 copy, the format the view reads its pixels in.
        return scaled.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Dialog messageDialog(String message) {
        // Only a message and no buttons, so closing it is up to the code.
        return new AlertDialog.Builder(this).setMessage(message).setCancelable(false).create();
    }

    public ColorSwatchAdapter swatches(int[] colors, ColorSwatchAdapter.OnColorClickListener click,
                                       ColorSwatchAdapter.OnColorSelectedListener select) {
        // The 0 and false are passed through to ColorSwatchAdapter as given; the selection
        // listener is attached afterwards.
        ColorSwatchAdapter adapter = new ColorSwatchAdapter(colors, click, 0, false);
        adapter.setOnColorSelectedListener(select);
        return adapter;
    }

    /**
     * A tool button: the tool that was current becomes previousTool, and the new tool's slider,
     * colour strip or panel is shown with the strength it has.
     */
    public void selectTool(ToolMode tool) {
        // previousTool is overwritten even when the same button is pressed twice, and then equals
        // currentTool.
        previousTool = currentTool;
        currentTool = tool;
        // The strength this tool was last given, or 0 if it has never been used.
        int strength = canvasView.toolStrength[tool.ordinal()];
        autoBar.setVisibility(tool == ToolMode.AUTO ? View.VISIBLE : View.GONE);
        irisSizeBar.setVisibility(tool == ToolMode.LANDMARK ? View.VISIBLE : View.GONE);
        // Every labelled tool except AUTO, LANDMARK and FILTER shares intensitySeekBar.
        intensitySeekBar.setVisibility(tool != ToolMode.AUTO && tool != ToolMode.LANDMARK
                && tool != ToolMode.FILTER ? View.VISIBLE : View.GONE);
        findViewById(R.id.acne_lock).setVisibility(tool == ToolMode.ACNE ? View.VISIBLE : View.GONE);
        findViewById(R.id.lip_row).setVisibility(tool == ToolMode.LIPS ? View.VISIBLE : View.GONE);
        // The chosen slider shows the stored strength. For intensity tools the view's working
        // strength is also set, so a ToolTask made next starts from the same value the slider
        // shows.
        if (tool == ToolMode.AUTO) {
            autoBar.setProgress(strength);
        } else if (tool != ToolMode.LANDMARK && tool != ToolMode.FILTER) {
            intensitySeekBar.setProgress(strength);
            canvasView.strength = strength;
        }
        // Only LIPS, BLUSH, FOUNDATION and EYECOLOR have a colour strip; every other tool hides
        // the scroll area.
        ColorSwatchAdapter strip = tool == ToolMode.LIPS ? lipAdapter : tool == ToolMode.BLUSH ? blushAdapter
                : tool == ToolMode.FOUNDATION ? baseAdapter : tool == ToolMode.EYECOLOR ? eyeColorAdapter : null;
        findViewById(R.id.color_scroll).setVisibility(strip == null ? View.GONE : View.VISIBLE);
        // Setting the same adapter again is skipped.
        if (strip != null && colorStrip.getAdapter() != strip) {
            colorStrip.setAdapter(strip);
        }
        // The panel is added only when it is not already on screen, and removed on any other tool,
        // so repeated presses never add it twice.
        if (tool == ToolMode.FILTER && !effectFragment.isAdded()) {
            if (filterHelper == null) {
                // Built only once and kept afterwards, so filtered can apply the chosen filter
                // even after the panel is removed.
                filterHelper = new HdrLightHelper(this);
            }
            getFragmentManager().beginTransaction().add(R.id.effect_container, effectFragment).commit();
        } else if (tool != ToolMode.FILTER && effectFragment.isAdded()) {
            getFragmentManager().beginTransaction().remove(effectFragment).commit();
        }
    }

    /**
     * Finds the face off the UI thread, then prepares the auto, smoothing and acne caches in turn.
     */
    public void startDetection() {
        // All flags are raised before the thread starts, so UI code checking them cannot see a gap
        // before detection begins.
        isFaceDetecting = true;
        eyeEnabled = true;
        isBeautyDetecting = isSmoothDetecting = isAcneDetecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BeautyCanvasView view = canvasView;
                // A face needs a positive result from jniFaceDetectInit and a rect and landmarks
                // that setFace accepts. The && skips the landmark calls when init fails.
                boolean found = BeautyJNI.jniFaceDetectInit(view.original, faceModelPath) > 0
                        && view.setFace(BeautyJNI.jniGetFaceRect(), BeautyJNI.jniGetFaceLandmarks(0));
                // Posted before the caches are built, so the detecting dialog closes and tools
                // become usable while the slow work goes on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFaceDetected(found);
                    }
                });
                // Without a face there are no masks to build, so no cache is made and the three
                // cache flags stay true.
                if (!found) {
                    return;
                }
                // The caches are built one after another in this fixed order. Each flag clears and
                // its ready post follows only after its own bitmap exists.
                BeautyCanvasView.loadAutoBitmaps(view);
                isBeautyDetecting = false;
                postCacheReady(ToolMode.AUTO);
                BeautyCanvasView.loadSkinBitmaps(view);
                isSmoothDetecting = false;
                postCacheReady(ToolMode.SMOOTH);
                BeautyCanvasView.loadAcneBitmaps(view);
                isAcneDetecting = false;
                postCacheReady(ToolMode.ACNE);
            }
        }).start();
    }

    /**
     * Runs on the UI thread. eyeEnabled follows the result, and on failure the dialog offers Retry
     * or Exit.
     */
    public void onFaceDetected(boolean found) {
        isFaceDetecting = false;
        eyeEnabled = found;
        detectingDialog.dismiss();
        if (!found) {
            new AlertDialog.Builder(this).setMessage(R.string.detecting_error_text).setCancelable(false)
                    .setPositiveButton("Retry", new RetryClickListener(this))
                    .setNegativeButton("Exit", new FinishClickListener(this)).show();
        }
    }

    /**
     * A slider released while its cache was being made left its pending flag: apply now with that
     * slider's strength, redraw and close its dialog.
     */
    public void postCacheReady(final ToolMode tool) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each branch needs both its tool and its pending flag. The saved strength comes
                // from that tool's slider (autoBar for AUTO, intensitySeekBar for the others), not
                // from whatever tool is current.
                if (tool == ToolMode.AUTO && autoPending) {
                    autoPending = false;
                    canvasView.strength = autoBar.getProgress();
                    BeautyCanvasView.storeAutoStrength(canvasView);
                    progressDialog.dismiss();
                } else if (tool == ToolMode.SMOOTH && smoothPending) {
                    smoothPending = false;
                    canvasView.strength = intensitySeekBar.getProgress();
                    BeautyCanvasView.storeSmoothStrength(canvasView);
                    beautyProgress.dismiss();
                } else if (tool == ToolMode.ACNE && acnePending) {
                    acnePending = false;
                    canvasView.strength = intensitySeekBar.getProgress();
                    BeautyCanvasView.storeAcneStrength(canvasView);
                    loadingDialog.dismiss();
                } else {
                    // Nothing was waiting on this cache, so there is no redraw.
                    return;
                }
                BeautyCanvasView.refreshPreview(canvasView);
                canvasView.invalidate();
            }
        });
    }

    /**
     * Called when the banner has loaded: shows the banner area.
     */
    public static void loadSession(BeautyActivity activity) {
        activity.bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Retry after no face was found: runs detection again and redraws.
     */
    public static void refreshDisplay(BeautyActivity activity) {
        activity.startDetection();
        activity.canvasView.invalidate();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("Leave the editor? Your changes will be lost.")
                .setPositiveButton("Yes", new FinishClickListener(this))
                .setNegativeButton("No", new NoOpClickListener(this)).show();
    }

    /**
     * Writes what is shown as a JPEG into the saved-photos folder and opens the share screen.
     */
    public void save() {
        // displayBitmap includes the chosen filter, and the compare press does not affect what is
        // written.
        Bitmap shown = canvasView.displayBitmap;
        File folder = new File(Environment.getExternalStorageDirectory(), StorageConstants.folderName);
        folder.mkdirs();
        // The millisecond timestamp gives each save a new name.
        File file = new File(folder, "beauty_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95; the alpha channel is dropped.
            shown.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            // Any failure to open or write the file ends here, before the static fields are set.
            throw new RuntimeException("cannot save " + file, e);
        }
        // Set only after the file has been written.
        savedImagePath = file.getPath();
        previewBitmap = shown;
        startActivity(new Intent(this, ActShareImage.class));
    }

    /**
     * Records its tool's strength (the slider's while that tool is current, else the one the tool
     * has) and renders off the UI thread, then redraws on it.
     */
    public class ToolTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each task renders one tool. The subclasses below only fix which one.
         */
        public final BeautyCanvasView view;
        public final ToolMode tool;
        public final int strength;

        public ToolTask(BeautyCanvasView view, ToolMode tool) {
            this.view = view;
            this.tool = tool;
            // Read on the UI thread when the task is built. It uses the working strength only if
            // this tool is current; otherwise the slot is rewritten with its own value.
            this.strength = currentTool == tool ? view.strength : view.toolStrength[tool.ordinal()];
        }

        @Override
        public Void doInBackground(Void... params) {
            // The write happens on the background thread just before render, so render reads the
            // new value.
            view.toolStrength[tool.ordinal()] = strength;
            BeautyCanvasView.refreshPreview(view);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Back on the UI thread, this shows what render left in displayBitmap.
            view.invalidate();
        }
    }

    /**
     * Subclass names are used as they stand, each bound to one mode. This one is EYE_ENLARGE;
     * below come SKIN_BRIGHTEN, TEETH_WHITEN, UNDER_EYE, LIPS, BLUSH, FOUNDATION, EYECOLOR and
     * CONTOUR.
     */
    public class EyeCornerTask extends ToolTask {
        public EyeCornerTask(BeautyCanvasView view) {
            super(view, ToolMode.EYE_ENLARGE);
        }
    }

    public class SkinMaskTask extends ToolTask {
        public SkinMaskTask(BeautyCanvasView view) {
            super(view, ToolMode.SKIN_BRIGHTEN);
        }
    }

    public class RegionBoundsTask extends ToolTask {
        public RegionBoundsTask(BeautyCanvasView view) {
            super(view, ToolMode.TEETH_WHITEN);
        }
    }

    public class AcneLayerTask extends ToolTask {
        public AcneLayerTask(BeautyCanvasView view) {
            super(view, ToolMode.UNDER_EYE);
        }
    }

    public class PrimaryPathTask extends ToolTask {
        public PrimaryPathTask(BeautyCanvasView view) {
            super(view, ToolMode.LIPS);
        }
    }

    public class MaskTask extends ToolTask {
        public MaskTask(BeautyCanvasView view) {
            super(view, ToolMode.BLUSH);
        }
    }

    public class MaskPathTask extends ToolTask {
        public MaskPathTask(BeautyCanvasView view) {
            super(view, ToolMode.FOUNDATION);
        }
    }

    public class EyePrepareTask extends ToolTask {
        public EyePrepareTask(BeautyCanvasView view) {
            super(view, ToolMode.EYECOLOR);
        }
    }

    public class ContourTask extends ToolTask {
        public ContourTask(BeautyCanvasView view) {
            super(view, ToolMode.CONTOUR);
        }
    }

    /**
     * Shows the preview fitted into the view; keeps the untouched photo, each tool's strength and
     * mask, and the caches the slow tools blend in.
     */
    public class BeautyCanvasView extends View {
        /**
         * original and originalPixels never change after construction, and every render starts
         * from originalPixels.
         */
        public final Bitmap original;
        public final int[] originalPixels;
        public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * The photo's size; every mask and cache array holds width × height ints, row by row.
         */
        public final int width, height;
        /**
         * toolBitmap holds the tools' result before the filter, and displayBitmap holds it after.
         * Both start as the photo itself.
         */
        public Bitmap toolBitmap, displayBitmap;
        public final Matrix canvasMatrix = new Matrix();
        /**
         * Fit-centre scale from onSizeChanged; 1 until the view has been measured.
         */
        public float minScale = 1f;
        public int animationStep;
        public int slideSteps = 10;
        public long frameDelay = 15;
        /**
         * lastX/lastY hold the previous touch position, and panX/panY the drag's total since
         * ACTION_DOWN.
         */
        public float lastX, lastY, panX, panY;
        public boolean showOriginal;
        /**
         * The working strength for the current intensity tool. The store* methods and ToolTask
         * copy it into toolStrength.
         */
        public int strength;
        /**
         * One slot per ToolMode, indexed by ordinal, each 0 to 100.
         */
        public final int[] toolStrength = new int[ToolMode.values().length];

        /**
         * Null until setFace succeeds. render skips every tool while it is null, and spot touches
         * are ignored.
         */
        public PointF[] marks;
        public RectF faceRect, leftEyeRect = new RectF(), rightEyeRect = new RectF();
        public Path facePath, leftEyePath, rightEyePath;
        /**
         * Starts as the left eye's height; prepareEyes uses it as the iris diameter and growIrises
         * as its divisor.
         */
        public int brushSize;
        public boolean isLocked;
        /**
         * Radius in photo pixels of a spot cleared by a locked touch.
         */
        public int lockedSize = 10;
        /**
         * Each entry is {x, y, radius} in photo pixels. render repaints them all each time, so
         * they never pile up.
         */
        public final List<float[]> clearedSpots = new ArrayList<float[]>();
        /**
         * Filled by prepareEyes: index 0 for the left eye, 1 for the right.
         */
        public final PointF[] irisCentres = new PointF[2];

        /**
         * Whole-photo results of the slow tools. render blends them in through faceMask.
         */
        public Bitmap autoBitmap, skinBitmap, acneBitmap;
        /**
         * Each mask is a full-size pixel array whose alpha byte is the tool's weight at that
         * pixel. A null mask makes apply skip its tool.
         */
        public int[] faceMask, skinMask, teethMask, underEyeMask, lipMask, blushMask, baseMask, irisMask, contourMask;
        public boolean isBrushReady, isSkinMaskReady, isTeethMaskReady, isUnderEyeMaskReady, isLipMaskReady, isBlushMaskReady,
                isBaseMaskReady, isIrisMaskReady, contourReady;
        public FieldWarpFilter brush;

        public BeautyCanvasView(Context context, Bitmap photo) {
            super(context);
            original = photo;
            width = photo.getWidth();
            height = photo.getHeight();
            // Read once here, before any tool runs, so it stays the untouched reference.
            originalPixels = pixels(photo);
            toolBitmap = photo;
            displayBitmap = photo;
        }

        /**
         * Keeps the face found by the detector; false when it gave no usable landmarks.
         */
        public boolean setFace(int[] rect, int[] landmarks) {
            // 68 landmarks as x,y pairs need 136 ints. A shorter array or a null rect means no
            // usable face.
            if (rect == null || landmarks == null || landmarks.length < 136) {
                return false;
            }
            // The rect ints are taken as left, top, right, bottom.
            faceRect = new RectF(rect[0], rect[1], rect[2], rect[3]);
            marks = new PointF[68];
            for (int i = 0; i < 68; i++) {
                marks[i] = new PointF(landmarks[2 * i], landmarks[2 * i + 1]);
            }
            // Points 36-41 outline the left eye and 42-47 the right. The eye bounds are computed
            // here because many masks are sized from them.
            leftEyePath = polygon(36, 41);
            rightEyePath = polygon(42, 47);
            leftEyePath.computeBounds(leftEyeRect, true);
            rightEyePath.computeBounds(rightEyeRect, true);
            // Equal to the eye height at this point, which makes growIrises' scale exactly 1.
            brushSize = (int) leftEyeRect.height();
            // Jaw from ear to ear, then the brows raised by one and a half times their distance to
            // the eyes, for the forehead.
            facePath = polygon(0, 16);
            // For example, an eye top at y 200 and brow point 19 at y 170 give a 30-px gap, so the
            // forehead line sits 45 px above the brows.
            float lift = (leftEyeRect.top - marks[19].y) * 1.5f;
            // Brow points are walked from 26 back to 17 so the outline keeps going in one
            // direction after the jaw ends at 16.
            for (int i = 26; i >= 17; i--) {
                facePath.lineTo(marks[i].x, marks[i].y - lift);
            }
            facePath.close();
            // The face mask is built last, after the eye data it does not need; marks is already
            // set by this point.
            faceMask = mask(facePath, feather());
            return true;
        }

        /**
         * Soft edge scaled to the face: a 300-px wide face gives 12 px, and anything under 50 px
         * wide gets the 2-px floor.
         */
        public float feather() {
            return Math.max(2f, faceRect.width() / 25f);
        }

        /**
         * An open path through landmarks first..last inclusive. Callers that need a closed area
         * close it or fill it as is.
         */
        public Path polygon(int first, int last) {
            Path path = new Path();
            path.moveTo(marks[first].x, marks[first].y);
            for (int i = first + 1; i <= last; i++) {
                path.lineTo(marks[i].x, marks[i].y);
            }
            return path;
        }

        /**
         * Starts and ends at the first point (it is moved to, then lined to again) and closes the
         * path.
         */
        public Path curve(List<CurvePoint> points) {
            Path path = new Path();
            path.moveTo(points.get(0).point.x, points.get(0).point.y);
            for (CurvePoint point : points) {
                path.lineTo(point.point.x, point.point.y);
            }
            path.close();
            return path;
        }

        public List<CurvePoint> curvePoints(int first, int last) {
            List<CurvePoint> points = new ArrayList<CurvePoint>();
            for (int i = first; i <= last; i++) {
                // Each point carries its landmark number as the second argument.
                points.add(new CurvePoint(new PointF(marks[i].x, marks[i].y), i));
            }
            return points;
        }

        /**
         * Alpha of the path drawn white with a soft edge of the given blur, one int a pixel.
         */
        public int[] mask(Path path, float blur) {
            // A new transparent bitmap, so pixels outside the path keep alpha 0 and read as no
            // weight.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // A blur of 0 (as browlessSkin uses for acne) leaves a hard, anti-aliased edge.
            if (blur > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
            }
            new Canvas(bitmap).drawPath(path, paint);
            // Only the alpha byte is read by callers; the colour bytes are white wherever there is
            // coverage.
            return pixels(bitmap);
        }

        public Path circles(PointF[] centres, float radius) {
            Path path = new Path();
            for (PointF centre : centres) {
                // Circles added clockwise to one path fill as a union where they overlap.
                path.addCircle(centre.x, centre.y, radius, Path.Direction.CW);
            }
            return path;
        }

        // ---- AUTO: the face smoothed, then brightened as it is rendered ----

        public static void loadAutoBitmaps(BeautyCanvasView view) {
            // Built only once, so detection runs after a retry reuse it.
            if (view.autoBitmap == null) {
                view.autoBitmap = view.bitmap(view.bilateral(4, 30));
            }
        }

        // ---- SMOOTH: the stand-in's bilateral filter over the face ----

        public int[] bilateral(int radius, int precision) {
            // Always reads originalPixels, so the result never depends on tools already applied.
            return BeautyJNI.applyBilateralFilter(originalPixels, width, height, radius, precision);
        }

        // ---- ACNE: spots from the detail map filled from their surroundings ----

        /**
         * Marks the face's pixels whose blemish value is high, then fills each from the mean of
         * the unmarked pixels around it.
         */
        public static void loadAcneBitmaps(BeautyCanvasView view) {
            view.acneBitmap = view.fillSpots();
        }

        public Bitmap fillSpots() {
            // The face rect is clamped to the photo, so w and h cover only the part inside it.
            int left = Math.max(0, (int) faceRect.left), top = Math.max(0, (int) faceRect.top);
            int w = Math.min(width, (int) faceRect.right) - left, h = Math.min(height, (int) faceRect.bottom) - top;
            int[] face = new int[w * h];
            original.getPixels(face, 0, w, left, top, w, h);
            int[] detail = new int[w * h];
            BeautyJNI.jniGenerateDetailMapArray(face, detail);
            int[] skin = mask(browlessSkin(), 0);
            boolean[] spot = new boolean[w * h];
            for (int i = 0; i < spot.length; i++) {
                // Crop index i maps to photo row top + i / w and column left + i % w. A pixel
                // counts as a spot when its detail value is over 60 and the skin mask there is
                // over half opaque.
                spot[i] = detail[i] > 60 && (skin[(top + i / w) * width + left + i % w] >>> 24) > 128;
            }
            // Fills are written into a copy and averages read from the untouched crop, so one
            // filled spot never feeds its neighbour's average.
            int[] filled = face.clone();
            // The window grows with face width: 400 px gives 10, and faces under 120 px keep the
            // 3-px minimum.
            int r = Math.max(3, w / 40);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (spot[y * w + x]) {
                        filled[y * w + x] = ringMean(face, spot, w, h, x, y, r);
                    }
                }
            }
            // Pixels outside the face crop stay as in the photo.
            Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
            result.setPixels(filled, 0, w, left, top, w, h);
            return result;
        }

        /**
         * Averages a square of side 2r+1 around (cx, cy), clipped to the crop and skipping spot
         * pixels. With no clear pixel in reach, the pixel keeps its own colour. The result is
         * always opaque.
         */
        public int ringMean(int[] pixels, boolean[] skip, int w, int h, int cx, int cy, int r) {
            long red = 0, green = 0, blue = 0, count = 0;
            for (int y = Math.max(0, cy - r); y < Math.min(h, cy + r + 1); y++) {
                for (int x = Math.max(0, cx - r); x < Math.min(w, cx + r + 1); x++) {
                    int c = pixels[y * w + x];
                    if (!skip[y * w + x]) {
                        red += (c >> 16) & 255;
                        green += (c >> 8) & 255;
                        blue += c & 255;
                        count++;
                    }
                }
            }
            return count == 0 ? pixels[cy * w + cx]
                    : Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
        }

        // ---- eye enlarge: FieldWarpFilter lines around each eye ----

        /**
         * A square of lines around each eye, pushed outwards at full strength, and one frame of
         * fixed lines around both eyes that holds the rest of the face in place.
         */
        public void initBrush() {
            FieldWarpFilter filter = new FieldWarpFilter();
            List<FieldWarpFilter.WarpLine> source = new ArrayList<FieldWarpFilter.WarpLine>();
            List<FieldWarpFilter.WarpLine> target = new ArrayList<FieldWarpFilter.WarpLine>();
            // Each row is one side as (x0, y0, x1, y1) signs: top, right, bottom, then left, going
            // round the square.
            int[][] square = {{-1, -1, 1, -1}, {1, -1, 1, 1}, {1, 1, -1, 1}, {-1, 1, -1, -1}};
            for (RectF eye : new RectF[]{leftEyeRect, rightEyeRect}) {
                int cx = (int) eye.centerX(), cy = (int) eye.centerY();
                // The square's half-side is 0.55 eye widths, and the target's is 7/5 of that in
                // integer maths: r 20 gives 28.
                int r = (int) (eye.width() * 0.55f), grown = r * 7 / 5;
                for (int[] side : square) {
                    source.add(new FieldWarpFilter.WarpLine(cx + side[0] * r, cy + side[1] * r, cx + side[2] * r, cy + side[3] * r));
                    target.add(new FieldWarpFilter.WarpLine(cx + side[0] * grown, cy + side[1] * grown,
                            cx + side[2] * grown, cy + side[3] * grown));
                }
            }
            // Left, top, right, bottom; a side's -1 or 1 picks the near or far edge.
            int far = (int) (leftEyeRect.width() * 1.3f);
            // frame holds left, top, right and bottom. side[0]+1 and side[2]+1 give index 0 or 2,
            // an x, and side[1]+2 and side[3]+2 give 1 or 3, a y. So {-1,-1,1,-1} is the top edge
            // from left to right.
            int[] frame = {(int) leftEyeRect.centerX() - far, (int) Math.min(leftEyeRect.centerY(), rightEyeRect.centerY()) - far,
                    (int) rightEyeRect.centerX() + far, (int) Math.max(leftEyeRect.centerY(), rightEyeRect.centerY()) + far};
            for (int[] side : square) {
                FieldWarpFilter.WarpLine fixed = new FieldWarpFilter.WarpLine(frame[side[0] + 1], frame[side[1] + 2],
                        frame[side[2] + 1], frame[side[3] + 2]);
                // The same object goes into both lists, so the frame never moves at any strength.
                source.add(fixed);
                target.add(fixed);
            }
            filter.sourceFields = source.toArray(new FieldWarpFilter.WarpLine[0]);
            filter.targetFields = target.toArray(new FieldWarpFilter.WarpLine[0]);
            // Starts equal to the source lines; updateEyeCorners replaces the array.
            filter.warpedFields = filter.sourceFields;
            brush = filter;
            isBrushReady = true;
        }

        /**
         * Moves each warped line from its source toward its target by the strength (0 to 100).
         */
        public void updateEyeCorners(FieldWarpFilter filter, int strength) {
            // 0 leaves the source lines, 100 gives the target lines, and 50 gives pos 0.5.
            float pos = strength / 100f;
            // A new array is built, not edited in place, and swapped in at the end.
            FieldWarpFilter.WarpLine[] warped = new FieldWarpFilter.WarpLine[filter.sourceFields.length];
            for (int i = 0; i < warped.length; i++) {
                FieldWarpFilter.WarpLine s = filter.sourceFields[i], t = filter.targetFields[i];
                warped[i] = new FieldWarpFilter.WarpLine(FieldWarpFilter.lerp(pos, s.x0, t.x0),
                        FieldWarpFilter.lerp(pos, s.y0, t.y0), FieldWarpFilter.lerp(pos, s.x1, t.x1),
                        FieldWarpFilter.lerp(pos, s.y1, t.y1));
            }
            filter.warpedFields = warped;
        }

        // ---- the regions of the other tools ----

        public void buildSkinMasks() {
            skinMask = mask(skinPath(), feather());
            isSkinMaskReady = true;
        }

        /**
         * The face without the eyes and the mouth.
         */
        public Path skinPath() {
            // Copied so that the differences below never change facePath.
            Path skin = new Path(facePath);
            // enlarged stretches height by 1.5 times the width factor, so eyes are cut 1.6 wide
            // and 2.4 tall, and the outer mouth (48-59) 1.2 by 1.8.
            skin.op(enlarged(leftEyePath, 1.6f), Path.Op.DIFFERENCE);
            skin.op(enlarged(rightEyePath, 1.6f), Path.Op.DIFFERENCE);
            skin.op(enlarged(polygon(48, 59), 1.2f), Path.Op.DIFFERENCE);
            return skin;
        }

        /**
         * The skin without the brows, whose landmark lines are widened to the gap between brow
         * and eye.
         */
        public Path browlessSkin() {
            Path skin = skinPath();
            skin.op(bands(leftEyeRect.top - marks[19].y, polygon(17, 21), polygon(22, 26)), Path.Op.DIFFERENCE);
            return skin;
        }

        /**
         * The lines drawn as wide as given, with round ends, as one area.
         */
        public Path bands(float width, Path... lines) {
            Paint stroke = new Paint();
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(width);
            stroke.setStrokeCap(Paint.Cap.ROUND);
            Path area = new Path();
            for (Path line : lines) {
                Path band = new Path();
                // getFillPath turns each stroked line into an outline area, and the outlines are
                // then merged.
                stroke.getFillPath(line, band);
                area.op(band, Path.Op.UNION);
            }
            return area;
        }

        public Path enlarged(Path path, float scale) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Path result = new Path();
            Matrix matrix = new Matrix();
            // Scales about the bounds' centre, so the shape grows in place; y gets the extra 1.5
            // factor.
            matrix.setScale(scale, scale * 1.5f, bounds.centerX(), bounds.centerY());
            path.transform(matrix, result);
            return result;
        }

        public void buildRegionBounds() {
            // Points 60-67, closed, with a 1-px edge.
            Path teeth = polygon(60, 67);
            teeth.close();
            teethMask = mask(teeth, 1f);
            isTeethMaskReady = true;
        }

        public void buildUnderEyeMask() {
            Path path = new Path();
            for (RectF eye : new RectF[]{leftEyeRect, rightEyeRect}) {
                // Each oval starts 0.3 eye heights below the eye, is 1.6 heights tall and is as
                // wide as the eye.
                float top = eye.bottom + eye.height() * 0.3f;
                path.addOval(new RectF(eye.left, top, eye.right, top + eye.height() * 1.6f), Path.Direction.CW);
            }
            underEyeMask = mask(path, eyeFeather());
            isUnderEyeMaskReady = true;
        }

        public float eyeFeather() {
            // A third of the left eye's height, never under 1.5 px.
            return Math.max(1.5f, leftEyeRect.height() / 3f);
        }

        /**
         * The lip outline: the outer and inner mouth landmarks interpolated through CurvePoint; the
         * inner one is cut out.
         */
        public void buildPrimaryPath() {
            Path lips = curve(CurvePoint.interpolateClosed(curvePoints(48, 59), 2, 0, false));
            // The inner outline is removed, so only the lip band keeps weight and the open mouth
            // is left untinted.
            lips.op(curve(CurvePoint.interpolateClosed(curvePoints(60, 67), 2, 0, false)), Path.Op.DIFFERENCE);
            lipMask = mask(lips, 1f);
            isLipMaskReady = true;
        }

        /**
         * Blush on both cheeks, between the outer eye corner and the mouth corner, radiusScale eye
         * widths across.
         */
        public void buildMask(int radiusScale) {
            // For example, an eye 40 px wide with radiusScale 2 gives radius 40, centres pushed 12
            // px outward, and a 24-px blur.
            float radius = leftEyeRect.width() * 0.5f * radiusScale;
            // Midway between outer eye corner 36 and mouth corner 48 (45 and 54 on the right),
            // then moved away from the face's middle.
            PointF left = new PointF((marks[36].x + marks[48].x) / 2 - radius * 0.3f, (marks[36].y + marks[48].y) / 2);
            PointF right = new PointF((marks[45].x + marks[54].x) / 2 + radius * 0.3f, (marks[45].y + marks[54].y) / 2);
            blushMask = mask(circles(new PointF[]{left, right}, radius), radius * 0.6f);
            isBlushMaskReady = true;
        }

        /**
         * The whole face, forehead included, without eyes, brows and mouth.
         */
        public void initMaskPaths() {
            baseMask = mask(browlessSkin(), feather());
            isBaseMaskReady = true;
        }

        /**
         * The iris centres from the stand-in, each painted brushSize across inside its eye.
         */
        public void prepareEyes() {
            Path irises = new Path();
            RectF[] rects = {leftEyeRect, rightEyeRect};
            Path[] outlines = {leftEyePath, rightEyePath};
            for (int i = 0; i < 2; i++) {
                RectF rect = rects[i];
                // Each eye's bounds are rounded to whole pixels, and the size is rounded up so the
                // box covers the eye.
                int[] centre = BeautyJNI.jniGetEyeBallPosition(original, (int) rect.left, (int) rect.top,
                        (int) Math.ceil(rect.width()), (int) Math.ceil(rect.height()));
                irisCentres[i] = new PointF(centre[0], centre[1]);
                Path iris = new Path();
                // Clipped to the closed eye outline, so the iris colour never spills onto the
                // lids.
                iris.addCircle(centre[0], centre[1], brushSize / 2f, Path.Direction.CW);
                Path inside = new Path(outlines[i]);
                inside.close();
                iris.op(inside, Path.Op.INTERSECT);
                irises.op(iris, Path.Op.UNION);
            }
            irisMask = mask(irises, 1f);
            isIrisMaskReady = true;
        }

        /**
         * Shadows along both sides of the jaw.
         */
        public void buildContourMask() {
            Path sides = bands(faceRect.width() / 8f, polygon(1, 6), polygon(10, 15));
            sides.op(facePath, Path.Op.INTERSECT);
            contourMask = mask(sides, feather());
            contourReady = true;
        }

        // ---- rendering ----

        /**
         * Renders every tool from the untouched photo in tool order, then the chosen filter through
         * the effect's gradient, into toolBitmap and displayBitmap.
         */
        public synchronized void render() {
            int[] photo = originalPixels;
            // Works on a copy, so originalPixels stays untouched for the next render.
            int[] out = photo.clone();
            int[] s = toolStrength;
            // With no face, every tool is skipped and the result is the photo itself, filtered.
            if (marks != null) {
                // Caches are blended first, in order AUTO, SMOOTH, ACNE, each toward its own
                // difference from the photo.
                blend(out, photo, autoBitmap, faceMask, s[ToolMode.AUTO.ordinal()]);
                blend(out, photo, skinBitmap, faceMask, s[ToolMode.SMOOTH.ordinal()]);
                blend(out, photo, acneBitmap, faceMask, s[ToolMode.ACNE.ordinal()]);
                // AUTO's second half: with the same strength, the face is brightened by 0.15 of
                // the way to white.
                apply(out, faceMask, s[ToolMode.AUTO.ordinal()], LIGHTEN, 0.15f, 0);
                // Hand-cleared spots are painted before the warp, so they move with the eyes'
                // surroundings.
                for (float[] spot : clearedSpots) {
                    clearSpot(out, (int) spot[0], (int) spot[1], (int) spot[2]);
                }
                // At strength 0, or before initBrush, the warp is skipped.
                boolean enlarged = brush != null && s[ToolMode.EYE_ENLARGE.ordinal()] > 0;
                if (enlarged) {
                    out = brush.filter(out, width, height);
                }
                // The masks below are not warped, so they act where the regions were before
                // enlargement.
                apply(out, skinMask, s[ToolMode.SKIN_BRIGHTEN.ordinal()], LIGHTEN, 0.35f, 0);
                apply(out, teethMask, s[ToolMode.TEETH_WHITEN.ordinal()], WHITEN, 0.3f, 0);
                apply(out, underEyeMask, s[ToolMode.UNDER_EYE.ordinal()], LIGHTEN, 0.3f, 0);
                if (lipColorOn) {
                    apply(out, lipMask, s[ToolMode.LIPS.ordinal()], OVERLAY, 1f, LIP_COLORS[lipIndex]);
                }
                apply(out, blushMask, s[ToolMode.BLUSH.ordinal()], TINT, 0.3f, BLUSH_COLORS[blushIndex]);
                apply(out, baseMask, s[ToolMode.FOUNDATION.ordinal()], TINT, 0.3f, BASE_COLORS[baseIndex]);
                // The iris mask is warped by the same brush when the eyes are enlarged, so the
                // colour follows the moved irises.
                if (irisMask != null && s[ToolMode.EYECOLOR.ordinal()] > 0) {
                    int[] iris = enlarged ? brush.filter(irisMask, width, height) : irisMask;
                    growIrises(out, iris);
                    apply(out, iris, s[ToolMode.EYECOLOR.ordinal()], OVERLAY, 1f, EYE_COLORS[eyeColorIndex]);
                }
                apply(out, contourMask, s[ToolMode.CONTOUR.ordinal()], DARKEN, 0.3f, 0);
            }
            // Both fields are replaced with new bitmaps, so onDraw never sees a half-written
            // array.
            Bitmap rendered = bitmap(out);
            toolBitmap = rendered;
            displayBitmap = filtered(rendered);
        }

        public Bitmap filtered(Bitmap rendered) {
            // Until FILTER is first chosen there is no helper, and the render is shown as it is.
            if (filterHelper == null) {
                return rendered;
            }
            Bitmap filter = filterHelper.filters.get(selectedFilterIndex).apply(rendered);
            GradientShader effect = effectFragment.effectSettings.effect;
            // Clamped to 0..1 and turned into paint alpha: 0.5 gives 128.
            float amount = Math.max(0f, Math.min(1f, effectFragment.effectSettings.getStrength()));
            // The base is an opaque copy of the render, so the filter only shows where the layer
            // below lets it through.
            Bitmap result = rendered.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // Drawing into a separate layer lets DST_IN cut only the filtered image, not the copy
            // beneath.
            int layer = canvas.saveLayer(0, 0, width, height, null);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(Math.round(amount * 255));
            canvas.drawBitmap(filter, 0, 0, paint);
            // With no gradient, or NONE, the filter covers the whole photo at the paint's alpha.
            if (effect != null && effect.type != GradientShader.GradientType.NONE && effect.primaryShader != null) {
                Paint mask = new Paint();
                mask.setShader(effect.primaryShader);
                // DST_IN keeps the layer only as far as the shader is opaque, fading the filter
                // with the gradient.
                mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, width, height, mask);
            }
            // Merges the faded filter layer over the unfiltered copy.
            canvas.restoreToCount(layer);
            return result;
        }

        /**
         * Moves out toward the pixels the cache changed in the untouched photo, by the mask and the
         * strength (0 to 100), so a later cache replaces an earlier one's correction there instead
         * of adding to it.
         */
        public void blend(int[] out, int[] photo, Bitmap cache, int[] mask, int strength) {
            if (cache != null && strength > 0) {
                int[] layer = pixels(cache);
                for (int i = 0; i < out.length; i++) {
                    // For example, mask alpha 255 at strength 100 gives t = 1, and alpha 128 at
                    // strength 50 gives about 0.25.
                    float t = (mask[i] >>> 24) * strength / 25500f;
                    // Pixels the cache left as in the photo are not touched, so other corrections
                    // there survive.
                    if (t > 0 && layer[i] != photo[i]) {
                        out[i] = mix(out[i], layer[i], t);
                    }
                }
            }
        }

        /**
         * Iris size: inside the iris mask, each iris is magnified about its centre by brushSize
         * over the eye height, so a larger setting shows a larger iris within the eye.
         */
        public void growIrises(int[] out, int[] mask) {
            // Under 1 means magnify: 0.5 samples a pixel 10 px right of the centre from 5 px right
            // of it. At 1 or more, nothing changes.
            float scale = leftEyeRect.height() / brushSize;
            if (scale >= 1) {
                return;
            }
            // Samples are taken from a snapshot, so already-moved pixels are never read again.
            int[] before = out.clone();
            // Pixels left of the gap between the eyes use the left iris centre, the others the
            // right.
            float middle = (leftEyeRect.right + rightEyeRect.left) / 2;
            for (int i = 0; i < out.length; i++) {
                if (mask[i] >>> 24 > 0) {
                    PointF centre = irisCentres[i % width < middle ? 0 : 1];
                    int x = Math.round(centre.x + (i % width - centre.x) * scale);
                    int y = Math.round(centre.y + (i / width - centre.y) * scale);
                    // Mixed in by mask alpha, so the soft iris edge fades into the unscaled eye.
                    out[i] = mix(out[i], before[y * width + x], (mask[i] >>> 24) / 255f);
                }
            }
        }

        /**
         * One colour operation, by amount or toward color, blended by the mask and the strength
         * (0 to 100).
         */
        public void apply(int[] out, int[] mask, int strength, int op, float amount, int color) {
            // A mask not yet built, or strength 0, leaves out unchanged.
            if (mask == null || strength <= 0) {
                return;
            }
            for (int i = 0; i < out.length; i++) {
                int alpha = mask[i] >>> 24;
                if (alpha == 0) {
                    continue;
                }
                int c = out[i], changed;
                if (op == LIGHTEN) {
                    changed = lighten(c, amount);
                } else if (op == WHITEN) {
                    // Luminance 100 gives grey 193 and 255 gives 255, so the grey is always light.
                    int grey = luminance(c) * 2 / 5 + 153;
                    changed = mix(lighten(c, amount), Color.rgb(grey, grey, grey), 0.6f);
                } else if (op == OVERLAY) {
                    changed = overlay(c, color);
                } else if (op == TINT) {
                    changed = mix(c, color, amount);
                } else {
                    changed = mix(c, Color.BLACK, amount);
                }
                // Same weighting as blend: alpha × strength / 25500, 0 to 1.
                out[i] = mix(c, changed, alpha * strength / 25500f);
            }
        }

        /**
         * A spot cleared by hand: the circle takes the mean of the ring just outside it.
         */
        public void clearSpot(int[] out, int cx, int cy, int r) {
            // The ring is the 3-px band outside the circle: for r 10 it holds pixels whose squared
            // distance is over 100 and at most 169.
            int outer = r + 3;
            long red = 0, green = 0, blue = 0, count = 0;
            for (int y = Math.max(0, cy - outer); y < Math.min(height, cy + outer + 1); y++) {
                for (int x = Math.max(0, cx - outer); x < Math.min(width, cx + outer + 1); x++) {
                    int d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
                    if (d > r * r && d <= outer * outer) {
                        // Reads out, not the photo, so the ring colour includes the cache
                        // corrections already blended in.
                        int c = out[y * width + x];
                        red += Color.red(c);
                        green += Color.green(c);
                        blue += Color.blue(c);
                        count++;
                    }
                }
            }
            // A ring entirely off the photo leaves the spot as it is.
            if (count == 0) {
                return;
            }
            int mean = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
            for (int y = Math.max(0, cy - r); y < Math.min(height, cy + r + 1); y++) {
                for (int x = Math.max(0, cx - r); x < Math.min(width, cx + r + 1); x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                        out[y * width + x] = mean;
                    }
                }
            }
        }

        public int[] pixels(Bitmap bitmap) {
            // Assumes the bitmap is the photo's size; caches and masks are all made that size.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return pixels;
        }

        public Bitmap bitmap(int[] pixels) {
            // The copy makes the result mutable.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        }

        // ---- drawing and touch ----

        @Override
        public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
            // Fit-centre: for example, a 1080×1500 view and a 650×487 photo give scale about 1.66,
            // 0 px across and about 346 px down.
            minScale = Math.min(w / (float) width, h / (float) height);
            canvasMatrix.setScale(minScale, minScale);
            canvasMatrix.postTranslate((w - width * minScale) / 2, (h - height * minScale) / 2);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // showOriginal swaps in the untouched photo while it is set.
            canvas.drawBitmap(showOriginal ? original : displayBitmap, canvasMatrix, bitmapPaint);
        }

        /**
         * A drag pans the photo and on release it slides back; while locked, a touch clears the
         * spot under it instead.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isLocked) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && marks != null) {
                    // The inverse matrix maps the touch from view coordinates to photo pixels,
                    // whatever the fit and pan.
                    Matrix inverse = new Matrix();
                    canvasMatrix.invert(inverse);
                    float[] point = {event.getX(), event.getY()};
                    inverse.mapPoints(point);
                    clearedSpots.add(new float[]{point[0], point[1], lockedSize});
                    // Renders on the UI thread, waiting for any render already running on another
                    // thread.
                    refreshPreview(this);
                    invalidate();
                }
                // All touches are taken while locked, so no pan starts.
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // The pan totals restart with each touch, so the slide-back undoes only this
                    // drag.
                    panX = panY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The matrix moves by each step's delta, and the totals keep the full offset.
                    canvasMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // animationStep is reset before TranslateRunnable is posted with the negated
                    // totals.
                    animationStep = 0;
                    post(new TranslateRunnable(this, -panX, -panY));
                    break;
                default:
                    break;
            }
            return true;
        }

        // ---- the entry points the listeners call ----

        public static void storeAutoStrength(BeautyCanvasView view) {
            // Called on the UI thread by postCacheReady with view.strength just set from autoBar.
            view.toolStrength[ToolMode.AUTO.ordinal()] = view.strength;
        }

        public static void loadSkinBitmaps(BeautyCanvasView view) {
            if (view.skinBitmap == null) {
                // The radius follows photo width: 650 px gives 8, and under 240 px keeps the
                // minimum of 3.
                view.skinBitmap = view.bitmap(view.bilateral(Math.max(3, view.width / 80), 45));
            }
        }

        public static void storeSmoothStrength(BeautyCanvasView view) {
            view.toolStrength[ToolMode.SMOOTH.ordinal()] = view.strength;
        }

        public static void storeAcneStrength(BeautyCanvasView view) {
            view.toolStrength[ToolMode.ACNE.ordinal()] = view.strength;
        }

        public static void refreshPreview(BeautyCanvasView view) {
            // Every tool is re-rendered from the photo, so calling this again with the same state
            // gives the same bitmaps.
            view.render();
        }
    }

    // ---- colour helpers ----

    public static final int LIGHTEN = 0, WHITEN = 1, OVERLAY = 2, TINT = 3, DARKEN = 4;

    /**
     * Weights 0.299, 0.587 and 0.114 in thousandths, giving 0 to 255.
     */
    public static int luminance(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    /**
     * Each channel moves toward 255 by amount: 100 at 0.35 gives 100 + 54 = 154.
     */
    public static int lighten(int c, float amount) {
        return Color.rgb(Color.red(c) + (int) ((255 - Color.red(c)) * amount),
                Color.green(c) + (int) ((255 - Color.green(c)) * amount),
                Color.blue(c) + (int) ((255 - Color.blue(c)) * amount));
    }

    /**
     * t 0 gives from and t 1 gives to, each channel rounded. The result is always opaque because
     * Color.rgb drops alpha.
     */
    public static int mix(int from, int to, float t) {
        return Color.rgb(Color.red(from) + Math.round((Color.red(to) - Color.red(from)) * t),
                Color.green(from) + Math.round((Color.green(to) - Color.green(from)) * t),
                Color.blue(from) + Math.round((Color.blue(to) - Color.blue(from)) * t));
    }

    /**
     * Overlay blend: keeps the photo's light and shade, takes the colour's hue.
     */
    public static int overlay(int c, int color) {
        int[] base = {Color.red(c), Color.green(c), Color.blue(c)};
        int[] top = {Color.red(color), Color.green(color), Color.blue(color)};
        int[] result = new int[3];
        for (int i = 0; i < 3; i++) {
            // Dark bases multiply and light ones screen: base 100 with top 200 gives 156, and base
            // 200 with top 100 gives 189.
            result[i] = base[i] < 128 ? 2 * base[i] * top[i] / 255 : 255 - 2 * (255 - base[i]) * (255 - top[i]) / 255;
        }
        return Color.rgb(result[0], result[1], result[2]);
    }
}
