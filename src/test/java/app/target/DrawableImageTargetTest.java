/*
 * Robolectric tests of DrawableImageTarget. A still image given to onResourceReady must be wrapped
 * in a SquareAnimatedDrawable and shown square at the view's width. An animated one must go to the
 * supplied transition and then start and stop with the target's lifecycle. Animation is a
 * GlideDrawable test double that only records its loop count and running state.
 */
package app.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableImageTargetTest {

    /** An animation that only records what it is asked to do. */
    private static class Animation extends GlideDrawable {
        int loopCount;
        boolean running;

        @Override public boolean isAnimated() { return true; }
        @Override public void setLoopCount(int loopCount) { this.loopCount = loopCount; }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }

    /**
     * Laying the view out gives it a real width and height; an ImageView that was never laid out
     * measures 0 by 0.
     */
    private static ImageView view(int width, int height) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void stillNearSquareImageIsShownSquareAtViewWidth() {
        ImageView view = view(100, 104);
        DrawableImageTarget target = new DrawableImageTarget(view);
        // A 50x52 bitmap is close to square but not square; in a 100-wide view the drawable must
        // still report 100x100.
        Bitmap bitmap = Bitmap.createBitmap(50, 52, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        GlideDrawable still = new GlideBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        target.onResourceReady(still, null);

        SquareAnimatedDrawable shown = (SquareAnimatedDrawable) view.getDrawable();
        assertSame(shown, target.drawable);
        assertEquals(100, shown.getIntrinsicWidth());
        assertEquals(100, shown.getIntrinsicHeight());
        // Fit into the 100x104 view, the 100x100 square leaves a 2 px band at the top.
        Bitmap out = Bitmap.createBitmap(100, 104, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // Pixel (50, 0) lies in the empty band and reads 0 (transparent), while (50, 50) lies
        // inside the drawn square and reads red.
        assertEquals(0, out.getPixel(50, 0));
        assertEquals(Color.RED, out.getPixel(50, 50));
    }

    @Test
    public void animationGoesToTransitionAndFollowsLifecycle() {
        ImageView view = view(100, 100);
        DrawableImageTarget target = new DrawableImageTarget(view);
        // A loop count set before the resource arrives must reach the animation, which the last
        // assertion checks.
        target.loopCount = 1;
        Animation anim = new Animation();
        Object[] applied = new Object[2];
        // The transition records its two arguments and returns true, meaning it applied the
        // drawable itself; the view's drawable therefore stays null while the target still keeps
        // the animation.
        target.onResourceReady(anim, (current, shownOn) -> {
            applied[0] = current;
            applied[1] = shownOn;
            return true;
        });

        assertSame(anim, applied[0]);
        assertSame(target, applied[1]);
        assertNull(view.getDrawable());
        assertSame(anim, target.drawable);
        assertTrue(anim.isRunning());
        // onStop must stop the running animation and onStart must restart it.
        target.onStop();
        assertFalse(anim.isRunning());
        target.onStart();
        assertTrue(anim.isRunning());
        assertEquals(1, anim.loopCount);
    }
}
