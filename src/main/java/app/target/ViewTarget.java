package app.target;

import android.view.View;

import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * A target that shows its resource in a {@link View} and takes its size from it.
 */
public abstract class ViewTarget extends ImageTarget<Object> {

    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /** Answers at once with the view's current width and height. */
    @Override
    public void getSize(SizeReadyCallback cb) {
        // Before layout both are 0, and that 0 is passed on as it is.
        cb.onSizeReady(view.getWidth(), view.getHeight());
    }

    /** Shows the resource in the view. */
    public abstract void setResource(Object resource);
}
