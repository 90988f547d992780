/*
 * Holds the mask state shared by ZoomImageView and FadeTask: the selected GradientShader and its
 * paints, the fade counters and the touch-gesture fields. The constructor builds one gradient per
 * type and installs the initial one; selectGradient swaps gradients and, for LINEAR or RADIAL,
 * restarts the fade through startAnimation, which posts FadeTask on the view. ZoomImageView writes
 * the gesture fields and the gradient matrix, then draws with the paints.
 */
package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.GradientShader.GradientType;

public class MaskController
{
	public int		           maxAlpha             = 0xE6;	// maximum alpha of mask linear
	/**
	 * Frame at the fade's midpoint, set by the constructor to frameTotal / 2 + 1, which is 26 by
	 * default.
	 */
	public int		           midIndex;
	public int		           fadeMargin           = 8;
	public boolean			   animating;
	public int			       frame                = 0;
	public int		           frameDuration        = 50;	// ms of duration for one frame increment
	public int		           frameTotal           = 51;
	public int		           frameDelay           = 12;	// ms to delay between two frames
	/**
	 * Alpha added per frame on the way up, set by startAnimation.
	 */
	public int                alphaStep;
	public float[]            touchPoints          = new float[4];
	public float                    startAngle;
	public float                   currentAngle;
	public int                     touchMode            = 0;	// 0 = idle, 1 = dragging, 2 = two-finger zoom/rotate
	public GradientShader			gradShader;
	public GradientShader          linearShader;
	public GradientShader          radialShader;
	public GradientShader          noneShader;
	public int				        viewWidth;
	public int				        viewHeight;
	/**
	 * Static, so shared by every controller; bitmapMatrix starts scaled by it in both axes.
	 */
	public static float            initialScale         = 2.5f;
	public Matrix		            bitmapMatrix         = new Matrix();

	/**
	 * Pinch centre and finger span when the second finger lands; zoom is the current span divided
	 * by startSpan.
	 */
	public PointF			        mid                  = new PointF();
	public float                   startSpan            = 1.0f;
	public boolean                 dragging             = false;

	public Paint                   animPaint            = new Paint(Paint.ANTI_ALIAS_FLAG); // paint for fading mask image on/off
	public Paint                   fillPaint            = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint                   strokePaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint			        maskPaint            = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint                   dragPaint            = new Paint(Paint.ANTI_ALIAS_FLAG); // paint for fading mask image off while dragging
	/**
	 * Gradient matrix and first-finger position at gesture start; each move rebuilds the matrix
	 * from them.
	 */
	public Matrix                  startMatrix	         = new Matrix();
	public PointF			        startPoint	         = new PointF();
	public View                    view;
	public Runnable                frameTask            = new FadeTask(this);
	public long                    lastFrameTime        = System.nanoTime();

	

	/**
	 * Angle in degrees, from -180 to 180, of the line from the second pointer to the first; the
	 * event must hold two pointers.
	 */
	public final float rotationAngle(MotionEvent event)
	{
		return (float)Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
	}

	public void startAnimation() 
	{
		frame = 0;
		// midIndex must exceed fadeMargin; with the defaults 230 / (26 - 8) = 12 by integer
		// division, so alpha reaches 192 at frame 16 before 230 at frame 17.
		alphaStep = maxAlpha / (midIndex - fadeMargin);
		animating = true;
		// Removing a pending frameTask first keeps a restart from running two fade chains at once.
		view.removeCallbacks(frameTask);
		view.post(frameTask);
	}

	/**
	 * A value matching no branch, such as null, keeps the current gradient.
	 */
	public void selectGradient(GradientType gradType) 
	{
		if (gradType == GradientType.LINEAR) {
			gradShader = linearShader;
			startAnimation();
		}
		else if (gradType == GradientType.RADIAL) {
			gradShader = radialShader;
			startAnimation();
		}
		else if (gradType == GradientType.NONE)
		{
			gradShader = noneShader;
		}
		// Runs for every value; for NONE the shaders are null, so both paints lose their shader.
		fillPaint.setShader(gradShader.primaryShader);
		strokePaint.setShader(gradShader.secondaryShader);
		view.postInvalidate();
	}
		
	
	/**
	 * Distance between the first two pointers: at (0, 0) and (30, 40) it is 50.
	 */
	public final float fingerSpan(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	public MaskController(View v, Bitmap previewBitmap, GradientShader initialShader, int width, int height) {
		view = v;
		midIndex = frameTotal / 2 + 1;
		viewWidth = width;
		viewHeight = height;
		// DST_IN keeps what is already in the layer only as far as the shader is opaque, so these
		// paints cut the gradient's shape out of what was drawn.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		maskPaint.setColor(Color.WHITE);
		maskPaint.setFilterBitmap(true);
		linearShader = new GradientShader(GradientType.LINEAR, viewWidth, viewHeight);
		radialShader = new GradientShader(GradientType.RADIAL, viewWidth, viewHeight);
		noneShader = new GradientShader(GradientType.NONE, viewWidth, viewHeight);
		
		// A restored LINEAR or RADIAL shader replaces the fresh one of its type, so switching away
		// and back returns it with its matrix.
		if (initialShader != null)
		{
			gradShader = initialShader;
			if (gradShader.type == GradientType.LINEAR)
			{
				linearShader = gradShader;
			}
			else if (gradShader.type == GradientType.RADIAL)
			{
				radialShader = gradShader;
			}
		}
		else
		{		
			gradShader = linearShader;
		}
		fillPaint.setShader(gradShader.primaryShader);
		strokePaint.setShader(gradShader.secondaryShader);
		bitmapMatrix.reset();
		
		bitmapMatrix.postScale(initialScale, initialScale);

	}

}
