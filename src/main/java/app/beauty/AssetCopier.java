/*
 * Copies each top-level entry of the app's assets into a folder under external storage on a
 * background thread, then passes the copied face model file to native code. The constructor stores
 * the context and starts the task at once, so creating an instance is enough to start the copy.
 * The task creates the target directory first, then streams each asset into a file of the same
 * name. After the loop it sets the static model path on BeautyActivity and calls native init.
 */
package app.beauty;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.BeautyJNI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public Context context;

    public AssetCopier(Context context) {

        this.context = context;
        // The context must be assigned before execute, because doInBackground reads it on the
        // worker thread.
        new CopyTask().execute();

    }

    public final void createDirectory() {
        // The storage root, the copy_target resource and later the file name are joined by plain
        // concatenation. The resource therefore needs a separator at its start and its end for the
        // paths to join into real folder and file names.
        String dirPath = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.copy_target);
        File dir = new File(dirPath);
        // mkdirs also creates missing parent folders. It returns false when the folder already
        // exists, and the result is ignored, so running the copy again still continues.
        dir.mkdirs();
    }

    /**
     * NoArgs carries nothing, and doInBackground returns null on every path.
     */
    private class CopyTask extends AsyncTask<Void, Void, NoArgs> {

        @Override
        public NoArgs doInBackground(Void... params) {
            // The folder has to exist before any FileOutputStream opens inside it. Otherwise each
            // open throws, and every asset is logged and skipped.
            createDirectory();
            AssetManager assetManager = context.getAssets();

            String[] files = null;
            try {
                // An empty path lists only the names at the root of the assets folder; nested
                // folders are not walked.
                files = assetManager.list("");
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }

            // Each asset is copied on its own; a failure is logged, the streams opened before it are
            // closed and the next file is tried.
            boolean modelCopied = false;
            for (String filename : files) {
                System.out.println("File name => " + filename);
                Log.e("HDHD File Name: ", filename);
                InputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = assetManager.open(filename);

                    String copyTargetPath = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.copy_target) + filename;
                    File outFile = new File(copyTargetPath);
                    out = new BufferedOutputStream(new FileOutputStream(outFile));
                    // Copies in 1 KB chunks until read returns -1, writing only the count read. A
                    // 2300-byte asset writes 1024, 1024, then 252 bytes.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();

                    out.close();
                    in.close();
                    // The flag is set only after both closes succeed, and |= keeps it true
                    // whatever names come later in the list.
                    modelCopied |= filename.equals("sp1.dat");
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                }

            }
            // Native init runs after the copy loop, and only when sp1.dat was copied whole, so its
            // path never names a missing or truncated file.
            String modelPath = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.copy_target) + "sp1.dat";
            if (modelCopied) {
                BeautyActivity.faceModelPath = modelPath;
                // The static field is set before the native call, and that call runs on this
                // worker thread, not the UI thread.
                BeautyJNI.jniNativeClassInit(BeautyActivity.faceModelPath);
            }
            return null;
        }

    }
}
