package app.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import na.AnimatedDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import va.Request;

@RunWith(RobolectricTestRunner.class)
public class DrawableImageTargetTest {

    private static Drawable frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(50, 52, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    private static ImageView view(int width, int height) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void stillNearSquareImageIsShownSquareAtViewWidth() {
        ImageView view = view(100, 104);
        DrawableImageTarget target = new DrawableImageTarget(view);
        AnimatedDrawable still = new AnimatedDrawable(frame(Color.RED));
        target.onResourceReady(still, null);

        SquareAnimatedDrawable shown = (SquareAnimatedDrawable) view.getDrawable();
        assertSame(shown, target.drawable);
        assertEquals(100, shown.getIntrinsicWidth());
        assertEquals(100, shown.getIntrinsicHeight());
        assertTrue(still.isRunning());
        // Fit into the 100x104 view, the 100x100 square leaves a 2 px band at the top.
        Bitmap out = Bitmap.createBitmap(100, 104, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(0, out.getPixel(50, 0));
        assertEquals(Color.RED, out.getPixel(50, 50));
    }

    @Test
    public void animationGoesToTransitionAndFollowsLifecycle() {
        ImageView view = view(100, 100);
        DrawableImageTarget target = new DrawableImageTarget(view);
        Request request = new Request() {
        };
        target.setRequest(request);
        target.loopCount = 1;
        AnimatedDrawable anim = new AnimatedDrawable(frame(Color.RED), frame(Color.BLUE));
        Object[] applied = new Object[2];
        target.onResourceReady(anim, (current, shownOn) -> {
            applied[0] = current;
            applied[1] = shownOn;
            return true;
        });

        assertSame(anim, applied[0]);
        assertSame(target, applied[1]);
        assertNull(view.getDrawable());
        assertSame(anim, target.drawable);
        assertSame(request, target.getRequest());
        assertTrue(anim.isRunning());
        target.onStop();
        assertFalse(anim.isRunning());
        target.onStart();
        assertTrue(anim.isRunning());
        // One loop of two frames, then it stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(anim.isRunning());
    }
}
