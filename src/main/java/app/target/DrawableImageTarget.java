/*
 * Glide view target that shows loaded GlideDrawables in an ImageView and keeps them playing.
 * onResourceReady may wrap a still, almost square drawable, then either lets the transition
 * display it or sets it directly. It then stores the drawable and starts it with loopCount.
 * onStart and onStop resume and pause the stored drawable with the host lifecycle, and the
 * ViewAdapter methods give the transition access to the ImageView.
 */
package app.target;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

/** Handles playing any {@link GlideDrawable}s on {@link ImageView}s. */
public class DrawableImageTarget extends ViewTarget implements GlideAnimation.ViewAdapter {

    public DrawableImageTarget(ImageView view) {
        super(view);
    }


    /** Passed to the drawable on every resource; by default it loops forever. */
    public int loopCount = GlideDrawable.LOOP_FOREVER;
    public GlideDrawable drawable;

    @Override
    public void onResourceReady(Object resource, GlideAnimation<? super Object> transition) {
        GlideDrawable lrdrawable = (GlideDrawable) resource;
        if (!lrdrawable.isAnimated()) {
            // Ratios are width over height. A view with height 0 gives Infinity or NaN, which
            // fails the tolerance test, so no wrapping happens.
            float imageRatio = (float) view.getWidth()/view.getHeight();
            float animRatio = (float)lrdrawable.getIntrinsicWidth()/ lrdrawable.getIntrinsicHeight();
            float RATIO_TOLERANCE = 0.05f;
            // View and drawable are both almost square: wrap the drawable with the view's width
            if (Math.abs(imageRatio-1) <= RATIO_TOLERANCE && Math.abs(animRatio-1) <= RATIO_TOLERANCE) {
                // For example, a 100x102 view (ratio 0.98) and a 64x64 drawable both pass the 0.05
                // tolerance.
                lrdrawable = new SquareAnimatedDrawable(
                    new SquareAnimatedDrawable.State(lrdrawable.getConstantState(), view.getWidth()),
                    lrdrawable,
                        null);
            }
        }
        // animate returns false when the transition did not set the drawable itself, so
        // setResource covers both a null transition and a declined one.
        if (transition == null || !transition.animate(lrdrawable, this)) {
            setResource(lrdrawable);
        }
        // Stored after display, so onStart and onStop act on the drawable currently shown.
        drawable = lrdrawable;
        // The loop count is applied on each load, so changing loopCount affects only resources
        // that arrive later.
        lrdrawable.setLoopCount(loopCount);
        lrdrawable.start();
    }

    @Override
    public void setResource(Object resource) {
        // Throws ClassCastException for any resource that is not a GlideDrawable.
        GlideDrawable animatable = (GlideDrawable) resource;
        ((ImageView)view).setImageDrawable(animatable);
    }

    @Override
    public void onStop() {
        // null until the first resource arrives.
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    public void onStart() {
        if (drawable != null) {
            drawable.start();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Drawable getCurrentDrawable() {
        // Reads the ImageView's current drawable rather than the stored field, so the transition
        // sees what the view displays.
        return ((ImageView) view).getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
    }
}
