package vb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import base.BaseActivity;

/**
 * Base of the start screen: sets its layout, picks an image with the system picker and, on the
 * result, hands a readable file of it to openBeautyEditor.
 */
public abstract class BeautyInitTask extends BaseActivity {

    /**
     * Path the editor opens; set only once a readable file exists.
     */
    public static class SelectedImage {
        public final String path;

        public SelectedImage(String path) {
            this.path = path;
        }
    }

    public SelectedImage selectedImage;
    /**
     * -1 means no pick is pending; results with any other code are ignored.
     */
    public int pickRequestCode = -1;

    public abstract int getLayoutResId();

    public abstract int[] getImageIds();

    public abstract int getTitleResId();

    public abstract void openBeautyEditor();

    public abstract boolean hasToolbar();

    public abstract void myClickHandler(View v);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Kept across a recreation while the picker is open, so its result is still taken.
        pickRequestCode = savedInstanceState == null ? -1 : savedInstanceState.getInt("pickRequestCode", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pickRequestCode", pickRequestCode);
    }

    public void startGalleryPick(int requestCode) {
        // Recorded before the picker starts, so its result can be matched.
        pickRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without a Uri.
        if (requestCode != pickRequestCode || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = readablePath(data.getData());
        // A null path, from a failed copy, keeps the previous selection and opens nothing.
        if (path != null) {
            selectedImage = new SelectedImage(path);
            openBeautyEditor();
        }
    }

    /**
     * A file: Uri is used as it is; any other Uri is copied into the cache folder first.
     */
    public String readablePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fixed name: each pick overwrites the copy of the previous one.
        File copy = new File(getCacheDir(), "picked_image");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; the copy goes in 8 KiB blocks.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (Exception e) {
            Log.e("BeautyInitTask", "cannot read " + uri, e);
            return null;
        }
    }
}
