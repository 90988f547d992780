/*
 * Draws a bitmap scaled to fit a target size and, over it, a gradient mask the user can drag,
 * pinch and rotate. The constructor computes the fit scale, creates the MaskController with the
 * bitmap's size and posts the first fade. onTouchEvent edits the current gradient's matrix through
 * the controller's gesture fields, and onDraw layers bitmap, preview and mask in bitmap
 * coordinates.
 */
package app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.GradientShader.GradientType;

public class ZoomImageView
    extends View
{
  public Bitmap                  bitmap;
  public Bitmap                  previewBitmap;
  public Paint                   paint            = new Paint(Paint.ANTI_ALIAS_FLAG);
  public int                     bitmapWidth;
  public int                     bitmapHeight;
  public int                     scaledWidth;
  public int                     scaledHeight;
  public float                   scale            = 1.0f;
  public float                   targetWidth;
  public float                   targetHeight;
  public MaskController          controller;

  /**
   * Ignores the parent's constraints and always measures as exactly the scaled bitmap size.
   */
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int height = MeasureSpec.getSize(heightMeasureSpec);
    super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
  }

  @Override public void onDraw(Canvas canvas)
  {
    // Scaling first lets the rest draw in bitmap pixels, the size the gradients were built for.
    canvas.scale(scale, scale);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    MaskController mc = controller;
    if (mc.gradShader.type != GradientType.NONE)
    {
      float width = bitmapWidth;
      float height = bitmapHeight;
      // The offscreen layer holds the preview and fade so the DST_IN fill or stroke masks only
      // them, not the bitmap drawn before; restoring blends the result back with maskPaint.
      int saveCount = canvas.saveLayer(0, 0, width, height, mc.maskPaint, Canvas.ALL_SAVE_FLAG);
      if (!mc.dragging && previewBitmap != null && !previewBitmap.isRecycled())
      {
        canvas.drawBitmap(previewBitmap, mc.bitmapMatrix, mc.maskPaint);
      }
      if (mc.dragging)
      {
        canvas.drawRect(0, 0, width, height, mc.dragPaint);
      }
      else if (mc.animating)
      {
        canvas.drawRect(0, 0, width, height, mc.animPaint);
      }
      // Idle uses the fill shader; dragging or fading uses the stroke shader.
      canvas.drawRect(0, 0, width, height, !mc.dragging && !mc.animating ? mc.fillPaint : mc.strokePaint);
      canvas.restoreToCount(saveCount);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event)
  {
    MaskController mc = controller;
    // Returning false declines the whole gesture while no gradient is shown.
    if (mc.gradShader.type == GradientType.NONE)
    {
      return false;
    }
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        mc.dragging = true;
        // Moves are measured from this matrix and point, so each one replaces the transform
        // instead of adding to it.
        mc.startMatrix.set(mc.gradShader.matrix);
        mc.startPoint.set(event.getX(), event.getY());
        mc.touchMode = 1;
        mc.touchPoints = null;
        break;
      case MotionEvent.ACTION_UP:
      // Lifting any finger ends the whole gesture and clears dragging, which brings back the fill
      // shader.
      case MotionEvent.ACTION_POINTER_UP:
        mc.touchMode = 0;
        mc.dragging = false;
        mc.touchPoints = null;
        break;
      case MotionEvent.ACTION_MOVE:
        if (mc.touchMode == 2 && event.getPointerCount() == 2)
        {
          float span = mc.fingerSpan(event);
          // Each move restarts from startMatrix, then scales about the pinch centre by span /
          // startSpan: 100 px at the start and 150 px now gives 1.5.
          mc.gradShader.matrix.set(mc.startMatrix);
          // ignore spans too small to give a stable zoom factor
          if (span > 10.0f)
          {
            float zoom = span / mc.startSpan;
            mc.gradShader.matrix.postScale(zoom, zoom, mc.mid.x, mc.mid.y);
          }
          if (mc.touchPoints != null)
          {
            mc.currentAngle = mc.rotationAngle(event);
            // Then rotates by the angle turned since the second finger landed, about the centre of
            // the bitmap-sized area.
            mc.gradShader.matrix.postRotate(mc.currentAngle - mc.startAngle, mc.viewWidth / 2, mc.viewHeight / 2);
          }
          else
          {
            mc.gradShader.matrix.set(mc.startMatrix);
            mc.gradShader.matrix.postTranslate(event.getX() - mc.startPoint.x, event.getY() - mc.startPoint.y);
          }
        }
        // Only a one-finger drag moves the gradient; once a finger of a pinch lifts the gesture is
        // over, and the finger left down does not drag from the first finger's start.
        else if (mc.touchMode == 1)
        {
          mc.gradShader.matrix.set(mc.startMatrix);
          mc.gradShader.matrix.postTranslate(event.getX() - mc.startPoint.x, event.getY() - mc.startPoint.y);
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        mc.startSpan = mc.fingerSpan(event);
        // Fingers 10 px apart or less start no pinch; touchMode stays 1 and the first finger keeps
        // dragging.
        if (mc.startSpan > 10.0f)
        {
          mc.startMatrix.set(mc.gradShader.matrix);
          mc.mid.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
          mc.touchMode = 2;
        }
        mc.touchPoints = new float[4];
        mc.touchPoints[0] = event.getX(0);
        mc.touchPoints[1] = event.getX(1);
        mc.touchPoints[2] = event.getY(0);
        mc.touchPoints[3] = event.getY(1);
        mc.startAngle = mc.rotationAngle(event);
        break;
      default:
        break;
    }
    // Every handled event, even one that moved nothing, reapplies the matrix, resets both paints'
    // shaders and asks for a redraw.
    mc.gradShader.applyLocalMatrix();
    mc.fillPaint.setShader(mc.gradShader.primaryShader);
    mc.strokePaint.setShader(mc.gradShader.secondaryShader);
    mc.view.postInvalidate();
    return true;
  }

  public ZoomImageView(Context context, Bitmap originalBitmap, Bitmap previewBitmap, int w, int h, GradientShader gradShader)
  {
    super(context);
    // Returns before any setup, so bitmap and controller stay null.
    if (context == null || originalBitmap == null)
    {
      return;
    }
    bitmap = originalBitmap;
    this.previewBitmap = previewBitmap;
    bitmapWidth = originalBitmap.getWidth();
    bitmapHeight = originalBitmap.getHeight();
    // The controller gets the bitmap's own size, matching the canvas scale applied in onDraw.
    controller = new MaskController(this, previewBitmap, gradShader, bitmapWidth, bitmapHeight);
    targetWidth = w;
    targetHeight = h;
    // Fits inside w by h keeping the aspect ratio: a 2000 by 1000 bitmap in 1000 by 1000 gives 0.5
    // and a 1000 by 500 view.
    scale = Math.min(targetWidth / bitmapWidth, targetHeight / bitmapHeight);
    scaledWidth = (int)(bitmapWidth * scale);
    scaledHeight = (int)(bitmapHeight * scale);
    paint.setFilterBitmap(true);
    // Posting defers the first fade until the view's queue runs AnimationStarter.
    post(new AnimationStarter(this));
  }
}
