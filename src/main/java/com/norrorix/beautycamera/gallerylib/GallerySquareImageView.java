/*
 * ImageView that always measures as a square whose side is its measured width, whatever height the
 * parent allows; the constructors only pass through to ImageView.
 */
package com.norrorix.beautycamera.gallerylib;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GallerySquareImageView extends ImageView {


    public GallerySquareImageView(Context context) {
        super(context);


    }

    public GallerySquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public GallerySquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * This constructor exists in ImageView only from API 21, so it must not be called on older
     * devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GallerySquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {



        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Force a square view using the measured width
        int width = getMeasuredWidth();
        // For example, a measured width of 300 gives 300 x 300, and any height spec is ignored.
        setMeasuredDimension(width, width);
    }
}
