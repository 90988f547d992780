/*
 * Runs each screen under Robolectric and checks the intents it starts, the views it shows and the
 * files it writes. State passes between screens through static fields:
 * BeautyActivity.faceModelPath, previewBitmap and savedImagePath, and ActMyCreation.imagePaths.
 * share() sets these before it builds the share screen. Timed behaviour is checked by moving the
 * main looper's clock: hidesAt pins the exact millisecond a view hides, and started reads and
 * consumes the next launched activity.
 */
package com.norrorix.beautycamera;

import static com.elvalia.beautylib.EditorTestBase.TASKS;
import static com.elvalia.beautylib.EditorTestBase.photo;
import static com.elvalia.beautylib.EditorTestBase.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.BeautyJNI;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.norrorix.beautycamera.beauty.SelectBeautyImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ads.view.AdLoadListener;
import storage.StorageConstants;

/** The app's screens: splash, start screen, gallery pick, my creations, share screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next launch. If
     * nothing was started it gives null, and this line throws.
     */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Moves the clock to one millisecond before uptime and checks the view is still visible, then
     * moves one more and checks it is gone. For example, at now=1000 and uptime=3000 it idles 1999
     * ms, to 2999, then 1 ms, to 3000.
     */
    static void hidesAt(View view, long uptime) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - 1 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void splashAsksForAllSixPermissionsWhenOneIsMissingAndStartOpensTheStartScreen() {
        // Order matters, since the request is compared as a list.
        String[] six = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE};
        // Grants only the first five, leaving ACCESS_WIFI_STATE missing; the splash must still ask
        // for all six under request code 10.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(six, 5));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertEquals(Arrays.asList(six), Arrays.asList(request.requestedPermissions));
        activity.startButton.performClick();
        assertEquals(SelectBeautyImage.class.getName(), started(activity));
    }

    @Test
    public void startScreenLoopsItsPreviewCopiesTheModelAndHandlesItsAds() throws Exception {
        // Sends the screen's AsyncTasks to the shared TASKS executor so that settle can wait on
        // them.
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        // Taken before create, so the five-second ad deadline checked at the end is measured from
        // creation.
        long created = SystemClock.uptimeMillis();
        ActivityController<SelectBeautyImage> controller = Robolectric.buildActivity(SelectBeautyImage.class).create();
        boolean[] shown = {false};
        // Set between create and start, so an interstitial shown during start or resume is still
        // recorded.
        controller.get().interstitialAd.setAdListener(new AdLoadListener(controller.get()) {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                shown[0] = true;
            }
        });
        SelectBeautyImage activity = controller.start().resume().visible().get();
        AnimationDrawable preview = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable();
        // The preview must be a three-frame animation that is running and loops rather than
        // stopping after one pass.
        assertTrue(preview.getNumberOfFrames() == 3 && preview.isRunning() && !preview.isOneShot());

        // The condition already holds, so any waiting comes from settle itself; the checks below
        // expect the sp1.dat copy to be done.
        settle(() -> true);
        // The copy's target is the external storage root, then the copy_target string, then the
        // asset name.
        File model = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.copy_target) + "sp1.dat");
        try (InputStream asset = activity.getAssets().open("sp1.dat")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(model.toPath()));
        }
        assertEquals(model.getPath(), BeautyActivity.faceModelPath);
        Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The native face detector must accept the copied model, answering 1 on a blank 400x400
        // bitmap.
        assertEquals(1, BeautyJNI.jniFaceDetectInit(face, BeautyActivity.faceModelPath));
        BeautyActivity.faceModelPath = null;
        // A directory replaces the model file, so a second copy to that path fails.
        assertTrue(model.delete() && model.mkdir());
        Robolectric.buildActivity(SelectBeautyImage.class).create();
        settle(() -> true);
        assertNull("a failed copy hands no model path on", BeautyActivity.faceModelPath);

        // The interstitial was displayed and the ad layout was hidden by the time settling ended.
        assertTrue(shown[0]);
        assertEquals(View.GONE, activity.adLayout.getVisibility());

        activity.adLayout.setVisibility(View.VISIBLE);
        // A no-fill error hides the ad layout exactly 2000 ms after it is reported.
        new AdLoadListener(activity).onError(activity.interstitialAd, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        hidesAt(activity.adLayout, SystemClock.uptimeMillis() + 2000);
        activity.adLayout.setVisibility(View.VISIBLE);
        // Shown again, the layout still hides at creation plus 5000 ms, so the timer set at
        // creation is still pending.
        hidesAt(activity.adLayout, created + 5000);

        // Back goes to the splash activity rather than only finishing.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void galleryPickOpensTheEditorOnAReadableCopyOfFileAndContentUris() throws Exception {
        SelectBeautyImage activity = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(101, pick.requestCode);

        File photo = photo(120);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri content = Uri.parse("content://media/external/images/media/7");
        // Lets the content resolver open the content Uri with the photo's bytes, because no media
        // provider answers it.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes));
        // The same checks run for a file Uri and a content Uri. Each must reach the editor with a
        // path to a readable file holding the same bytes.
        for (Uri picked : new Uri[] {Uri.fromFile(photo), content}) {
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(BeautyActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(activity.selectedImage.path, editor.getStringExtra("selectedImagePath"));
            assertArrayEquals(bytes, Files.readAllBytes(new File(activity.selectedImage.path).toPath()));
            // The default is true, so the check fails if the extra is missing as well as if it is
            // true.
            assertFalse(editor.getBooleanExtra("isSession", true));
            // The editor limit must equal computeMaxSize(1, 650f), whatever number that gives.
            assertEquals(StorageConstants.computeMaxSize(1, 650f), editor.getIntExtra("MAX_SIZE", 0));
        }
    }

    @Test
    public void aPickStillOpensTheEditorWhenTheStartScreenWasRecreatedMeanwhile() throws Exception {
        ActivityController<SelectBeautyImage> controller = Robolectric.buildActivity(SelectBeautyImage.class).setup();
        controller.get().galleryButton.performClick();
        // The pick intent comes from the first instance, and its result goes to the recreated one.
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        // Recreation drops the old instance's fields. The pick must still reach the editor through
        // the new instance.
        SelectBeautyImage activity = controller.recreate().get();
        File photo = photo(120);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the pick was dropped", editor);
        // A file Uri hands the photo's own path to the editor.
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void myCreationsListsSavedPhotosWithThumbnailsOpensOneAndLeaves() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + StorageConstants.folderName);
        folder.mkdirs();
        String[] names = {"a.jpg", "b.png", "c.jpeg", "d.txt"};
        // Sizes 600, 700, 800 and 900 give each file different dimensions, so the cell checks
        // below find the right file.
        for (int i = 0; i < names.length; i++) {
            Files.copy(photo(600 + 100 * i).toPath(), new File(folder, names[i]).toPath());
        }
        // 1 KB of zero bytes under an image name; the screen must leave it out, just as it leaves
        // out d.txt.
        Files.write(new File(folder, "small.jpg").toPath(), new byte[1024]);
        List<String> listed = new ArrayList<>();
        for (File file : folder.listFiles()) {
            if (!file.getName().matches("d.txt|small.jpg")) {
                // Inserting at the front reverses listFiles order, which is the order the screen
                // must show.
                listed.add(0, file.getPath());
            }
        }

        ActMyCreation activity = Robolectric.buildActivity(ActMyCreation.class).setup().get();
        assertEquals(listed, ActMyCreation.imagePaths);
        ImageView cell = (ImageView) activity.gridView.getChildAt(1);
        // Waits until the cell at position 1 has its thumbnail.
        settle(() -> cell.getDrawable() != null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(listed.get(1), bounds);
        // The thumbnail is half the source width. For example, an 800 px wide file gives a 400 px
        // wide thumbnail.
        assertEquals(bounds.outWidth / 2, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

        activity.gridView.performItemClick(cell, 1, 1);
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.imgFullscreen);
        // The full-screen dialog shows the image at its full width, not the thumbnail.
        assertEquals(bounds.outWidth, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());

        for (File file : folder.listFiles()) {
            file.delete();
        }
        // An empty folder gives an empty grid.
        assertEquals(0, Robolectric.buildActivity(ActMyCreation.class).setup().get().gridView.getCount());
        folder.delete();
        // A missing folder also gives an empty grid instead of failing.
        assertEquals(0, Robolectric.buildActivity(ActMyCreation.class).setup().get().gridView.getCount());
    }

    /**
     * Prepares the static inputs the share screen reads: a 200x150 preview and an empty saved
     * file. It also sets a connected Wi-Fi network, or none when network is false.
     */
    static ActShareImage share(boolean network) throws Exception {
        BeautyActivity.previewBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        File saved = new File(Environment.getExternalStorageDirectory(), StorageConstants.folderName + "/shared.jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        BeautyActivity.savedImagePath = saved.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                network ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        return Robolectric.buildActivity(ActShareImage.class).setup().get();
    }

    /**
     * The content Uri that getUriForFile builds for shared.jpg under the provider root named
     * external.
     */
    static final Uri SHARED = Uri.parse("content://com.norrorix.beautycamera.provider/external/"
            + StorageConstants.folderName + "/shared.jpg");

    @Test
    public void shareScreenSendsThePhotoToEachAppOrSaysItIsMissing() throws Exception {
        ActShareImage activity = share(true);
        // Starting an intent that no installed activity resolves now fails, so each app counts as
        // missing until it is registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Object[][] apps = {{activity.whatsAppButton, "com.whatsapp", "WhatsApp doesn't installed"},
                {activity.instagramButton, "com.instagram.android", "Instagram doesn't installed"},
                {activity.facebookButton, "com.facebook.katana", "Facebook doesn't installed"}};
        for (Object[] app : apps) {
            String pkg = (String) app[1];
            ((View) app[0]).performClick();
            assertEquals(app[2], ShadowToast.getTextOfLatestToast());
            // The failed launch leaves no started intent behind.
            assertNull(shadowOf(activity).getNextStartedActivity());

            ComponentName receiver = new ComponentName(pkg, pkg + ".Share");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(receiver, filter);
            ((View) app[0]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The share intent is aimed at the app's package, not at a chooser.
            assertEquals(pkg, sent.getPackage());
            assertEquals(SHARED, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareScreenShowsThePhotoSharesGoesHomeOrBackAndShowsTheAdOrFallback() throws Exception {
        ActShareImage activity = share(true);
        assertEquals(BeautyActivity.previewBitmap, ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap());
        // The background is an 80 px wide bitmap, not the 200 px preview.
        assertEquals(80, ((BitmapDrawable) activity.backgroundLayout.getBackground()).getBitmap().getWidth());

        // Runs layout so the buttons get real bounds.
        shadowOf(Looper.getMainLooper()).idle();
        View[] row = {activity.whatsAppButton, activity.instagramButton, activity.facebookButton, activity.shareButton};
        for (View button : row) {
            // Each button is wider than 60 px and its right edge lies inside its parent, so the
            // row is not clipped.
            assertTrue("shown whole", button.getWidth() > 60 && button.getRight() <= ((View) button.getParent()).getWidth());
        }
        // With a network the native ad fills the container and the fallback stays INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, activity.fallbackLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        assertEquals("Stand-in advertiser", ((TextView) activity.adContainer.findViewById(R.id.native_ad_title)).getText());

        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries the same provider Uri.
        assertEquals(SHARED, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        activity.homeButton.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectBeautyImage.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so the start screen opens with a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        activity.newImageButton.performClick();
        assertEquals(SelectBeautyImage.class.getName(), started(activity));
        // Starting a new image also finishes the share screen.
        assertTrue(activity.isFinishing());

        ActShareImage offline = share(false);
        assertEquals(View.VISIBLE, offline.fallbackLayout.getVisibility());
        // With no network the fallback is shown and the ad container is removed from layout.
        assertEquals(View.GONE, offline.adContainer.getVisibility());
    }
}
