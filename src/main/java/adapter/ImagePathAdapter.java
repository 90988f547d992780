/*
 * Hands each grid cell one path from the shared list. getView reuses the recycled cell when the
 * grid passes one, or else makes a square, centre-cropped image view. It then clears the cell's
 * picture and passes the path and the view to BitmapTaskRegistry.loadBitmap. Positions double as
 * item ids, so a change to the list changes what every later id means.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrorix.beautycamera.gallerylib.GallerySquareImageView;

import java.util.ArrayList;

import images.BitmapTaskRegistry;

/**
 * Grid of saved photos over the list it is given (the list itself, not a copy); each cell's
 * thumbnail loads off the UI thread.
 */
public class ImagePathAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<String> paths;

    public ImagePathAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new GallerySquareImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Without this reset, a reused cell would keep showing its earlier photo until the new
        // load answers.
        imageView.setImageDrawable(null);
        BitmapTaskRegistry.loadBitmap(paths.get(position), imageView);
        return imageView;
    }
}
