package app.target;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * Shows a wrapped {@link GlideDrawable} scaled into a square of the state's side, which is also
 * its intrinsic width and height. Playback calls go to the wrapped drawable.
 */
public class SquareAnimatedDrawable extends GlideDrawable {

    /** The wrapped drawable's constant state and the side of the square. */
    public static class State extends ConstantState {
        public final ConstantState wrapped;
        public final int side;

        public State(ConstantState wrapped, int side) {
            this.wrapped = wrapped;
            this.side = side;
        }

        @Override
        public Drawable newDrawable() {
            // Null resources pass through; the constructor does not keep them.
            return newDrawable(null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            // The wrapped state must make a GlideDrawable, or the cast throws; each copy gets its
            // own wrapped drawable.
            return new SquareAnimatedDrawable(this, (GlideDrawable) wrapped.newDrawable(res), res);
        }

        @Override
        public int getChangingConfigurations() {
            // The changing configurations are the wrapped drawable's, since this adds none of its
            // own.
            return wrapped.getChangingConfigurations();
        }
    }

    public final State state;
    public final GlideDrawable wrapped;

    /**
     * @param res the resources the drawable is made for, may be null; drawing does not need them
     */
    public SquareAnimatedDrawable(State state, GlideDrawable wrapped, Resources res) {
        // res is not stored.
        this.state = state;
        this.wrapped = wrapped;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The wrapped drawable always fills a square of the state's side at the bounds' top-left.
        // Larger bounds leave the rest empty, and smaller ones are drawn past.
        wrapped.setBounds(bounds.left, bounds.top, bounds.left + state.side, bounds.top + state.side);
        wrapped.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.side;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.side;
    }

    @Override
    public boolean isAnimated() {
        return wrapped.isAnimated();
    }

    @Override
    public void setLoopCount(int loopCount) {
        wrapped.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        wrapped.start();
    }

    @Override
    public void stop() {
        wrapped.stop();
    }

    @Override
    public boolean isRunning() {
        return wrapped.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public ConstantState getConstantState() {
        // Every drawable made from this state shares it, and so the same side.
        return state;
    }
}
