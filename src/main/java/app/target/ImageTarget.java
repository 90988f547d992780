package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Base target that keeps the current {@link Request} and ignores load and lifecycle events by
 * default.
 *
 * @param <Z> The type of the resource that will be loaded.
 */
public abstract class ImageTarget<Z> implements Target<Z> {

    /**
     * Holds the current load's request; getRequest and setRequest only read and write this field,
     * so it is null until a request is set.
     */
    public Request request;

    /**
     * Requests the size of this target through the given callback.
     *
     * @param cb the callback that receives the size
     */
    public abstract void getSize(SizeReadyCallback cb);

    /**
     * Called when a load starts.
     *
     * @param placeholder the placeholder drawable, may be null
     */
    public void onLoadStarted(Drawable placeholder) {
        // Default implementation does nothing.
    }

    /**
     * Called when a load fails.
     *
     * @param errorDrawable the error drawable, may be null
     */
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Default implementation does nothing.
    }

    /**
     * Called when a load is cleared.
     *
     * @param placeholderDrawable the placeholder drawable, may be null
     */
    public void onLoadCleared(Drawable placeholderDrawable) {
        // Default implementation does nothing.
    }

    /**
     * Called when the resource has been loaded.
     *
     * @param resource   The loaded resource.
     * @param transition {@link GlideAnimation} to apply when showing the resource, may be null.
     */
    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> transition);

    /**
     * Lifecycle hooks are empty here; subclasses that animate override them to pause and resume
     * playback.
     */
    @Override
    public void onStop() {
        // Default implementation does nothing.
    }

    @Override
    public void onDestroy() {
        // Default implementation does nothing.
    }

    @Override
    public void onStart() {
        // Default implementation does nothing.
    }

    /**
     * Returns the {@link Request} for the current load associated with this ImageTarget.
     */
    public Request getRequest() {
        // May be null when no load has been associated with this target yet.
        return request;
    }

    /**
     * Sets the {@link Request} representing the current load associated with this ImageTarget.
     *
     * @param request The request being used to load the current resource in this ImageTarget.
     */
    public void setRequest(Request request) {
        // Replaces any earlier request without touching it; clearing or cancelling the old one is
        // left to the caller.
        this.request = request;
    }
}
