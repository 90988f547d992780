package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import async.task.AsyncTask;

/**
 * Loads grid thumbnails off the UI thread; each view remembers, in its tag, the task it waits on.
 */
public class BitmapTaskRegistry {
    public static final int THUMB_SIZE = 256;

    public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak, so a task still decoding does not keep the view alive.
         */
        public final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * Decodes the file at the power-of-two scale that keeps both sides at least THUMB_SIZE.
         */
        @Override
        public Bitmap doInBackground(String... paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only reads the size into outWidth and outHeight; no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[0], options);
            int sample = 1;
            // Example: 1000x800 gives sample 2 (500x400), since 4 would give 250x200, under
            // THUMB_SIZE. A failed bounds read leaves the sizes negative, so sample stays 1.
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(paths[0], options);
        }
    }

    public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null && imageView.getTag() instanceof BitmapWorkerTask) {
            return (BitmapWorkerTask) imageView.getTag();
        }
        return null;
    }

    /**
     * Starts a task for the path; a task the view waited on before no longer reaches it.
     */
    public static void loadBitmap(String path, ImageView imageView) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView);
        // The tag now names this task, so getBitmapWorkerTask returns it and not an earlier one.
        imageView.setTag(task);
        task.execute(path);
    }
}
