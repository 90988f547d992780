/**
 * Stand-in for the image-loading library's animated drawable (na.AnimatedDrawable), written from
 * what app.target calls: it shows its frames in turn, FRAME_MS apart, timed on the main looper,
 * for the set number of loops (0 or less: forever), and has the size of its first frame.
 */
package na;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class AnimatedDrawable extends Drawable implements Animatable, Runnable {
    public static final long FRAME_MS = 100;

    private final Drawable[] frames;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frame;
    private int loopCount;
    private int loopsDone;
    private boolean running;

    public AnimatedDrawable(Drawable... frames) {
        this.frames = frames;
    }

    /** True when there is more than one frame to show. */
    public boolean isAnimated() {
        return frames.length > 1;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            if (isAnimated()) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Shows the next frame; after the last frame of the last loop it stays there and stops. */
    @Override
    public void run() {
        if (frame == frames.length - 1 && loopCount > 0 && ++loopsDone >= loopCount) {
            loopsDone = 0;
            running = false;
            return;
        }
        frame = (frame + 1) % frames.length;
        invalidateSelf();
        handler.postDelayed(this, FRAME_MS);
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable current = frames[frame];
        current.setBounds(getBounds());
        current.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.length > 0 ? frames[0].getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.length > 0 ? frames[0].getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable d : frames) {
            d.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable d : frames) {
            d.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Makes new drawables over the same frames. */
    @Override
    public ConstantState getConstantState() {
        return new ConstantState() {
            @Override
            public Drawable newDrawable() {
                return new AnimatedDrawable(frames);
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        };
    }
}
